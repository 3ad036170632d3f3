/*
 * Base activity for paged lists with pull-to-refresh. Subclasses supply loadData, which runs on an
 * AsyncTask thread, and getItemView. They may also override the layout, onItemClick and
 * loadOneTime. Pulling down reloads from offset 0 and replaces the list, while pulling up appends
 * the next page starting at mStart. GetDataTask applies each result on the UI thread: it updates
 * mStart and the data, switches pull-up on or off, and toggles the empty view.
 */
package com.ralledex.fansv5.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.ralledex.fansv5.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * RefreshListActivity
 * 包含下拉刷新的ListActivity抽象类
 */
public abstract class RefreshListActivity<T> extends BaseActivity {
    /**
     * When loadData returns a non-null result, dataList must be non-null even on failure, because
     * onPostExecute reads its size.
     */
    protected class LoadDataResult {
        boolean isSuccess;
        String errorMsg;
        List<T> dataList;
    }

    List<T> mDataList = new ArrayList<T>();
    PullToRefreshAdapterViewBase mListView;
    View mEmptyView;
    MyListAdapter mAdapter = new MyListAdapter();

    /**
     * mStart is the offset of the next page and always equals the number of rows held after a
     * successful load; mLimit is the page size.
     */
    int mStart = 0;
    int mLimit = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass layout replaces the default one when getContentView is non-zero, but it must
        // still contain list_view and empty_view.
        setContentView(getContentView() == 0 ? R.layout.activity_refresh_list : getContentView());
        mListView = (PullToRefreshAdapterViewBase) findViewById(R.id.list_view);
        mEmptyView = findViewById(R.id.empty_view);

        // Both directions start enabled; onPostExecute narrows the mode to pull-down-only once a
        // page comes back short.
        mListView.setMode(Mode.BOTH);
        mListView.setScrollingWhileRefreshingEnabled(false);
        mListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pullup_to_loadmore));
        mListView.getLoadingLayoutProxy(true, true).setRefreshingLabel(getString(R.string.pull_loading));
        mListView.getLoadingLayoutProxy(true, true).setReleaseLabel(getString(R.string.release_to_loadmore));
        mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + sdf.format(new Date()));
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
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                if (adapterView instanceof ListView) {
                    // The adapter position includes header rows, so it is shifted to index
                    // mDataList.
                    position = position - ((ListView) adapterView).getHeaderViewsCount();
                }

                // Taps outside the data range, such as on the header, are ignored.
                if (position >= 0 && position < mDataList.size()) {
                    RefreshListActivity.this.onItemClick(mDataList.get(position));
                }
            }
        });
        mListView.setAdapter(mAdapter);
        // Enters the refreshing state without scrolling the header into view (false).
        mListView.setRefreshing(false);
    }

    protected int getContentView() {
        return 0;
    }

    /**
     * Clears the rows and shows the empty view at once, then loads from offset 0; it does nothing
     * before onCreate has found the list.
     */
    protected void reload() {
        if (mListView != null) {
            mDataList.clear();
            mAdapter.notifyDataSetChanged();
            mEmptyView.setVisibility(mDataList.size() > 0 ? View.GONE : View.VISIBLE);
            loadMore(true);
            mListView.setRefreshing(false);
        }
    }

    protected void onItemClick(T data) {
    }

    /**
     * A pull-down resets the offset to 0, while a pull-up continues from mStart; each call starts
     * a new task with the values current at that moment.
     */
    void loadMore(boolean isDropDown) {
        if (isDropDown) {
            mStart = 0;
        }
        new GetDataTask(isDropDown, mStart, mLimit).execute();
    }

    /**
     * Returning true keeps the list in pull-down-only mode after every load, turning off paging.
     */
    protected boolean loadOneTime() {
        return false;
    }

    protected abstract LoadDataResult loadData(int start, int limit);

    protected abstract View getItemView(View convertView, T data);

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
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            return getItemView(convertView, mDataList.get(i));
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, LoadDataResult> {
        private boolean isDropDown;
        private int start;
        private int limit;

        public GetDataTask(boolean isDropDown, int start, int limit) {
            this.isDropDown = isDropDown;
            this.start = start;
            this.limit = limit;
        }

        @Override
        protected LoadDataResult doInBackground(Void... voids) {
            return loadData(start, limit);
        }

        @Override
        protected void onPostExecute(LoadDataResult result) {
            if (result != null) {
                if (result.isSuccess) {
                    // A pull-down result replaces the rows, while a pull-up result is appended to
                    // them.
                    if (isDropDown) {
                        mDataList.clear();
                    }
                    mDataList.addAll(result.dataList);

                    // After two full pages of 15, mStart becomes 30 for the next pull-up.
                    mStart = mDataList.size();
                } else {
                    // A failed load leaves the rows and mStart unchanged.
                    Toast.makeText(RefreshListActivity.this, result.errorMsg, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(RefreshListActivity.this, "获取信息失败，请稍候再试。", Toast.LENGTH_SHORT).show();
            }

            mAdapter.notifyDataSetChanged();
            // Called on every outcome so the refresh indicator always stops.
            mListView.onRefreshComplete();

            if (result != null) {
                // A full page (15 of 15) keeps pull-up enabled, since more rows may exist. A short
                // page (for example 7) switches to pull-down only. A null result leaves the mode
                // as it was.
                if (result.dataList.size() >= mLimit && !loadOneTime()) {
                    mListView.setMode(Mode.BOTH);
                } else {
                    mListView.setMode(Mode.PULL_FROM_START);
                }
            }

            mEmptyView.setVisibility(mDataList.size() > 0 ? View.GONE : View.VISIBLE);

            super.onPostExecute(result);
        }
    }
}
