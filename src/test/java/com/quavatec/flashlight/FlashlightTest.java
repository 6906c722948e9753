/*
 * Exercises the main Flashlight screen: torch switch, strobe seek bar, volume keys, shake and
 * proximity sensors, button navigation and back. Each test builds the device with Device.setUp;
 * start() then launches the activity and caches its switch and seek bar, and torchOn() adds a
 * switch click plus 500 ms of looper time. Timing tests mix real sleeps, which let the activity's
 * light threads run, with idle(), which runs main-looper tasks due on Robolectric's clock, so
 * their order matters. flashMode reads the activity's camera field, so null means no camera is
 * open.
 */
package com.quavatec.flashlight;

import static com.quavatec.flashlight.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {

    private static final String TORCH = Camera.Parameters.FLASH_MODE_TORCH;

    private ActivityController<Flashlight> controller;
    private Flashlight main;
    private CompoundButton torchSwitch;
    private SeekBar strobbar;

    private void start(Intent extras) {
        controller = launch(extras);
        main = controller.get();
        torchSwitch = main.findViewById(R.id.switch_button);
        strobbar = main.findViewById(R.id.strobbar);
    }

    /**
     * The 500 ms idle runs the work posted by the click before any test reads the flash mode.
     */
    private void torchOn() {
        setUp(true, true);
        start(null);
        torchSwitch.performClick();
        idle(500);
    }

    private boolean digit(int drawable) {
        return shows((ImageView) main.findViewById(R.id.seekbar_image), drawable);
    }

    /** How often the torch changed between torch and off within ms milliseconds. */
    private int toggles(long ms) {
        int toggles = 0;
        String last = flashMode(main);
        // Polls every 10 ms of real time, so 1000 ms gives 100 samples; a state shorter than 10 ms
        // can be missed, and flashMode must stay non-null, meaning the camera stays open
        // throughout.
        for (long t = 0; t < ms; t += 10) {
            sleep(10);
            String now = flashMode(main);
            if (!now.equals(last)) {
                toggles++;
            }
            last = now;
        }
        return toggles;
    }

    @Test
    public void startShowsTheMainScreen() {
        setUp(true, true);
        start(null);

        assertTrue(digit(R.drawable.num0));
        for (int id : new int[]{R.id.camera_button, R.id.screen_button, R.id.settings_button, R.id.more_app_button}) {
            assertTrue(main.findViewById(id).isShown());
        }
        assertFalse(torchSwitch.isChecked());
        ViewGroup banner = main.findViewById(R.id.adsdkContent);
        // The main screen's banner slot holds a Facebook view, and no dialog is shown at start.
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertNull(latestDialog());
    }

    @Test
    public void startWithoutFlashOrSensorsSaysWhatIsMissing() {
        setUp(false, false);
        start(null);

        // With neither flash nor sensors, a single dialog names everything that is missing.
        assertEquals(main.getString(R.string.notflashlightandproximityandaccelerometer), latestDialog());
    }

    @Test
    public void torchSwitchTurnsTheTorchOnAndOff() {
        torchOn();
        assertEquals(TORCH, flashMode(main));
        assertTrue(listening(main, proximity) && listening(main, accelerometer));

        // The bar is moved to 3 first, so switching the torch off must also reset the bar to 0 and
        // the digit image to num0.
        release(strobbar, 3);
        torchSwitch.performClick();
        idle(0);

        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(main));
        assertFalse(listening(main, proximity) || listening(main, accelerometer));
        assertEquals(0, strobbar.getProgress());
        assertTrue(digit(R.drawable.num0));
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void torchSwitchWithTheCameraInUseLeavesTheTorchOff() {
        torchOn();

        // When Camera.open throws, no camera is kept, so the flash mode reads as null.
        assertNull(flashMode(main));
    }

    @Test
    public void torchSwitchWithoutFlashSaysSo() {
        setUp(false, true);
        start(null);
        torchSwitch.performClick();

        assertFalse(torchSwitch.isChecked());
        assertEquals(main.getString(R.string.flashlight), latestDialog());
    }

    @Test
    public void seekBarStrobesAndReturnsToSteadyLight() {
        torchOn();
        release(strobbar, 5);
        idle(500);

        assertTrue(digit(R.drawable.num5));
        int toggles = toggles(1000);
        // Position 5 must give between 3 and 6 changes over one second of polling; the range
        // absorbs thread scheduling jitter.
        assertTrue("toggles: " + toggles, toggles >= 3 && toggles <= 6);

        release(strobbar, 0);
        // The 300 ms real sleep lets the strobe thread see position 0 and stop; idle runs what it
        // posted, and the next 300 ms must then show no changes with the torch steady on.
        sleep(300);
        idle(500);
        assertEquals(0, toggles(300));
        assertEquals(TORCH, flashMode(main));
    }

    @Test
    public void aReplacedStrobeLoopEndsAndLeavesTheTorchAlone() {
        torchOn();
        // A strobe at 1 replaced by 0 must end without turning the torch off. Then 0 and 2
        // released back to back must leave exactly one light loop alive after 1100 ms.
        release(strobbar, 1);
        idle(500);
        release(strobbar, 0);
        idle(500);
        sleep(1100);
        assertEquals(TORCH, flashMode(main));

        release(strobbar, 1);
        idle(500);
        release(strobbar, 0);
        release(strobbar, 2);
        idle(500);
        sleep(1100);
        assertEquals(1, loops(Flashlight.class));
        torchSwitch.performClick();
    }

    @Test
    public void seekBarAtTheEndRunsSosOnce() {
        torchOn();
        // Position 10 is SOS: the digit shows num9 and proximity listening stops while it runs.
        // After 9000 ms of real time it has run once, and the torch is off, the bar is back at 0
        // and both sensors are listened to again.
        release(strobbar, 10);
        idle(500);

        assertTrue(digit(R.drawable.num9));
        assertFalse(listening(main, proximity));
        sleep(9000);
        idle(0);

        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(main));
        assertEquals(0, strobbar.getProgress());
        assertTrue(listening(main, proximity) && listening(main, accelerometer));
    }

    @Test
    public void seekBarWithTheSwitchOffAsksForTheLight() {
        setUp(true, true);
        start(null);
        // Moving the bar while the switch is off asks for the light in a dialog and snaps the bar
        // back to 0.
        release(strobbar, 4);

        assertEquals(main.getString(R.string.flashlight), latestDialog());
        assertEquals(0, strobbar.getProgress());
    }

    @Test
    public void volumeKeysStepTheSeekBar() {
        torchOn();
        // Eleven volume-up presses: the bar clamps at 10 and the image at num9. The eleven
        // volume-down presses that follow go from 9 down to -1, clamped at 0.
        for (int n = 1; n <= 11; n++) {
            main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
            assertTrue(digit(imageFor(n)));
        }
        assertEquals(10, strobbar.getProgress());

        for (int n = 9; n >= -1; n--) {
            main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
            assertEquals(Math.max(n, 0), strobbar.getProgress());
            assertTrue(digit(imageFor(Math.max(n, 0))));
        }

        idle(500);
        // Once the click has switched the torch off, a further volume-down at position 0 must not
        // turn it back on.
        torchSwitch.performClick();
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        idle(500);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(main));
    }

    /** The digit for a seek bar position: 0..9 as they are, SOS (10 and up) as 9. */
    private int imageFor(int progress) {
        // Progress 12 gives "num9". getIdentifier looks the drawable up by name and returns 0 when
        // no such resource exists.
        return main.getResources().getIdentifier("num" + Math.min(progress, 9), "drawable", main.getPackageName());
    }

    @Test
    public void shakeTurnsTheTorchOffAndOn() {
        torchOn();
        // The 2100 ms wait passes the shake debounce. The first shake turns the torch off, an
        // immediate second shake is ignored, and a shake after another 2100 ms turns it back on.
        sleep(2100);
        shake(60);

        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(main));
        assertEquals(main.getString(R.string.shake), ShadowToast.getTextOfLatestToast());
        assertEquals(500, vibrator().getMilliseconds());

        shake(60);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(main));
        sleep(2100);
        shake(60);
        assertEquals(TORCH, flashMode(main));
    }

    @Test
    public void sensorsRestWhileAnotherScreenIsInFront() {
        torchOn();
        // Pausing removes both sensor listeners, and resuming registers them again.
        controller.pause();
        assertFalse(listening(main, proximity) || listening(main, accelerometer));

        controller.resume();
        assertTrue(listening(main, proximity) && listening(main, accelerometer));
    }

    @Test
    public void coveringTheProximitySensorTurnsTheTorchOff() {
        torchOn();
        uncover();
        cover();
        // Covered for 1999 ms the torch stays on; one more millisecond reaches 2000, so the
        // delayed switch-off runs and shows the proximity toast, and uncovering turns the torch
        // back on at once.
        idle(1999);
        assertEquals(TORCH, flashMode(main));
        idle(1);

        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(main));
        assertEquals(main.getString(R.string.proximity), ShadowToast.getTextOfLatestToast());

        uncover();
        assertEquals(TORCH, flashMode(main));
    }

    @Test
    public void buttonsOpenTheirScreens() {
        setUp(true, true);
        start(null);
        // Each of the three buttons starts its activity by class, and the more-apps button starts
        // a market search for the more_app publisher string.
        int[] buttons = {R.id.camera_button, R.id.screen_button, R.id.settings_button};
        Class<?>[] screens = {CameraView.class, Screen.class, Settings.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        main.findViewById(R.id.more_app_button).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=pub:" + main.getString(R.string.more_app), store.getDataString());

        // With the torch on, the camera button starts nothing and shows the turn_flashlight_off
        // dialog instead.
        torchSwitch.performClick();
        main.findViewById(R.id.camera_button).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.turn_flashlight_off), latestDialog());
    }

    @Test
    public void lightIsOnAtStartBySettingOrExtra() {
        setUp(true, true);
        Intent flashOn = new Intent().putExtra("isFlashOn", true);
        // The light comes on either from the stored "Flashlight" preference set true, or, with
        // that preference false, from the isFlashOn extra. Both ways the switch is still unchecked
        // right after launch and checked once 1000 ms of looper time has run.
        for (boolean setting : new boolean[]{true, false}) {
            context().getSharedPreferences("Settings", 0).edit().putBoolean("Flashlight", setting).commit();
            start(setting ? null : flashOn);
            assertFalse(torchSwitch.isChecked());
            idle(1000);

            assertTrue(torchSwitch.isChecked());
            assertEquals(TORCH, flashMode(main));
        }
    }

    @Test
    public void backTurnsTheTorchOffAndFinishes() {
        torchOn();
        // Back switches the torch off before the activity finishes.
        main.onBackPressed();

        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(main));
        assertTrue(main.isFinishing());
    }
}
