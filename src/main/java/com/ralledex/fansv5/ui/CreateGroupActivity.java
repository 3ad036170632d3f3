/*
 * Collects a group name and asks the server to create a group for the mStarId extra. The click
 * handler checks the name, and the background overload calls createGroup on the REST client.
 * createGroupResult then runs on the UI thread: it either toasts the error, or returns a Group
 * holding the server's id and the entered name as the "group" extra with RESULT_OK and finishes.
 */
package com.ralledex.fansv5.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.Group;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.CreateGroupResponse;
import com.ralledex.fansv5.rest.MyRestClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_create_group)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class CreateGroupActivity extends BaseActivity {
    @App
    MyApplication mApp;
    @Pref
    MyPrefs_ mPrefs;
    MyRestClient mRestClient;
    ActivityHelper_ mActivityHelper;
    int mMyUserId;

    @Extra
    int mStarId;

    @ViewById(R.id.name_edit)
    EditText mNameEdit;
    @ViewById(R.id.btn_create)
    Button mCreateBtn;

    @Click(R.id.back_btn)
    void onBackButtonClick() {
        finish();
    }

    @Click(R.id.btn_create)
    void createGroup() {
        String name = mNameEdit.getText().toString();
        // An empty name only shows the hint toast. A name made only of spaces passes this check.
        if (name == null || name.equals(""))
            mActivityHelper.showShortToast(getString(R.string.hint_group_name));
        else
            createGroup(mStarId, name);
    }

    @AfterViews
    void init() {
        mRestClient = mApp.restClient();
        mActivityHelper = ActivityHelper_.getInstance_(this);
        mMyUserId = mPrefs.userId().get();
    }

    @Background
    void createGroup(int starId, String groupName) {
        CreateGroupResponse resp = mRestClient.createGroup(starId, groupName);
        createGroupResult(resp, groupName);
    }

    @UiThread
    void createGroupResult(CreateGroupResponse resp, String name) {
        if (BaseResponse.hasError(resp))
            mActivityHelper.showShortToast(BaseResponse.getErrorMessage(resp));
        else {
            // The success text comes from the join_group_success format string with the name
            // filled in.
            String toast = String.format(getString(R.string.join_group_success), name);
            mActivityHelper.showShortToast(toast);

            Intent intent = new Intent();
            // Only Id and Name are set, so the caller receives no other group fields.
            Group group = new Group();
            group.Id = resp.Id;
            group.Name = name;
            intent.putExtra("group", group);
            setResult(Activity.RESULT_OK, intent);

            finish();
        }

    }
}
