package com.ralledex.fansv5.ui;

import android.widget.TextView;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.utils.Consts;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_welcome_back)
public class WelcomeBackActivity extends BaseActivity {

    @ViewById(R.id.head_image)
    CircleImageView mImageView;

    @ViewById(R.id.tv_name)
    TextView mNameTextView;

    @App
    MyApplication mApp;

    @Pref
    MyPrefs_ mPrefs;

    @AfterViews
    void afterViews() {
        mNameTextView.setText(mPrefs.userName().get());
        String headUrl = String.format(Consts.USER_HEAD_IMAGE_FORMATTER, mApp.restClient().getRootUrl(), mPrefs.userId().get());
        mImageView.setImage(headUrl, R.drawable.head);
        finishDelay();
    }

    @UiThread(delay = 2000)
    void finishDelay() {
        finish();
    }
}
