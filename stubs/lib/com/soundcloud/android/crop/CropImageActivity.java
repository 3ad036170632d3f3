/* Stand-in for android-crop's CropImageActivity (see Crop): without any screen, it decodes the
 * source Uri, cuts the centred square when asked, scales it down to the maximum size, writes it
 * to the output Uri (PNG for a .png path, else JPEG) and finishes with RESULT_OK and the output
 * Uri, or RESULT_CANCELED when any step fails. */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getData();
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (source != null && output != null && crop(source, output, intent.getBooleanExtra(Crop.EXTRA_SQUARE, false),
                intent.getIntExtra(Crop.EXTRA_MAX_X, 0), intent.getIntExtra(Crop.EXTRA_MAX_Y, 0))) {
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } else {
            // A failure gives RESULT_CANCELED with no data here, while android-crop reports it
            // with its own error result code and the Throwable as an extra.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private boolean crop(Uri source, Uri output, boolean square, int maxX, int maxY) {
        try {
            InputStream in = getContentResolver().openInputStream(source);
            // Decoded as stored, without applying the EXIF rotation that android-crop applies
            // before cropping.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                return false;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (square) {
                int side = Math.min(width, height);
                bitmap = Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side);
                width = side;
                height = side;
            }
            if (maxX > 0 && maxY > 0 && (width > maxX || height > maxY)) {
                float scale = Math.min((float) maxX / width, (float) maxY / height);
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                        Math.max(1, Math.round(height * scale)), true);
            }
            String path = output.getPath();
            boolean png = path != null && path.toLowerCase().endsWith(".png");
            // A file Uri is written directly: the resolver's ParcelFileDescriptor cannot be closed
            // under Robolectric on a modern JDK without opening java.io.
            OutputStream out = ContentResolver.SCHEME_FILE.equals(output.getScheme())
                    ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output);
            boolean written = bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return written;
        } catch (IOException e) {
            return false;
        } catch (SecurityException e) {
            return false;
        }
    }
}
