package com.ralledex.fansv5.ui;

import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.ui.view.CommonTitle;
import com.ralledex.fansv5.ui.view.VideoControlBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_video_play)
public class VideoPlayActivity extends BaseActivity {

    @ViewById(R.id.common_title)
    CommonTitle commonTitle;

    @ViewById(R.id.video_view)
    VideoView videoView;

    @ViewById(R.id.video_controller)
    VideoControlBar videoControlBar;

    @App
    MyApplication mApp;

    @Extra
    String mUrl;

    private boolean isPlaying = false;

    @Extra
    String mTitle;

    @Bean
    ActivityHelper mActivityHelper;

    @Click(R.id.btn_back)
    void backBtnClick() {
        finish();
    }

    @AfterViews
    void init() {
        commonTitle.setTitle(mTitle);
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 单击
                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    if(videoControlBar.getVisibility() == View.VISIBLE) {
                        commonTitle.setVisibility(View.INVISIBLE);
                        videoControlBar.hide();

                    } else {
                        commonTitle.setVisibility(View.VISIBLE);
                        videoControlBar.show(5000);
                    }
                }
                return true;
            }
        });

        videoControlBar.mShowHideListener = new VideoControlBar.OnShowHideListener() {
            @Override
            public void onShow() {
                commonTitle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHide() {
                commonTitle.setVisibility(View.INVISIBLE);
            }
        };

        videoControlBar.setVideoView(videoView);
        videoView.setVideoURI(Uri.parse(mUrl));

        videoControlBar.onBtnPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPlaying = videoView.isPlaying();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isPlaying) {
            videoView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
