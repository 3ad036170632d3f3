/* Stand-in for Trinea's AutoScrollViewPager (not served in a form this app can call): a ViewPager
 * that, once started, turns to the next page every interval; with cycle on it goes back to the
 * first page after the last, otherwise it stays on the last. */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Touches do not pause scrolling here, unlike Trinea's pager, which by default stops scrolling
 * while the user touches it.
 */
public class AutoScrollViewPager extends ViewPager {

    private final Handler mHandler = new Handler();
    private long mInterval = 1500;
    /**
     * False by default here, while Trinea's pager cycles unless setCycle(false) is called.
     */
    private boolean mCycle;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter == null || adapter.getCount() <= 1) {
                mHandler.postDelayed(this, mInterval);
                return;
            }
            int next = getCurrentItem() + 1;
            if (next >= adapter.getCount()) {
                if (!mCycle) {
                    return;
                }
                next = 0;
            }
            setCurrentItem(next, true);
            mHandler.postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCycle(boolean cycle) {
        mCycle = cycle;
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void startAutoScroll() {
        mHandler.removeCallbacks(mScrollTask);
        mHandler.postDelayed(mScrollTask, mInterval);
    }

    public void stopAutoScroll() {
        mHandler.removeCallbacks(mScrollTask);
    }
}
