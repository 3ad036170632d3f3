/*
 * Pops up a coin amount over a given view. It plays a sound, centers itself on that view and fades
 * in while rising, then fades out and hides. Each call to showBonusForView creates its own
 * MediaPlayer and animation set and releases the player when the animation ends.
 */
package com.ralledex.fansv5.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralledex.fansv5.R;
import com.ralledex.fansv5.utils.CommonUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.bonus)
public class BonusView extends RelativeLayout {
    @ViewById(R.id.coin_text)
    TextView coinText;

    public BonusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    void afterViews(){
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public void showBonusForView(View v,long bonus,long vipBonus){
        final MediaPlayer soundPlayer = MediaPlayer.create(getContext(), R.raw.bonus);
        soundPlayer.start();

        setVisibility(VISIBLE);
        // The amount shown is the sum: bonus 10 and vipBonus 5 display 15.
        coinText.setText(""+(bonus+vipBonus));

        int[] vCenter = new int[2];
        v.getLocationOnScreen(vCenter);
        // v's top-left on screen is mapped through CommonUtils.screenPointToView against this
        // view's parent, the space that setX and setY use; adding half of v's size then gives its
        // center.
        Point ptCenter = CommonUtils.screenPointToView((View) getParent(),new Point(vCenter[0],vCenter[1]));
        ptCenter.x += v.getWidth()/2;
        ptCenter.y += v.getHeight()/2;

        // Subtracting half of this view's own size centers it on v. This uses the current laid-out
        // size, so the view needs to have been laid out already.
        int startX = ptCenter.x - this.getWidth()/2;
        int startY = ptCenter.y - this.getHeight()/2;
        // The rise is 45 dp converted to pixels: at density 2 it ends 90 px above the start.
        int endY = startY - (int)(45*getContext().getResources().getDisplayMetrics().density);

        this.setX(startX);
        this.setY(startY);
        // Starts fully transparent so the fade-in runs from 0.
        this.setAlpha(0f);

        AnimatorSet aniSet = new AnimatorSet();

        ValueAnimator aniAlpha = ObjectAnimator.ofFloat(this, "Alpha", 0, 1);
        aniAlpha.setDuration(500);
        aniAlpha.setInterpolator(new AccelerateInterpolator());

        ValueAnimator aniPos = ObjectAnimator.ofFloat(this, "y", startY, endY);
        aniPos.setDuration(800);
        aniPos.setInterpolator(new AccelerateInterpolator());

        ValueAnimator aniAlphaBack = ObjectAnimator.ofFloat(this, "Alpha", 1, 0);
        aniAlphaBack.setDuration(800);
        aniAlphaBack.setInterpolator(new AccelerateDecelerateInterpolator());

        // Timeline: the fade-in (500 ms) and the rise (800 ms) start together; the fade-out begins
        // when the rise ends, at 800 ms, and runs to 1600 ms.
        aniSet.playTogether(aniAlpha,aniPos);
        aniSet.play(aniAlphaBack).after(aniPos);

        aniSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hiding and releasing the player here ties cleanup to the whole set finishing, so
                // the sound player lives only for this one animation.
                setVisibility(INVISIBLE);

                soundPlayer.release();
            }

        });

        aniSet.start();
    }


}
