/* Stand-in for android-crop's Crop (no served version has new Crop(Uri) together with
 * start(Context, support Fragment, int)): builds the request for CropImageActivity, which writes
 * the cropped image to the output Uri and answers RESULT_OK, or RESULT_CANCELED on failure. */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

public class Crop {

    public static final int REQUEST_CROP = 6709;

    static final String EXTRA_SQUARE = "square";
    static final String EXTRA_MAX_X = "max_x";
    static final String EXTRA_MAX_Y = "max_y";

    private final Intent mCropIntent = new Intent();

    public Crop(Uri source) {
        mCropIntent.setData(source);
    }

    public Crop output(Uri output) {
        mCropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    public Crop asSquare() {
        mCropIntent.putExtra(EXTRA_SQUARE, true);
        return this;
    }

    public Crop withMaxSize(int width, int height) {
        mCropIntent.putExtra(EXTRA_MAX_X, width);
        mCropIntent.putExtra(EXTRA_MAX_Y, height);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }

    public void start(Context context, Fragment fragment, int requestCode) {
        fragment.startActivityForResult(getIntent(context), requestCode);
    }

    private Intent getIntent(Context context) {
        mCropIntent.setClass(context, CropImageActivity.class);
        return mCropIntent;
    }
}
