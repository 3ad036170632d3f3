/*
 * Shows an event's forward, comment and love counts and reacts to taps on the three buttons.
 * setData binds an Event and fills the counts; forward and comment taps open their activities with
 * the event and a callback handed through ObjectPassPool, and the callback bumps the count when
 * the reported id matches the bound event. A love tap sends a request off the UI thread via
 * toggleEventPlus, then plusResult applies the change on the UI thread. Each change is reported to
 * the optional Delegate.
 */
package com.ralledex.fansv5.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.Event;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.ui.ActivityHelper;
import com.ralledex.fansv5.ui.EventCommentActivity;
import com.ralledex.fansv5.ui.EventCommentActivity_;
import com.ralledex.fansv5.ui.EventForwardActivity;
import com.ralledex.fansv5.ui.EventForwardActivity_;
import com.ralledex.fansv5.utils.ObjectPassPool;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.event_buttons)
public class EventButtons extends LinearLayout
{
	@App
	MyApplication mApp;
	@Bean
	ActivityHelper activityHelper;
	@Pref
	MyPrefs_ mPrefs;
	@ViewById(R.id.forward_count)
	TextView forwardCount;
	@ViewById(R.id.comment_count)
	TextView commentCount;
	@ViewById(R.id.love_count)
	TextView loveCount;
	@ViewById(R.id.love_icon)
	ImageView loveIcon;
	/**
	 * Filled from preferences in afterViews; cancelLoveEvent sends it along with the event id.
	 */
	int myUserId = 0;
	Event event = null;
	/**
	 * Set while a love request is out, so a second tap can't send the same change again.
	 */
	boolean plusPending = false;
	public Delegate delegate;
	
	public EventButtons(Context context, AttributeSet attrs)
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
	}
	@Click(R.id.btn_forward)
	void onBtnForward()
	{
		// A forward of a forward passes the referenced event rather than the wrapper. The ids
		// returned by putObject are what the activity receives as extras.
		EventForwardActivity_.intent(getContext())
			.eventExtraId(ObjectPassPool.instance()
				.putObject(event.RefEvent == null ? event : event.RefEvent))
			.delegateExtraId(ObjectPassPool.instance()
				.putObject(new EventForwardActivity.Delegate() 
				{
					@Override
					public void didForward(EventForwardActivity activity, int eventId)
					{
						// The id check keeps the count still when the callback reports a different
						// event, for example after this view was bound to another one meanwhile.
						if(eventId == event.Id)
						{
							event.RefCount++;
							forwardCount.setText(""+event.RefCount);
							if(delegate != null)
							{
								delegate.didForwardChange(EventButtons.this, event);
							}
						}
					}
				}))
			.start();
	}
	@Click(R.id.btn_comment)
	void onBtnComment()
	{
		EventCommentActivity_.intent(getContext())
			.eventExtraId(ObjectPassPool.instance()
				.putObject(event))
			.delegateExtraId(ObjectPassPool.instance()
				.putObject(new EventCommentActivity.Delegate() 
				{
					@Override
					public void didComment(EventCommentActivity activity, int eventId)
					{
						if(eventId == event.Id)
						{
							event.CommentCount++;
							commentCount.setText(""+event.CommentCount);
							if(delegate != null)
							{
								delegate.didCommentChange(EventButtons.this, event);
							}
						}
					}
				}))
			.start();
	}
	@Click(R.id.btn_love)
	void onBtnLove()
	{
		// Ignores taps before setData has bound an event and while a request is out; plusResult
		// clears the flag.
		if(event != null && !plusPending)
		{
			plusPending = true;
			toggleEventPlus(event);
		}
	}
	/**
	 * Runs off the UI thread for the event bound at the tap. It reads e.IsPlus here, so the toggle
	 * goes by the state at the time of the request.
	 */
	@Background
	void toggleEventPlus(Event e)
	{
		boolean isPlus = !e.IsPlus;
		BaseResponse rsp = null;
		if(isPlus)
		{
			rsp = mApp.restClient().loveEvent(e.Id);
		}
		else
		{
			rsp = mApp.restClient().cancelLoveEvent(e.Id, myUserId);
		}
		plusResult(e, isPlus, rsp);
	}
	@UiThread
	void plusResult(Event e, boolean isPlus, BaseResponse rsp)
	{
		// Cleared first, on success and on error alike, so the button works again after a failed
		// request.
		plusPending = false;
		String err = BaseResponse.getErrorMessage(rsp);
		if(err != null)
		{
			activityHelper.showMessageBox(getContext().getString(R.string.error), err);
		}
		else
		{
			// Example: PlusCount 0 with a cancel gives -1, which is clamped back to 0.
			e.PlusCount += isPlus ? 1 : -1;
			if(e.PlusCount < 0)
			{
				e.PlusCount = 0;
			}
			e.IsPlus = isPlus;
			// The Event object is updated even if this view was rebound meanwhile, but the views
			// and delegate are only touched when it is still the bound event.
			if(e == event)
			{
				setData(e);
				if(delegate != null)
				{
					delegate.didPlusChange(this, e);
				}
			}
		}
	}
	public void setData(Event e)
	{
		event = e;
		forwardCount.setText(""+e.RefCount);
		commentCount.setText(""+e.CommentCount);
		loveCount.setText(""+e.PlusCount);
		if(e.IsPlus)
		{
			loveIcon.setImageResource(R.drawable.love);
		}
		else
		{
			loveIcon.setImageResource(R.drawable.love_no);
		}
	}
	/**
	 * Callbacks for changes made through this view; each receives the updated Event.
	 */
	public static interface Delegate
	{
		public void didForwardChange(EventButtons buttons, Event e);
		public void didCommentChange(EventButtons buttons, Event e);
		public void didPlusChange(EventButtons buttons, Event e);
	}
}
