/*
 * Shows a paged leaderboard of users in a pull-to-refresh list, ranked either by fan count or by
 * hot value depending on a fragment argument. init wires the list, its labels and its listeners.
 * Pulling calls loadMore, which hands off to getData on a background thread, and getDataResult
 * applies the page on the UI thread. mDataList is the shared row store: the adapter and item
 * clicks read it, getDataResult alone writes it, and mStart tracks the next offset. Tapping a
 * row's follow control runs onConcernFan in the background, and onConcernFanResult then flips that
 * row's follow state in place.
 */
package com.ralledex.fansv5.ui;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.FansRank;
import com.ralledex.fansv5.message.request.ConcernFanRequest;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.FansRankResponse;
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
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_fans_rank)
public class FanRankFragment extends Fragment {
    /**
     * The hosting activity, set in init; it is used to build the adapter and the helper and to
     * start the portrait screen.
     */
    Context context;

    @ViewById(R.id.empty_view)
    TextView mEmptyView;

    @ViewById(R.id.fanscount_list_view)
    PullToRefreshListView mListView;

    /**
     * Rows in display order; the row at index p is drawn as rank p + 1.
     */
    List<FansRank> mDataList = new ArrayList<FansRank>();
    FansRankAdapter mFansRankAdapter;
    /**
     * Offset for the next page request; after each successful load it equals mDataList.size(),
     * e.g. 40 after two full pages of 20.
     */
    int mStart = 0;
    /**
     * Page size; a returned page shorter than this is treated as the last one.
     */
    int mLimit = 20;
    /**
     * Read from prefs in init and sent as the acting user in follow and unfollow calls.
     */
    int mMyUserId;
    /**
     * Selects the leaderboard; it is compared against RankActivity.RANK_TYPE_FANS_COUNT and
     * RANK_TYPE_FANS_HOT.
     */
    int mRankFragmentState;

    @App
    MyApplication mApp;

    ActivityHelper_ mActivityHelper;

    MyRestClient mRestClient;

    @Pref
    MyPrefs_ mPrefs;

    /**
     * Runs after the annotated views are bound, so mListView and mEmptyView are usable here; the
     * fragment must be created with arguments holding RANK_FRAGMENT_STATE, or getArguments() is
     * null.
     */
    @AfterViews
    void init() {
        mRestClient = mApp.restClient();
        context = getActivity();
        mActivityHelper = ActivityHelper_.getInstance_(context);
        mMyUserId = mPrefs.userId().get();
        mRankFragmentState = getArguments().getInt(RankActivity.RANK_FRAGMENT_STATE);
        mFansRankAdapter = new FansRankAdapter(context);
        {
            // BOTH enables pull-down to reload and pull-up to append; getDataResult later narrows
            // this to PULL_FROM_START once a short page arrives.
            mListView.setMode(Mode.BOTH);
            mListView.setScrollingWhileRefreshingEnabled(false);
            // The first proxy covers only the end (footer) layout, so the pull label changes there
            // alone; the other two labels are set on both ends.
            mListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pullup_to_loadmore));
            mListView.getLoadingLayoutProxy(true, true).setRefreshingLabel(getString(R.string.pull_loading));
            mListView.getLoadingLayoutProxy(true, true).setReleaseLabel(getString(R.string.release_to_loadmore));

            mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The label shows the time of this pull, formatted like 2024/01/31 09:05.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    String label = "最后更新时间：" + format.format(new Date());
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                    // Pull-down restarts from offset 0 and replaces the list.
                    loadMore(true);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    String label = "最后更新时间：" + format.format(new Date());
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                    // Pull-up keeps mStart and appends the next page.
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
                    // List positions are shifted by one header row, so position 1 maps to
                    // mDataList index 0.
                    FansRank rank = mDataList.get(position - 1);
                    PortraitActivity_.intent(context).mUserId(rank.Id).start();
                }
            });
            mListView.setAdapter(mFansRankAdapter);
            // Puts the list into the refreshing state without scrolling the header into view.
            mListView.setRefreshing(false);
        }
    }

    protected boolean loadOneTime() {
        return false;
    }

    /**
     * reset clears the offset before the request, so a reload always fetches the first page;
     * otherwise the current mStart is used.
     */
    void loadMore(boolean reset) {
        if (reset) {
            mStart = 0;
        }
        getData(reset);
    }

    /**
     * Runs off the UI thread because the REST calls block. If the mode matches neither constant,
     * an empty FansRankResponse is passed on.
     */
    @Background
    void getData(boolean reset) {

        FansRankResponse response = new FansRankResponse();
        if (mRankFragmentState == RankActivity.RANK_TYPE_FANS_COUNT) {
            response = mRestClient.getFansAttentionLB(mStart, mLimit);
        } else if (mRankFragmentState == RankActivity.RANK_TYPE_FANS_HOT) {
            response = mRestClient.getFansHotLB(mStart, mLimit);
        }
        getDataResult(reset, response);
    }

    @UiThread
    void getDataResult(boolean reset, FansRankResponse response) {
        // Called first, so the loading indicator ends on both success and error.
        mListView.onRefreshComplete();
        if (BaseResponse.hasError(response)) {
            mActivityHelper.showShortToast(BaseResponse.getErrorMessage(response));
        } else {
            if (reset) {
                mDataList.clear();
            }

            mDataList.addAll(response.DataList);
            // E.g. a reset load returning 20 rows sets mStart to 20, and the next pull-up requests
            // rows from 20 onward.
            mStart = mDataList.size();
            mFansRankAdapter.notifyDataSetChanged();
            // E.g. 7 rows with a limit of 20 disables pull-up; a full page of 20 keeps it on, so a
            // last page of exactly 20 still allows one more pull that returns fewer.
            if (response.DataList.size() < mLimit) {
                mListView.setMode(Mode.PULL_FROM_START);
            } else {
                mListView.setMode(Mode.BOTH);
            }
        }
        // The empty view also shows after an error when nothing has loaded yet.
        if (mDataList.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the outer fragment's mDataList directly, so every change there must be followed by
     * notifyDataSetChanged.
     */
    public class FansRankAdapter extends BaseAdapter {
        Context context;
        LayoutInflater mLayoutInflater;

        public FansRankAdapter(Context context) {
            this.context = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, not user ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row gets its holder and its click listener once. Later, a recycled row is
            // reused through its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.list_item_fans_rank, null);
                holder.numBgImg = (ImageView) convertView.findViewById(R.id.rank_num_bg);
                holder.numHundreds = (ImageView) convertView.findViewById(R.id.rank_num_hundreds);
                holder.numTens = (ImageView) convertView.findViewById(R.id.rank_num_tens);
                holder.numDigits = (ImageView) convertView.findViewById(R.id.rank_num_digits);
                holder.head = (CircleImageView) convertView.findViewById(R.id.head_img);
                holder.gender = (ImageView) convertView.findViewById(R.id.gender);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.value = (TextView) convertView.findViewById(R.id.value);

                holder.attention = convertView.findViewById(R.id.attention_layout);
                holder.attentionImage = (ImageView) convertView.findViewById(R.id.attention_image);
                holder.attentionText = (TextView) convertView.findViewById(R.id.attention_text);

                // The listener carries no item; the row's current FansRank travels on the
                // attention view's tag, which is reset on every bind, so a recycled row acts on
                // its current item.
                holder.attention.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onConcernFan(v);
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FansRank rank = mDataList.get(position);
            // The image URL is built from the REST root URL and the user id, not from HeadImage
            // itself; the default head drawable serves as the fallback.
            if (rank.HeadImage != null) {
                String url = String.format(Consts.USER_HEAD_IMAGE_FORMATTER,
                        mRestClient.getRootUrl(), rank.Id);
                holder.head.setImage(url, R.drawable.head);
            } else {
                holder.head.setImageResource(R.drawable.head);
            }
            // Rank comes from list position, e.g. position 0 gives rank 1.
            drawRankNum(holder, position + 1);
            holder.name.setText(rank.NickName);
            if (mRankFragmentState == RankActivity.RANK_TYPE_FANS_COUNT) {
                String strValue = String.format("%1$s %2$d", getString(R.string.fans_count), rank.Value);
                holder.value.setText(strValue);
            } else {
                String strValue = String.format("%1$s %2$d", getString(R.string.hot_value), rank.Value);
                holder.value.setText(strValue);
            }
        
            if (rank.Gender == Consts.GENDER_MALE) {
                holder.gender.setImageResource(R.drawable.male);
            } else if (rank.Gender == Consts.GENDER_FEMALE) {
                holder.gender.setImageResource(R.drawable.female);
            } else {
                // The icon is cleared for any other gender value, so a recycled row does not keep
                // the previous user's icon.
                holder.gender.setImageDrawable(null);
            }
            
            if (rank.IsAttention) {
                holder.attentionImage.setImageResource(R.drawable.attentioned);
                holder.attentionText.setText(R.string.cancel_concern);
            } else {
                holder.attentionImage.setImageResource(R.drawable.disattention);
                holder.attentionText.setText(R.string.concern_somebody);
            }            
            // This tag is what onConcernFan reads to find which user was tapped.
            holder.attention.setTag(rank);
            return convertView;
        }

        /**
         * Ranks 1 to 3 get a gold, silver or copper crown with the digits hidden. Other ranks are
         * split into digits, e.g. 147 gives hundreds 1, tens (147 - 100) / 10 = 4 and digits 7,
         * all shown, and 42 gives tens 4 and digits 2 with the hundreds slot hidden. The split
         * assumes a rank below 1000, so each part is a single digit.
         */
        void drawRankNum(ViewHolder holder, int rank) {
            if (rank == 1) {
                holder.numBgImg.setImageResource(R.drawable.gold_crown_rank);
                holder.numHundreds.setVisibility(View.GONE);
                holder.numTens.setVisibility(View.GONE);
                holder.numDigits.setVisibility(View.GONE);
            } else if (rank == 2) {
                holder.numBgImg.setImageResource(R.drawable.silver_crown_rank);
                holder.numHundreds.setVisibility(View.GONE);
                holder.numTens.setVisibility(View.GONE);
                holder.numDigits.setVisibility(View.GONE);
            } else if (rank == 3) {
                holder.numBgImg.setImageResource(R.drawable.copper_crown_rank);
                holder.numHundreds.setVisibility(View.GONE);
                holder.numTens.setVisibility(View.GONE);
                holder.numDigits.setVisibility(View.GONE);
            } else {
                holder.numBgImg.setImageResource(R.drawable.rank_num_bg_img);
                int hundreds = rank / 100;
                int tens = (rank - 100 * hundreds) / 10;
                int digits = rank % 10;
                if (hundreds > 0) {
                    holder.numHundreds.setImageResource(getRankNumImg(hundreds));
                    holder.numTens.setImageResource(getRankNumImg(tens));
                    holder.numDigits.setImageResource(getRankNumImg(digits));

                    holder.numHundreds.setVisibility(View.VISIBLE);
                    holder.numTens.setVisibility(View.VISIBLE);
                    holder.numDigits.setVisibility(View.VISIBLE);

                } else if (tens > 0) {
                    holder.numTens.setImageResource(getRankNumImg(tens));
                    holder.numDigits.setImageResource(getRankNumImg(digits));
                    holder.numHundreds.setVisibility(View.GONE);
                    holder.numTens.setVisibility(View.VISIBLE);
                    holder.numDigits.setVisibility(View.VISIBLE);
                } else {
                    // Reached for ranks 4 to 9, which show only the ones digit.
                    holder.numDigits.setImageResource(getRankNumImg(digits));
                    holder.numHundreds.setVisibility(View.GONE);
                    holder.numTens.setVisibility(View.GONE);
                    holder.numDigits.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Resolves a drawable named rank_num_<digit> at run time, e.g. 4 becomes rank_num_4;
         * getIdentifier returns 0 when no such resource exists.
         */
        private int getRankNumImg(int digit) {
            String strResName = String.format("rank_num_%1$d", digit);

            Resources resources = FanRankFragment.this.getResources();
            return resources.getIdentifier(strResName, "drawable", context.getPackageName());
        }

        /**
         * Holds the row's views so that rebinding a recycled row avoids repeated findViewById
         * calls.
         */
        private final class ViewHolder {
            public ImageView numBgImg;
            public ImageView numHundreds;
            public ImageView numTens;
            public ImageView numDigits;
            public CircleImageView head;
            public ImageView gender;
            public TextView name;
            public TextView value;
            public View attention;
            public ImageView attentionImage;
            public TextView attentionText;
        }
    }

    /**
     * Runs in the background. It unfollows the user if the row is already followed, and otherwise
     * sends a follow request naming that user as the target.
     */
    @Background
    void onConcernFan(View v) {
        FansRank rank = (FansRank) v.getTag();
        BaseResponse response;
        if (rank.IsAttention) {
            response = mRestClient.cancelConcernFan(mMyUserId, rank.Id);
        } else {
            ConcernFanRequest req = new ConcernFanRequest();
            req.AttentionUserId = rank.Id;
            response = mRestClient.concernFan(mMyUserId, req);
        }
        onConcernFanResult(response, rank, v);
    }

    @UiThread
    void onConcernFanResult(BaseResponse response, FansRank rank, View v) {
        // Success means a non-null response with no status message. The shared FansRank is then
        // flipped, and the tapped view's children are updated directly instead of through
        // notifyDataSetChanged. On failure nothing changes and no message is shown.
        if (response != null) {
            if (response.ResponseStatus == null || response.ResponseStatus.Message == null) {
                rank.IsAttention = !rank.IsAttention;
                // v is the attention layout, so these lookups find its own image and text.
                ImageView attentionImageView = (ImageView) v.findViewById(R.id.attention_image);
                TextView attentionTextView = (TextView) v.findViewById(R.id.attention_text);
                if (rank.IsAttention) {
                    attentionImageView.setImageResource(R.drawable.attentioned);
                    attentionTextView.setText(R.string.cancel_concern);
                } else {
                    attentionImageView.setImageResource(R.drawable.disattention);
                    attentionTextView.setText(R.string.concern_somebody);
                }
            }
        }
    }
}
