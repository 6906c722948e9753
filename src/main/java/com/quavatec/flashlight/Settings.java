/*
 * Lets the user set and try out the flashlight's sensor options: three switches, a delay spinner
 * and a shake-sensitivity seek bar, all loaded from and saved to the "Settings" preferences. The
 * activity owns one ShakeEventListener and registers it with the proximity and accelerometer
 * sensors according to the switches, so the chosen settings can be felt at once. A detected shake
 * vibrates for 500 ms, at most once every 2000 ms. Covering the proximity sensor vibrates after
 * the chosen delay. Sensors are registered in onResume and unregistered in onPause.
 */
package com.quavatec.flashlight;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Settings extends Activity implements View.OnClickListener {

    private SensorManager sensorManager;
    private ShakeEventListener shakeEventListener;
    private Handler handlerProximity;
    private SwitchCompat proximitySwitch, shakeSwitch, flashlightSwitch;
    private Spinner delaySpinner;
    private SeekBar seekBar;
    private SharedPreferences.Editor editor;
    private SharedPreferences settingsValues;
    /**
     * Proximity delays in milliseconds, shown in the spinner. The spinner position is saved as
     * "Delay" and the item's text as "DelayValue".
     */
    private List<Integer> delaylist;
    private Vibrator vibrator;
    /**
     * newtime is when the last shake vibration happened, or when init ran. different is the time
     * since then, checked against the 2000 ms gap in onShake.
     */
    private long newtime, different;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        RelativeLayout bannerR = (RelativeLayout) findViewById(R.id.adsdkContent);
        AdHelper.getInstance(this).addBanner(bannerR);

        // init must run before setClickListeners, because the listeners are attached to views and
        // to the ShakeEventListener that init creates.
        init();
        setClickListeners();

    }

    public void init() {
        proximitySwitch = (SwitchCompat) findViewById(R.id.proximity_sensor);
        shakeSwitch = (SwitchCompat) findViewById(R.id.shake_sensor);
        flashlightSwitch = (SwitchCompat) findViewById(R.id.onstart);
        delaySpinner = (Spinner) findViewById(R.id.delay);
        seekBar = (SeekBar) findViewById(R.id.shake_seekbar);

        delaylist = new ArrayList<Integer>();
        delaylist.add(500);
        delaylist.add(1000);
        delaylist.add(1500);
        delaylist.add(2000);
        delaylist.add(2500);
        delaylist.add(3000);

        ArrayAdapter<Integer> delayAdapter = new ArrayAdapter<Integer>(this, R.layout.simple_spinner_item, R.id.lists, delaylist);

        delayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        delaySpinner.setAdapter(delayAdapter);

        settingsValues = getSharedPreferences("Settings", MODE_PRIVATE);
        proximitySwitch.setChecked(settingsValues.getBoolean("Proximity", true));
        shakeSwitch.setChecked(settingsValues.getBoolean("Shake", true));
        flashlightSwitch.setChecked(settingsValues.getBoolean("Flashlight", false));
        // The fallback index 3 selects 2000 ms, which matches the "2000" fallback used when
        // ProximityON reads "DelayValue".
        delaySpinner.setSelection(settingsValues.getInt("Delay", 3));
        // A progress of 30 gives the listener a force threshold of 50 (30 + 20).
        seekBar.setProgress(settingsValues.getInt("ShakeSpeed", 30));

        editor = settingsValues.edit();
        // Writes the selected delay as text, for example "2000", so "DelayValue" exists even
        // before the user picks an item. ProximityON parses this text.
        editor.putString("DelayValue",delaySpinner.getSelectedItem().toString());
        editor.apply();

        shakeEventListener = new ShakeEventListener();
        // The fallback is 30, as for the seek bar, so the listener uses the sensitivity shown.
        shakeEventListener.setShakeSpeed(settingsValues.getInt("ShakeSpeed", 30));
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Starting the clock here means a shake in the first 2000 ms after opening the screen does
        // not vibrate.
        newtime = Calendar.getInstance().getTimeInMillis();

    }

    public void setClickListeners() {
        proximitySwitch.setOnClickListener(this);
        shakeSwitch.setOnClickListener(this);
        flashlightSwitch.setOnClickListener(this);

        delaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position and its text are rewritten together, so "Delay" and "DelayValue"
                // always describe the same item. commit writes synchronously before returning.
                editor.remove("Delay");
                editor.remove("DelayValue");
                editor.putInt("Delay", delaySpinner.getSelectedItemPosition());
                editor.putString("DelayValue",delaySpinner.getSelectedItem().toString());
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the latest progress during a drag. It is saved and passed to the listener only
            // when the touch ends, so a drag causes one write, not one per step.
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValues, boolean fromUser) {
                progress = progressValues;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                editor.remove("ShakeSpeed");
                editor.putInt("ShakeSpeed", progress);
                editor.commit();
                shakeEventListener.setShakeSpeed(progress);
            }
        });

        shakeEventListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
            @Override
            public void onShake() {

                // Example: with newtime 10000, a shake at 11500 gives 1500, so nothing happens. A
                // shake at 12100 gives 2100, so it vibrates and newtime becomes 12100.
                different = Calendar.getInstance().getTimeInMillis() - newtime;

                if (different > 2000) {

                    vibrator.vibrate(500);
                    newtime = Calendar.getInstance().getTimeInMillis();
                }

            }

            @Override
            public void ProximityON() {
                // Each near reading posts its own delayed vibration, and earlier posts are not
                // cancelled. For example, with "1500" saved, covering the sensor twice quickly
                // gives two vibrations, each 1500 ms after its reading.
                handlerProximity = new Handler();
                handlerProximity.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        vibrator.vibrate(500);

                    }
                }, Integer.parseInt(settingsValues.getString("DelayValue", "2000")));

            }

            @Override
            public void ProximityOFF() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A new editor is used on every click, and only the clicked switch's key is changed. apply
        // writes in the background.
        editor = settingsValues.edit();

        if (v == proximitySwitch) {
            // Sensor registration is updated to the new switch states before the state is saved.
            setSensorSettings();
            editor.remove("Proximity");
            editor.putBoolean("Proximity", proximitySwitch.isChecked());
            AdHelper.getInstance(this).showInterstitialForActionName("Click");
        }
        else if (v == shakeSwitch) {
            setSensorSettings();
            editor.remove("Shake");
            editor.putBoolean("Shake", shakeSwitch.isChecked());
            AdHelper.getInstance(this).showInterstitialForActionName("Click");
        }
        else if (v == flashlightSwitch) {
            editor.remove("Flashlight");
            editor.putBoolean("Flashlight", flashlightSwitch.isChecked());
            AdHelper.getInstance(this).showInterstitialForActionName("Click");
        }
        editor.apply();
    }

    /**
     * Each branch first unregisters the listener from every sensor, so a switch that has just been
     * turned off no longer delivers events. Then only the sensors whose switch is checked are
     * registered again.
     */
    public void setSensorSettings() {
        if (proximitySwitch.isChecked() && shakeSwitch.isChecked()) {
            sensorOFF();
            proximitySensorON();
            shakeSensorON();
        } else if (proximitySwitch.isChecked() && shakeSwitch.isChecked() == false) {
            sensorOFF();
            proximitySensorON();
        } else if (proximitySwitch.isChecked() == false && shakeSwitch.isChecked()) {
            sensorOFF();
            shakeSensorON();
        } else {
            sensorOFF();
        }
    }

    public void sensorOFF() {
        sensorManager.unregisterListener(shakeEventListener);
    }

    public void proximitySensorON() {
        sensorManager.registerListener(shakeEventListener, sensorManager
                        .getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void shakeSensorON() {
        sensorManager.registerListener(shakeEventListener, sensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Both branches call super.onBackPressed, so the interstitial is requested and the screen
     * closes whatever the result.
     */
    @Override public void onBackPressed() {
        if(AdHelper.getInstance(Settings.this).showInterstitialForActionName("Settings") == true){
            super.onBackPressed();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        // The sensors are tried out here only; onResume registers them again.
        sensorOFF();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the sensors whose switch is on are registered.
        setSensorSettings();
    }
}
