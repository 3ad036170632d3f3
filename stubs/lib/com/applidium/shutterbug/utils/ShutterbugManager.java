/* Stand-in for Shutterbug's ShutterbugManager (not served in a form this app can call): fetches
 * images over HTTP with the request properties set here (the session Cookie), decodes them, keeps
 * them in ImageCache and answers on the UI thread. */
package com.applidium.shutterbug.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.applidium.shutterbug.cache.ImageCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShutterbugManager {

    /** Called on the UI thread with the bitmap, or with null when the fetch failed. */
    public interface DownloadListener {
        void onDownloaded(String url, Bitmap bitmap);
    }

    private static ShutterbugManager sManager;

    private final Context mContext;
    private final Map<String, String> mRequestProperties = new ConcurrentHashMap<String, String>();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

    private ShutterbugManager(Context context) {
        mContext = context;
    }

    public static synchronized ShutterbugManager getSharedImageManager(Context context) {
        if (sManager == null) {
            sManager = new ShutterbugManager(context.getApplicationContext());
        }
        return sManager;
    }

    public void setRequestProperty(String field, String value) {
        mRequestProperties.put(field, value);
    }

    public static String getCacheKey(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder key = new StringBuilder();
            for (byte b : digest) {
                key.append(String.format("%02x", b & 0xff));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A cached bitmap is answered at once; otherwise the fetch runs on a worker thread. */
    public void download(final String url, final int desiredWidth, final int desiredHeight,
            final DownloadListener listener) {
        final ImageCache cache = ImageCache.getSharedImageCache(mContext);
        String key = getCacheKey(url);
        if (desiredWidth > 0 && desiredHeight > 0) {
            key = key + "@" + desiredWidth + "x" + desiredHeight;
        }
        Bitmap cached = cache.get(key);
        if (cached != null) {
            listener.onDownloaded(url, cached);
            return;
        }
        final String cacheKey = key;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url, desiredWidth, desiredHeight);
                if (bitmap != null) {
                    // Only the memory cache is filled here, while Shutterbug also writes fetched
                    // images to its disk cache.
                    cache.put(cacheKey, bitmap);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloaded(url, bitmap);
                    }
                });
            }
        });
    }

    private Bitmap fetch(String url, int desiredWidth, int desiredHeight) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            for (Map.Entry<String, String> property : mRequestProperties.entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            byte[] data = out.toByteArray();

            BitmapFactory.Options options = new BitmapFactory.Options();
            if (desiredWidth > 0 && desiredHeight > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                int sampleSize = 1;
                while (options.outWidth / (sampleSize * 2) >= desiredWidth
                        && options.outHeight / (sampleSize * 2) >= desiredHeight) {
                    sampleSize *= 2;
                }
                options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
