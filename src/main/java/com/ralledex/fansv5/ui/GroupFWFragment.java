/*
 * Shows a pull-to-refresh feed of events, either from followed users or from the user's group,
 * under a header with the current user's avatar, background image, nickname and VIP crown. Pulling
 * down reloads from offset zero and pulling up appends the next page. Each REST call runs in a
 * @Background method that hands its response to a @UiThread method, which updates mDataList and
 * the adapter. Tapping the avatar or the background opens a camera/gallery menu; the picked image
 * is cropped and then uploaded. mChangeBackground and mPickFromCamera carry that choice across the
 * activity results, which arrive through getResultData because every intent is started from the
 * parent fragment.
 */
package com.ralledex.fansv5.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.applidium.shutterbug.cache.ImageCache;
import com.applidium.shutterbug.utils.ShutterbugManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soundcloud.android.crop.Crop;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.Event;
import com.ralledex.fansv5.message.Group;
import com.ralledex.fansv5.message.request.UserIdRequest;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.EventListResponse;
import com.ralledex.fansv5.message.response.UserInfoResponse;
import com.ralledex.fansv5.rest.MyRestClient;
import com.ralledex.fansv5.ui.view.EventButtons;
import com.ralledex.fansv5.ui.view.EventContent;
import com.ralledex.fansv5.utils.ObjectPassPool;
import com.ralledex.fansv5.utils.Consts;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@EFragment(R.layout.fragment_group_fw)
public class GroupFWFragment extends Fragment {

    /**
     * These share one switch in getResultData with Crop.REQUEST_CROP, so they must differ from
     * each other and from that value.
     */
    public static final int REQUEST_CODE_CAMERA = 7;
    public static final int REQUEST_CODE_GALLERY = 8;
    public static final int REQUEST_CODE_JOIN_GROUP = 9;

    /**
     * Selects the feed in getMessagesList by comparing against
     * FriendWallFragment.FRIEND_WALL_STATE_FRIEND and FRIEND_WALL_STATE_GROUP; in the group state
     * it also lets updateUserInfo show the join button.
     */
    @FragmentArg
    int mFragmentState;

    @ViewById(R.id.list_view)
    PullToRefreshListView mListView;

    View mHeadView;
    CircleImageView mHeadImg;
    ImageView mHeadImgShadow;
    /**
     * Built once in init from the REST root URL and the user id. An upload keeps the same URL, so
     * afterUploadImage must evict the cached image before it reloads.
     */
    String mHeadImgUrl;
    TextView mName;
    View mViewCrown;
    FetchableImageView mBackground;
    String mBackgroundUrl;
    @App
    MyApplication mApp;
    ActivityHelper_ mActivityHelper;
    LayoutInflater mLayoutInflater;

    /**
     * mStart is the offset of the next page. It is reset to zero on pull-down and set to the list
     * size after each successful load. mLimit is the page size.
     */
    int mStart = 0;
    int mLimit = 15;
    /**
     * On refresh this reference is replaced rather than cleared, so the adapter and the delegates
     * always read it through the field.
     */
    List<Event> mDataList = new ArrayList<Event>();
    MyListAdapter mAdapter = new MyListAdapter();
    MyRestClient mRestClient;
    @Pref
    MyPrefs_ mPrefs;
    int mUserId;
    int mVip;

    @ViewById(R.id.join)
    Button mBtnJoinGroup;

    /**
     * Opens the group list in selection mode via the "mSelecter" extra. It is started from the
     * parent fragment, so the chosen Group comes back through getResultData under
     * REQUEST_CODE_JOIN_GROUP.
     */
    @Click(R.id.join)
    void joinGroup() {
        Intent intent = new Intent(getActivity(), GroupListActivity_.class);
        intent.putExtra("mSelecter", true);
        getParentFragment().startActivityForResult(intent, REQUEST_CODE_JOIN_GROUP);
    }

    /**
     * Re-applies the header image URLs each time the fragment resumes. init has already assigned
     * mBackground and mHeadImg by then.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateImages();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateImages();
        }
    }

    void updateImages() {
        mBackground.setImage(mBackgroundUrl);
        mHeadImg.setImage(mHeadImgUrl);
    }

    /**
     * Runs once the annotated views are injected. It builds the header, wires up the list, then
     * starts the first page load and the user-info fetch.
     */
    @AfterViews
    void init() {
        mRestClient = mApp.restClient();
        mActivityHelper = ActivityHelper_.getInstance_(getActivity());
        mLayoutInflater = getActivity().getLayoutInflater();

        mUserId = mPrefs.userId().get();

        // Inflated with no parent because it is added to the list as a non-selectable header
        // rather than to a container.
        mHeadView = mLayoutInflater.inflate(R.layout.list_item_friendwall_header, null);
        mViewCrown = mHeadView.findViewById(R.id.crown);

        mBackgroundUrl = String.format(Consts.USER_BG_IMAGE_FORMATTER, mRestClient.getRootUrl(), mUserId);
        mBackground = (FetchableImageView) mHeadView.findViewById(R.id.background_img);
        // Clicking the background sets mChangeBackground before the popup opens. That flag later
        // picks the crop size, the upload endpoint and the toast text.
        mBackground.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mChangeBackground = true;
                showPopup(v);
            }
        });

        mHeadImgUrl = String.format(Consts.USER_HEAD_IMAGE_FORMATTER, mRestClient.getRootUrl(), mUserId);
        mHeadImg = (CircleImageView) mHeadView.findViewById(R.id.head_img);
        mHeadImgShadow = (ImageView) mHeadView.findViewById(R.id.head_img_shadow);
        // Handles pressed feedback by hand: the shadow shows on down and hides on up or cancel.
        // The popup opens only on up, for the avatar. Returning true consumes every event, so no
        // click listener fires on this view.
        mHeadImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mHeadImgShadow.setVisibility(View.VISIBLE);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mChangeBackground = false;
                    showPopup(v);
                    mHeadImgShadow.setVisibility(View.GONE);
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mHeadImgShadow.setVisibility(View.GONE);
                }
                return true;
            }
        });
        mName = (TextView) mHeadView.findViewById(R.id.name_text);

        View footView = mLayoutInflater.inflate(R.layout.list_item_friendwall_footer, null);
        // Both header and footer are added before setAdapter. Older ListView versions reject
        // addHeaderView once an adapter is set.
        mListView.getRefreshableView().addFooterView(footView, null, false);
        mListView.getRefreshableView().addHeaderView(mHeadView, null, false);

        // Allows pulling from both ends at first; updateMessagesList narrows this to
        // PULL_FROM_START once a short page shows the feed is exhausted.
        mListView.setMode(Mode.BOTH);
        mListView.setScrollingWhileRefreshingEnabled(false);

        mListView.getLoadingLayoutProxy(false, true).setPullLabel(
                getString(R.string.pullup_to_loadmore));
        mListView.getLoadingLayoutProxy(true, true).setRefreshingLabel(
                getString(R.string.pull_loading));
        mListView.getLoadingLayoutProxy(true, true).setReleaseLabel(
                getString(R.string.release_to_loadmore));

        mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + dateFormat.format(new Date()));

                // Pull-down reloads the first page and replaces the list; pull-up below appends
                // from mStart.
                loadMore(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore(false);
            }
        });

        mListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the header rows, so they are subtracted. A tap on the header
                // gives a negative index and is ignored.
                int index = position - mListView.getRefreshableView().getHeaderViewsCount();
                if (index >= 0) {
                    // The event and a delegate are stored in ObjectPassPool, and only their
                    // returned ids travel in the intent. The detail screen reports changes or
                    // deletion back through the delegate.
                    EventDetailActivity_.intent(GroupFWFragment.this)
                            .eventExtraId(ObjectPassPool.instance().putObject(mDataList.get(index)))
                            .delegateExtraId(ObjectPassPool.instance().putObject(
                                    new EventDetailActivity.Delegate() {
                                        @Override
                                        public void didEventChanged(EventDetailActivity activity, Event event) {
                                            // Matches by Id rather than by reference. Only the
                                            // three counters are copied onto the listed event, and
                                            // the loop stops at the first match.
                                            for (int i = 0; i < mDataList.size(); i++) {
                                                if (mDataList.get(i).Id == event.Id) {
                                                    mDataList.get(i).CommentCount = event.CommentCount;
                                                    mDataList.get(i).PlusCount = event.PlusCount;
                                                    mDataList.get(i).RefCount = event.RefCount;
                                                    mAdapter.notifyDataSetChanged();
                                                    break;
                                                }
                                            }
                                        }

                                        @Override
                                        public void didEventDelete(EventDetailActivity activity, Event event) {
                                            for (int i = 0; i < mDataList.size(); i++) {
                                                if (mDataList.get(i).Id == event.Id) {
                                                    mDataList.remove(i);
                                                    mAdapter.notifyDataSetChanged();
                                                    break;
                                                }
                                            }
                                        }

                                    }))
                            .start();
                }
            }
        });

        mListView.setAdapter(mAdapter);

        // Starts a refresh without scrolling the indicator into view. This fires
        // onPullDownToRefresh, so the first page loads through loadMore(true).
        mListView.setRefreshing(false);

        getUserInfo();
    }

    /**
     * Lets other code reload the feed by the same path as the initial load.
     */
    public void requestRefresh() {
        mListView.setRefreshing(false);
    }

    /**
     * Example: after two full pages mStart is 30, so a pull-up asks for offset 30, count 15; a
     * pull-down resets the offset to 0 and asks for 0, 15.
     */
    void loadMore(boolean refresh) {
        if (refresh) {
            mStart = 0;
        }
        getMessagesList(refresh, mStart, mLimit);
    }

    /**
     * Offers camera or gallery. The caller must set mChangeBackground first, because this menu
     * does not know which image is being changed.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        MenuInflater inflater = popup.getMenuInflater();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_capture:
                        pickFromCamera();
                        return true;
                    case R.id.menu_gallery:
                        pickFromGallery();
                        return true;
                    default:
                        return false;
                }
            }
        });

        inflater.inflate(R.menu.menu_change_image, popup.getMenu());
        popup.show();
    }

    private Uri mImageCaptureUri;
    /**
     * Computed once, when the fragment is created, so every crop in this instance writes to the
     * same file. afterUploadImage deletes that file after each upload.
     */
    private Uri mImageCropUri = Uri.fromFile(new File(Environment
            .getExternalStorageDirectory(), "tmp_crop_"
            + String.valueOf(System.currentTimeMillis()) + ".jpg"));
    private boolean mChangeBackground = true;
    private boolean mPickFromCamera = false;

    /**
     * Each capture gets a new file named with the current milliseconds, and the camera writes into
     * it via EXTRA_OUTPUT. mPickFromCamera marks that this file is ours to delete later.
     */
    private void pickFromCamera() {
        mPickFromCamera = true;
        mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                "tmp_portrait_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

        try {
            intent.putExtra("return-data", true);

            // If no camera app exists, the exception is only printed and no result ever arrives.
            this.getParentFragment().startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears mPickFromCamera so the gallery's own file is never deleted. The picked Uri is read
     * from the result in getResultData.
     */
    private void pickFromGallery() {
        mPickFromCamera = false;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        this.getParentFragment().startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_gallery_app)), REQUEST_CODE_GALLERY);
    }

    /**
     * Background images are cropped square up to 1080 px and avatars up to 300 px. The crop result
     * returns to the parent fragment with Crop.REQUEST_CROP.
     */
    private void doCrop() {
        int dest = 300;
        if (mChangeBackground) {
            dest = 1080;
        }
        new Crop(mImageCaptureUri).output(mImageCropUri).asSquare().withMaxSize(dest, dest)
                .start(getActivity(), GroupFWFragment.this.getParentFragment(), Crop.REQUEST_CROP);
    }

    /**
     * The parent fragment must forward its onActivityResult here. The flow is capture or pick,
     * then crop, then upload. For the camera, mImageCaptureUri was already set in pickFromCamera,
     * so only the gallery case reads it from data.
     */
    public void getResultData(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    mImageCaptureUri = data.getData();
                    doCrop();
                }
                break;
            case REQUEST_CODE_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    doCrop();
                }
                break;
            case REQUEST_CODE_JOIN_GROUP:
                if (resultCode == Activity.RESULT_OK) {
                    Group group = (Group) data.getSerializableExtra("group");
                    onJoinGroup(group);
                }
                break;
            case Crop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // Shown on the UI thread before the background upload starts; afterUploadImage
                    // dismisses it whatever the outcome.
                    mActivityHelper.showLoadingDialog(getString(R.string.upload_image_wait));
                    if (mChangeBackground) {
                        uploadBackgroundImage(mImageCropUri);
                    } else {
                        uploadHeadImage(mImageCropUri);
                    }
                } else {
                    // A cancelled or failed crop uploads nothing, so only the camera's temporary
                    // file needs removing.
                    if (mPickFromCamera) {
                        deleteTempImage(mImageCaptureUri.getPath());
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Sends the cropped file as the multipart part "file". A null response or one carrying an
     * ErrorCode counts as failure.
     */
    @Background
    void uploadBackgroundImage(Uri uri)
    {
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
        parts.add("file", new FileSystemResource(uri.getPath()));
        BaseResponse resp = mRestClient.updateBackground(mUserId, parts);
        if (resp == null || (resp.ResponseStatus != null && resp.ResponseStatus.ErrorCode != null)) {
            afterUploadImage(false);
        } else {
            afterUploadImage(true);
        }
    }

    @Background
    void uploadHeadImage(Uri uri)
    {
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
        parts.add("file", new FileSystemResource(uri.getPath()));
        BaseResponse resp = mRestClient.updateHead(mUserId, parts);
        if (resp == null || (resp.ResponseStatus != null && resp.ResponseStatus.ErrorCode != null)) {
            afterUploadImage(false);
        } else {
            afterUploadImage(true);
        }
    }

    /**
     * Evicts the cached image under the same key Shutterbug uses for the URL, then reloads it so
     * the new upload is fetched. Temporary files are deleted whether or not the upload succeeded.
     */
    @UiThread
    void afterUploadImage(boolean success) {
        mActivityHelper.dismissLoadingDialog();
        if (success)
        {
            if (mChangeBackground) {
                mActivityHelper.showShortToast(getString(R.string.set_background_success));
                String cacheKey = ShutterbugManager.getCacheKey(mBackgroundUrl);
                ImageCache.getSharedImageCache(getActivity()).remove(cacheKey);
                mBackground.setImage(mBackgroundUrl);
            } else {
                mActivityHelper.showShortToast(getString(R.string.set_portrait_success));
                String cacheKey = ShutterbugManager.getCacheKey(mHeadImgUrl);
                ImageCache.getSharedImageCache(getActivity()).remove(cacheKey);
                mHeadImg.setImage(mHeadImgUrl);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            if (mChangeBackground) {
                mActivityHelper.showShortToast(getString(R.string.set_background_fail));
            } else {
                mActivityHelper.showShortToast(getString(R.string.set_portrait_fail));
            }
        }
        if (mPickFromCamera) {
            deleteTempImage(mImageCaptureUri.getPath());
        }
        deleteTempImage(mImageCropUri.getPath());
    }

    /**
     * Missing files are skipped, and the result of delete is not checked.
     */
    void deleteTempImage(String file) {
        File f = new File(file);
        if (f.exists())
            f.delete();
    }

    /**
     * Runs on a background thread, and the response, even null, goes to updateUserInfo.
     */
    @Background
    void getUserInfo() {
        UserInfoResponse resp = mRestClient.getUserInfo(mUserId);
        updateUserInfo(resp);
    }

    /**
     * On success, the crown is shown for any Vip above zero. The join button is shown only in the
     * group state when the user has no Group.
     */
    @UiThread
    void updateUserInfo(UserInfoResponse resp) {
        if (BaseResponse.hasError(resp)) {
            mActivityHelper.showShortToast(BaseResponse.getErrorMessage(resp));
        } else {
            if (resp.HeadImage != null) {
                mHeadImg.setImage(mHeadImgUrl);
            }

            if (resp.Background != null) {
                mBackground.setImage(mBackgroundUrl);
            } else {
                // With no background on the server, a bundled default is shown instead of the URL.
                mBackground.setImageResource(R.drawable.default_user_bk);
            }
            mName.setText(resp.NickName);
            mVip = resp.Vip;
            if (mVip > 0) {
                mViewCrown.setVisibility(View.VISIBLE);
            }
            if (mFragmentState == FriendWallFragment.FRIEND_WALL_STATE_GROUP && resp.Group == null) {
                mBtnJoinGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * resp starts as an empty response so that a state matching neither feed still hands a
     * non-null object to updateMessagesList.
     */
    @Background
    void getMessagesList(boolean refresh, int offset, int count) {
        EventListResponse resp = new EventListResponse();
        if (mFragmentState == FriendWallFragment.FRIEND_WALL_STATE_FRIEND) {
            resp = mRestClient.getAttentionEvents(offset, count);
        } else if (mFragmentState == FriendWallFragment.FRIEND_WALL_STATE_GROUP) {
            resp = mRestClient.getGroupEvents(offset, count);
        }
        updateMessagesList(refresh, resp);
    }

    @UiThread
    void updateMessagesList(boolean refresh, EventListResponse resp) {
        // Called first so the pull indicator stops even when the response has an error.
        mListView.onRefreshComplete();
        if (BaseResponse.hasError(resp)) {
            mActivityHelper.showShortToast(BaseResponse.getErrorMessage(resp));
        } else {
            if (refresh) {
                mDataList = resp.DataList;
            } else {
                mDataList.addAll(resp.DataList);
            }
            // The next offset is the number of events held. Example: 15 held plus 9 appended gives
            // 24, and 9 < 15 leaves only pull-down enabled.
            mStart = mDataList.size();
            mAdapter.notifyDataSetChanged();
            if (resp.DataList.size() < mLimit) {
                mListView.setMode(Mode.PULL_FROM_START);
            } else {
                mListView.setMode(Mode.BOTH);
            }
        }
    }

    /**
     * Called from a row's delete callback. It removes only the first event with that Id and
     * refreshes the list.
     */
    void removeEventFromList(int eventId) {
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).Id == eventId) {
                mDataList.remove(i);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Sends the user id in the body and the chosen group's id in the call. The result is handled
     * on the UI thread.
     */
    @Background
    void onJoinGroup(Group group) {
        UserIdRequest req = new UserIdRequest();
        req.UserId = mUserId;
        BaseResponse resp = mRestClient.joinGroup(group.Id, req);
        onJoinGroupResult(resp);
    }
    @UiThread
    void onJoinGroupResult(BaseResponse resp) {
        // On success the join button hides and setRefreshing() scrolls the indicator into view
        // while reloading the group feed.
        if (!BaseResponse.hasError(resp)) {
            mBtnJoinGroup.setVisibility(View.GONE);
            mListView.setRefreshing();
        }
    }

    /**
     * Reads mDataList through the field on every call, so replacing the list in updateMessagesList
     * needs only notifyDataSetChanged.
     */
    class MyListAdapter extends BaseAdapter
    {

        ListItemView listItemView;

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int i) {
            return mDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the event's own Id as the row id.
            return mDataList.get(i).Id;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A view holder kept in the tag avoids repeated findViewById. The delete delegate is
            // attached once per inflated row and removes by event id, so it stays correct when the
            // row is recycled for another event.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.list_item_event, null);
                listItemView = new ListItemView();
                listItemView.content = (EventContent) view.findViewById(R.id.message_content);
                listItemView.buttons = (EventButtons) view.findViewById(R.id.message_buttons);
                listItemView.content.delegate = new EventContent.Delegate() {
                    @Override
                    public void didDeleted(EventContent content, int eventId) {
                        removeEventFromList(eventId);
                    }
                };
                view.setTag(listItemView);
            } else {
                listItemView = (ListItemView) view.getTag();
            }

            Event item = mDataList.get(i);
            listItemView.content.setData(item);
            listItemView.buttons.setData(item);

            return view;
        }

    }

    /**
     * Holds the two child views of one row, stored as that row's tag.
     */
    private class ListItemView {
        public EventContent content;
        public EventButtons buttons;
    }

}
