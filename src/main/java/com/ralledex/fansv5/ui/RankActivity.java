/*
 * Shows two fan rankings in one container, switched by a radio group. Both are FanRankFragment_
 * instances and differ only in the int stored under RANK_FRAGMENT_STATE. init adds the count
 * ranking first. Later switches hide the current fragment and either add the chosen one on first
 * use or show it again, so each fragment keeps its state. mFragmentCur tracks the visible
 * fragment.
 */
package com.ralledex.fansv5.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.ralledex.fansv5.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_rank)
public class RankActivity extends BaseFragmentActivity {
    /**
     * Argument values stored under RANK_FRAGMENT_STATE to tell the two fragment instances apart.
     */
    public static final int RANK_TYPE_FANS_COUNT = 1;
    public static final int RANK_TYPE_FANS_HOT = 2;
    public static final String RANK_FRAGMENT_STATE = "countOrHot";

    @ViewById(R.id.radioGroup_onRank) RadioGroup mRadioGroup;

    Fragment mFansCountRankFragment = new FanRankFragment_();
    Fragment mFansHotRankFragment = new FanRankFragment_();
    Fragment mFragmentCur;
    FragmentManager mFragmentManager;

    @Click(R.id.back_layout)
    void onBackButtonClick() {
        finish();
    }

    @AfterViews
    void init(){

        Bundle fansCountBundle = new Bundle();
        fansCountBundle.putInt(RANK_FRAGMENT_STATE, RANK_TYPE_FANS_COUNT);
        mFansCountRankFragment.setArguments(fansCountBundle);

        Bundle fansHotBundle = new Bundle();
        fansHotBundle.putInt(RANK_FRAGMENT_STATE, RANK_TYPE_FANS_HOT);
        mFansHotRankFragment.setArguments(fansHotBundle);

        // The count ranking is shown first, so the radio group's initial selection is expected to
        // match it.
        mFragmentCur = mFansCountRankFragment;
        mFragmentManager = this.getSupportFragmentManager();
        mFragmentManager.beginTransaction().add(R.id.rank_frame_container, mFansCountRankFragment).commit();
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Fragment fragmentNext = getFragmentByCheckId(checkedId);
                // Passes the visible fragment as the one to hide.
                switchFragment(mFragmentCur, fragmentNext);
            }
        });
    }

    Fragment getFragmentByCheckId(int radioButtonCheckId) {
        Fragment fragment;
        switch (radioButtonCheckId) {
            case R.id.radioBtn_fans_count:
                fragment = mFansCountRankFragment;
                break;
            case R.id.radioBtn_hot_count:
                fragment = mFansHotRankFragment;
                break;
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    void switchFragment(Fragment fragmentPrevious, Fragment fragmentNext){
        // Re-selecting the visible ranking does nothing.
        if (mFragmentCur != fragmentNext) {
            mFragmentCur = fragmentNext;
            FragmentTransaction transaction = this.mFragmentManager.beginTransaction();
            // The first switch to a fragment adds it; later switches only show it again, keeping
            // the view it already built.
            if (!fragmentNext.isAdded()) {
                transaction.hide(fragmentPrevious).add(R.id.rank_frame_container, fragmentNext).commit();
            } else {
                transaction.hide(fragmentPrevious).show(fragmentNext).commit();
            }
        }
    }

}
