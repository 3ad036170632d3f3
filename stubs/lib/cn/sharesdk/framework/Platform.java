/* Stand-in for ShareSDK's Platform (third-party sign-in is not rebuilt here): authorize() succeeds
 * at once, posting onComplete on the main thread with a PlatformDb that holds a user id and a
 * token made from the platform name (and a refresh token, which the app reads for WeChat). */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    private static final int ACTION_AUTHORIZING = 1;

    private final String mName;
    private final PlatformDb mDb = new PlatformDb();
    private PlatformActionListener mListener;

    Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * Always ends in onComplete, never onError or onCancel, unlike ShareSDK, where the sign-in
     * flow can fail or be cancelled.
     */
    public void authorize() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String prefix = mName.toLowerCase();
                mDb.put("userID", prefix + "-user-1");
                mDb.put("token", prefix + "-token-1");
                mDb.put("refresh_token", prefix + "-refresh-token-1");
                if (mListener != null) {
                    mListener.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
                }
            }
        });
    }
}
