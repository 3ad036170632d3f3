/*
 * Shows a pull-to-refresh list of recommended movie-shop themes, each with a cover image and up to
 * four main and four related products. init configures the list and starts the first refresh.
 * Refresh gestures call loadMore, which hands off to getData on a background thread; getDataResult
 * then applies the REST result on the UI thread. mDataList is the shared store that the adapter
 * reads and getDataResult clears or extends. The adapter caches one ListItemView per row, holding
 * two ProductItemGroupView instances of four ProductItemView cells each.
 */
package com.ralledex.fansv5.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.MovieProduct;
import com.ralledex.fansv5.message.MovieProductRecommended;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.MovieProductRecommendedResponse;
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

@EActivity(R.layout.activity_movie_shop_main)
public class MovieShopMainActivity extends BaseActivity {

    // views;
    @ViewById(R.id.list)
    PullToRefreshListView mListView;

    // beans
    @Bean
    ActivityHelper activityHelper;

    // app
    @App
    MyApplication mApp;

    // data
    ListAdapter mAdapter;
    /**
     * Backing list for the adapter; it is cleared and extended only in getDataResult, and getData
     * reads its size to compute the next page offset.
     */
    List<MovieProductRecommended> mDataList = new ArrayList<MovieProductRecommended>();

    // consts
    private static final int FETCH_LIMIT = 10;

    @Click(R.id.back_btn)
    void backBtnClick() {
        finish();
    }

    @AfterViews
    void init() {
        mAdapter = new ListAdapter();
        // Blocks list scrolling while a load is running, so the user cannot scroll away from the
        // refresh indicator mid-request.
        mListView.setScrollingWhileRefreshingEnabled(false);
        // The two flags pick the header and footer layouts, so the pull label goes only on the
        // pull-up footer while the refreshing and release labels go on both ends.
        mListView.getLoadingLayoutProxy(false, true).setPullLabel(
                getString(R.string.pullup_to_loadmore));
        mListView.getLoadingLayoutProxy(true, true).setRefreshingLabel(
                getString(R.string.pull_loading));
        mListView.getLoadingLayoutProxy(true, true).setReleaseLabel(
                getString(R.string.release_to_loadmore));
        // Starts with pull-down only; pull-up is switched on by getDataResult once a full page has
        // come back.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // OnRefreshListener2 gives separate callbacks per direction, so a pull-down reloads from
        // the start and a pull-up appends the next page.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Stamps the header with the current time in yyyy/MM/dd HH:mm form before
                // reloading, so the next pull-down shows when the list was last refreshed.
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy/MM/dd HH:mm");
                refreshView
                        .getLoadingLayoutProxy()
                        .setLastUpdatedLabel(
                                "最后更新时间："
                                        + dateFormat.format(new Date()));
                loadMore(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                loadMore(false);
            }
        });

        mListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                    }
                });
        // After the adapter is attached, setRefreshing(false) starts a refresh without scrolling
        // to the header, and in this library that fires the pull-down callback, so the first page
        // is loaded the same way a manual refresh is.
        mListView.setAdapter(mAdapter);

        // refresh at first time.
        mListView.setRefreshing(false);
    }

    /**
     * Shared entry point for both refresh directions; the boolean is passed through unchanged to
     * getData.
     */
    void loadMore(boolean refresh) {
        getData(refresh);
    }

    /**
     * Load data. After loading, refresh the list view by notifyDataSetChanged()
     * 
     * @param refresh
     */
    @Background
    void getData(boolean refresh) {
        // A refresh always requests from offset 0; otherwise it continues after the items already
        // held. For example, with 20 items loaded a pull-up requests 10 more starting at offset
        // 20.
        int offset = refresh ? 0 : mDataList.size();
        getDataResult(
                refresh,
                mApp.restClient().getMovieShopThemeList(offset,
                        FETCH_LIMIT));
    }

    @UiThread
    void getDataResult(boolean refresh, MovieProductRecommendedResponse resp) {
        // Called before the error check, so the refresh indicator is dismissed whether the request
        // failed or succeeded.
        mListView.onRefreshComplete();
        // On error the list and the current pull mode are left as they were, and only a toast is
        // shown.
        if (BaseResponse.hasError(resp)) {// error
            activityHelper.showShortToast(BaseResponse.getErrorMessage(resp));
            return;
        }
        // no error.
        if (refresh) {
            // Clearing only on refresh makes a pull-up append to the existing items rather than
            // replace them.
            mDataList.clear();
        }
        mDataList.addAll(resp.DataList);
        mAdapter.notifyDataSetChanged();

        // A short page means the end was reached. For example, 7 items disables pull-up. Exactly
        // 10 keeps it on, and if the next pull-up then returns 0 items, it is switched off.
        if (resp.DataList.size() < FETCH_LIMIT) {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * The adapter of list view. Each item in list view shows one theme of the
     * data list with its product groups
     * 
     */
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
        public long getItemId(int position) {
            // Uses the position as the id, since items are not looked up by id anywhere here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemView listItemView;
            // Inflates and builds a holder only for a new row; recycled rows reuse the holder
            // stored in the view's tag, so the view lookups and click listeners are set up once
            // per row view.
            if (null == convertView) {
                View view = getLayoutInflater().inflate(
                        R.layout.list_item_movie_shop_main, null);
                listItemView = new ListItemView(view);
                convertView = view;
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }

            MovieProductRecommended item = mDataList.get(position);
            listItemView.setData(item);
            return convertView;
        }

        /**
         * A list item view which contains a theme's cover image, main groups
         * and relative groups
         */
        public final class ListItemView {
            /**
             * Updated by setData each time the row is bound and read by both button listeners at
             * click time, so a recycled row opens the theme it currently shows.
             */
            int themeId;
            View[] row = new View[2];
            FetchableImageView cover;
            ProductItemGroupView mainGroupView;
            ProductItemGroupView relativeGroupView;

            ListItemView(View view) {
                cover = (FetchableImageView) view.findViewById(R.id.theme_cover);
                mainGroupView = new ProductItemGroupView(view.findViewById(R.id.main_group), false);
                relativeGroupView = new ProductItemGroupView(view.findViewById(R.id.relative_group), true);
                // Opens the product list for this row's theme, limited to the main
                // recommendations; the button below opens the same screen with mIsMainRecommended
                // false.
                view.findViewById(R.id.btn_main_recommend).setOnClickListener(new View.OnClickListener()  {

                    @Override
                    public void onClick(View v) {
                        MovieProductListActivity_.
                            intent(MovieShopMainActivity.this).
                            mThemeId(themeId).
                            mIsMainRecommended(true).
                            start();
                    }
                });
                view.findViewById(R.id.btn_relative_recommend).setOnClickListener(new View.OnClickListener()  {

                    @Override
                    public void onClick(View v) {
                        MovieProductListActivity_.
                            intent(MovieShopMainActivity.this).
                            mThemeId(themeId).
                            mIsMainRecommended(false).
                            start();
                    }
                });
            }

            void setData(MovieProductRecommended item) {
                themeId = item.Id;
                // The cover URL is built from the REST client's root URL and the theme id through
                // the formatter constant.
                String srcUrl = String.format(Consts.MOVIEPRODUCT_THEME_IMAGE_FORMATTER,
                        mApp.restClient().getRootUrl(), themeId);
                cover.setImage(srcUrl);

                // A null or empty product list hides the whole group with GONE, so it takes no
                // space in the row; otherwise the group is shown and filled.
                if (item.ProductList == null || item.ProductList.size() == 0) {
                    mainGroupView.root.setVisibility(View.GONE);
                } else {
                    mainGroupView.root.setVisibility(View.VISIBLE);
                    mainGroupView.setData(item.ProductList);
                }
                if (item.RelatedList == null || item.RelatedList.size() == 0) {
                    relativeGroupView.root.setVisibility(View.GONE);
                } else {
                    relativeGroupView.root.setVisibility(View.VISIBLE);
                    relativeGroupView.setData(item.RelatedList);
                }
            }
        }

        /**
         * A product group view which contains 4 product items.
         *
         */
        public final class ProductItemGroupView {
            int themeId;
            View root;
            View[] row = new View[2];
            /**
             * Four product cells laid out in two rows, filled in list order by setData.
             */
            ProductItemView[] item = new ProductItemView[4];

            /**
             * isRelative is passed to every cell, so all four cells in a group show either
             * related-product style or main-product style.
             */
            ProductItemGroupView(View view, boolean isRelative) {
                root = view;
                row[0] = view.findViewById(R.id.row_1);
                row[1] = view.findViewById(R.id.row_2);
                item[0] = new ProductItemView(view.findViewById(R.id.item_1), isRelative);
                item[1] = new ProductItemView(view.findViewById(R.id.item_2), isRelative);
                item[2] = new ProductItemView(view.findViewById(R.id.item_3), isRelative);
                item[3] = new ProductItemView(view.findViewById(R.id.item_4), isRelative);
            }

            void setData(List<MovieProduct> dataList) {
                // A null list is treated as empty, which hides both rows and all four cells.
                if (dataList == null) {
                    dataList = new ArrayList<MovieProduct>();
                }

                // Rounds up to whole rows of two. For example, 3 products give 2 rows and 1
                // product gives 1 row; the loop bound caps it at 2, so 5 or more products still
                // show only 2 rows.
                int rowCount = (dataList.size() + 1) / 2;
                for (int i = 0; i < rowCount && i < row.length; i++) {
                    row[i].setVisibility(View.VISIBLE);
                }
                // Rows past the needed count are GONE so they collapse; with one product, row[1]
                // disappears.
                for (int i = rowCount; i < row.length; i++) {
                    row[i].setVisibility(View.GONE);
                }
                // Binds at most four products; any beyond the fourth are not shown.
                for (int i = 0; i < item.length && i < dataList.size(); i++) {
                    item[i].setData(dataList.get(i));
                    item[i].root.setVisibility(View.VISIBLE);
                }
                // Unused cells become INVISIBLE rather than GONE, so they keep their space and the
                // visible cells keep their positions. For example, with 3 products only item[3] is
                // hidden; with 4 or more this loop does not run.
                for (int i = dataList.size(); i < item.length; i++) {
                    item[i].root.setVisibility(View.INVISIBLE);
                }
            }
        }

        public final class ProductItemView {
            boolean isRelative = false;
            public View root;
            public FetchableImageView cover;
            public TextView title;
            public TextView price;
            /**
             * The product last bound by setData; the click listener reads it at click time, so
             * recycled cells act on the product they currently show.
             */
            public MovieProduct product;

            ProductItemView(View view, boolean isRelative) {
                this.isRelative = isRelative;
                this.root = view;
                cover = (FetchableImageView) view.findViewById(R.id.cover);
                title = (TextView) view.findViewById(R.id.title);
                price = (TextView) view.findViewById(R.id.price);

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Without a URL the click opens the in-app exchange screen with the
                        // product id and a buy title. Otherwise the URL is parsed and opened with
                        // an ACTION_VIEW intent.
                        if (product.Url == null) {
                            ProductExchangeActivity_
                                    .intent(MovieShopMainActivity.this)
                                    .mTitle(
                                            MovieShopMainActivity.this
                                                    .getString(R.string.fanshop_buy))
                                    .mProductId(product.Id).start();
                        } else {
                            Uri uri = Uri.parse(product.Url);
                            if (uri != null) {
                                // Any exception from startActivity, such as no installed app
                                // handling the URI, is caught and shown as a toast instead of
                                // crashing the screen.
                                try {
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    activityHelper
                                            .showShortToast("出错了，无法查看商品");
                                }
                            }
                        }
                    }
                });
            }

            void setData(MovieProduct item) {
                product = item;

                title.setText(item.Name);
                String srcUrl = null;

                // Related cells hide the price but keep its space, and take their thumbnail from
                // the related-product formatter. Main cells show the price and use the
                // shop-product formatter.
                if (isRelative) {
                    price.setVisibility(View.INVISIBLE);
                    srcUrl = String.format(
                            Consts.MOVIERELATIVE_PRODUCT_THUMBNAIL_FORMATTER,
                            mApp.restClient().getRootUrl(), item.Id);
                    cover.setImage(srcUrl);
                } else {
                    price.setVisibility(View.VISIBLE);
                    // For this price type, Price is divided by 100 and shown with two decimals, so
                    // 1999 becomes ¥19.99. Other types print the integer as it is, so 1999 becomes
                    // ¥1999.
                    if (item.PriceType == Consts.PRICTTYPE_ALIPAY) {
                        price.setText(String.format("¥%.2f", item.Price / 100.));
                    } else {
                        price.setText(String.format("¥%d", item.Price));
                    }
                    srcUrl = String.format(
                            Consts.SHOP_PRODUCT_THUMBNAIL_FORMATTER,
                            mApp.restClient().getRootUrl(), item.Id);
                    cover.setImage(srcUrl);
                }
            }
        }
    }
}
