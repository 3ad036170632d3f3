/* Stand-in for ShareSDK (third-party sign-in and sharing are not rebuilt here; this only lets the
 * app's code run): hands out Platform stand-ins by name. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /**
     * Empty here, while ShareSDK's initSDK prepares the SDK for use.
     */
    public static void initSDK(Context context) {
    }

    public static void stopSDK() {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }
}
