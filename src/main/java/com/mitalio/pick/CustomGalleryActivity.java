/*
 * Shows the device's images in a three-column grid and lets the user tick some of them, recording
 * each tick both on the CustomGallery item and in an ordered path list. onCreate builds every view
 * in code, then loadImages fills mImages from the media store. A grid tap goes through toggle,
 * which updates both selection records and then refreshes the grid and the Done button.
 * GalleryAdapter draws each cell from mImages, decoding a thumbnail scaled to mThumbSize.
 * mDoneButton must exist before updateDoneButton runs, which is why onCreate calls that last.
 */
package com.mitalio.pick;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Multi-pick of the device's images (action "luminous.ACTION_MULTIPLE_PICK"). At most 9 images
 * together with the extra "lastImageCount" already chosen by the caller; Done returns RESULT_OK
 * with the picked file paths, in the order picked, as the string list extra "all_path".
 */
public class CustomGalleryActivity extends Activity {

    /**
     * The cap covers the images the caller already has as well as the ones ticked here.
     */
    static final int MAX_IMAGE_COUNT = 9;
    static final int COLUMNS = 3;

    /**
     * Filled once by loadImages; an index here equals a grid position, so the click listener can
     * take the tapped item straight from this list.
     */
    ArrayList<CustomGallery> mImages = new ArrayList<CustomGallery>();
    /**
     * Holds the same paths as the items whose isSeleted is true, in the order they were ticked; it
     * is the list handed back by Done.
     */
    ArrayList<String> mSelectedPaths = new ArrayList<String>();
    /**
     * Picks still allowed: 9 minus lastImageCount, so lastImageCount 4 gives 5. It is zero or
     * negative when the caller already has 9 or more, and then every new tick is refused.
     */
    int mMaxCount;
    /**
     * Width of one column in pixels, e.g. 360 on a 1080 px wide screen; it is also the cell height
     * and the smallest side decodeThumbnail aims for.
     */
    int mThumbSize;

    GalleryAdapter mAdapter = new GalleryAdapter();
    Button mDoneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMaxCount = MAX_IMAGE_COUNT - getIntent().getIntExtra("lastImageCount", 0);
        mThumbSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(mImages.get(position));
            }
        });
        // A zero height with weight 1 lets the grid take all the height the button leaves.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        mDoneButton = new Button(this);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The list goes out as it stands; finish follows at once, so no later toggle
                // changes it.
                data.putStringArrayListExtra("all_path", mSelectedPaths);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(mDoneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);

        loadImages();
        // Sets the first label, "Done (0/n)", and disables the button until the first tick.
        updateDoneButton();
    }

    /**
     * Newest images first.
     */
    void loadImages() {
        // The rows are read by index below, so _ID must stay first and DATA (the file path) second
        // in the projection; DATE_ADDED DESC puts the newest images first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query gives null when there is no media provider to ask
        if (cursor == null)
            return;
        while (cursor.moveToNext()) {
            CustomGallery item = new CustomGallery();
            item.id = cursor.getInt(0);
            item.sdcardPath = cursor.getString(1);
            mImages.add(item);
        }
        cursor.close();
        // The grid was bound to the empty list in onCreate, so it must be told the rows now exist.
        mAdapter.notifyDataSetChanged();
    }

    void toggle(CustomGallery item) {
        // Unticking is always allowed, even at the limit.
        if (item.isSeleted) {
            item.isSeleted = false;
            // remove(Object) drops the first entry equal to this path.
            mSelectedPaths.remove(item.sdcardPath);
        } else if (mSelectedPaths.size() >= mMaxCount) {
            Toast.makeText(this, "You can pick up to " + MAX_IMAGE_COUNT + " images", Toast.LENGTH_SHORT).show();
            return;
        } else {
            item.isSeleted = true;
            mSelectedPaths.add(item.sdcardPath);
        }
        // Redraws the visible cells so their checkboxes match the new state.
        mAdapter.notifyDataSetChanged();
        updateDoneButton();
    }

    void updateDoneButton() {
        // Math.max keeps the label from showing a negative limit, e.g. lastImageCount 11 gives
        // "Done (0/0)".
        mDoneButton.setText("Done (" + mSelectedPaths.size() + "/" + Math.max(mMaxCount, 0) + ")");
        // An empty selection can never be returned.
        mDoneButton.setEnabled(!mSelectedPaths.isEmpty());
    }

    /**
     * Decodes the file at about the thumbnail size.
     */
    Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while halving once more still leaves both sides at least
        // mThumbSize. For a 4000x3000 file and mThumbSize 360, sizes 2, 4 and 8 pass (500x375 at
        // 8), 16 would give 250x187, so 8 is used.
        while (options.outWidth / (sampleSize * 2) >= mThumbSize && options.outHeight / (sampleSize * 2) >= mThumbSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // The second pass decodes at 1/sampleSize per side; decodeFile returns null for a file it
        // cannot decode, and the cell is then left without an image.
        return BitmapFactory.decodeFile(path, options);
    }

    class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The media store _ID serves as the row id.
            return mImages.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New cells are built in code and keep their views in a ViewHolder tag; recycled cells
            // get theirs back from that tag.
            if (convertView == null) {
                FrameLayout frame = new FrameLayout(CustomGalleryActivity.this);
                // The height is fixed at mThumbSize, while the stretched column sets the width.
                frame.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mThumbSize));
                holder = new ViewHolder();
                holder.image = new ImageView(CustomGalleryActivity.this);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                frame.addView(holder.image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // shows the state only: the grid item takes the tap
                holder.check = new CheckBox(CustomGalleryActivity.this);
                holder.check.setClickable(false);
                holder.check.setFocusable(false);
                frame.addView(holder.check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
                frame.setTag(holder);
                convertView = frame;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CustomGallery item = mImages.get(position);
            // Decodes synchronously on every bind, recycled cells included.
            holder.image.setImageBitmap(decodeThumbnail(item.sdcardPath));
            holder.check.setChecked(item.isSeleted);
            return convertView;
        }
    }

    static class ViewHolder {
        ImageView image;
        CheckBox check;
    }
}
