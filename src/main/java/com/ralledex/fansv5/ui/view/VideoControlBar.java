/*
 * A playback control bar for a VideoView, with play and pause buttons, a seek bar scaled to
 * thousandths of the duration, and elapsed and total time labels. setVideoView attaches the
 * completion, error and prepared listeners, and preparation starts playback. show makes the bar
 * visible, refreshes it, starts a handler loop that updates once per second while playing, and
 * schedules an automatic hide. hide stops that loop. setVideoView must come before show or any
 * button click, because those paths use the video view directly.
 */
package com.ralledex.fansv5.ui.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralledex.fansv5.R;

import java.util.Formatter;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.video_control_bar)
public class VideoControlBar extends LinearLayout {

    @ViewById(R.id.seekbar)
    SeekBar seekBar;

    @ViewById(R.id.starttime)
    TextView startTime;

    @ViewById(R.id.endtime)
    TextView endTime;

    @ViewById(R.id.btn_pause)
    View btnPause;

    @ViewById(R.id.btn_play)
    View btnPlay;

    /**
     * Message codes: the first refreshes progress and keeps the loop going, the second hides the
     * bar.
     */
    private static final int MSG_SHOW_PROGRESS = 1;
    private static final int MSG_HIDE = 2;

    VideoView videoView;
    Formatter mFormatter;
    StringBuilder mFormatBuilder;
    /**
     * While this is true, setProgress leaves the bar and labels untouched and the refresh loop
     * does not reschedule itself.
     */
    boolean mDragging = false;

    public VideoControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    void afterViews() {
        mFormatBuilder = new StringBuilder();
        // The formatter appends into mFormatBuilder, which is reused for every time string.
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        btnPause.setVisibility(INVISIBLE);
        // A maximum of 1000 makes progress a fraction of the duration in thousandths. The bar is
        // disabled, so it only displays the position.
        seekBar.setMax(1000);
        seekBar.setEnabled(false);
    }

    @Click(R.id.btn_play)
    public void onBtnPlay() {
        setBtnStatus(true);
        videoView.start();
        // The bar hides itself 5000 ms after this click unless show is called again.
        show(5000);
    }

    @Click(R.id.btn_pause)
    public void onBtnPause() {
        setBtnStatus(false);
        videoView.pause();
        show(5000);
        // Drops the refresh that show just queued, since a paused video needs no updates.
        mHandler.removeMessages(MSG_SHOW_PROGRESS);
    }

    @Click(R.id.btn_back)
    void onBtnBack() {

    }

    public void setVideoView(VideoView view) {
        // Detaches the previous view so its events no longer drive this bar. The new view must not
        // be null.
        if(videoView != null) {
            videoView.setOnCompletionListener(null);
            videoView.setOnErrorListener(null);
            videoView.setOnPreparedListener(null);
            videoView.setOnTouchListener(null);
        }

        videoView = view;
        setBtnStatus(videoView.isPlaying());
        videoView.setOnCompletionListener(onCompletionListener);
        videoView.setOnErrorListener(onErrorListener);
        videoView.setOnPreparedListener(onPreparedListener);
    }

    private int setProgress() {
        int position = 0;

        if(videoView != null && !mDragging) {
            position = videoView.getCurrentPosition();
            int duration = videoView.getDuration();
            // Skips the division when the duration is unknown or zero. The 1000L keeps the product
            // in long, so it cannot overflow. For example, a position of 30000 with a duration of
            // 120000 gives 250.
            if(duration > 0) {
                long pos = 1000L * position / duration;
                seekBar.setProgress( (int) pos);
            }

            int percent = videoView.getBufferPercentage();
            // The buffered percentage runs from 0 to 100, so times 10 it matches the 1000 scale;
            // for example, 45 becomes 450.
            seekBar.setSecondaryProgress(percent * 10);

            endTime.setText(stringForTime(duration));
            startTime.setText(stringForTime(position));
        }

        return position;
    }

    private String stringForTime(int timeMs) {
        // Example: 3725000 ms is 3725 s, which becomes 1:02:05, while 65000 ms becomes 01:05.
        // Hours are shown only when there is at least one.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        // The formatter appends, so the builder is cleared first; otherwise each string would
        // follow the previous one.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }


    public void show(int timeout) {
        setVisibility(VISIBLE);
        setProgress();
        mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        Message msg = mHandler.obtainMessage(MSG_HIDE);
        // Cancels any pending hide so only the newest timeout applies. A timeout of 0 keeps the
        // bar visible until hide is called.
        mHandler.removeMessages(MSG_HIDE);
        if (timeout != 0) {
            mHandler.sendMessageDelayed(msg, timeout);
        }
        if(mShowHideListener != null)
            mShowHideListener.onShow();
    }

    public void hide() {
        mHandler.removeMessages(MSG_SHOW_PROGRESS);
        setVisibility(INVISIBLE);

        if(mShowHideListener != null)
            mShowHideListener.onHide();
    }

    public void setBtnStatus(boolean isPlaying) {
        btnPause.setVisibility(isPlaying ? VISIBLE : INVISIBLE);
        btnPlay.setVisibility(isPlaying ? INVISIBLE : VISIBLE);
    }

    // Refreshes the progress once per second while playing and visible; hides the bar on MSG_HIDE
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PROGRESS:
                    int pos = setProgress();
                    // Reschedules only while the bar is visible and playing. The delay lands on
                    // the next whole second of the video; for example, a position of 12300 waits
                    // 700 ms.
                    if (!mDragging && getVisibility() == VISIBLE && videoView.isPlaying()) {
                        msg = obtainMessage(MSG_SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                case MSG_HIDE:
                    hide();
                    break;
            }
        }
    };

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            setBtnStatus(false);
            // Resets the bar and stops the refresh loop, so the view is back at the start with the
            // play button showing.
            seekBar.setProgress(0);
            mHandler.removeMessages(MSG_SHOW_PROGRESS);
        }
    };


    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            setBtnStatus(false);
            seekBar.setProgress(0);
            mHandler.removeMessages(MSG_SHOW_PROGRESS);
            return false;
        }
    };


    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Playback starts as soon as the video is prepared, which also shows the bar for 5000
            // ms.
            onBtnPlay();
        }
    };

    public interface OnShowHideListener {
        public void onShow();
        public void onHide();
    }

    /**
     * Null means no callbacks. Both show and hide check it before use.
     */
    public OnShowHideListener mShowHideListener;
}
