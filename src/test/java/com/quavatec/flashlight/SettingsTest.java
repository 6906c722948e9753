/*
 * Robolectric tests that open the Settings screen from the Flashlight main screen, with the torch
 * lit or not. They check the widgets' default values and that each change is written to the
 * "Settings" preferences. They check that sensor listening follows the switches and the
 * pause/resume lifecycle, and that saved choices change a newly launched or resumed main screen.
 * Each test calls openFromTheMainScreen first, because it fills the main, controller and settings
 * fields that every helper and assertion reads.
 */
package com.quavatec.flashlight;

import static com.quavatec.flashlight.Device.*;
import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final String TORCH = Camera.Parameters.FLASH_MODE_TORCH;

    private ActivityController<Flashlight> main;
    private ActivityController<Settings> controller;
    private Settings settings;

    /** Settings opened from the main screen, with the torch on or off there. */
    private void openFromTheMainScreen(boolean lit) {
        setUp(true, true);
        main = launch(null);
        if (lit) {
            ((CompoundButton) main.get().findViewById(R.id.switch_button)).performClick();
            idle(500);
        }
        // Settings is reached by clicking the main screen's settings button, so main stays alive
        // underneath and can be paused and resumed later.
        controller = open(main.get(), R.id.settings_button, Settings.class);
        settings = controller.get();
    }

    private void click(int view) {
        settings.findViewById(view).performClick();
    }

    private void chooseDelay(int position) {
        ((Spinner) settings.findViewById(R.id.delay)).setSelection(position);
        // Spinner.setSelection delivers its selection callback later on the main looper, so the
        // test idles before reading the saved preferences.
        idle(0);
    }

    private SharedPreferences saved() {
        // Mode 0 is MODE_PRIVATE, and the file name must match the one the Settings screen writes.
        return context().getSharedPreferences("Settings", 0);
    }

    @Test
    public void showsAndSavesTheSettings() {
        openFromTheMainScreen(false);
        assertTrue(((CompoundButton) settings.findViewById(R.id.proximity_sensor)).isChecked());
        assertTrue(((CompoundButton) settings.findViewById(R.id.shake_sensor)).isChecked());
        assertFalse(((CompoundButton) settings.findViewById(R.id.onstart)).isChecked());
        Spinner delay = settings.findViewById(R.id.delay);
        // Position 3 is the default delay, whose shown value is "2000"; choosing position 5 later
        // saves both the index 5 and its value "3000".
        assertEquals(3, delay.getSelectedItemPosition());
        assertEquals("2000", delay.getSelectedItem().toString());
        assertEquals(30, ((SeekBar) settings.findViewById(R.id.shake_seekbar)).getProgress());

        click(R.id.proximity_sensor);
        // The fallback default is the opposite of the expected value, so the assertion passes only
        // if the key was really written.
        assertFalse(saved().getBoolean("Proximity", true));
        assertTrue(listening(settings, accelerometer) && !listening(settings, proximity));
        // Pausing drops both listeners; resuming brings back only the accelerometer, because
        // proximity was just turned off.
        controller.pause();
        assertFalse(listening(settings, accelerometer) || listening(settings, proximity));
        controller.resume();
        assertTrue(listening(settings, accelerometer) && !listening(settings, proximity));
        click(R.id.shake_sensor);
        assertFalse(saved().getBoolean("Shake", true));
        assertFalse(listening(settings, accelerometer) || listening(settings, proximity));
        click(R.id.onstart);
        assertTrue(saved().getBoolean("Flashlight", false));

        chooseDelay(5);
        assertEquals(5, saved().getInt("Delay", 3));
        assertEquals("3000", saved().getString("DelayValue", null));
        release((SeekBar) settings.findViewById(R.id.shake_seekbar), 45);
        assertEquals(45, saved().getInt("ShakeSpeed", 30));

        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void shakeAndProximityCanBeTriedOut() {
        openFromTheMainScreen(false);
        // Right after opening, a shake gives no vibration; after 2.1 seconds one does, and another
        // shake 500 ms later is ignored again.
        shake(60);
        assertFalse(vibrator().isVibrating());
        sleep(2100);
        shake(60);
        assertTrue(vibrator().isVibrating());
        idle(500);
        shake(60);
        assertFalse(vibrator().isVibrating());

        cover();
        // Covering vibrates after exactly 2000 ms: nothing at 1999 ms, vibration at 2000 ms.
        idle(1999);
        assertFalse(vibrator().isVibrating());
        idle(1);
        assertTrue(vibrator().isVibrating());
    }

    @Test
    public void delayAndLightOnStartChangeTheNextMainScreen() {
        openFromTheMainScreen(true);
        // Delay position 0 is expected to let a cover switch the torch off within 500 ms on the
        // next main screen.
        chooseDelay(0);
        click(R.id.onstart);
        settings.onBackPressed();

        Flashlight next = launch(null).get();
        idle(1000);
        assertEquals(TORCH, flashMode(next));
        uncover();
        cover();
        idle(500);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(next));
    }

    @Test
    public void proximityAndShakeSpeedChangeTheMainScreenOnResume() {
        openFromTheMainScreen(true);
        click(R.id.proximity_sensor);
        release((SeekBar) settings.findViewById(R.id.shake_seekbar), 80);
        settings.onBackPressed();
        // The main screen is paused and resumed so that it rereads the changed settings.
        main.pause().resume();
        idle(500);
        Flashlight flashlight = main.get();

        uncover();
        cover();
        // With proximity turned off, a two-second cover leaves the torch on.
        idle(2000);
        assertEquals(TORCH, flashMode(flashlight));

        sleep(2100);
        // Shake speed 80 puts the threshold at 80 + 20 = 100: a shake of 99 keeps the torch lit,
        // and 101 turns it off.
        shake(99);
        assertEquals(TORCH, flashMode(flashlight));
        shake(101);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(flashlight));
    }
}
