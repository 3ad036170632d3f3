/*
 * Shows one event with its comments in a list that pages with pull gestures, and lets the user
 * delete their own comments. init fetches the event and delegate from ObjectPassPool, puts the
 * event view in a list header, and sets up the pull-to-refresh list. Pull-down reloads from offset
 * 0 and pull-up appends the next page; results come back through loadMoreDone on the UI thread.
 * Deleting runs in the background, then updates the event's comment count, the buttons and the
 * list. mDataList is shared by the adapter, the paging code and the delete handler.
 */
package com.ralledex.fansv5.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.Event;
import com.ralledex.fansv5.message.EventComment;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.EventCommentListResponse;
import com.ralledex.fansv5.ui.view.EventButtons;
import com.ralledex.fansv5.ui.view.EventContent;
import com.ralledex.fansv5.utils.CommonUtils;
import com.ralledex.fansv5.utils.EmptyAdapter;
import com.ralledex.fansv5.utils.ObjectPassPool;
import com.ralledex.fansv5.utils.Consts;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_event_detail)
public class EventDetailActivity extends BaseActivity {

    /**
     * Lets the screen that opened this one react when the event is deleted or when the user
     * leaves.
     */
    public interface Delegate {
        public void didEventDelete(EventDetailActivity who, Event event);
        public void didEventChanged(EventDetailActivity who, Event event);
    }

    @Bean
    ActivityHelper activityHelper;

    @App
    MyApplication mApp;

    @Pref
    MyPrefs_ mPrefs;

    @ViewById(R.id.list_view)
    PullToRefreshListView mListView;

    @ViewById(R.id.event_buttons)
    EventButtons eventButtons;

    @Extra
    long eventExtraId;

    @Extra
    long delegateExtraId;

    Event event;
    Delegate delegate;

    /**
     * Page size for each comment request.
     */
    static final int FETCH_LIMIT = 20;

    /**
     * Id of the signed-in user, read from prefs in init; CommentItem compares it with each
     * comment's author to decide whether the delete button shows.
     */
    int myUserId = 0;

    /**
     * Backing list for mAdapter; a refresh replaces this reference instead of clearing it, so the
     * adapter always reads the field, never a saved copy.
     */
    List<EventComment> mDataList = new ArrayList<EventComment>();
    MyListAdapter mAdapter = new MyListAdapter();

    EventContent eventContent;

    @AfterViews
    void init() {
        myUserId = mPrefs.userId().get();
        event = (Event) ObjectPassPool.instance().fetchObject(eventExtraId);
        delegate = (Delegate)ObjectPassPool.instance().fetchObject(delegateExtraId);

        View viewHeader = getLayoutInflater().inflate(R.layout.list_event_detail_header, null);
        eventContent = (EventContent) viewHeader.findViewById(R.id.event);
        eventContent.setData(event);
        // Deleting the event from its header view reports the event to the caller and closes this
        // screen, since there is nothing left to show.
        eventContent.delegate = new EventContent.Delegate() {

            @Override
            public void didDeleted(EventContent who, int eventId) {
                if (delegate != null)
                    delegate.didEventDelete(EventDetailActivity.this, event);
                finish();
            }
        };
        eventButtons.setData(event);
        eventButtons.delegate = new EventButtons.Delegate() {
            public void didPlusChange(EventButtons who, Event e)
            {

            }

            public void didForwardChange(EventButtons who, Event e)
            {

            }

            // A comment change reloads the list by starting a refresh, which goes through the
            // refresh listener set up below.
            public void didCommentChange(EventButtons who, Event e)
            {
                mListView.setRefreshing(true);
            }
        };
        // The event view is added as a header that cannot be selected, so it scrolls with the
        // comments but is not a clickable list item.
        mListView.getRefreshableView().addHeaderView(viewHeader, null, false);


        // BOTH enables pull-down (reload) and pull-up (next page); scrolling is locked while a
        // load runs so the two cannot overlap from the user's side.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setScrollingWhileRefreshingEnabled(false);
        mListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pullup_to_loadmore));
        mListView.getLoadingLayoutProxy(true, true).setRefreshingLabel(getString(R.string.pull_loading));
        mListView.getLoadingLayoutProxy(true, true).setReleaseLabel(getString(R.string.release_to_loadmore));
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + sdf.format(new Date()));
                loadMore(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                loadMore(false);
            }

        });
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
            }
        });
        mListView.setAdapter(mAdapter);
        // Starts refreshing without scrolling the list; through the listener above, this triggers
        // the first load of comments.
        mListView.setRefreshing(false);
    }


    @Click(R.id.backBtn)
    void onBackButtonClick() {
        // Reports the event on the way out so the caller can pick up changes made here, such as a
        // lower CommentCount after deletes.
        if (delegate != null)
            delegate.didEventChanged(this, event);

        finish();
    }

    /**
     * Turns a gesture into an offset: refresh starts at 0, otherwise at the count already loaded.
     * Example: with 40 comments shown, pull-up asks for offset 40 and limit 20.
     */
    void loadMore(boolean refresh)
    {
        int offset = 0;
        if (refresh == false)
            offset = mDataList.size();

        loadMore(offset, FETCH_LIMIT);
    }

    @Background
    void loadMore(int offset, int limit) {
        // Blocking request on a background thread; the response carries the Offset it answered,
        // which loadMoreDone uses to choose between replacing and appending.
        EventCommentListResponse resp = mApp.restClient().getEventComments(event.Id, offset, limit);
        loadMoreDone(resp);
    }

    @UiThread
    void loadMoreDone(EventCommentListResponse resp) {
        // Called before the error check so the refresh indicator stops even when the request
        // fails.
        mListView.onRefreshComplete();

        String error = BaseResponse.getErrorMessage(resp);
        if (error != null) {
            activityHelper.showMessageBox(getString(R.string.error), error);
            return;
        }
        // Offset 0 means a fresh first page: the list is replaced and mAdapter is set again, which
        // also undoes an EmptyAdapter that deleteCommentFinished may have installed.
        if (resp.Offset == 0) {
            mDataList = resp.DataList;
            mListView.setAdapter(mAdapter);
        } else {
            mDataList.addAll(resp.DataList);
        }
        mAdapter.notifyDataSetChanged();
    }

    class MyListAdapter extends BaseAdapter {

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
            // Uses the comment's server Id as the row id, not its position.
            return mDataList.get(i).Id;
        }

        @Override
        public View getView(int position, View v, ViewGroup vg) {

            CommentItem item = null;
            // Row views are reused: a new view gets a CommentItem stored as its tag, and a
            // recycled view gets its holder back from the tag before being rebound.
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.list_event_detail_comment_item, null);
                item = new CommentItem();
                item.initFromView(v);
                v.setTag(item);
            } else {
                item = (CommentItem) v.getTag();
            }
            item.setData(mDataList.get(position));
            return v;
        }
    }

    @Background
    void deleteComment(int commentId) {
        BaseResponse ret = mApp.restClient().deleteComment(commentId);
        deleteCommentFinished(commentId, ret);
    }

    @UiThread
    void deleteCommentFinished(int commentId, BaseResponse ret) {
        String errorStr = BaseResponse.getErrorMessage(ret);
        if (errorStr != null) {
            activityHelper.showMessageBox(getString(R.string.error), errorStr);
            return;
        }
        // The local count is lowered by one and clamped at 0, so the buttons can be refreshed
        // without fetching the event again.
        --event.CommentCount;
        if (event.CommentCount < 0)
            event.CommentCount = 0;

        eventButtons.setData(event);

        // Removes only the first comment with a matching Id. If the list becomes empty, an
        // EmptyAdapter is shown instead of mAdapter until the next refresh restores it.
        for (int i = 0; i < mDataList.size(); ++i) {
            if (mDataList.get(i).Id == commentId) {
                mDataList.remove(i);
                if (mDataList.size() == 0)
                    mListView.setAdapter(new EmptyAdapter(this));
                else
                    mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * View holder for one comment row; comment is the item last bound by setData, and the head and
     * delete handlers act on it.
     */
    public class CommentItem {
        CircleImageView headView;
        TextView name;
        TextView time;
        TextView content;
        View delBtn;
        EventComment comment = null;

        void initFromView(View v) {
            headView = (CircleImageView)v.findViewById(R.id.head_image);
            name = (TextView) v.findViewById(R.id.name);
            time = (TextView) v.findViewById(R.id.time);
            content = (TextView) v.findViewById(R.id.content);
            delBtn = v.findViewById(R.id.btn_delete);
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onHeadClick();
                }
            });
            delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDelBtn();
                }
            });
        }

        void onHeadClick() {
            // Opens the profile screen for the comment's author.
            PortraitActivity_.intent(EventDetailActivity.this).mUserId(comment.UserId).start();
        }

        void onDelBtn() {
            activityHelper.dismissLoadingDialog();

            // Does nothing if no comment has been bound to this row yet.
            if (comment != null)
                deleteComment(comment.Id);
        }

        public void setData(EventComment comment) {
            this.comment = comment;
            // The avatar URL is built from the client's root URL and the author's user id;
            // R.drawable.head is the fallback image.
            String msgHeadImg = String.format(Consts.USER_HEAD_IMAGE_FORMATTER, mApp.restClient().getRootUrl(), comment.UserId);
            headView.setImage(msgHeadImg, R.drawable.head);
            name.setText(comment.NickName);
            time.setText(CommonUtils.getTimeString(comment.CreateTime));
            content.setText(comment.Content);

            // The delete button is shown only on the signed-in user's own comments; both branches
            // set visibility because recycled rows keep their old state.
            if (myUserId == comment.UserId) {
                delBtn.setVisibility(View.VISIBLE);
            } else {
                delBtn.setVisibility(View.GONE);
            }
        }

    }

}
