/*
 * Home screen that hosts five tab fragments selected by a RadioGroup, and a drawer showing the
 * user's avatar, nickname and VIP crown with links to rank, messages and settings. Tabs switch by
 * hiding the current fragment and adding or showing the chosen one, so each fragment instance is
 * created once and kept. Every resume refetches user info and unread counts in the background and
 * applies them on the UI thread. Returning from settings with RESULT_OK clears all preferences and
 * goes back to login.
 */
package com.ralledex.fansv5.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.GetMsgUnReadCountResponse;
import com.ralledex.fansv5.message.response.UserInfoResponse;
import com.ralledex.fansv5.rest.MyRestClient;
import com.ralledex.fansv5.utils.Consts;

import de.hdodenhof.circleimageview.CircleImageView;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity {

    @ViewById(R.id.rg_tab) RadioGroup mRadioGroup;
    /**
     * All five fragments are built with the activity. Only home is added at start; the others are
     * added the first time their tab is chosen.
     */
    Fragment mFragmentHome = new HomeFragment_();
    Fragment mFragmentStar = new StarbusFragment_();
    Fragment mFragmentFriend = new FriendWallFragment_();
    Fragment mFragmentShop = new FansShopFragment_();
    Fragment mFragmentVip = new VipFragment_();
    /**
     * The fragment now showing. switchFragment compares against it, so choosing the current tab
     * again does nothing.
     */
    Fragment mFragmentCur;

    int mVip;

    FragmentManager mFragmentManager;
    MenuDrawer mDrawer;
    CircleImageView mImageHead;
    TextView mTextNickName;
    ImageView mCrown;

    ImageView mImageMessage;
    String mNickname;

    @App MyApplication mApp;
    @Pref MyPrefs_ mPrefs;
    MyRestClient mRestClient;
    int mUserId;
    private static final int REQUEST_CODE_SETTING = 1;
    @AfterViews void init() {
        mRestClient = mApp.restClient();
        // Read once here from what login saved. It drives the user-info request, the avatar URL
        // and the portrait screen.
        mUserId = mPrefs.userId().get();

        mFragmentManager = getSupportFragmentManager();
        mFragmentCur = mFragmentHome;
        // Home is added directly rather than through switchFragment, because there is no current
        // fragment to hide yet.
        mFragmentManager.beginTransaction().add(R.id.frame_container, mFragmentHome).commit();


        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Fragment fragmentTo = getFragmentByCheckId(checkedId);
                switchFragment(mFragmentCur, fragmentTo);
            }
        });

        mDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.START, MenuDrawer.MENU_DRAG_WINDOW);
        mDrawer.setMenuView(R.layout.drawer_portrait);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // The drawer takes three quarters of the screen width, for example 810 px on a 1080 px
        // wide display. Bezel mode opens it only by dragging from the edge.
        mDrawer.setMenuSize(width * 3 / 4);
        mDrawer.setDropShadowEnabled(false);
        mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);

        // The drawer views are looked up here because they come from drawer_portrait, set just
        // above, not from the injected activity layout.
        mImageHead = (CircleImageView)findViewById(R.id.head_image);
        mImageHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PortraitActivity_.intent(MainActivity.this)
                    .mUserId(mUserId)
                    .start();
            }
        });

        mCrown = (ImageView) findViewById(R.id.crown);
        View rank = findViewById(R.id.item_rank);
        rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RankActivity_.intent(MainActivity.this)
                        .start();
            }
        });

        View message = findViewById(R.id.item_message);
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageListActivity_.intent(MainActivity.this).start();
            }
        });
        mImageMessage = (ImageView)findViewById(R.id.icon_message);

        View setting = findViewById(R.id.item_setting);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity_.intent(MainActivity.this)
                        .startForResult(REQUEST_CODE_SETTING);
            }
        });
        mTextNickName = (TextView) findViewById(R.id.account_name);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SETTING && resultCode == Activity.RESULT_OK) {
            // A RESULT_OK from settings is handled as a logout: every preference, including the
            // saved cookie and credentials, is cleared before login opens.
            mPrefs.edit().clear().apply();
            LoginActivity_.intent(this).start();
            finish();
        }
    }

    /**
     * Both are background requests whose results arrive later on the UI thread. Responses with
     * errors are dropped without any message.
     */
    @Override public void onResume() {
        super.onResume();
        getUserInfo();
        fetchUnreadCount();
    }

    @Background void getUserInfo() {
        UserInfoResponse response = mRestClient.getUserInfo(mUserId);
        if (!BaseResponse.hasError(response)) {
            updateUserInfo(response);
        }
    }

    /**
     * Stores the name and VIP level in preferences, then redraws the drawer from the fields set
     * here.
     */
    @UiThread void updateUserInfo(UserInfoResponse response) {
        mPrefs.userName().put(response.NickName);
        mPrefs.userVip().put(response.Vip);

        mNickname = response.NickName;
        mVip = response.Vip;
        updateDrawerInfo();
    }

    @Background void fetchUnreadCount() {
        GetMsgUnReadCountResponse response = mApp.restClient().getMsgUnReadCount();
        if (!BaseResponse.hasError(response)) {
            fetchUnreadFinish(response);
        }
    }

    @UiThread void fetchUnreadFinish(GetMsgUnReadCountResponse response) {
        mPrefs.unreadMsgCount().put(response.Count);
        mPrefs.unreadSystemMsgCount().put(response.SystemCount);

        // The unread icon shows when either count is positive. For example, Count 0 with
        // SystemCount 2 still shows it.
        if (response.Count <= 0 && response.SystemCount <= 0) {
            mImageMessage.setImageResource(R.drawable.btn_message_selector);
        }
        else {
            mImageMessage.setImageResource(R.drawable.btn_message_unread_selector);
        }
    }

    void updateDrawerInfo() {
        mTextNickName.setText(mNickname);
        // Any non-zero VIP level shows the crown.
        if (mVip == 0)
            mCrown.setVisibility(View.INVISIBLE);
        else
            mCrown.setVisibility(View.VISIBLE);
        // The avatar URL is formatted from the REST root URL and the user id. The head drawable is
        // passed along with it.
        String headUrl = String.format(Consts.USER_HEAD_IMAGE_FORMATTER, mRestClient.getRootUrl(), mUserId);
        mImageHead.setImage(headUrl, R.drawable.head);
    }

    /**
     * Maps a tab button id to its fragment. An unknown id gives null.
     */
    Fragment getFragmentByCheckId(int checkId) {
        Fragment fragment;
        switch (checkId) {
            case R.id.rb_home:
                fragment = mFragmentHome;
                break;
            case R.id.rb_star:
                fragment = mFragmentStar;
                break;
            case R.id.rb_friend:
                fragment = mFragmentFriend;
                break;
            case R.id.rb_fans:
                fragment = mFragmentShop;
                break;
            case R.id.rb_vip:
                fragment = mFragmentVip;
                break;
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    /**
     * Hides the outgoing fragment, and either adds the incoming one on first use or shows it
     * afterwards, so fragments keep their state across switches. mFragmentCur is updated before
     * the commit.
     */
    void switchFragment(Fragment fragmentFrom, Fragment fragmentTo) {
        if (mFragmentCur != fragmentTo) {
            mFragmentCur = fragmentTo;

            FragmentTransaction ft = mFragmentManager.beginTransaction();
            if (!fragmentTo.isAdded()) {
                ft.hide(fragmentFrom).add(R.id.frame_container, fragmentTo).commit();
            } else {
                ft.hide(fragmentFrom).show(fragmentTo).commit();
            }
        }
    }
}
