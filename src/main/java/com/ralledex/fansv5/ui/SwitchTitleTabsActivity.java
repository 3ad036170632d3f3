/*
 * Subclasses pass the two fragments to the constructor. After view injection, initTabs adds the
 * left one and hooks the tab control so that every change of the checked button calls
 * switchFragment. mFragmentCur records which fragment is visible, and the right fragment is added
 * only the first time it is selected.
 */
package com.ralledex.fansv5.ui;

import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.ralledex.fansv5.R;
import com.ralledex.fansv5.ui.view.SwitchTitle;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Two fragments under the two tabs of a SwitchTitle (id switch_title), shown in frame_container;
 * the left one first.
 */
@EActivity
public abstract class SwitchTitleTabsActivity extends BaseFragmentActivity {

    @ViewById(R.id.switch_title)
    SwitchTitle mSwitchTitle;

    Fragment mLeftFragment;
    Fragment mRightFragment;
    Fragment mFragmentCur;

    /**
     * Each activity instance gets its own pair of fragments, created once.
     */
    SwitchTitleTabsActivity(Fragment left, Fragment right) {
        mLeftFragment = left;
        mRightFragment = right;
    }

    @AfterViews
    void initTabs() {
        mFragmentCur = mLeftFragment;
        // The listener reacts only to changes, so nothing happens for the right tab until its
        // button becomes checked.
        getSupportFragmentManager().beginTransaction().add(R.id.frame_container, mLeftFragment).commit();
        mSwitchTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rbtn_left selects the right fragment.
                switchFragment(checkedId == R.id.rbtn_left ? mLeftFragment : mRightFragment);
            }
        });
    }

    /**
     * Fragments are only hidden and shown after they are added, so each keeps what it holds.
     */
    void switchFragment(Fragment fragmentNext) {
        // A switch to the fragment already shown is ignored, so repeated check events commit no
        // transaction.
        if (mFragmentCur != fragmentNext) {
            Fragment fragmentPrevious = mFragmentCur;
            mFragmentCur = fragmentNext;
            if (!fragmentNext.isAdded()) {
                // Hiding the old fragment and adding the new one happen in one transaction, so
                // both are never shown together.
                getSupportFragmentManager().beginTransaction().hide(fragmentPrevious).add(R.id.frame_container, fragmentNext).commit();
            } else {
                getSupportFragmentManager().beginTransaction().hide(fragmentPrevious).show(fragmentNext).commit();
            }
        }
    }
}
