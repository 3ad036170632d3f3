/*
 * Shows a month of traces as a scrollable list beside a calendar that marks which days have
 * traces. init wires the views and starts the first load through loadMore, which turns the
 * calendar's month into a date range. getData then fetches that range on a serial background queue
 * and builds two things: calendar overlays keyed by date, and a map from day of month to list
 * position. onDataResult installs both on the UI thread and swaps in the new rows. Picking a date
 * scrolls the list through that map, and scrolling the list hides the calendar.
 */
package com.ralledex.fansv5.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.Trace;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.TraceListResponse;
import com.ralledex.fansv5.rest.MyRestClient;
import com.ralledex.fansv5.ui.view.CalendarFullView;
import com.ralledex.fansv5.ui.view.CalendarFullView.onMonthChangeListener;
import com.ralledex.fansv5.ui.view.CalendarView.OnDateSelectListener;
import com.ralledex.fansv5.ui.view.CalendarView.Overlay;
import com.ralledex.fansv5.ui.view.CalendarView.OverlayKey;
import com.ralledex.fansv5.utils.CommonUtils;
import com.ralledex.fansv5.utils.Consts;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_tracelist)
public class TraceListActivity extends BaseActivity {

	/**
	 * Never assigned in the shown code; the adapter keeps its own context.
	 */
	Context context;

	/**
	 * Starts empty and is replaced by each successful response, so it only ever holds the month
	 * last loaded.
	 */
	List<Trace> mDataList = new ArrayList<Trace>();
	
	@App
	MyApplication mApp;
	/**
	 * Taken from the application in init; everything that talks to the server goes through it,
	 * including building thumbnail URLs.
	 */
	MyRestClient mRestClient;
	ActivityHelper_ mActivityHelper;
	
	@ViewById(R.id.list_view)
	ListView mListView;
	
	@ViewById(R.id.calendarview)
	CalendarFullView mCalendar;
		
	@ViewById(R.id.empty_view)
	TextView mEmptyView;
	
	@ViewById(R.id.progressBar)
	ProgressBar mProgressBar;
	
	ListAdapter mAdapter;
	
	/**
	 * Natural height of one trace row, measured once in init.
	 */
	int itemHeight;
	
	@Click(R.id.btn_back)
	void backBtnClick() {
		finish();
	}
	
	@Click(R.id.btn_calendar)
	void calendarBtnClick() {
    	// The calendar button toggles the calendar between shown and gone, with no in-between
    	// state.
    	boolean isShowing = mCalendar.getVisibility() == View.VISIBLE;
    	mCalendar.setVisibility(isShowing ? View.GONE : View.VISIBLE);
	}
	
	@AfterViews
	void init() {
		itemHeight = 0;
		
		// The row is inflated without a parent, and AT_MOST bounds of 10000 pixels let it report
		// its own wrap-content height instead of a forced size.
		View listItem = getLayoutInflater().inflate(R.layout.list_item_trace, null);
		listItem.measure(
				MeasureSpec.makeMeasureSpec(10000, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(10000, MeasureSpec.AT_MOST)
				);
		itemHeight = listItem.getMeasuredHeight();
		
		// Loaded once here so getData can hang the same two drawables on every overlay it builds.
		mCakeDrawable = getResources().getDrawable(R.drawable.ic_birthdaycake);
		mDotDrawable = getResources().getDrawable(R.drawable.trace_dot);
		
		mRestClient = mApp.restClient();
		mActivityHelper = ActivityHelper_.getInstance_(this);
		
		mAdapter = new ListAdapter(this, mDataList);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has no header, so the clicked position indexes mDataList directly.
				TraceDetailActivity_.intent(TraceListActivity.this).mTraceId(mDataList.get(position).Id).start();
			}
		});
		
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A drag only starts scroll tracking while the calendar is visible, and it
				// remembers which row was first on screen at that moment.
				if (OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					if (mCalendar.getVisibility() == View.VISIBLE) {
						scrollStartOffset = view.getFirstVisiblePosition();
						checkScroll = true;
					}
				}
				else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// Tracking ends when the list settles, so a later fling or layout change
					// cannot hide the calendar.
					checkScroll = false;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// hide the calendar once the user actually scrolls the list
				if (checkScroll) {
					if (view.getFirstVisiblePosition() != scrollStartOffset) {
						mCalendar.setVisibility(View.GONE);
					}
				}
			}
		});
		mListView.setAdapter(mAdapter);
		
		
		mCalendar.calendar.setOnDateSelectListener(new OnDateSelectListener() {
			
			@Override
			public void OnSelectDate(Date date) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				// Only the day of month is used as the key, because mIndexMap covers just the
				// loaded month.
				int key = calendar.get(Calendar.DAY_OF_MONTH);
				try {
					// For a day with no traces, get returns null and unboxing it throws; the empty
					// catch swallows that, so the list does not move.
					int itemIndex = mIndexMap.get(key);
					mListView.smoothScrollToPosition(itemIndex);
				} catch (Exception e) {
					
				}
			}
		});
		mCalendar.setOnMonthChangeListener(new onMonthChangeListener() {
			@Override
			public void onCalendarMonthChanged(Date date) {
				// Any month change reloads, and loadMore reads the new month from the calendar
				// itself rather than from this date.
				loadMore(true);
			}
		});
		mCalendar.setOnMonthChangeListener(new onMonthChangeListener() {
			
			@Override
			public void onCalendarMonthChanged(Date date) {
				loadMore(true);
				
			}
		});
		// Initial load for whatever month the calendar shows at start.
		loadMore(true);
	}
	
	Drawable mCakeDrawable;
	Drawable mDotDrawable;
	
	/**
	 * Maps day of month to the list position of that day's first trace; it is replaced whole on
	 * the UI thread after each load.
	 */
	HashMap<Integer, Integer> mIndexMap = new HashMap<Integer, Integer>();
	
	/**
	 * Shared between the two scroll callbacks: the first visible row when a drag began, and
	 * whether that drag may still hide the calendar.
	 */
	int scrollStartOffset = 0;
	boolean checkScroll = false;
	
	/**
	 * The isRefresh flag does not change the request: every call reloads the whole shown month.
	 */
	void loadMore(boolean isRefresh) {
		mProgressBar.setVisibility(View.VISIBLE);
		
		// A single request at offset 0 with this limit, meant to return the whole month as one
		// page.
		int limit = 100000;
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		
		Date selectedDate = mCalendar.calendar.getMonth();
		Calendar calendar = mCalendar.calendar.getCalendar();
		calendar.setTime(selectedDate);
		// The range runs from the 1st of the shown month to the 1st of the next; a month shown as
		// 03 gives yyyy-03-01 and yyyy-04-01.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		String startdate = df.format(calendar.getTime());
		calendar.add(Calendar.MONTH, 1);
		String enddate = df.format(calendar.getTime());
		getData(startdate, enddate, false, 0, limit);
	}

	// Month loads run one at a time, so their results land in the order the months were asked for.
	@Background(serial = "traces")
	void getData(String startdate, String enddate, boolean isAttentionOnly, int offset, int limit) {
		// A null response leaves both maps empty, so the calendar loses its marks and date taps do
		// nothing.
		TraceListResponse response = mRestClient.getTraceList(startdate, enddate, isAttentionOnly, offset, limit);
		HashMap<OverlayKey, ArrayList<Overlay>> overlays = new HashMap<OverlayKey, ArrayList<Overlay>>();

		// Built here and handed to the UI thread, which alone reads mIndexMap.
		HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
		
		if (response != null) {
			Calendar calendar = Calendar.getInstance();
			// Event times are parsed with this pattern, which has no time zone; a trace that fails
			// to parse only prints a stack trace.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date d = null;
			int currentDay = -1;
			for (int i = 0; i < response.DataList.size(); i++) {
				Trace trace = response.DataList.get(i);
				try {
					d = df.parse(trace.EventTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Until a trace has a date there is none to take, so such a trace marks no day.
				if (d == null)
					continue;
				
				calendar.setTime(d);
				
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, so 1 is added to give the 1 to 12 month stored in
				// OverlayKey.
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				// Only a change from the previous trace's day records a position, so each run of
				// equal days keeps its first index; days 3,3,5 give {3:0, 5:2}. If a day reappears
				// after another day, its later run overwrites the earlier position.
				if (day != currentDay) {
					currentDay = day;
					// The index i counts traces skipped for having no date, which keeps it equal
					// to the row position, since the list shows every entry of DataList.
					indexMap.put(day, i);

				}
				OverlayKey key = new OverlayKey(year, month, day);
				// Tag 1 is the plain dot, and tag 2 is used when Tag equals birthday in any letter
				// case.
				int tag = 1;
				if (trace.Tag != null && trace.Tag.equalsIgnoreCase("birthday")) {
					tag = 2;
				}
				
				// at most one overlay per tag on each day
				ArrayList<Overlay> dayOverlays = overlays.get(key);
				if (dayOverlays == null) {
					dayOverlays = new ArrayList<Overlay>();
					overlays.put(key, dayOverlays);
				}
				else {
					boolean hasTag = false;
					for (Overlay o : dayOverlays) {
						if (o.tag == tag) {
							hasTag = true;
							break;
						}
					}
					// A duplicate tag skips only the overlay step; the day index above was already
					// recorded for this trace.
					if (hasTag)
						continue;
				}
				
				Overlay overlay = new Overlay();
				overlay.tag = tag;
				
				overlay.paddingVertical = 1;
				
				// Birthday overlays draw the cake at position 10 with only vertical padding. Every
				// other trace gets the dot at position 12 with 1 of padding on both axes.
				if (tag == 2) {
					overlay.overlayDrawable = mCakeDrawable;
					overlay.position = 10;
				}
				else {
					overlay.overlayDrawable = mDotDrawable;
					overlay.paddingHorizontal = 1;
					overlay.position = 12;
				}
				dayOverlays.add(overlay);
			}
		}
		
		onDataResult(response, overlays, indexMap);
	}
	
	@UiThread
	void onDataResult(TraceListResponse response, HashMap<OverlayKey, ArrayList<Overlay>> overlays, HashMap<Integer, Integer> indexMap) {
		mProgressBar.setVisibility(View.GONE);
		// The overlays and index map are replaced even when the response has an error, so stale
		// marks from an earlier month never remain.
		mIndexMap = indexMap;
		mCalendar.calendar.setOverlays(overlays);
		
		if (BaseResponse.hasError(response)) {
			mActivityHelper.showShortToast(BaseResponse.getErrorMessage(response));
		} else {
			// On error the old rows stay. The empty view below is decided from whichever list is
			// current.
			mDataList = response.DataList;
			mAdapter.notifyDataSetChanged();
		}
		
		if (mDataList.size() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * Adapter over the activity's current mDataList, which holds each row's subviews in a
	 * ListItemView stored as the row view's tag.
	 */
	public class ListAdapter extends BaseAdapter {

		ListItemView listItemView;
		LayoutInflater inflater;
	    
	    Context context;
	    
	    public ListAdapter(Context context, List<Trace> listItems) {
	    	this.context = context;
	    	inflater = LayoutInflater.from(context);
	    }
	    
	    /**
	     * Reads the activity field on every call, so the list reassigned in onDataResult appears
	     * after notifyDataSetChanged.
	     */
	    public int getCount() {
	    	return mDataList.size();
	    }

	    
	    public Object getItem(int position) {
	        return mDataList.get(position);
	    }

	    
	    public long getItemId(int position) {
	        // Ids are just positions, so they are not stable across reloads.
	        return position;
	    }

	    private final class ListItemView {
	    	public FetchableImageView image;
	    	public TextView title;
	    	public TextView time;
	    	public ImageView birthday;
	    	public TextView tag;
	    }
	    public View getView(int position, View convertView, ViewGroup parent) {

	    	// A new row is inflated and its subviews looked up only once; a recycled row brings
	    	// them back from its tag.
	    	if (convertView == null) {
	    		listItemView = new ListItemView();
	    		convertView = inflater.inflate(R.layout.list_item_trace, null);
		    	listItemView.image = (FetchableImageView)convertView.findViewById(R.id.image);
		    	listItemView.title = (TextView) convertView.findViewById(R.id.title);
		    	listItemView.time = (TextView) convertView.findViewById(R.id.time);
		    	listItemView.birthday = (ImageView) convertView.findViewById(R.id.ic_birthday);
		    	listItemView.tag = (TextView) convertView.findViewById(R.id.tag);
		    	convertView.setTag(listItemView);
	    	}
	    	else {
	    		listItemView = (ListItemView) convertView.getTag();
	    	}
	    	Trace item = mDataList.get(position);
	    	
	    	// The thumbnail URL comes from the client's root URL and the trace Id through the
	    	// shared format in Consts.
	    	String imagesrc = String.format(Consts.TRACE_THUMBNAIL_IMAGE_FORMATTER,
    				mRestClient.getRootUrl(), item.Id);
 	        listItemView.image.setImage(imagesrc);
 	        
 	        listItemView.title.setText(item.StarName + ": " + item.Title);
 	        
	    	String createDate = CommonUtils.getCompressTimeString(item.EventTime, true);
	    	listItemView.time.setText(createDate);
	    	

	        // Every branch sets both the tag text and the cake icon, because a recycled row keeps
	        // whatever visibility its last trace left. INVISIBLE keeps their space so rows line
	        // up.
	        if (item.Tag != null) {
	        	if (item.Tag.equalsIgnoreCase("birthday")) {
	        		listItemView.tag.setVisibility(View.INVISIBLE);
	        		listItemView.birthday.setVisibility(View.VISIBLE);
	        	}
	        	else {
	        		listItemView.tag.setText(item.Tag);
	        		listItemView.tag.setVisibility(View.VISIBLE);
	        		listItemView.birthday.setVisibility(View.INVISIBLE);
	        	}
	        }
	        else {
	        	listItemView.tag.setVisibility(View.INVISIBLE);
	        	listItemView.birthday.setVisibility(View.INVISIBLE);
	        }
	    	
	        return convertView;
	    }
	}
}
