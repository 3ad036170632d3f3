/*
 * Tests the shake screen by feeding accelerometer readings through Robolectric's sensor manager.
 * The @Before adds an accelerometer, opens FanshopLuckyActivity_ and waits for the 500-coin
 * balance. shake sends pairs of resting and hard readings until the screen's isShaking flag turns
 * on. shakeAndSample holds the frame clock and steps the main looper 10 ms at a time, recording
 * view positions so halfTimeFraction can measure how each animated move is eased. Other tests
 * check the coins won, a second shake on the same day, listening across pause and resume, and the
 * release of the shake sound on destroy.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.stubserver.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The shake screen (FanshopLuckyActivity). */
public class ShopLuckyTest extends AppTestBase {
    private SensorManager sensors;
    private FanshopLuckyActivity_ lucky;

    @Before
    public void open() {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Added before launch, so getDefaultSensor finds it when the screen and accelerate look
        // for an accelerometer.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        lucky = launch(FanshopLuckyActivity_.class);
        waitUntil("the balance", () -> "500".equals(text(R.id.tv_my_coin)));
    }

    private String text(int id) {
        return ((TextView) lucky.findViewById(id)).getText().toString();
    }

    private void accelerate(float x, float y, float z) {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Builds an event with the given x, y and z values and sends it to every listener
        // registered with the manager, whether activity or fragment.
        SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, z}).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
    }

    /**
     * Two readings 150 ms apart, each 150 ms past the one before (the screen takes a reading only
     * 100 ms past its last one), far apart enough; the screen times them with the real clock, so a
     * busy machine may need another try.
     */
    private void shake() {
        // Up to five rounds, each a resting reading with gravity on z only and then a hard one.
        // The loop stops as soon as isShaking is set, so an early success sends no more readings.
        for (int i = 0; i < 5 && !lucky.isShaking; i++) {
            pause();
            accelerate(0, 0, 9.8f);
            pause();
            accelerate(30, 30, 40);
        }
    }

    private static void pause() {
        try {
            // Sleeps in real time because the readings are spaced by the real clock, which idling
            // the looper does not move.
            Thread.sleep(150);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private long coins() {
        synchronized (server.store()) {
            return server.store().users.get(StubServer.PHONE_USER_ID).coin;
        }
    }

    /** Shakes with the frame clock held, sampling each view's Y every 10 ms until the shake is over. */
    private List<float[]> shakeAndSample(View... views) {
        // With the choreographer paused, animation frames advance only as idleFor moves the looper
        // clock in 10 ms steps.
        ShadowChoreographer.setPaused(true);
        shake();
        List<float[]> samples = new ArrayList<float[]>();
        // Stops when the shake ends or after 1000 samples, about 10 s of looper time, so a shake
        // that never ends cannot loop forever.
        while (lucky.isShaking && samples.size() < 1000) {
            float[] ys = new float[views.length];
            for (int i = 0; i < views.length; i++) {
                ys[i] = views[i].getY();
            }
            samples.add(ys);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return samples;
    }

    /**
     * How far (0..1) view k has gone on its way from one place to another halfway through the time
     * the move takes; an accelerating ease gives about a quarter, an even or eased-in-out move a half.
     */
    private float halfTimeFraction(List<float[]> samples, int k, float from, float to) {
        // start is the last sample sitting exactly at from before the value moves strictly between
        // from and to. end is the first sample that has left that open range, normally the one at
        // to.
        int start = -1;
        int end = -1;
        for (int i = 0; i + 1 < samples.size() && end < 0; i++) {
            float y = samples.get(i)[k];
            float next = samples.get(i + 1)[k];
            if (start < 0 && y == from && between(next, from, to)) {
                start = i;
            } else if (start >= 0 && !between(next, from, to)) {
                end = i + 1;
            }
        }
        // A move spanning more than 10 samples, over 100 ms, keeps the midpoint reading from being
        // too coarse.
        assertTrue("the move is seen", start >= 0 && end > start + 10);
        // For example, with start 20 and end 60 the sample at index 40 is read. With from 100, to
        // 0 and a value of 75 there, (75 - 100) / (0 - 100) = 0.25, the accelerating case.
        return (samples.get((start + end) / 2)[k] - from) / (to - from);
    }

    /**
     * Strict comparisons, so a view sitting on either end point counts as not moving.
     */
    private static boolean between(float y, float a, float b) {
        return y > Math.min(a, b) && y < Math.max(a, b);
    }

    @Test
    public void shakeAnimationEasesInEveryMove() {
        View up = lucky.findViewById(R.id.ic_shake_up);
        View down = lucky.findViewById(R.id.ic_shake_down);
        View box2 = lucky.findViewById(R.id.gift_box_2);
        float upY = up.getY();
        float downY = down.getY();
        float box2Y = box2.getY();
        float box3Y = lucky.findViewById(R.id.gift_box_3).getY();
        // the halves part by 0.7 of their height
        float upTop = upY - up.getHeight() * 0.7f;
        float downBottom = downY + down.getHeight() * 0.7f;

        List<float[]> samples = shakeAndSample(up, down, box2);
        // Index 0 is up and 1 is down, in the order passed to shakeAndSample; each move must be
        // about a quarter done at half time, within 0.1.
        assertEquals(0.25f, halfTimeFraction(samples, 0, upY, upTop), 0.1f);
        assertEquals(0.25f, halfTimeFraction(samples, 1, downY, downBottom), 0.1f);
        // back together, then gift box 2 opens down to gift box 3
        assertEquals(0.25f, halfTimeFraction(samples, 0, upTop, upY), 0.1f);
        assertEquals(0.25f, halfTimeFraction(samples, 1, downBottom, downY), 0.1f);
        // Index 2 is box2, moving from its own Y to gift box 3's starting Y.
        assertEquals(0.25f, halfTimeFraction(samples, 2, box2Y, box3Y), 0.1f);
        // all back in place for the next shake
        assertEquals(upY, up.getY(), 0f);
        assertEquals(box2Y, box2.getY(), 0f);
    }

    @Test
    public void shakeWinsCoinsAndShowsTheNewBalance() {
        // The activity itself must be registered as a listener on the sensor manager.
        assertTrue(shadowOf(sensors).hasListener(lucky));
        shake();
        // The shown balance must equal the store's coin count and exceed 500, so the screen must
        // have reloaded the balance after the win.
        waitUntil("the new balance", () -> text(R.id.tv_my_coin).equals(String.valueOf(coins())) && coins() > 500);
        // tv_coin must show the amount won, which is the new balance less the starting 500; for
        // example, 530 - 500 = 30.
        assertEquals(String.valueOf(coins() - 500), text(R.id.tv_coin));
    }

    @Test
    public void sensingGoesOnAfterAPauseAndLeavingReleasesTheSound() {
        // A plain FragmentActivity host tests FanshopLuckyFragment_ apart from the lucky activity;
        // setup brings the host to resumed before the fragment is added.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FanshopLuckyFragment_ fragment = new FanshopLuckyFragment_();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.get().getSupportFragmentManager().executePendingTransactions();
        assertTrue(shadowOf(sensors).hasListener(fragment));
        // After pause and resume the fragment must be listening again, not only before the pause.
        host.pause().resume();
        assertTrue(shadowOf(sensors).hasListener(fragment));

        // Destroys the activity through the instrumentation, after which its shakePlayer must be
        // in END, the state a released MediaPlayer is in.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(lucky);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(lucky.shakePlayer).getState());
    }

    @Test
    public void secondShakeOfTheDayShowsTheServersMessage() {
        shake();
        // Waiting for the shake to end as well stops the second shake() from returning at once on
        // an isShaking flag left over from the first.
        waitUntil("the first shake", () -> coins() > 500 && !lucky.isShaking);
        long balance = coins();

        shake();
        waitUntil("the message", () -> "今天已经摇过了，明天再来吧".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("the shake to end", () -> !lucky.isShaking);
        // The refused shake changes neither the stored balance nor the one on screen.
        assertEquals(balance, coins());
        assertEquals(String.valueOf(balance), text(R.id.tv_my_coin));
    }
}
