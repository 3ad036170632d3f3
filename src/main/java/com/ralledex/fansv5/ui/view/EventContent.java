/*
 * Renders one event: author head image, VIP mark, name, time, text, a delete button for the user's
 * own events, the quoted original when the event is a forward, and its image grid. setData binds
 * the Event and chooses which images to show; the grid's tap callback, the head clicks and the
 * delete flow all read the bound event. Deletion asks for confirmation, calls the server on a
 * background thread, then on the UI thread shows the error or tells the Delegate which id was
 * deleted.
 */
package com.ralledex.fansv5.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.Event;
import com.ralledex.fansv5.message.ImageSize;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.ui.ActivityHelper;
import com.ralledex.fansv5.ui.ImageGalleryActivity_;
import com.ralledex.fansv5.ui.PortraitActivity_;
import com.ralledex.fansv5.utils.CommonUtils;
import com.ralledex.fansv5.utils.Size;
import com.ralledex.fansv5.utils.Consts;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.event_content)
public class EventContent extends LinearLayout
{
	@Bean
	ActivityHelper activityHelper;
	@App
	MyApplication mApp;
	@Pref
	MyPrefs_ mPrefs;
	
	@ViewById(R.id.head_image)
	CircleImageView headView;
	@ViewById(R.id.head_area)
	public View headArea;
	@ViewById(R.id.ref_head_image)
	CircleImageView refHeadView;
	@ViewById(R.id.vip)
	View icVip;
	@ViewById(R.id.name)
	TextView name;
	@ViewById(R.id.time)
	TextView time;
	@ViewById(R.id.content)
	TextView myContent;
	@ViewById(R.id.btn_delete)
	public View delBtn;
	
	@ViewById(R.id.ref_info_area)
	View refInfoArea;
	@ViewById(R.id.ref_background)
	View refBackground;
	@ViewById(R.id.ref_name)
	TextView refName;
	@ViewById(R.id.ref_content)
	TextView refContent;
	
	@ViewById(R.id.image_area)
	EventImageGridView imageGrid;
	int myUserId = 0;
	
	/**
	 * When false, tapping the main head image does nothing; the referenced author's head opens the
	 * profile regardless.
	 */
	public boolean showUserInfoWhileClickHead = true;
	Event event = null;
	
	public EventContent(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(attrs);
	}
	void initialize(AttributeSet attrs)
	{
	}
	@AfterViews
	void afterViews()
	{
		myUserId = mPrefs.userId().get();
		// Indexes the same list setData showed, the referenced event's images for a forward, so
		// the tapped index maps to the right image.
		imageGrid.delegate = new EventImageGridView.Delegate()
		{
			
			@Override
			public void didImageSelected(EventImageGridView grid, int index)
			{
				List<Integer> imgs = event.Images;
				if(event.RefEvent != null)
				{
					imgs = event.RefEvent.Images;
				}
				ArrayList<String> urls = new ArrayList<String>();
				for(int i = 0; i < imgs.size(); i++)
				{
					// Gallery URLs leave off the thumbnail query the grid may add, so the gallery
					// requests the full image.
					String url = String.format("%s/eventImages/%d.json", mApp.restClient().getRootUrl(), imgs.get(i));
					urls.add(url);
				}
				ImageGalleryActivity_.intent(getContext())
					.mImageUrls(urls)
					.mCurrentIndex(index)
					.start();
			}
		};
	}
	@Click(R.id.head_image)
	void onHeadClick()
	{
		if(showUserInfoWhileClickHead)
		{
			PortraitActivity_.intent(getContext()).mUserId(event.UserId).start();
		}
	}
	@Click(R.id.ref_head_image)
	void onRefHeadClick()
	{
		// Assumes RefEvent is set; setData only fills this head image for forwards.
		PortraitActivity_.intent(getContext()).mUserId(event.RefEvent.UserId).start();
	}
	@Click(R.id.btn_delete)
	void onDelBtn()
	{
		activityHelper.dismissLoadingDialog();
		if(event != null)
		{
			activityHelper.showConfirmDialog(R.string.prompt_delete_event_title, R.string.prompt_delete_event_message, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Reads the event field at confirm time, so the id is that of whatever event
					// is bound when the user confirms.
					deleteEvent(event.Id);
				}
			});
		}
	}
	@Background
	void deleteEvent(int eventId)
	{
		BaseResponse rsp = mApp.restClient().deleteEvent(eventId);
		// The UI-thread step receives the id so the delegate learns which event went, regardless
		// of later rebinding.
		deleteEventFinished(eventId, rsp);
	}
	@UiThread
	void deleteEventFinished(int eventId, BaseResponse rsp)
	{
		String err = BaseResponse.getErrorMessage(rsp);
		if(err != null)
		{
			activityHelper.showMessageBox(getContext().getString(R.string.error), err);
		}
		else
		{
			if(delegate != null)
			{
				delegate.didDeleted(this, eventId);
			}
		}
	}
	public void setData(Event e)
	{
		event = e;
		// Head image URL built from the REST root and the author's user id.
		String msgHeadImg = String.format(Consts.USER_HEAD_IMAGE_FORMATTER, mApp.restClient().getRootUrl(), e.UserId);
		headView.setImage(msgHeadImg, R.drawable.head);
		if(e.Vip)
		{
			icVip.setVisibility(View.VISIBLE);
		}
		else
		{
			icVip.setVisibility(View.GONE);
		}
		name.setText(e.NickName);
		time.setText(CommonUtils.getTimeString(e.CreateTime));
		if(e.Content != null && !e.Content.isEmpty())
		{
			myContent.setVisibility(View.VISIBLE);
			myContent.setText(e.Content);
		}
		else
		{
			myContent.setVisibility(View.GONE);
		}
		// Only the author sees the delete button; myUserId comes from preferences in afterViews.
		if(myUserId == e.UserId)
		{
			delBtn.setVisibility(View.VISIBLE);
		}
		else
		{
			delBtn.setVisibility(View.GONE);
		}
		// Start with the event's own images; a forward replaces them with the referenced event's
		// images and sizes.
		List<Integer> imgs = e.Images;
		List<ImageSize> sizes = e.ImageSizes;
		if(e.RefEvent != null)
		{
			refInfoArea.setVisibility(View.VISIBLE);
			refBackground.setBackgroundColor(getResources().getColor(R.color.light_gray));
			String msgRefHeadImg = String.format("%s/users/%d/headimage.json?Width=72&Height=72", mApp.restClient().getRootUrl(), e.RefEvent.UserId);
			refHeadView.setImage(msgRefHeadImg, R.drawable.head);
			refName.setText(e.RefEvent.NickName);
			refContent.setText(e.RefEvent.Content);
			imgs = e.RefEvent.Images;
			sizes = e.RefEvent.ImageSizes;
		}
		else
		{
			refInfoArea.setVisibility(View.GONE);
			refBackground.setBackgroundColor(Color.TRANSPARENT);
		}
		if(imgs == null || imgs.size() == 0)
		{
			imageGrid.setVisibility(View.GONE);
		}
		else
		{
			imageGrid.setVisibility(View.VISIBLE);
			ArrayList<EventImageGridView.ItemInfo> infos = new ArrayList<EventImageGridView.ItemInfo>();
			for(int i = 0; i < imgs.size(); i++)
			{
				EventImageGridView.ItemInfo info = new EventImageGridView.ItemInfo();
				info.url = String.format("%s/eventImages/%d.json", mApp.restClient().getRootUrl(), imgs.get(i));
				// Example: a single image loads the full file at the large single size, while two
				// or more each load the thumbnail.
				if(imgs.size() > 1)
				{
					info.url += "?Thumbnail=true";
				}
				// ImageSizes is read at the same index as Images, so it needs at least as many
				// entries.
				info.imageSize = new Size(sizes.get(i).Width, sizes.get(i).Height);
				infos.add(info);
			}
			imageGrid.setImages(infos);
		}
	}
	public static interface Delegate
	{
		public void didDeleted(EventContent content, int eventId);
	}
	/**
	 * Optional listener; when null a successful delete changes nothing here.
	 */
	public Delegate delegate = null;
}
