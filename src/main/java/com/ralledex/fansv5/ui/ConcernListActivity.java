/*
 * Shows the fan list that getConcerns returns for the user passed as the mUserId extra, paged
 * through a pull-to-refresh list, and lets the signed-in user follow or unfollow each entry.
 * Pull-down reloads from offset 0 and pull-up appends the next page. Both go through loadMore to
 * getConcerns on a worker thread and back to getConcernsResult on the UI thread, which updates
 * mDataList, mOffset and the pull mode. Tapping a row opens that user's portrait screen. Tapping
 * the follow control calls onConcernFan in the background, and onConcernFanResult flips the flag
 * and icon only when the server reports no error.
 */
package com.ralledex.fansv5.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.Fan;
import com.ralledex.fansv5.message.request.ConcernFanRequest;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.FanListResponse;
import com.ralledex.fansv5.rest.MyRestClient;
import com.ralledex.fansv5.utils.Consts;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_concerns)
public class ConcernListActivity extends BaseActivity {
    @ViewById(R.id.list_view)
    PullToRefreshListView mListView;

    @App
    MyApplication mApp;
    @Pref
    MyPrefs_ mPrefs;
    ActivityHelper_ mActivityHelper;
    LayoutInflater mLayoutInflater;
    MyRestClient mRestClient;

    @Extra
    int mUserId;
    /**
     * The signed-in user's id, read from preferences. This id, not mUserId, is sent as the acting
     * user when following or unfollowing.
     */
    int mMyUserId;

    /**
     * The offset of the next page. It is set to the list size after each successful load, so with
     * a limit of 20 the pages start at 0, 20 and 40.
     */
    int mOffset = 0;
    int mLimit = 20;

    /**
     * The adapter is created at field initialisation, before mLayoutInflater is set. getView needs
     * the inflater only when the list asks for rows, which happens after init.
     */
    MyListAdapter mAdapter = new MyListAdapter();

    List<Fan> mDataList = new ArrayList<Fan>();

    @Click(R.id.back_btn)
    void onBackButtonClick() {
        finish();
    }

    @AfterViews
    void init() {
        mMyUserId = mPrefs.userId().get();
        mRestClient = mApp.restClient();
        mActivityHelper = ActivityHelper_.getInstance_(this);
        mLayoutInflater = getLayoutInflater();

        // BOTH enables pull-down refresh and pull-up loading. getConcernsResult narrows this to
        // pull-down only once a short page shows that no more data is left.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setScrollingWhileRefreshingEnabled(false);

        mListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pullup_to_loadmore));
        mListView.getLoadingLayoutProxy(true, true).setRefreshingLabel(getString(R.string.pull_loading));
        mListView.getLoadingLayoutProxy(true, true).setReleaseLabel(getString(R.string.release_to_loadmore));
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:"
                        + dateFormat.format(new Date()));
                loadMore(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                loadMore(false);
            }
        });
        // This listener is empty, so more rows load only through pull-up.
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position 0 is the pull-to-refresh header
                Fan fan = mDataList.get(position - 1);
                // Opens the portrait screen for the tapped user, passing that user's id as the
                // extra.
                PortraitActivity_.intent(ConcernListActivity.this).mUserId(fan.Id).start();
            }
        });
        mListView.setAdapter(mAdapter);
        // Puts the list into its refreshing state when the screen opens. No other call in init
        // requests data.
        mListView.setRefreshing(false);
    }


    void loadMore(boolean refresh) {
        if (refresh) {
            // A refresh restarts paging from 0, while a pull-up keeps the offset left by the last
            // load.
            mOffset = 0;
        }
        getConcerns(refresh, mOffset, mLimit);
    }

    @Background
    void getConcerns(boolean refresh, int offset, int limit) {
        // Runs on a worker thread. The response, error or not, goes back to the UI thread for
        // every list and view change.
        FanListResponse resp = mRestClient.getConcerns(mUserId, offset, limit);
        getConcernsResult(refresh, resp);
    }

    @UiThread
    void getConcernsResult(boolean refresh, FanListResponse resp) {
        // The refresh indicator is cleared first, so it stops even when the request failed.
        mListView.onRefreshComplete();
        if (BaseResponse.hasError(resp))
            mActivityHelper.showShortToast(BaseResponse.getErrorMessage(resp));
        else {
            // A refresh replaces the list with the response's list, and a pull-up appends to the
            // current one. For example, with 20 rows shown, a pull-up that returns 13 makes the
            // list 33 long and sets mOffset to 33.
            if (refresh)
                mDataList = resp.DataList;
            else
                mDataList.addAll(resp.DataList);

            mOffset = mDataList.size();

            mAdapter.notifyDataSetChanged();

            mListView.onRefreshComplete();
            // A page shorter than mLimit means the end was reached, so pull-up is switched off. A
            // full page of exactly 20 keeps BOTH, which can cost one more request that returns
            // nothing.
            if (resp.DataList.size() < mLimit) {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            else
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Background
    void onConcernFan(View view) {
        // The view is the row's follow control. getView tagged it with the Fan bound to that row,
        // and its child image and text are what onConcernFanResult updates.
        Fan fan = (Fan) view.getTag();
        BaseResponse resp;
        // The current flag picks the call: an entry already followed gets a cancel request,
        // otherwise a follow request carrying the target's id.
        if (fan.IsAttention)
            resp = mRestClient.cancelConcernFan(mMyUserId, fan.Id);
        else {
            ConcernFanRequest req = new ConcernFanRequest();
            req.AttentionUserId = fan.Id;
            resp = mRestClient.concernFan(mMyUserId, req);
        }
        onConcernFanResult(resp, fan, view);
    }

    @UiThread
    void onConcernFanResult(BaseResponse resp, Fan fan, View view) {
        // Success means a non-null response with no status message. On failure nothing changes and
        // no message is shown.
        if (resp != null && (resp.ResponseStatus == null || resp.ResponseStatus.Message == null)) {
            // The flag is flipped locally instead of reloading, so the Fan object held in
            // mDataList stays in step with the icon.
            fan.IsAttention = !fan.IsAttention;

            ImageView image = (ImageView)view.findViewById(R.id.concern_image);
            TextView text = (TextView)view.findViewById(R.id.concern_text);

            if (fan.IsAttention) {
                image.setImageResource(R.drawable.attentioned);
                text.setText(R.string.cancel_concern);
            }
            else{
                image.setImageResource(R.drawable.disattention);
                text.setText(R.string.concern_somebody);
            }
        }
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
            // The position serves as the id, because the rows carry no stable ids.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();

                // The row is inflated with a null parent, so the inflater applies no layout params
                // from a parent.
                view = mLayoutInflater.inflate(R.layout.list_item_fans, null);
                holder.head = (CircleImageView) view.findViewById(R.id.fans_head_img);
                holder.nickname = (TextView) view.findViewById(R.id.nickname);
                holder.gender = (ImageView) view.findViewById(R.id.gender);
                holder.birthday = (TextView) view.findViewById(R.id.birthday);

                holder.concern = view.findViewById(R.id.concern);
                holder.concern_image = (ImageView)view.findViewById(R.id.concern_image);
                holder.concern_text = (TextView)view.findViewById(R.id.concern_text);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Fan item = mDataList.get(i);

            // The head image URL is formatted from the REST client's root URL and the user's id.
            String url = String.format(Consts.USER_HEAD_IMAGE_FORMATTER, mRestClient.getRootUrl(), item.Id);
            holder.head.setImage(url, R.drawable.head);
            holder.nickname.setText(item.NickName);
            // Any gender value other than the two constants clears the icon, so a recycled row
            // never keeps the previous user's icon.
            if (item.Gender == Consts.GENDER_MALE)
                holder.gender.setImageResource(R.drawable.male);
            else if (item.Gender == Consts.GENDER_FEMALE)
                holder.gender.setImageResource(R.drawable.female);
            else
                holder.gender.setImageDrawable(null);

            if (item.Birthday != null)
                holder.birthday.setText(item.Birthday);
            else
                holder.birthday.setText(getString(R.string.birthday_default));

            if (item.IsAttention)
            {
                holder.concern_image.setImageResource(R.drawable.attentioned);
                holder.concern_text.setText(R.string.cancel_concern);
            }
            else{
                holder.concern_image.setImageResource(R.drawable.disattention);
                holder.concern_text.setText(R.string.concern_somebody);
            }

            // The tag and listener are reset on every bind because rows are recycled. A click then
            // acts on the Fan shown now, not on the one the row was first built for.
            holder.concern.setTag(item);
            holder.concern.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onConcernFan(view);
                }
            });
            return view;
        }

        /**
         * Caches the child views, which are looked up once per inflated row.
         */
        private final class ViewHolder {
            public CircleImageView head;
            public TextView nickname;
            public ImageView gender;
            public TextView birthday;
            public View concern;
            public ImageView concern_image;
            public TextView concern_text;
        }
    }
}
