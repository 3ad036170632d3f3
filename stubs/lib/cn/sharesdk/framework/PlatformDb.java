/* Stand-in for ShareSDK's PlatformDb (third-party sign-in is not rebuilt here): the values a
 * Platform stand-in's authorize() leaves behind. */
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

    /**
     * Kept in memory only, unlike ShareSDK's PlatformDb, which keeps authorization data on the
     * device between launches.
     */
    private final HashMap<String, String> mValues = new HashMap<String, String>();

    PlatformDb() {
    }

    void put(String key, String value) {
        mValues.put(key, value);
    }

    public String get(String key) {
        return mValues.get(key);
    }

    public String getUserId() {
        return get("userID");
    }

    public String getToken() {
        return get("token");
    }
}
