/*
 * Hosts a friend wall and a group wall, both built from GroupFWFragment_ with different states, in
 * one container, and switches between them from a radio group by hiding and showing. The camera
 * button opens a menu that picks images from the camera or a multi-pick activity and passes their
 * paths to PublishMessageActivity_, while a long press opens it with no paths. onActivityResult
 * handles its own request codes, forwards the child's camera, gallery, join and crop results to
 * the current wall, and asks that wall to refresh after a publish. The drawer icon switches to its
 * unread image when preferences hold unread counts.
 */
package com.ralledex.fansv5.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;

import com.soundcloud.android.crop.Crop;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_friend_wall)
public class FriendWallFragment extends Fragment {

    /**
     * State passed to each wall's builder so one fragment class serves both walls.
     */
    public static final int FRIEND_WALL_STATE_GROUP = 1;
    public static final int FRIEND_WALL_STATE_FRIEND = 2;

    /**
     * These codes share one switch with GroupFWFragment's and Crop's codes in onActivityResult,
     * where Java rejects duplicate case labels, so they must stay distinct.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_GALLERY = 2;
    private static final int REQUEST_CODE_PUBLISH = 300;

    @ViewById(R.id.radio_group)
    RadioGroup mRadioGroup;

    @Pref
    MyPrefs_ mPrefs;

    @ViewById(R.id.camera)
    ImageView mCamera;

    @ViewById(R.id.drawer)
    ImageView mDrawerIcon;

    FragmentManager mFragmentManager;

    Fragment mFragmentCur;

    /**
     * Both walls are built once per instance of this fragment; the group wall is only added to the
     * container the first time it is selected.
     */
    Fragment mFriendFrag = GroupFWFragment_.builder().mFragmentState(FRIEND_WALL_STATE_FRIEND).build();
    Fragment mGroupFrag = GroupFWFragment_.builder().mFragmentState(FRIEND_WALL_STATE_GROUP).build();

    Context context;
    private String mImageCaptureFilePath;
    private Uri mImageCaptureUri;

    @Click(R.id.drawer)
    void openDrawer(){
        // The host activity must be a MainActivity, or this cast throws.
        MainActivity activity = ((MainActivity)getActivity());
        activity.mDrawer.toggleMenu(true);
    }

    /**
     * Both walls are built anew in init(), so the copies the child fragment manager would restore
     * after a recreation are dropped, not left under them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void init(){
        context = getActivity();
        mFragmentManager = getChildFragmentManager();
        // The friend wall starts as the current one; from then on the radio group drives
        // switchFragment.
        mFragmentCur = mFriendFrag;

        mFragmentManager.beginTransaction().add(R.id.frame_container,mFriendFrag).commit();

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                // getFragmentByCheckId returns null for any id other than the two wall buttons.
                Fragment to = getFragmentByCheckId(checkedId);
                switchFragment(mFragmentCur, to);
            }
        });

        mCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showPopup(view);
            }
        });

        mCamera.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                PublishMessageActivity_
                        .intent(FriendWallFragment.this)
                        .startForResult(REQUEST_CODE_PUBLISH);
                // consumed, so the click's image menu does not open as well
                return true;
            }
        });
    }

    Fragment getFragmentByCheckId(int id){
        Fragment frag = null;
        switch (id){
            case R.id.rbtn_friend:
                frag = mFriendFrag;
                break;
            case R.id.rbtn_group:
                frag = mGroupFrag;
                break;
        }
        return frag;
    }

    /**
     * Choosing the current wall does nothing; otherwise the old wall is hidden and the new one is
     * added on its first visit or shown later, so each wall keeps its views and state.
     */
    void switchFragment(Fragment fromFragment, Fragment toFragment){
        if (mFragmentCur != toFragment) {
            mFragmentCur = toFragment;
            FragmentTransaction tran = mFragmentManager.beginTransaction();
            if (!toFragment.isAdded())
                tran.hide(fromFragment).add(R.id.frame_container, toFragment).commit();
            else {
                tran.hide(fromFragment).show(toFragment).commit();
            }
        }
    }

    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        MenuInflater inflater = popup.getMenuInflater();
        // Items other than capture and gallery return false and are left unhandled.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_capture:
                        pickFromCamera();
                        break;
                    case R.id.menu_gallery:
                        pickFromGallery();
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        inflater.inflate(R.menu.menu_change_image, popup.getMenu());
        popup.show();
    }

    private void pickFromCamera() {
        Intent intent;
        // Example name: tmp_portrait_ followed by the current milliseconds and .jpg, placed at the
        // root of external storage.
        String fileName = "tmp_portrait_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        File imageFile = new File(Environment.getExternalStorageDirectory(), fileName);
        // The path is kept in a field because the camera writes to EXTRA_OUTPUT, and
        // onActivityResult publishes from this stored path.
        mImageCaptureFilePath = imageFile.getPath();
        mImageCaptureUri = Uri.fromFile(imageFile);

        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        try {
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void pickFromGallery() {
        Intent intent;
        // The picker is expected to return its chosen paths as a string list extra named all_path,
        // read in onActivityResult.
        intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result is dropped for every request code, including those
        // forwarded to the wall.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                ArrayList<String> all_path = new ArrayList<String>();
                all_path.add(mImageCaptureFilePath);
                PublishMessageActivity_
                        .intent(this)
                        .initialPathes(all_path)
                        .startForResult(REQUEST_CODE_PUBLISH);
                break;
            case REQUEST_CODE_GALLERY:
                all_path = data.getStringArrayListExtra("all_path");
                PublishMessageActivity_
                        .intent(this)
                        .initialPathes(all_path)
                        .startForResult(REQUEST_CODE_PUBLISH);

                break;
            // results of requests started by the current wall fragment
            case GroupFWFragment.REQUEST_CODE_CAMERA:
            case GroupFWFragment.REQUEST_CODE_GALLERY:
            case GroupFWFragment.REQUEST_CODE_JOIN_GROUP:
            case Crop.REQUEST_CROP:
                ((GroupFWFragment_) mFragmentCur).getResultData(requestCode, resultCode, data);
                break;
            case REQUEST_CODE_PUBLISH:
                ((GroupFWFragment) mFragmentCur).requestRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDrawIcon();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing this fragment again does not call onResume, so the icon is refreshed here as
        // well.
        if (!hidden) {
            updateDrawIcon();
        }
    }

    void updateDrawIcon(){
        int unread_msg = mPrefs.unreadMsgCount().get();
        int unread_sysmsg = mPrefs.unreadSystemMsgCount().get();
        // The unread image is used when either count is above zero; zero or negative counts keep
        // the plain icon.
        if (unread_msg <= 0 && unread_sysmsg <= 0) {
            mDrawerIcon.setImageResource(R.drawable.btn_drawer);
        } else {
            mDrawerIcon.setImageResource(R.drawable.btn_drawer_unread);
        }
    }
}
