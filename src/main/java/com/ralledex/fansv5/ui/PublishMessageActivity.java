/*
 * Lets the user compose a post from text, a public/private checkbox and images, then uploads the
 * post. Images come from the initialPathes extra, from a camera capture, or from an external
 * multi-pick gallery, and PublishImagesGrid holds them. Tapping publish validates the input,
 * starts the background publishEvent(pathes) and shows a progress dialog. That background method
 * shrinks each oversized image with compressImg, uploads the images one at a time, and stops at
 * the first error. It then creates the event with the returned image ids, and publishEventDone
 * reports the outcome on the UI thread. The activity result stays RESULT_CANCELED unless a post
 * succeeds.
 */
package com.ralledex.fansv5.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.EventImageResponse;
import com.ralledex.fansv5.message.response.ResponseStatus;
import com.ralledex.fansv5.ui.view.PublishImagesGrid;
import com.ralledex.fansv5.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@EActivity(R.layout.activity_publish_message)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class PublishMessageActivity extends BaseActivity implements PublishImagesGrid.Delegate {

    @App MyApplication mApp;
    @ViewById(R.id.if_public) CheckBox mCheckBox;
    @ViewById(R.id.content) EditText mContent;
    @ViewById(R.id.imageGrid) PublishImagesGrid imagesGrid;
    @Bean ActivityHelper activityHelper;
    @Pref MyPrefs_ mPrefs;

    /**
     * Request code for the gallery pick; the camera capture uses the literal 400, and
     * onActivityResult tells the two apart by these values.
     */
    public static final int IMG_MULTI_PICK_REQUEST_CODE = 200;

    ProgressDialog progressDialog;
    /**
     * Image paths supplied by the caller; init adds them to the grid before the user adds more.
     */
    @Extra ArrayList<String> initialPathes;

    @Click(R.id.back_button)
    void onBackButtonClick() {
        finish();
    }

    @Click(R.id.publish)
    void publishEvent() {
        ArrayList<String> pathes = imagesGrid.getImagePathes();
        // A post needs at least one image or some non-empty text.
        if (pathes.size() == 0 && (mContent.getText().toString().equals("")||mContent.getText()==null)) {
            activityHelper.showShortToast(getString(R.string.say_something));
        } else {
            publishEvent(pathes);
            // The background task's progress updates are posted to the UI thread, which is busy
            // with this handler until it returns. They therefore find progressDialog already
            // assigned even though the task starts first.
            progressDialog = ProgressDialog.show(this, null, "信息发布中...", true, true);
        }
    }

    @Override
    public void didAddImageClick(PublishImagesGrid grid, View addButton) {
        PopupMenu popup = new PopupMenu(this, addButton);
        MenuInflater inflater = popup.getMenuInflater();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_capture:
                        pickFromCamera();
                        return true;
                    case R.id.menu_gallery:
                        pickFromGallery();
                        return true;
                }
                return false;
            }
        });
        inflater.inflate(R.menu.menu_change_image, popup.getMenu());
        popup.show();
    }

    private String mImageCaptureFilePath;
    private Uri mImageCaptureUri;

    void pickFromCamera() {
        // The camera writes to this timestamp-named file given as EXTRA_OUTPUT. Its path is kept
        // in a field because onActivityResult adds that path to the grid and never reads the
        // returned intent.
        File tempFile = new File(Environment.getExternalStorageDirectory(), "tmp_portrait_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        mImageCaptureFilePath = tempFile.getPath();
        mImageCaptureUri = Uri.fromFile(tempFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        try {
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 400);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    void pickFromGallery() {
        ArrayList<String> pathes = imagesGrid.getImagePathes();
        // The current image count goes to the external picker as lastImageCount; the picked paths
        // come back under "all_path".
        Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
        intent.putExtra("lastImageCount", pathes.size());
        startActivityForResult(intent, IMG_MULTI_PICK_REQUEST_CODE);
    }

    @AfterViews
    void init() {
        // Sets the default result so the caller sees RESULT_OK only after publishEventDone reports
        // success.
        setResult(Activity.RESULT_CANCELED);
        imagesGrid.delegate = this;
        imagesGrid.addImagePathes(initialPathes);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture leaves the grid unchanged, so the camera's temporary path is
        // not added.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case IMG_MULTI_PICK_REQUEST_CODE:
            {
                ArrayList<String> pickedImage = data.getStringArrayListExtra("all_path");
                imagesGrid.addImagePathes(pickedImage);
                break;
            }
            case 400:
            {
                ArrayList<String> capturedImage = new ArrayList<String>();
                capturedImage.add(mImageCaptureFilePath);
                imagesGrid.addImagePathes(capturedImage);
                break;
            }
        }
    }

    @UiThread
    void updateProgressTitle(int compressCount, int compressTotal) {
        // Shows a 1-based position: i = 0 of 3 images displays "1/3". The call after the loop
        // passes count == total, which switches the text back to the publishing message.
        if (compressCount < compressTotal) {
            progressDialog.setMessage("正在处理图片 : " + (compressCount + 1) + "/" + compressTotal);
        } else {
            progressDialog.setMessage("信息发布中...");
        }
    }

    @Background
    void publishEvent(ArrayList<String> pathes) {
        // Server ids of the uploaded images, in the same order as the paths.
        List<Integer> images = new ArrayList<Integer>();
        for (int i = 0 ; i < pathes.size() ; i ++) {
            updateProgressTitle(i, pathes.size());

            String file = compressImg(pathes.get(i));
            EventImageResponse respImg = null;
            if (file != null) {
                MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
                parts.add("file", new FileSystemResource(file));
                respImg = mApp.restClient().createEventImage(parts);
            } else {
                respImg = new EventImageResponse();
                respImg.ResponseStatus = new ResponseStatus();
                respImg.ResponseStatus.Message = "图片处理失败";
            }
            // An image that could not be prepared or uploaded stops the post, with the dialog closed.
            if (BaseResponse.hasError(respImg)) {
                publishEventDone(respImg);
                return;
            }
            images.add(respImg.Id);
        }
        updateProgressTitle(pathes.size(), pathes.size());
        // Runs only after every image has uploaded; the trailing 0 is passed through unchanged.
        EventImageResponse respEvent = mApp.restClient().createEvent(mContent.getText().toString(), images, mCheckBox.isChecked(), 0);
        publishEventDone(respEvent);
    }

    @UiThread
    void publishEventDone(EventImageResponse resp) {
        // Runs for both outcomes, so the dialog closes whether the post succeeded or failed.
        progressDialog.dismiss();
        if (BaseResponse.hasError(resp)) {
            activityHelper.showShortToast(BaseResponse.getErrorMessage(resp));
        } else {
            // On failure the activity stays open with the user's text and images, so publishing
            // can be retried.
            setResult(Activity.RESULT_OK);
            activityHelper.showShortToast(getString(R.string.publish_message_success));
            finish();
        }
    }

    String compressImg(String originalFile) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Decodes only the bounds, reading the width and height without allocating pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originalFile, opt);
        // Only images larger than 2000 on either side are re-encoded; others, including files
        // whose bounds could not be read, are uploaded from their own path.
        if (opt.outWidth > 2000 || opt.outHeight > 2000) {
            // Every image shares this one cache file, deleted and rewritten each time. This works
            // only because publishEvent uploads each result before compressing the next image.
            File tempFile = new File(getApplicationContext().getCacheDir(), "event_upload_temp.jpg");
            if (tempFile.exists()) {
                tempFile.delete();
            }
            FileOutputStream out = null;
            Bitmap bmpSrc = null;
            try {
                out = new FileOutputStream(tempFile);
                bmpSrc = ImageUtils.decodeBitmap(originalFile, 2, 2000, 2000, Bitmap.Config.RGB_565, null, null);
                // Writes the image as a JPEG at quality 80; any exception makes the method return
                // null, which publishEvent reports as an image failure.
                bmpSrc.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } catch (Exception e) {
                return null;
            } finally {
                try { out.close(); } catch (Exception e) { }
                if (null != bmpSrc) { bmpSrc.recycle(); }
            }
            return tempFile.getAbsolutePath();
        }

        return originalFile;
    }
}
