/*
 * Runs a shake-to-win screen: on entry it loads the user's coin balance in the background and
 * either shows it or closes the screen on error, and while resumed it listens to the
 * accelerometer. A fast enough movement calls doShake, which sends the shake request in the
 * background while a sound and a staged gift-box animation play. The request result and the end of
 * the animation can arrive in either order. The flags isGetData, isShowLoading and isError let
 * whichever comes second go on to showResult or finishShake. isShaking turns away new shakes until
 * finishShake clears it.
 */
package com.ralledex.fansv5.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.util.FloatMath;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.ShakeResponse;
import com.ralledex.fansv5.message.response.UserInfoResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_fanshop_lucky)
public class FanshopLuckyActivity extends BaseActivity implements SensorEventListener {
    /**
     * Minimum gap in milliseconds between accepted sensor samples; events closer than this to the
     * last accepted one are dropped without updating any stored value.
     */
    private static final int UPDATE_INTERVAL = 100;
    /**
     * Compared with the speed value computed in onSensorChanged, which is the change in
     * acceleration per millisecond scaled by 10000.
     */
    private static final int SHAKE_THRESHOLD = 1500;

    @ViewById(R.id.gift_box)
    View mGiftBox;
    @ViewById(R.id.gift_box_2)
    View mGiftBox2;
    @ViewById(R.id.gift_box_3)
    View mGiftBox3;
    @ViewById(R.id.ic_shake_up)
    View mShakeUpView;
    @ViewById(R.id.ic_shake_down)
    View mShakeDownView;
    @ViewById(R.id.panel_animation)
    View mAnimationPanel;

    @ViewById(R.id.tv_my_coin)
    TextView mMyCoinTextView;
    @ViewById(R.id.tv_coin)
    TextView mCoinTextView;
    /**
     * Balance returned by the last successful shake; it is only written into mMyCoinTextView when
     * the result animation ends.
     */
    long mLeftCoin;

    @ViewById(R.id.panel_coin)
    View  mPanelCoin;

    @App
    MyApplication mApp;

    @Pref
    MyPrefs_ mPrefs;

    @Bean
    ActivityHelper mHelper;

    MediaPlayer shakePlayer;

    /**
     * Set by doShake and cleared only by finishShake, so a shake detected while a round is running
     * does nothing.
     */
    boolean isShaking = false;
    /**
     * Reset by doShake and set by loadDataFinish on success and on error alike; the animation-end
     * handler reads it to know whether it can continue at once.
     */
    boolean isGetData = false;
    /**
     * True only when the animation ended before the data arrived. It tells loadDataFinish to close
     * the dialog and finish the sequence itself.
     */
    boolean isShowLoading = false;
    /**
     * Outcome of the last shake request; it is only read after isGetData is true.
     */
    boolean isError = false;

    private SensorManager mSensorManager;

    /**
     * Last accepted accelerometer reading, the base for the next speed test; these stay at 0 until
     * the second accepted event.
     */
    private float mLastX;
    private float mLastY;
    private float mLastZ;

    /**
     * Time of the last accepted sample; 0 means none yet, so the first event only records the time
     * and runs no speed test.
     */
    private long mLastUpdateTime;

    @AfterViews
    void init() {
        // The saved user id is passed to a background call, so the network request never runs on
        // the UI thread.
        loadUserInfo(mPrefs.userId().get());
        // The sound is created once per screen and replayed from the start of each shake.
        shakePlayer = MediaPlayer.create(this, R.raw.shake);
    }

    /**
     * The blocking getUserInfo call finishes before updateInfo is posted to the UI thread and
     * before the dialog is dismissed.
     */
    @Background
    void loadUserInfo(int userId) {
        /* show Loading Dialog */
        mHelper.showLoadingDialog("获取用户信息");

        /* post getUserInfo request */
        UserInfoResponse result = mApp.restClient().getUserInfo(userId);

        /* dismiss dialog and refresh ui */
        updateInfo(result);
        mHelper.dismissLoadingDialog();
    }

    /**
     * Runs on the UI thread; an error response shows its message and closes the screen, otherwise
     * the balance is shown in decimal.
     */
    @UiThread
    void updateInfo(UserInfoResponse response) {
        /* error */
        if (BaseResponse.hasError(response)) {
            mHelper.showShortToast(BaseResponse.getErrorMessage(response));
            finish();
            return;
        }

        /* success */
        mMyCoinTextView.setText(String.format("%d", response.Coin));
    }

    @Override
    public void onResume(){
        super.onResume();
        // The accelerometer is listened to only while the screen is resumed; onPause unregisters
        // it.
        startSensor();
    }

    @Override
    public void onPause(){
        super.onPause();
        stopSensor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sound's native player goes with the screen.
        if (shakePlayer != null) {
            shakePlayer.release();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Worked example: components changing by 3, 4 and 0 over 200 ms give a magnitude of 5, so
        // speed = 5 / 200 * 10000 = 250, far below 1500; over 200 ms the magnitude must pass 30.
        final long currentTime = System.currentTimeMillis();
        final long diffTime = currentTime -mLastUpdateTime;
        if ( diffTime > UPDATE_INTERVAL) {
            if (mLastUpdateTime != 0) {
                final float x = event.values[0];
                final float y = event.values[1];
                final float z = event.values[2];

                final float dx = x - mLastX;
                final float dy = y - mLastY;
                final float dz = z - mLastZ;
                // The long diffTime turns the float division into float arithmetic, so short gaps
                // are not truncated to zero.
                final float speed = FloatMath.sqrt(dx*dx + dy*dy + dz*dz)/diffTime * 10000;
                if (speed > SHAKE_THRESHOLD) {
                    // A shake while a round is running returns at once inside doShake.
                    doShake();
                }
                mLastX = x;
                mLastY = y;
                mLastZ = z;
            }
            mLastUpdateTime = currentTime;

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * The manager is fetched again on each resume because stopSensor nulls it; the method returns
     * false when there is no manager or no accelerometer, and onResume ignores the result.
     */
    private boolean startSensor() {
        mSensorManager = (SensorManager)this.getApplicationContext()
                .getSystemService(SENSOR_SERVICE);
        if (mSensorManager == null) {
            return false;
        }
        Sensor sensor = mSensorManager.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            return false;
        }
        return mSensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Unregisters this listener from every sensor and drops the manager, so a later startSensor
     * starts from scratch.
     */
    private void stopSensor() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
    }

    /**
     * Blocking shake request off the UI thread; the result, or an error response, is handed to
     * loadDataFinish on the UI thread.
     */
    @Background
    void loadData(){
        ShakeResponse result = mApp.restClient().shake();
        loadDataFinish(result);
    }

    @UiThread
    void loadDataFinish(ShakeResponse result){
        // Stored so the animation-end handler can take the error path if it runs after this.
        isError = BaseResponse.hasError(result);
        if (isError) {
            mHelper.showShortToast(BaseResponse.getErrorMessage(result));
        } else {
            mLeftCoin = result.LeftCoin;
            // The won amount goes into the coin panel, which stays hidden until showResult fades
            // it in.
            mCoinTextView.setText(String.format("%d", result.ShakeResultCoin));
        }
        // Marks the data as present even on error, so an animation that ends later does not wait
        // for it.
        isGetData = true;

        // isShowLoading is only true when the animation ended first and opened the dialog, so only
        // then does this method close it and continue the round.
        if(isShowLoading){
            isShowLoading = false;
            mHelper.dismissLoadingDialog();
            if (isError) {
                finishShake();
            } else {
                showResult();
            }
        }
    }

    /**
     * Ends a round: hides the opened box that the animation end made visible and lets the next
     * shake start.
     */
    void finishShake() {
        isShaking = false;
        mGiftBox3.setVisibility(View.INVISIBLE);
    }

    public void doShake() {
        if(isShaking){
            return;
        } else {
            // The flags are set before the request starts, so the result and the animation end see
            // a fresh round.
            isShaking = true;
            isGetData  = false;
            loadData();
        }
        shakePlayer.start();

        float y = mShakeUpView.getY();
        float h = mShakeUpView.getHeight();
        // Example: y = 500 and height 100 give up = 430, raising the upper half by 70% of its
        // height; the lower half below moves down by the same share.
        float up = y - h * 0.7f;

        // 摇一摇动画
        AnimatorSet animSet = new AnimatorSet();

        // ic_shake_up
        ValueAnimator mUp1Anim = ObjectAnimator.ofFloat(mShakeUpView, "y", y, up);
        mUp1Anim.setDuration(300);
        mUp1Anim.setInterpolator(new AccelerateInterpolator());
        ValueAnimator mUp2Anim = ObjectAnimator.ofFloat(mShakeUpView, "y", up, y);
        mUp2Anim.setDuration(300);
        mUp2Anim.setInterpolator(new AccelerateInterpolator());

        // ic_shake_down
        y = mShakeDownView.getY();
        h = mShakeDownView.getHeight();
        float down = y + h * 0.7f ;
        ValueAnimator mDown1Anim = ObjectAnimator.ofFloat(mShakeDownView, "y", y, down);
        mDown1Anim.setDuration(300);
        mDown1Anim.setInterpolator(new AccelerateInterpolator());
        ValueAnimator mDown2Anim = ObjectAnimator.ofFloat(mShakeDownView, "y", down, y);
        mDown2Anim.setDuration(300);
        mDown2Anim.setInterpolator(new AccelerateInterpolator());

        // gift box 2
        ValueAnimator mGiftBox2Show = ObjectAnimator.ofInt(mGiftBox2, "Visibility", View.INVISIBLE, View.VISIBLE);
        mGiftBox2Show.setDuration(0);
        ValueAnimator mGiftBox1Hide = ObjectAnimator.ofInt(mGiftBox, "Visibility", View.VISIBLE, View.INVISIBLE);
        mGiftBox1Hide.setDuration(0);

        y = mGiftBox2.getY();
        // The second box slides from its own position to the third box's position, where the third
        // box is revealed at the end.
        float yNew =  mGiftBox3.getY();
        ValueAnimator mGiftBox2Opening = ObjectAnimator.ofFloat(mGiftBox2, "y", y, yNew);
        mGiftBox2Opening.setDuration(300);
        mGiftBox2Opening.setInterpolator(new AccelerateInterpolator());

        // Sequence: both halves open together (300 ms), then the boxes swap, then both halves
        // close together (300 ms), then the box slides (300 ms).
        animSet.playTogether(mUp1Anim, mDown1Anim);
        animSet.play(mUp1Anim).before(mGiftBox2Show);
        animSet.playTogether(mGiftBox2Show, mGiftBox1Hide);
        animSet.play(mGiftBox2Show).before(mUp2Anim);
        animSet.playTogether(mUp2Anim, mDown2Anim);
        animSet.play(mUp2Anim).before(mGiftBox2Opening);
        animSet.play(mGiftBox2Opening);

        animSet.addListener(new AnimatorListenerAdapter() {
            // Start positions captured in onAnimationStart so onAnimationEnd can put every moved
            // view back for the next shake.
            float shakeUpY;
            float shakeDownY;
            float giftBoxY;

            @Override
            public void onAnimationStart(Animator animation) {
                shakeUpY = mShakeUpView.getY();
                shakeDownY = mShakeDownView.getY();
                giftBoxY = mGiftBox2.getY();

                // Every round starts from the closed box, whatever the last round left visible.
                mGiftBox.setVisibility(View.VISIBLE);
                mGiftBox2.setVisibility(View.INVISIBLE);
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mShakeUpView.setY(shakeUpY);
                mShakeDownView.setY(shakeDownY);
                mGiftBox2.setY(giftBoxY);
                mGiftBox.setVisibility(View.VISIBLE);
                mGiftBox2.setVisibility(View.INVISIBLE);
                // The slid box is hidden and moved back, and the third box, already at the slide's
                // end position, takes its place.
                mGiftBox3.setVisibility(View.VISIBLE);

                // If the data is already here, continue now. Otherwise show the dialog and let
                // loadDataFinish continue.
                if (isGetData) {
                    if (isError) {
                        finishShake();
                    } else {
                        showResult();
                    }
                } else {
                    isShowLoading = true;
                    // From here loadDataFinish closes the dialog and calls showResult or
                    // finishShake.
                    mHelper.showLoadingDialog("");
                }
            }

        });

        animSet.start();
    }

    /**
     * The coin panel fades in for 300 ms; after that the panel's fade-out, with its 500 ms delay,
     * and the box's fade-out are started together, and the end handler finishes the round.
     */
    void showResult(){
        AnimatorSet anim = new AnimatorSet();
        ValueAnimator coinFadeIn = ObjectAnimator.ofFloat(mPanelCoin, "Alpha", 0f, 1f);
        coinFadeIn.setDuration(300);
        coinFadeIn.setInterpolator(new AccelerateInterpolator());

        ValueAnimator coinFadeOut = ObjectAnimator.ofFloat(mPanelCoin, "Alpha", 1f, 0f);
        coinFadeOut.setDuration(300);
        coinFadeOut.setStartDelay(500);
        coinFadeOut.setInterpolator(new AccelerateInterpolator());

        ValueAnimator giftBoxFadeOut = ObjectAnimator.ofFloat(mGiftBox3, "Alpha", 1f, 0f);
        giftBoxFadeOut.setDuration(300);
        giftBoxFadeOut.setInterpolator(new AccelerateInterpolator());

        anim.play(coinFadeIn);
        anim.play(coinFadeIn).before(coinFadeOut);
        anim.playTogether(coinFadeOut, giftBoxFadeOut);

        anim.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationStart(Animator animation) {
                // Alpha is set to 0 before the panel is made visible so it does not show at full
                // opacity before the first frame.
                mPanelCoin.setAlpha(0f);
                mPanelCoin.setVisibility(View.VISIBLE);
                mGiftBox3.setVisibility(View.VISIBLE);
                // The last round left the box at alpha 0, so it is reset before fading out again.
                mGiftBox3.setAlpha(1f);
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mPanelCoin.setVisibility(View.INVISIBLE);
                mGiftBox3.setVisibility(View.INVISIBLE);
                // The new balance appears only after the reveal, then finishShake allows the next
                // shake.
                mMyCoinTextView.setText(String.format("%d", mLeftCoin));
                finishShake();
            }
        });
        anim.start();
    }
}
