/*
 * Detects shakes from the accelerometer while the fragment is resumed and hands each one to
 * onShake on a background thread. The sensor manager is obtained once after the views are set, the
 * listener is registered in onResume and removed in onPause, and onSensorChanged keeps the last
 * accepted sample and its time between events.
 */
package com.ralledex.fansv5.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.util.FloatMath;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.activity_fanshop_lucky)
public class FanshopLuckyFragment extends Fragment implements SensorEventListener {
    /**
     * Samples closer than 100 ms to the last accepted one are dropped.
     */
    private static final int UPDATE_INTERVAL = 100;
    private static final int SHAKE_THRESHOLD = 1500;

    private SensorManager mSensorManager;

    @App
    MyApplication mApp;

    private float mLastX;
    private float mLastY;
    private float mLastZ;

    /**
     * 0 until the first accepted event, which only records the time.
     */
    private long mLastUpdateTime;

    @AfterViews
    void init(){
        // The manager is obtained once here, not in startSensor; stopSensor keeps it for the next resume.
        mSensorManager = (SensorManager)getActivity().getApplicationContext()
                .getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onResume(){
        super.onResume();
        startSensor();
    }

    @Override
    public void onPause(){
        super.onPause();
        stopSensor();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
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
                // Example: a change of magnitude 20 over 120 ms gives 20 / 120 * 10000 ≈ 1667,
                // which passes the 1500 threshold.
                final float speed = FloatMath.sqrt(dx*dx + dy*dy + dz*dz)/diffTime * 10000;
                if (speed > SHAKE_THRESHOLD) {
                    onShake();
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
     * Returns false when the manager or accelerometer is missing; onResume ignores the result.
     */
    private boolean startSensor() {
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
     * Only unregisters; the manager stays set so startSensor can register again on the next
     * resume.
     */
    private void stopSensor() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    /**
     * Runs off the UI thread, once per detected shake.
     */
    @Background
    void onShake(){
    }
}
