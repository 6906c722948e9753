/*
 * Turns raw sensor events into three callbacks on an OnShakeListener. A proximity reading becomes
 * ProximityON or ProximityOFF. Accelerometer readings become onShake when at least three strong
 * changes come close together. The last accepted axis values, the change count and two timestamps
 * carry the shake state from one event to the next. setOnShakeListener must be called before the
 * listener is registered with a sensor, because every event calls mShakeListener without a null
 * check. setShakeSpeed sets the force threshold.
 */
package com.quavatec.flashlight;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeEventListener implements SensorEventListener {

    private int minForce;
    private final static int MAX_PAUSE_BETWEEN_DIRECTION_CHANGE = 200;
    private final static int MIN_DIRECTION_CHANGE = 3;
    private final static int MAX_TOTAL_DURATION_OF_SHAKE = 400;
    private long mFirstDirectionChangeTime = 0;
    private int mDirectionChangeCount = 0;
    private long mLastDirectionChangeTime;
    private float lastX = 0;
    private float lastY = 0;
    private float lastZ = 0;
    private OnShakeListener mShakeListener;


    public void setShakeSpeed(int shakeSpeed) {
        // The threshold is offset by 20, so seek bar values 0 and 30 give 20 and 50.
        minForce = shakeSpeed + 20;
    }


    public void setOnShakeListener(OnShakeListener listener) {
        this.mShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if(event.sensor.getType()==Sensor.TYPE_PROXIMITY) {
            // A distance of exactly 0 counts as near and calls ProximityON. Any other value calls
            // ProximityOFF.
            if (event.values[0] != 0) {

               mShakeListener.ProximityOFF();

            } else {

                mShakeListener.ProximityON();

            }
        }

        if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER) {

            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // Compares the sum of the three axes with the sum of the last accepted values. Those
            // values start at 0 and change only when a change is counted, so the first reading of
            // a sequence is measured against 0.
            float totalMovement = Math.abs(x + y + z - lastX - lastY - lastZ);

            if (totalMovement > minForce) {

                long now = System.currentTimeMillis();

                // The first strong reading starts a sequence. Its gap is then 0, so it is counted.
                if (mFirstDirectionChangeTime == 0) {

                    mFirstDirectionChangeTime = now;
                    mLastDirectionChangeTime = now;
                }

                long lastChangeWasAgo = now - mLastDirectionChangeTime;

                // Example: strong readings at 0, 150 and 300 ms reach a count of 3 with a duration
                // of 300 ms, which is under 400, so onShake fires. A gap of 200 ms or more resets
                // the sequence without counting that reading.
                if (lastChangeWasAgo < MAX_PAUSE_BETWEEN_DIRECTION_CHANGE) {

                    mLastDirectionChangeTime = now;
                    mDirectionChangeCount++;

                    lastX = x;
                    lastY = y;
                    lastZ = z;

                    if (mDirectionChangeCount >= MIN_DIRECTION_CHANGE) {

                        long totalDuration = now - mFirstDirectionChangeTime;

                        // When the count is reached but the duration is 400 ms or more, nothing is
                        // reset. The sequence goes on until a pause of 200 ms or more clears it.
                        if (totalDuration < MAX_TOTAL_DURATION_OF_SHAKE) {

                            mShakeListener.onShake();
                            resetShakeParameters();

                        }

                    }

                } else {
                    resetShakeParameters();
                }

            }

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The baselines are zeroed too, so the next movement is measured against 0 again.
     */
    private void resetShakeParameters() {

        mFirstDirectionChangeTime = 0;
        mDirectionChangeCount = 0;
        mLastDirectionChangeTime = 0;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }


    /**
     * Settings implements these callbacks to vibrate on a shake and after a proximity delay.
     */
    public interface OnShakeListener {
        public void onShake();
        public void ProximityON();
        public void ProximityOFF();

    }

}
