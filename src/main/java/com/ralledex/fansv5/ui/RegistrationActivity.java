/*
 * Passes new phone and e-mail registration fragments to SwitchTitleTabsActivity, built in the
 * constructor so they exist before the views are injected and initTabs runs.
 */
package com.ralledex.fansv5.ui;

import com.ralledex.fansv5.R;

import org.androidannotations.annotations.EActivity;

/**
 * Registration by phone (left tab) or by e-mail (right tab). Each fragment sets RESULT_OK and
 * finishes this screen once its registration succeeds.
 */
@EActivity(R.layout.activity_registration)
public class RegistrationActivity extends SwitchTitleTabsActivity {
    public RegistrationActivity() {
        super(new PhoneRegisterFragment_(), new EmailRegisterFragment_());
    }
}
