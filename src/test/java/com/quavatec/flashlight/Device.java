package com.quavatec.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/** The device the tests run on, set up through Robolectric's shadows, and the host's part in it. */
final class Device {

    /**
     * setUp assigns these only when sensors is true.
     */
    static Sensor proximity;
    static Sensor accelerometer;

    /**
     * A device with or without a camera flash, and with or without proximity and accelerometer; its
     * brightness setting is 50.
     */
    static void setUp(boolean flash, boolean sensors) {
        PackageManager pm = context().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY, sensors);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, sensors);
        // Brightness 50 of 255. ScreenTest relies on it: 50 / 255 is about 0.196.
        Settings.System.putInt(context().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 50);
        if (sensors) {
            proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
            accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
            sensorManager().addSensor(proximity);
            sensorManager().addSensor(accelerometer);
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Flashlight as the launcher starts it. */
    static ActivityController<Flashlight> launch(Intent extras) {
        // Uses the package's launch intent, so the activity sees the launcher's action and
        // category; extras are merged into it.
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(Flashlight.class, intent).setup();
    }

    /** The screen that a click on the main screen's button starts, started as the system would. */
    static <T extends Activity> ActivityController<T> open(Flashlight main, int button, Class<T> type) {
        // The screen is built from the very intent the click started, so it gets the same extras
        // as on a device.
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup();
    }

    static ShadowSensorManager sensorManager() {
        return shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE));
    }

    static boolean listening(Activity activity, Sensor sensor) {
        // Reads each activity's private field "shakeEventListener"; the activities must keep that
        // name.
        SensorEventListener listener = ReflectionHelpers.getField(activity, "shakeEventListener");
        return sensorManager().hasListener(listener, sensor);
    }

    static void send(Sensor sensor, float... values) {
        sensorManager().sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build());
    }

    /** Three strong changes in a row, as a shake gives them. */
    static void shake(float force) {
        // Along x: force, then 0, then force gives three changes of size force in a row.
        for (float x : new float[]{force, 0, force}) {
            send(accelerometer, x, 0, 0);
        }
    }

    static void cover() {
        // 0 reads as near.
        send(proximity, 0);
    }

    static void uncover() {
        // 5 reads as far.
        send(proximity, 5);
    }

    /** Runs what the main looper has due in the next ms milliseconds. */
    static void idle(long ms) {
        // Advances the looper's clock by ms and runs what falls due; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits real time, for the app's threads and its Calendar-timed debounce. */
    static void sleep(long ms) {
        try {
            // Real time passes here, which the light threads need. An interrupt fails the test
            // instead of being swallowed.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The flash mode of the activity's open camera, or null when none is open. */
    static String flashMode(Activity activity) {
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        return camera == null ? null : camera.getParameters().getFlashMode();
    }

    /** How many light loops, threads running the activity's own code, are alive. */
    static long loops(Class<? extends Activity> type) {
        // Counts live threads with a frame in a nested or anonymous class of type, such as
        // "Flashlight$1".
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(type.getName() + "$"))).count();
    }

    /** The camera while another app holds it: a device's Camera.open throws. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // Both open overloads throw, whichever one the activity calls.
            return open(0);
        }

        @Implementation
        protected static Camera open(int id) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    static ShadowVibrator vibrator() {
        return shadowOf((Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE));
    }

    static String latestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Whether the image view shows the given drawable, compared pixel by pixel. */
    static boolean shows(ImageView view, int drawable) {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // sameAs also requires equal size and config, so the drawable must decode the same way the
        // view's did.
        return shown.sameAs(BitmapFactory.decodeResource(context().getResources(), drawable));
    }

    /** A user's release of the seek bar at progress. */
    static void release(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone does not call onStopTrackingTouch; the app acts on the release.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }
}
