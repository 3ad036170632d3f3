/*
 * Shows a star's profile and lets the user follow or unfollow the star or go to a group list for
 * it. init runs after the layout is injected: it reads the user id, REST client and helper, wires
 * the follow button and fetches user info. onResume then refetches both the star detail and the
 * user info on background threads. updateStarInfo stores the loaded star in mStarResponse on the
 * UI thread, and the follow toggle and both exit paths read that shared field. Leaving by the back
 * view or by the Back key returns the star id and follow state as the result.
 */
package com.ralledex.fansv5.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.request.ConcernStarRequest;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.StarDetailResponse;
import com.ralledex.fansv5.message.response.UserInfoResponse;
import com.ralledex.fansv5.rest.MyRestClient;
import com.ralledex.fansv5.ui.adapter.ImagePagerAdapter;
import com.ralledex.fansv5.utils.CommonUtils;
import com.ralledex.fansv5.utils.Consts;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_star_detail)
public class StarDetailActivity extends BaseActivity {

    @App
    MyApplication mApp;

    @ViewById(R.id.view_pager)
    ViewPager mViewPager;

    @ViewById(R.id.indicator)
    IconPageIndicator mPageIndicator;

    @ViewById(R.id.name)
    TextView mNameView;

    @ViewById(R.id.constellation)
    TextView mConstellationView;

    @ViewById(R.id.birthday)
    TextView mBirthdayView;

    @ViewById(R.id.attention_img)
    ImageView mAttentionImgView;

    @ViewById(R.id.attention_layout)
    View mAttentionLayout;

    @ViewById(R.id.attention_text)
    TextView mAttentionTextView;

    @ViewById(R.id.title_name)
    TextView mTitleName;

    @ViewById(R.id.blood_type)
    TextView mBloodType;

    @ViewById(R.id.introduction)
    TextView mIntroduction;

    @Extra
    int mStarId;

    /**
     * Not injected; init obtains it from ActivityHelper_.getInstance_, so it is null until init
     * has run.
     */
    ActivityHelper_ mActivityHelper;

    /**
     * Starts as an empty response so the exit paths and the follow toggle have an object before
     * the first load; until then they use its default Id and IsAttention.
     */
    StarDetailResponse mStarResponse = new StarDetailResponse();

    @Click(R.id.back)
    void backBtnClick() {
        Intent intent = new Intent();
        // Same result as the Back key path in onKeyDown, so the caller gets the star id and follow
        // state either way.
        intent.putExtra("starId", mStarResponse.Id);
        intent.putExtra("IsAttention", mStarResponse.IsAttention);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Click(R.id.bottom_right_layout)
    void addGroup() {
        // Needs mUserInfoResp to have been loaded by getUserInfo first; until then, or when that
        // failed, the tap only tells why.
        if (BaseResponse.hasError(mUserInfoResp)) {
            mActivityHelper.showShortToast(BaseResponse.getErrorMessage(mUserInfoResp));
            return;
        }
        // Starts the group list with this star's id and the user's Group from the loaded user
        // info.
        GroupListActivity_.intent(StarDetailActivity.this).mStarId(mStarId).mGroup(mUserInfoResp.Group).start();
    }


    Context context;
    @Pref
    MyPrefs_ mPrefs;

    int mMyUserId;

    MyRestClient mRestClient;

    @AfterViews
    void init() {
        context = getApplicationContext();
        // The user id is read from shared preferences once and used for every follow request and
        // user-info request.
        mMyUserId = mPrefs.userId().get();
        mRestClient = mApp.restClient();
        mActivityHelper = ActivityHelper_.getInstance_(this);
        // Follow taps call onAttentionStar, which runs on a background thread, so the tap returns
        // at once.
        mAttentionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAttentionStar(v);
            }
        });

        getUserInfo();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the star and the user info are fetched anew each time the
        // screen returns; both calls use mRestClient and mMyUserId as set in init.
        super.onResume();
        getStarInfo();
        getUserInfo();
    }

    @Background
    void getUserInfo() {
        // The field is written from this background thread and read later by addGroup on the UI
        // thread.
        mUserInfoResp = mRestClient.getUserInfo(mMyUserId);
    }

    UserInfoResponse mUserInfoResp;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen, with a result; other keys, volume among them, go on as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("starId", mStarResponse.Id);
            intent.putExtra("IsAttention", mStarResponse.IsAttention);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Background
    void onAttentionStar(View view) {
        BaseResponse resp = null;
        // Chooses the request from the current state: a followed star is unfollowed, otherwise a
        // follow request carrying the star id is sent.
        if (mStarResponse.IsAttention) {
            resp = mRestClient.cancelStarAttention(mMyUserId, mStarResponse.Id);
        } else if (!mStarResponse.IsAttention) {
            ConcernStarRequest request = new ConcernStarRequest();
            request.StarId = mStarResponse.Id;
            resp = mRestClient.takeStarAttention(mMyUserId, request);
        }
        // The result, success or not, is posted to the UI thread.
        onAttentionStarResult(resp);
    }

    @UiThread
    void onAttentionStarResult(BaseResponse resp) {
        if (BaseResponse.hasError(resp)) {
            mActivityHelper.showShortToast(BaseResponse.getErrorMessage(resp));
        } else {
            // On success the state is flipped locally rather than refetched, and the icon and text
            // are set to match; on error nothing changes.
            mStarResponse.IsAttention = !mStarResponse.IsAttention;
            if (mStarResponse.IsAttention) {
                mAttentionImgView.setImageResource(R.drawable.attentioned);
                mAttentionTextView.setText(R.string.cancel_concern);
            } else if (!mStarResponse.IsAttention) {
                mAttentionImgView.setImageResource(R.drawable.disattention);
                mAttentionTextView.setText(R.string.concern_somebody);
            }
        }
    }

    @Background
    void getStarInfo() {
        // The REST call runs here off the UI thread, and its response is handed to updateStarInfo
        // on the UI thread.
        updateStarInfo(mRestClient.getStarDetail(mStarId));
    }

    @UiThread
    void updateStarInfo(StarDetailResponse resp) {
        if (BaseResponse.hasError(resp)) {
            mActivityHelper.showShortToast(BaseResponse.getErrorMessage(resp));
        } else {
            // Only a loaded star replaces the field, so a failed load keeps the earlier one.
            mStarResponse = resp;
            // 设置图片ID列表
            ArrayList<String> urlList = new ArrayList<String>();
            // One pager page per image id, each URL made from STAR_IMAGE_FORMATTER with the root
            // URL, the star id and the image id.
            for (Integer id : resp.Images) {
                String url = String.format(Consts.STAR_IMAGE_FORMATTER,
                        mRestClient.getRootUrl(), resp.Id, id);

                urlList.add(url);
            }

            // 设置ViewPager Adapter
            ImagePagerAdapter adapter = new ImagePagerAdapter(this, urlList);
            // Decode size is the pager's current width and height.
            adapter.setImageDestSize(mViewPager.getWidth(), mViewPager.getHeight());
            mViewPager.setAdapter(adapter);

            // 设置ViewPager指示器
            if (resp.Images.size() > 1) {
                mPageIndicator.setViewPager(mViewPager);
                mPageIndicator.setCurrentItem(0);
            }

            // The follow button shows the server's follow state, replacing whatever a local toggle
            // set earlier.
            if (resp.IsAttention) {
                mAttentionImgView.setImageResource(R.drawable.attentioned);
                mAttentionTextView.setText(R.string.cancel_concern);
            } else if (!resp.IsAttention) {
                mAttentionImgView.setImageResource(R.drawable.disattention);
                mAttentionTextView.setText(R.string.concern_somebody);
            }

            mNameView.setText(resp.Name);
            mTitleName.setText(resp.Name);
            // Constellation arrives as a type value and is turned into text by CommonUtils.
            mConstellationView.setText(CommonUtils.getConstellationStringByType(resp.Constellation));
            mBirthdayView.setText(resp.Birthday);
            mIntroduction.setText(resp.Introduction);
        }
    }


}
