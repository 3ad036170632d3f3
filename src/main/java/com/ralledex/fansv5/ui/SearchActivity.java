package com.ralledex.fansv5.ui;

import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.ralledex.fansv5.R;
import com.ralledex.fansv5.ui.view.SwitchTitle;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Search for stars (left tab) or for fans (right tab).
 */
@EActivity(R.layout.activity_search)
public class SearchActivity extends BaseFragmentActivity {

    @ViewById(R.id.switch_title)
    SwitchTitle mSwitchTitle;

    Fragment mStarFragment = new StarSearchFragment_();
    Fragment mFansFragment = new FansSearchFragment_();
    Fragment mFragmentCur;

    @AfterViews
    void init() {
        mFragmentCur = mStarFragment;
        getSupportFragmentManager().beginTransaction().add(R.id.frame_container, mStarFragment).commit();
        mSwitchTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switchFragment(checkedId == R.id.rbtn_left ? mStarFragment : mFansFragment);
            }
        });
    }

    /**
     * Fragments are only hidden and shown after they are added, so each keeps its filter and results.
     */
    void switchFragment(Fragment fragmentNext) {
        if (mFragmentCur != fragmentNext) {
            Fragment fragmentPrevious = mFragmentCur;
            mFragmentCur = fragmentNext;
            if (!fragmentNext.isAdded()) {
                getSupportFragmentManager().beginTransaction().hide(fragmentPrevious).add(R.id.frame_container, fragmentNext).commit();
            } else {
                getSupportFragmentManager().beginTransaction().hide(fragmentPrevious).show(fragmentNext).commit();
            }
        }
    }
}
