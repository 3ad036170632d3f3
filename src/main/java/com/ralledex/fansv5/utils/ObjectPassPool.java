/*
 * A shared singleton stores objects under sequential long keys, counting up from 0, so a key can
 * be passed instead of the object; each key fetches its object once.
 */
package com.ralledex.fansv5.utils;

import java.util.HashMap;

/**
 * 按ID暂存对象, 取出时从池中移除
 */
public class ObjectPassPool {
    private static ObjectPassPool sInstance = new ObjectPassPool();

    public static ObjectPassPool instance(){
        return sInstance;
    }

    private long objectKeyID = 0;
    HashMap<Long, Object> mPool = new HashMap<>();

    public long putObject(Object obj){
        // Null is not stored, and -1 is returned instead of a key.
        if (obj == null)
            return -1;
        long current = objectKeyID;
        objectKeyID++;
        mPool.put(current, obj);
        return current;
    }

    public Object fetchObject(long key){
        // Removing the entry makes a second fetch with the same key, or an unknown key, return
        // null.
        return mPool.remove(key);
    }
}
