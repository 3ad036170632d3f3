/*
 * Passes new star and fans search fragments to SwitchTitleTabsActivity, which adds them and
 * switches between them.
 */
package com.ralledex.fansv5.ui;

import com.ralledex.fansv5.R;

import org.androidannotations.annotations.EActivity;

/**
 * Search for stars (left tab) or for fans (right tab).
 */
@EActivity(R.layout.activity_search)
public class SearchActivity extends SwitchTitleTabsActivity {
    public SearchActivity() {
        super(new StarSearchFragment_(), new FansSearchFragment_());
    }
}
