/* Stand-in for ShareSDK's OnekeyShare (sharing is not rebuilt here): show() keeps what would have
 * been shared in lastShared, for tests to read, and shows a Toast. */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

public class OnekeyShare {

    /** The fields of the last share shown: title, titleUrl, text, imageUrl, url, site, siteUrl. */
    public static HashMap<String, String> lastShared;

    private final HashMap<String, String> mParams = new HashMap<String, String>();

    /**
     * These three setters do nothing here, unlike OnekeyShare, where they change how sign-in,
     * notifications and the share screen behave.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setNotification(int icon, String title) {
    }

    public void setDialogMode() {
    }

    public void setTitle(String title) {
        mParams.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        mParams.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        mParams.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        mParams.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        mParams.put("url", url);
    }

    public void setSite(String site) {
        mParams.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        mParams.put("siteUrl", siteUrl);
    }

    public void show(Context context) {
        lastShared = new HashMap<String, String>(mParams);
        Toast.makeText(context, "Shared: " + mParams.get("title"), Toast.LENGTH_SHORT).show();
    }
}
