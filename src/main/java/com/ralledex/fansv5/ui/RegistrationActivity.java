package com.ralledex.fansv5.ui;

import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.ralledex.fansv5.R;
import com.ralledex.fansv5.ui.view.SwitchTitle;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Registration by phone (left tab) or by e-mail (right tab). Each fragment sets RESULT_OK and
 * finishes this screen once its registration succeeds.
 */
@EActivity(R.layout.activity_registration)
public class RegistrationActivity extends BaseFragmentActivity {

    @ViewById(R.id.switch_title)
    SwitchTitle mSwitchTitle;

    Fragment mPhoneFragment = new PhoneRegisterFragment_();
    Fragment mEmailFragment = new EmailRegisterFragment_();
    Fragment mFragmentCur;

    @AfterViews
    void init() {
        mFragmentCur = mPhoneFragment;
        getSupportFragmentManager().beginTransaction().add(R.id.frame_container, mPhoneFragment).commit();
        mSwitchTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switchFragment(checkedId == R.id.rbtn_left ? mPhoneFragment : mEmailFragment);
            }
        });
    }

    /**
     * Fragments are only hidden and shown after they are added, so each keeps what was typed.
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
