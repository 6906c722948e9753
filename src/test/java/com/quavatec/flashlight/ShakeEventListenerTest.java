/*
 * Tests ShakeEventListener directly by feeding it built accelerometer and proximity events, with
 * shake speed 30. Every callback appends a word to heard, so each assertion checks both which
 * callbacks fired and in what order. Readings of 50, which equals 30 + 20, must never shake, while
 * readings of 51 or 60 do once enough of them arrive. A gap of more than 200 ms between readings
 * restarts the count.
 */
package com.quavatec.flashlight;

import static org.junit.Assert.*;

import android.hardware.Sensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeEventListenerTest {

    private final ShakeEventListener listener = new ShakeEventListener();
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
    /**
     * Holds the callback words in the order they were heard; it starts empty for each test.
     */
    private String heard = "";

    @Before
    public void listen() {
        listener.setShakeSpeed(30);
        listener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
            public void onShake() {
                heard += "shake ";
            }

            public void ProximityON() {
                heard += "near ";
            }

            public void ProximityOFF() {
                heard += "far ";
            }
        });
    }

    /** An accelerometer reading afterMs real milliseconds later: the listener reads the real clock. */
    private void move(long afterMs, float x) {
        Device.sleep(afterMs);
        // The event timestamp is fixed at 1 because the listener takes its timing from the real
        // clock, not from the event.
        listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{x, 0, 0}).setTimestamp(1).build());
    }

    @Test
    public void threeChangesAboveShakeSpeedPlusTwentyShake() {
        move(0, 50);
        move(0, 0);
        move(0, 50);
        assertEquals("", heard);

        // Moving from 50 to 51 puts the changes above the threshold, and the shake fires on the
        // third reading.
        move(0, 51);
        move(0, 0);
        assertEquals("", heard);
        move(0, 51);
        assertEquals("shake ", heard);
    }

    @Test
    public void aPauseOf200msStartsOver() {
        move(0, 60);
        // The 210 ms wait is more than 200 ms, so the first reading of 60 no longer counts, and
        // the shake comes only on the fourth reading after the wait.
        move(210, 0);
        move(0, 60);
        move(0, 0);
        assertEquals("", heard);

        move(0, 60);
        assertEquals("shake ", heard);
    }

    @Test
    public void proximityZeroIsNearAnyOtherValueFar() {
        // Only exactly 0 counts as near; 5 and 0.5 both report far.
        for (float value : new float[]{0, 5, 0.5f}) {
            listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(proximity)
                    .setValues(new float[]{value}).setTimestamp(1).build());
        }
        assertEquals("near far far ", heard);
    }
}
