package com.ralledex.fansv5.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.Video;
import com.ralledex.fansv5.message.VideoRecommended;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.VideoRecommendedResponse;
import com.ralledex.fansv5.rest.MyRestClient;
import com.ralledex.fansv5.ui.view.AdsBannerView;
import com.ralledex.fansv5.utils.CommonUtils;
import com.ralledex.fansv5.utils.Consts;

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
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 视频首页
 */
@EActivity(R.layout.activity_video_main)
public class VideoMainActivity extends BaseActivity {

    @App
    MyApplication mApp;
    MyRestClient mRestClient;

    @Bean
    ActivityHelper activityHelper;

    @Click(R.id.btn_back)
    void backBtnClick() {
        finish();
    }

    @ViewById(R.id.list)
    PullToRefreshListView mListView;

    @ViewById(R.id.empty_view)
    TextView mEmptyView;

    // 列表数据
    List<VideoRecommended> mDataList = new ArrayList<>();

    ListAdapter mAdapter;

    @AfterViews
    void init() {

        mRestClient = mApp.restClient();

        mAdapter = new ListAdapter();

        mListView.setScrollingWhileRefreshingEnabled(false);
        mListView.getLoadingLayoutProxy(false, true)
                .setPullLabel(getString(R.string.pullup_to_loadmore));
        mListView.getLoadingLayoutProxy(true, true)
                .setRefreshingLabel(getString(R.string.pull_loading));
        mListView.getLoadingLayoutProxy(true, true)
                .setReleaseLabel(getString(R.string.release_to_loadmore));

        mAdsView = (AdsBannerView)getLayoutInflater().inflate(R.layout.activity_video_main_banner, null);
        mListView.getRefreshableView().addHeaderView(mAdsView, null, false);

        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = new SimpleDateFormat("yyyy/MM/dd HH:mm")
                        .format(new Date());

                // 更新下拉头部文字描写
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间：" + label);
                refresh();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
            }
        });

        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        mListView.setAdapter(mAdapter);
        mListView.setRefreshing(false);
    }

    AdsBannerView mAdsView;

    @Override
    protected void onResume() {
        super.onResume();
        mAdsView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdsView.stop();
    }

    void refresh() {
        getData();
    }

    @Background
    void getData() {
        VideoRecommendedResponse resp = mRestClient.getVideoRecommended();
        getDataResult(resp);
    }

    @UiThread
    void getDataResult(VideoRecommendedResponse resp) {

        mListView.onRefreshComplete();

        if (BaseResponse.hasError(resp)) {
            activityHelper.showShortToast(BaseResponse.getErrorMessage(resp));

        } else {
            mDataList = resp.DataList;
            mAdapter.notifyDataSetChanged();
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        // 设置列表空数据提示
        if(mDataList.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);

        } else {
            mEmptyView.setVisibility(View.INVISIBLE);
        }
    }

    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ListItemView itemView;

            if (null == convertView) {

                convertView = getLayoutInflater().inflate(R.layout.list_item_video_main, null);

                itemView = new ListItemView(convertView);

                convertView.setTag(itemView);
            } else {
                itemView = (ListItemView) convertView.getTag();
            }

            VideoRecommended item = mDataList.get(position);
            itemView.setData(item);

            return convertView;
        }

        public final class ListItemView {
            VideoRecommended vr;
            View[] row = new View[2]; // 最多两行
            VideoItemView[] item = new VideoItemView[4]; // 最多四个
            TextView title;

            ListItemView(View root) {
                title = (TextView) root.findViewById(R.id.category);
                row[0] = root.findViewById(R.id.row_1);
                row[1] = root.findViewById(R.id.row_2);
                item[0] = new VideoItemView(root.findViewById(R.id.item_1));
                item[1] = new VideoItemView(root.findViewById(R.id.item_2));
                item[2] = new VideoItemView(root.findViewById(R.id.item_3));
                item[3] = new VideoItemView(root.findViewById(R.id.item_4));

                root.findViewById(R.id.titlebutton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoListActivity_
                                .intent(VideoMainActivity.this)
                                .mCategory(vr.Category)
                                .mCategoryName(vr.Name)
                                .start();
                    }
                });
            }

            void setData(VideoRecommended vr) {
                this.vr = vr;
                title.setText(vr.Name);

                int rowCount = (vr.DataList.size() + 1)/2;
                int i;

                for (i = 0; i < rowCount && i < row.length; i++) {
                    row[i].setVisibility(View.VISIBLE);
                }

                for(i = rowCount; i < row.length; i++) {
                    row[i].setVisibility(View.GONE);
                }

                for (i = 0; i < item.length && i < vr.DataList.size(); i++) {
                    item[i].setData(vr.DataList.get(i));
                    item[i].categoryName = vr.Name;  // used when video is clicked!
                    item[i].root.setVisibility(View.VISIBLE);
                }
                for(i = vr.DataList.size(); i < item.length; i++) {
                    item[i].root.setVisibility(View.INVISIBLE);
                }
            }
        }
        public final class VideoItemView {
            public View root;
            public String categoryName;
            public Video video;
            public FetchableImageView cover;
            public TextView tag;
            public TextView title;
            public TextView summary;

            VideoItemView(View root) {
                this.root = root;
                cover = (FetchableImageView) root.findViewById(R.id.cover);
                tag = (TextView) root.findViewById(R.id.tag);
                title =  (TextView) root.findViewById(R.id.title);
                summary =  (TextView) root.findViewById(R.id.summary);

                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoDetailActivity_
                                .intent(VideoMainActivity.this)
                                .mVideoId(video.Id)
                                .mCategoryName(categoryName)
                                .start();
                    }
                });
            }

            void setData(Video video) {

                this.video = video;

                String url = String.format(Consts.VIDEO_THUMBNAIL_IMAGE_FORMATTER, mRestClient.getRootUrl(), video.Id);

                cover.setImage(url);

                title.setText(video.Title);

                if(video.Summury == null || video.Summury.isEmpty()) {
                    summary.setText(CommonUtils.getTimeString(video.CreateTime));

                } else {
                    summary.setText(video.Summury);
                }

                if(video.Tag == null || video.Tag.isEmpty()) {
                    tag.setVisibility(View.INVISIBLE);

                } else {
                    tag.setVisibility(View.VISIBLE);
                    tag.setText(video.Tag);
                }
            }
        }
    }
}
