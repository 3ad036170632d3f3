/*
 * Shows one user's profile as a header (avatar, background, nickname, group, signature, follow and
 * fan counts) above a paged list of that user's events. init builds the header and list, then
 * getUserInfo fetches the profile off the UI thread and updateUserInfo fills the header. Event
 * pages follow the same pattern: loadMore calls getMessages in the background, which calls
 * updateList on the UI thread, with mStart as the shared offset. On the user's own page, tapping
 * the background or the avatar sets mChangeBackground and runs camera or gallery, then doCrop,
 * then an upload, then afterUploadImage. That last step refreshes the cached image and deletes the
 * temporary files.
 */
package com.ralledex.fansv5.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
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
import com.ralledex.fansv5.message.request.ConcernFanRequest;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.EventListResponse;
import com.ralledex.fansv5.message.response.UserInfoResponse;
import com.ralledex.fansv5.rest.MyRestClient;
import com.ralledex.fansv5.ui.view.EventButtons;
import com.ralledex.fansv5.ui.view.EventContent;
import com.ralledex.fansv5.utils.Consts;
import com.ralledex.fansv5.utils.ObjectPassPool;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@EActivity(R.layout.activity_portrait)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class PortraitActivity extends BaseActivity
{
	/**
	 * Request codes that onActivityResult tells apart, next to Crop.REQUEST_CROP, which comes back
	 * from the crop screen.
	 */
	private final static int REQUEST_CODE_CAMERA = 1;
	private final static int REQUEST_CODE_GALLERY = 2;
	private final static int REQUEST_CODE_DETAIL = 3;

	/**
	 * Id of the profile being shown, passed in the intent; editing is enabled only when it equals
	 * mMyUserId.
	 */
	@Extra
	int mUserId;

	@Pref
	MyPrefs_ mPrefs;
	@App
	MyApplication mApp;
	@ViewById(R.id.list_view)
	PullToRefreshListView mListView;
	LayoutInflater mLayoutInflater;
	View mViewCrown;
	CircleImageView mPortrait;
	TextView mTextNickName, mTextBelong, mTextSignature, mTextConcern, mTextConcernCount, mTextFans, mTextEmpty;
	int mVip;
	FetchableImageView mBackground;
	MyListAdapter mAdapter;
	ActivityHelper_ mActivityHelper;
	MyRestClient mRestClient;

	/**
	 * mStart is the offset of the next page: it goes back to 0 on pull-down and is set to the
	 * loaded list size after each successful load. mLimit is the page size and also the threshold
	 * that turns off pull-up.
	 */
	int mStart = 0, mLimit = 10;

	String mUserName;
	int mMyUserId;

	/**
	 * Null until the first successful getUserInfo; the follow and detail click handlers check it
	 * before use.
	 */
	UserInfoResponse mUserInfo;

	/**
	 * The adapter reads this field on every call, so updateList can swap in a new list on refresh
	 * without touching the adapter.
	 */
	List<Event> mDataList = new ArrayList<>();
	Map<Integer, Event> mRefDataList = new HashMap<>();

	/**
	 * Source image for the crop: the camera's output file, or the content Uri returned by the
	 * gallery.
	 */
	@InstanceState
	Uri mImageCaptureUri;
	/**
	 * Decides both the crop size and which upload runs; it is set by which header view was tapped
	 * and must survive the camera, gallery and crop round trips, kept in the saved state in case
	 * the system recreates this screen meanwhile.
	 */
	@InstanceState
	boolean mChangeBackground = true;
	/**
	 * One crop output file per screen, kept across a recreation; every crop overwrites it, and
	 * afterUploadImage deletes it after each upload attempt.
	 */
	@InstanceState
	Uri mImageCropUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_crop_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
	/**
	 * Built once in init from the REST root URL and mUserId; the same strings serve as image cache
	 * keys after an upload.
	 */
	private String mBackgroundUrl, mHeadUrl;
	/**
	 * Set only when the profile response carries the image; getImages loads an image only when its
	 * flag is true.
	 */
	private boolean mHasBackground = false, mHasHeadImage = false;
	/**
	 * Records whether mImageCaptureUri is a file this screen created. Cleanup deletes it only in
	 * that case, so a gallery image is never removed.
	 */
	@InstanceState
	boolean mPickFromCamera = false;

	@Click(R.id.button_back)
	void onBackButtonClick()
	{
		finish();
	}

	@AfterViews
	void init()
	{
		mRestClient = mApp.restClient();
		mActivityHelper = ActivityHelper_.getInstance_(this);
		mLayoutInflater = getLayoutInflater();
		// The signed-in user's id. Comparing it with mUserId decides whether the avatar and
		// background are tappable and whether the message and follow buttons are hidden.
		mMyUserId = mPrefs.userId().get();
		mBackgroundUrl = String.format(Consts.USER_BG_IMAGE_FORMATTER, mRestClient.getRootUrl(), mUserId);
		mHeadUrl = String.format(Consts.USER_HEAD_IMAGE_FORMATTER, mRestClient.getRootUrl(), mUserId);

		// The header is inflated without a parent and later added to the list as a header row that
		// cannot be selected.
		View viewHeader = mLayoutInflater.inflate(R.layout.list_item_portrait_header, null);
		mViewCrown = viewHeader.findViewById(R.id.crown);

		mBackground = (FetchableImageView) viewHeader.findViewById(R.id.portrait_background);
		// 如果是自己的家页，则可以点击换背景图
		if (mMyUserId == mUserId)
			mBackground.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					mChangeBackground = true;
					showPopup(view);
				}
			});

		mPortrait = (CircleImageView) viewHeader.findViewById(R.id.head);
		// 如果是自己的家页，则可以点击换头像
		if (mMyUserId == mUserId)
			mPortrait.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{

					mChangeBackground = false;
					showPopup(view);
				}
			});

		// 私信
		TextView sendMessage = (TextView) viewHeader.findViewById(R.id.send_message);
		sendMessage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SendMessageActivity_.intent(PortraitActivity.this).mReceiverId(mUserId).start();
			}
		});

		// 关注，取消关注
		View concern = viewHeader.findViewById(R.id.concern);
		concern.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Taps are ignored until the profile has loaded, because onConcernFan reads
				// mUserInfo.IsAttention.
				if (mUserInfo != null)
				{
					onConcernFan();
				}
			}
		});
		// 如果是自己则隐藏私信和关注按钮
		if (mMyUserId == mUserId)
		{
			sendMessage.setVisibility(View.INVISIBLE);
			concern.setVisibility(View.INVISIBLE);
		}
		// These fields are declared further down the class, but they must be assigned here before
		// updateUserInfo or updateConcernUI can run.
		mImageConcern = (ImageView) viewHeader.findViewById(R.id.concern_image);
		mTextConcern = (TextView) viewHeader.findViewById(R.id.concern_text);

		mTextNickName = (TextView) viewHeader.findViewById(R.id.textNickname);
		mTextBelong = (TextView) viewHeader.findViewById(R.id.textBelong);
		mTextSignature = (TextView) viewHeader.findViewById(R.id.textSignature);
		mTextConcernCount = (TextView) viewHeader.findViewById(R.id.concern_count);
		mTextFans = (TextView) viewHeader.findViewById(R.id.fans_count);
		mTextEmpty = (TextView) viewHeader.findViewById(R.id.empty_view);

		viewConcern = viewHeader.findViewById(R.id.layout_concern);
		viewConcern.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ConcernListActivity_.intent(PortraitActivity.this).mUserId(mUserId).start();
			}
		});
		viewFans = viewHeader.findViewById(R.id.layout_fans);
		viewFans.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FanListActivity_.intent(PortraitActivity.this).mUserId(mUserId).start();
			}
		});
		viewDetail = viewHeader.findViewById(R.id.textDetailInfo);
		viewDetail.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mUserInfo != null)
				{
					PortraitDetailActivity_.intent(PortraitActivity.this).mUserInfo(mUserInfo).startForResult(REQUEST_CODE_DETAIL);
				}
			}
		});

		// The header is added before setAdapter; older ListView versions reject headers added
		// after an adapter is set.
		mListView.getRefreshableView().addHeaderView(viewHeader, null, false);
		// BOTH allows pull-down refresh and pull-up load-more; updateList narrows this once a
		// short page arrives.
		mListView.setMode(Mode.BOTH);
		mListView.setScrollingWhileRefreshingEnabled(false);
		// The flags (false, true) change only the pull-up labels; (true, true) change both ends.
		mListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pullup_to_loadmore));
		mListView.getLoadingLayoutProxy(true, true).setRefreshingLabel(getString(R.string.pull_loading));
		mListView.getLoadingLayoutProxy(true, true).setReleaseLabel(getString(R.string.release_to_loadmore));
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + format.format(new Date()));
				// A refresh resets the offset to 0; a pull-up continues from mStart.
				loadMore(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				loadMore(false);
			}
		});
		mListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible()
			{
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
				// List positions count header rows, so subtracting the header count gives the
				// mDataList index. With one header, the first event is position 1, which maps to
				// index 0; a tap on the header gives a negative index and is ignored.
				position -= mListView.getRefreshableView().getHeaderViewsCount();
				if (position >= 0)
				{
					// The event and a callback are placed in ObjectPassPool and only their ids
					// travel in the intent. The detail screen reports changes back through the
					// callback.
					EventDetailActivity_.intent(PortraitActivity.this).eventExtraId(ObjectPassPool.instance().putObject(mDataList.get(position))).delegateExtraId(ObjectPassPool.instance().putObject(new EventDetailActivity.Delegate()
					{
						@Override
						public void didEventChanged(EventDetailActivity activity, Event event)
						{
							// The event is matched by Id and only the first match is updated. The
							// three counters are copied onto the list's own object; if no event
							// matches, nothing changes.
							for (int i = 0; i < mDataList.size(); i++)
							{
								if (mDataList.get(i).Id == event.Id)
								{
									mDataList.get(i).CommentCount = event.CommentCount;
									mDataList.get(i).PlusCount = event.PlusCount;
									mDataList.get(i).RefCount = event.RefCount;
									mAdapter.notifyDataSetChanged();
									break;
								}
							}
						}

						@Override
						public void didEventDelete(EventDetailActivity activity, Event event)
						{
							// The matching event is removed and the rows are redrawn; an Id that
							// is not in the list is ignored.
							for (int i = 0; i < mDataList.size(); i++)
							{
								if (mDataList.get(i).Id == event.Id)
								{
									mDataList.remove(i);
									mAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
					})).start();
				}
			}
		});
		mAdapter = new MyListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setRefreshing(false);

		// Runs in the background; the header keeps its layout defaults until the response arrives.
		getUserInfo();
	}

	// 关注，取消关注
	ImageView mImageConcern;
	View viewConcern;
	View viewFans;
	View viewDetail;

	/**
	 * Switches the follow button's icon and label to match the state passed in.
	 */
	void updateConcernUI(boolean isConcerned)
	{
		if (isConcerned)
		{
			mImageConcern.setImageResource(R.drawable.attentioned);
			mTextConcern.setText(R.string.cancel_concern);
		}
		else
		{
			mImageConcern.setImageResource(R.drawable.disattention);
			mTextConcern.setText(R.string.concern_somebody);
		}
	}

	@Background
	void onConcernFan()
	{
		BaseResponse respConcern = null;
		// The request is chosen from the current local flag. The flag itself flips only in
		// onConcernFanResult after the server reports no error, so a failed call leaves the button
		// unchanged.
		if (mUserInfo.IsAttention)
		{
			respConcern = mRestClient.cancelConcernFan(mMyUserId, mUserId);
		}
		else
		{
			ConcernFanRequest req = new ConcernFanRequest();
			req.AttentionUserId = mUserId;
			respConcern = mRestClient.concernFan(mMyUserId, req);
		}
		onConcernFanResult(respConcern);
	}

	@UiThread
	void onConcernFanResult(BaseResponse resp)
	{
		if (!BaseResponse.hasError(resp))
		{
			// The local state is toggled instead of fetching the profile again, so the follow
			// count text is not updated here.
			mUserInfo.IsAttention = !mUserInfo.IsAttention;
			updateConcernUI(mUserInfo.IsAttention);
		}
	}

	/**
	 * 显示菜单
	 * @param v
	 */
	public void showPopup(View v)
	{
		// Offers camera or gallery. The caller has already set mChangeBackground, which later
		// decides the crop size and which upload runs.
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				switch (item.getItemId())
				{
					case R.id.menu_capture:
						pickFromCamera();
						return true;
					case R.id.menu_gallery:
						pickFromGallery();
						return true;
				}
				// Menu items other than the two handled here are not consumed.
				return false;
			}
		});
		inflater.inflate(R.menu.menu_change_image, popup.getMenu());
		popup.show();
	}

	private void pickFromCamera()
	{
		// Set before launching, so cleanup after the crop knows the source file belongs to this
		// screen.
		mPickFromCamera = true;
		// Each capture gets a new timestamped file on external storage, and the camera writes
		// there through EXTRA_OUTPUT. Uri.fromFile does not create the file.
		mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_portrait_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		try
		{
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		}
		catch (ActivityNotFoundException e)
		{
			// If no camera app exists, only the stack trace is printed and no result ever arrives.
			e.printStackTrace();
		}
	}

	private void pickFromGallery()
	{
		// A gallery pick yields a Uri this screen does not own, so it must not be deleted later.
		mPickFromCamera = false;
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_gallery_app)), REQUEST_CODE_GALLERY);

	}

	private void doCrop()
	{
		// Square crop limited to 300 by 300 for an avatar or 1080 by 1080 for a background, always
		// written to mImageCropUri.
		int size = 300;
		if (mChangeBackground)
		{
			size = 1080;
		}
		new Crop(mImageCaptureUri).output(mImageCropUri).asSquare().withMaxSize(size, size).start(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
		switch (requestCode)
		{
		case REQUEST_CODE_CAMERA:
			if (resultCode == RESULT_OK)
			{
				doCrop();
			}
			break;
		case REQUEST_CODE_GALLERY:
			if (resultCode == RESULT_OK)
			{
				
				// The gallery's content Uri replaces any earlier capture Uri as the crop source.
				mImageCaptureUri = data.getData();
				doCrop();
			}
			break;
		case REQUEST_CODE_DETAIL:
			if (resultCode == RESULT_OK)
			{
				// The detail screen reports RESULT_OK after a change, so the header data is
				// fetched again.
				getUserInfo();					
			}
			break;
		case Crop.REQUEST_CROP:
			if (resultCode == RESULT_OK)
			{
				// The loading dialog stays up through the background upload; afterUploadImage
				// dismisses it whatever the outcome.
				mActivityHelper.showLoadingDialog(getString(R.string.upload_image_wait));
				if (mChangeBackground)
				{
					uploadBackgroundImage(mImageCropUri);
				}
				else
				{
					uploadHeadImage(mImageCropUri);
				}
			}
			else
			{
				// On a cancelled or failed crop, only the camera's capture file is deleted.
				if (mPickFromCamera)
				{
					deleteTempImage(mImageCaptureUri.getPath());
				}
			}
			break;
		}
	}
	@Background
	void uploadHeadImage(Uri uri)
	{
		// Multipart body with a single "file" part. Success means a non-null response whose
		// ResponseStatus is absent or has no ErrorCode.
		MultiValueMap<String, Object> params = new LinkedMultiValueMap<String, Object>();
		params.add("file", new FileSystemResource(uri.getPath()));
		BaseResponse resp = mRestClient.updateHead(mUserId, params);
		if (resp != null && (resp.ResponseStatus == null || resp.ResponseStatus.ErrorCode == null))
			afterUploadImage(true);
		else
			afterUploadImage(false);
	}
	@Background
	void uploadBackgroundImage(Uri uri)
	{
		MultiValueMap<String, Object> params = new LinkedMultiValueMap<String, Object>();
		params.add("file", new FileSystemResource(uri.getPath()));
		BaseResponse resp = mRestClient.updateBackground(mUserId, params);
		if (resp != null && (resp.ResponseStatus == null || resp.ResponseStatus.ErrorCode == null))
			afterUploadImage(true);
		else
			afterUploadImage(false);
	}
	/**
	 * Deletes the file if it exists; a missing file is skipped and the result of delete is not
	 * checked.
	 */
	void deleteTempImage(String path)
	{
		// 删除临时图片
		File file = new File(path);
		if (file.exists())
			file.delete();
	}
	@UiThread
	void afterUploadImage(boolean result)
	{
		mActivityHelper.dismissLoadingDialog();
		if (result == true)
		{
			if (mChangeBackground)
			{
				mActivityHelper.showShortToast(getString(R.string.set_background_success));
				// The image URL does not change after an upload, so the cached copy is removed
				// first; otherwise setImage could show the old picture from the cache.
				String cacheKey = ShutterbugManager.getCacheKey(mBackgroundUrl);
				ImageCache.getSharedImageCache(this).remove(cacheKey);
				mBackground.setImage(mBackgroundUrl);
			}
			else
			{
				mActivityHelper.showShortToast(getString(R.string.set_portrait_success));
				String cacheKey = ShutterbugManager.getCacheKey(mHeadUrl);
				ImageCache.getSharedImageCache(this).remove(cacheKey);
				mPortrait.setImage(mHeadUrl);
				// The event rows are redrawn as well as the header avatar.
				mAdapter.notifyDataSetChanged();
			}
		}
		else
		{
			if (mChangeBackground)
			{
				mActivityHelper.showShortToast(getString(R.string.set_background_fail));
			}
			else
			{
				mActivityHelper.showShortToast(getString(R.string.set_portrait_fail));
			}
		}
		// Temporary files are removed after both success and failure. The capture file goes only
		// if it came from the camera; the crop output goes every time.
		if (mPickFromCamera)
		{
			deleteTempImage(mImageCaptureUri.getPath());
		}
		deleteTempImage(mImageCropUri.getPath());
	}
	

	
	@Background
	void getUserInfo()
	{
		// On error nothing is updated and no message is shown.
		UserInfoResponse resp = mRestClient.getUserInfo(mUserId);
		if (!BaseResponse.hasError(resp))
		{
			updateUserInfo(resp);
		}
	}

	@UiThread
	void updateUserInfo(UserInfoResponse resp)
	{
		mUserInfo = resp;
		// The image flags are only ever set to true here, never reset, and getImages must run
		// after they are set.
		if (resp.Background != null)
			mHasBackground = true;
		if (resp.HeadImage != null)
			mHasHeadImage = true;
		getImages();
		mUserName = resp.UserName;
		mVip = resp.Vip;
		// The crown is shown when Vip is above 0 and is never hidden again by this code.
		if (mVip > 0)
			mViewCrown.setVisibility(View.VISIBLE);
		mTextNickName.setText(resp.NickName);
		// A null Group or Sign leaves the existing text as it is.
		if (resp.Group != null)
			mTextBelong.setText(resp.Group.Name);
		if (resp.Sign != null)
			mTextSignature.setText(resp.Sign);
		mTextConcernCount.setText(Integer.toString(resp.AttentionCount));
		mTextFans.setText(Integer.toString(resp.FansCount));
		updateConcernUI(mUserInfo.IsAttention);
	}

	void getImages()
	{
		if (mHasHeadImage)
		{
			mPortrait.setImage(mHeadUrl, R.drawable.head);
		}
		if (mHasBackground)
		{

			mBackground.setImage(mBackgroundUrl);
		}
	}

	void loadMore(boolean isRefresh)
	{
		if (isRefresh)
		{
			mStart = 0;
		}
		// After a pull-up the request starts at mStart, the number of events already shown.
		getMessages(isRefresh, mStart, mLimit);
	}

	@Background
	void getMessages(boolean isRefresh, int start, int limit)
	{
		// The response goes to the UI thread even on failure; updateList handles errors there.
		EventListResponse resp = mRestClient.getEvents(mUserId, start, limit);
		updateList(isRefresh, resp);
	}

	@UiThread
	void updateList(boolean isRefresh, EventListResponse resp)
	{
		// Ends the refresh indicator first, so it stops on errors as well.
		mListView.onRefreshComplete();
		if (BaseResponse.hasError(resp))
		{
			mActivityHelper.showShortToast(BaseResponse.getErrorMessage(resp));
		}
		else
		{
			if (isRefresh)
			{
				// A refresh replaces the list object itself; a pull-up appends to it.
				mDataList = resp.DataList;
			}
			else
			{
				mDataList.addAll(resp.DataList);
			}
			// For example, a first page of 10 events sets mStart to 10, so the next pull-up asks
			// for events from offset 10.
			mStart = mDataList.size();
			if (mDataList.size() == 0)
				mTextEmpty.setVisibility(View.VISIBLE);
			else
				mTextEmpty.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			// 返回条数不足一页时不再允许上拉加载
			if (resp.DataList.size() < mLimit)
				mListView.setMode(Mode.PULL_FROM_START);
			else
				mListView.setMode(Mode.BOTH);
		}
	}

	/**
	 * Serves rows straight from the mDataList field, one event per row, below the header.
	 */
	class MyListAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mDataList.size();
		}

		@Override
		public Object getItem(int i)
		{
			return mDataList.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			// The row position doubles as the item id.
			return i;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup)
		{
			ViewHolder holder;
			// Recycled rows reuse the views kept in the ViewHolder tag. New rows disable opening
			// user info from the avatar tap, because this screen already shows that user.
			if (view == null)
			{
				view = mLayoutInflater.inflate(R.layout.list_item_event, null);
				holder = new ViewHolder();
				holder.content = (EventContent) view.findViewById(R.id.message_content);
				holder.buttons = (EventButtons) view.findViewById(R.id.message_buttons);
				holder.content.showUserInfoWhileClickHead = false;
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}
			Event item = mDataList.get(position);
			holder.content.setData(item);
			holder.buttons.setData(item);
			return view;
		}
	}

	private class ViewHolder
	{
		public EventContent content;
		public EventButtons buttons;
	}
}
