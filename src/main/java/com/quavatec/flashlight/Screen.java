/*
 * Runs a full-screen light made of two panels, firstscreen and secondscreen, whose background
 * colors a worker thread toggles in the blinking modes, while swipes change the color and the
 * window brightness. The volume keys step counter, which sets the blink speed and restarts the
 * worker through light(). As counter's Observer, this activity shows the current mode's icon for
 * two seconds. The worker sleeps for a time set by the mode and calls updateColor, which posts
 * each color change to the UI thread; isRunning, isOn, position and policeCounter are shared
 * between those threads. One ShakeEventListener is registered for the accelerometer, the proximity
 * sensor or both, and its callbacks darken or relight the screen only while no blink loop runs.
 */
package com.quavatec.flashlight;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

public class Screen extends Activity implements Observer {
    private RelativeLayout firstscreen, secondscreen;
    private Counter counter;
    private SensorManager sensorManager;
    private ShakeEventListener shakeEventListener;
    private SharedPreferences settingsValues;
    private SharedPreferences.Editor editor;
    private Handler handler, handlerSwitch, handlerVolume, handlerProximity;
    private Vibrator vibrator;
    private ImageView flashlight, strob, police, SOS, truckLight;
    /**
     * Boxed flags read by both the UI thread and the blink worker; isOff records that
     * turnOffScreen ran last, sensorProximityOnOff that proximity is registered, and firstStart
     * that a far proximity reading has been seen.
     */
    private Boolean isRunning, isOn, isOff, firstStart, sensorProximityOnOff, colorChanged, stopProximityTimer;
    private int position, speed, policeCounter, colorID, delay;
    private long newtime, different;
    private float finalx, startx, finaly, starty, brightness;
    private String[] colors;
    /**
     * sosarray holds the sleep in milliseconds before each of the 18 SOS toggles; position indexes
     * it, and the worker walks it once and then stops.
     */
    private int[] imgIds, sosarray = {300, 300, 300, 300, 300, 900, 900, 300, 900, 300, 900, 900, 300, 300, 300, 300, 300, 300};
    private Bitmap bitmap;
    /**
     * The newest blink worker; light() replaces it, and an older worker leaves its loop because it
     * no longer matches this field.
     */
    private Thread thread;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        // Keeps the display from sleeping while this activity is shown, so the light stays on
        // without touches.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // init must come first: setClickListeners uses shakeEventListener, and openMenu and
        // turnOnScreen use counter, the views and colors that init sets.
        init();
        setClickListeners();
        openMenu();
        turnOnScreen();
        getBrightness();
    }

    public void init() {
        settingsValues = getSharedPreferences("Settings", MODE_PRIVATE);
        isRunning = false;
        isOn = false;
        isOff = false;
        firstStart = false;
        colorChanged = false;
        position = 0;
        speed = 1000;
        policeCounter = 0;
        delay = 500;

        imgIds = new int[7];
        for (int i = 0; i < 7; i++) {
            // imgIds[i] gets the drawable named number(i+1), so imgIds[0] is number1 and imgIds[6]
            // is number7; getIdentifier returns 0 when no drawable has that name.
            imgIds[i] = getResources().getIdentifier("number" + (i + 1), "drawable", getPackageName());
        }

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        firstscreen = (RelativeLayout) findViewById(R.id.firstscreen);
        secondscreen = (RelativeLayout) findViewById(R.id.seconscreen);
        flashlight = (ImageView) findViewById(R.id.flashlight);
        strob = (ImageView) findViewById(R.id.strob);
        police = (ImageView) findViewById(R.id.police);
        SOS = (ImageView) findViewById(R.id.SOS);
        truckLight = (ImageView) findViewById(R.id.truck);
        shakeEventListener = new ShakeEventListener();
        // The stored ShakeSpeed, 30 by default, is handed to the listener before onResume
        // registers any sensor.
        shakeEventListener.setShakeSpeed(settingsValues.getInt("ShakeSpeed", 30));
        counter = new Counter(0, 0);
        // From here on, each time counter notifies its observers, update runs on this activity.
        counter.addObserver(this);
        colors = getResources().getStringArray(R.array.colorArray);
        // colorID starts one past the last index, so the first swipe either way lands on the last
        // color: incColor clamps it to length - 1 and decColor decrements it to length - 1.
        colorID = colors.length;
        // Starting the shake clock at creation means a shake within the first 2000 ms is ignored.
        newtime = Calendar.getInstance().getTimeInMillis();

    }

    public void setClickListeners() {
        shakeEventListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
            @Override
            public void onShake() {

                // Shakes do nothing while a blink loop runs. different is the time since the last
                // accepted shake, and only shakes more than 2000 ms apart act; a shake 1500 ms
                // after the previous one is dropped.
                if (!isRunning) {
                    if (settingsValues.getBoolean("Shake", true)) {
                        different = Calendar.getInstance().getTimeInMillis() - newtime;
                        if (!isOff && different > 2000) {

                            Toast.makeText(Screen.this, getString(R.string.shake), Toast.LENGTH_LONG).show();
                            vibrator.vibrate(500);
                            // sensorOFF drops every sensor of this listener, and only shake is
                            // registered again, so covering the proximity sensor has no effect
                            // while a shake has darkened the screen.
                            sensorOFF();
                            shakeSensorON();
                            turnOffScreen();
                            newtime = Calendar.getInstance().getTimeInMillis();
                        } else if (isOff && different > 2000) {
                            vibrator.vibrate(500);
                            // Relighting adds proximity back while shake stays registered, so both
                            // listen again.
                            turnOnScreen();
                            proximitySensorON();
                            newtime = Calendar.getInstance().getTimeInMillis();
                        }
                    }
                }
            }

            @Override
            public void ProximityON() {
                if (!isRunning) {
                    if (settingsValues.getBoolean("Proximity", true)) {
                        stopProximityTimer = false;
                        // If proximity is not marked as registered, every sensor is dropped and
                        // proximity alone is registered, so shakes are ignored until ProximityOFF
                        // registers the accelerometer again.
                        if (!sensorProximityOnOff) {
                            sensorOFF();
                            proximitySensorON();
                        }

                        // A timer from an earlier cover is cancelled, so the delay counts from now.
                        if (handlerProximity != null) {
                            handlerProximity.removeCallbacksAndMessages(null);
                        }
                        handlerProximity = new Handler();
                        // The delay is the stored DelayValue string parsed as milliseconds, 2000
                        // by default; if the sensor stays covered that long, the screen darkens.
                        handlerProximity.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!stopProximityTimer) {
                                    vibrator.vibrate(500);
                                    Toast.makeText(Screen.this, getString(R.string.proximity), Toast.LENGTH_LONG).show();
                                    turnOffScreen();

                                }
                            }
                        }, Integer.valueOf(settingsValues.getString("DelayValue", "2000")));

                    }
                }
            }

            @Override
            public void ProximityOFF() {
                // The first far reading after creation only sets firstStart. Each later one
                // registers shake again, relights the screen and sets stopProximityTimer, so a
                // pending darken timer does nothing when it fires.
                if (firstStart) {
                    shakeSensorON();
                    turnOnScreen();
                    stopProximityTimer = true;
                }
                firstStart = true;

            }

        });
    }

    /**
     * Runs when counter notifies its observers: counter.changeMode is called, then openMenu shows
     * the icon for the mode counter now reports.
     */
    @Override
    public void update(Observable observable, Object data) {
        counter.changeMode();
        openMenu();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startx = event.getX();
                starty = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                finalx = event.getX();
                finaly = event.getY();

                // Horizontal moves are tested first, so a drag from (50, 0) to (200, 500) changes
                // color, not brightness; a move must exceed 100 pixels to count. Right gives
                // incColor, left decColor, downward incBrightness, upward decBrightness.
                if (startx < finalx && (finalx - startx) > 100) {
                    incColor();
                } else if (startx > finalx && (startx - finalx) > 100) {
                    decColor();
                } else if (starty < finaly && (finaly - starty) > 100) {
                    incBrightness();
                } else if (starty > finaly && (starty - finaly) > 100) {
                    decBrightness();
                }
                break;
        }


        return super.onTouchEvent(event);

    }

    /**
     * Shows only the icon of counter's current mode, then posts a task that hides all five icons
     * 2000 ms later; each call makes a new Handler for that task.
     */
    public void openMenu() {
        if (counter.getmode() == 0) {
            flashlight.setVisibility(View.VISIBLE);
            police.setVisibility(View.INVISIBLE);
            SOS.setVisibility(View.INVISIBLE);
            strob.setVisibility(View.INVISIBLE);
            truckLight.setVisibility(View.INVISIBLE);
        } else if (counter.getmode() == 1) {
            police.setVisibility(View.VISIBLE);
            flashlight.setVisibility(View.INVISIBLE);
            SOS.setVisibility(View.INVISIBLE);
            strob.setVisibility(View.INVISIBLE);
            truckLight.setVisibility(View.INVISIBLE);
        } else if (counter.getmode() == 2) {
            SOS.setVisibility(View.VISIBLE);
            flashlight.setVisibility(View.INVISIBLE);
            police.setVisibility(View.INVISIBLE);
            strob.setVisibility(View.INVISIBLE);
            truckLight.setVisibility(View.INVISIBLE);

        } else if (counter.getmode() == 3) {
            // Mode 3 shows the numbered image for counter: counter 3 reads imgIds[2], the number3
            // drawable, so the count must lie between 1 and 7 here.
            bitmap = BitmapFactory.decodeResource(getResources(), imgIds[counter.getCounter() - 1]);
            strob.setImageBitmap(bitmap);
            strob.setVisibility(View.VISIBLE);
            flashlight.setVisibility(View.INVISIBLE);
            police.setVisibility(View.INVISIBLE);
            SOS.setVisibility(View.INVISIBLE);
            truckLight.setVisibility(View.INVISIBLE);

        } else if (counter.getmode() == 4) {
            truckLight.setVisibility(View.VISIBLE);
            flashlight.setVisibility(View.INVISIBLE);
            police.setVisibility(View.INVISIBLE);
            SOS.setVisibility(View.INVISIBLE);
            strob.setVisibility(View.INVISIBLE);
        }

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flashlight.setVisibility(View.INVISIBLE);
                strob.setVisibility(View.INVISIBLE);
                police.setVisibility(View.INVISIBLE);
                SOS.setVisibility(View.INVISIBLE);
                truckLight.setVisibility(View.INVISIBLE);
            }
        }, 2000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for both volume keys marks them handled, so the system does not also act
        // on them.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                counter.incCounter();
                // For counts 1 to 7, speed is 1000 / counter in whole milliseconds: 4 gives 250
                // and 7 gives 142. The != 0 test keeps the division from dividing by zero.
                if (counter.getCounter() != 0 && counter.getCounter() < 8) {
                    speed = 1000 / counter.getCounter();
                    Log.i("TAG", String.valueOf(speed));
                    isRunning = false;

                    // Count 2 waits delay (500 ms) before light(); as isRunning is false during
                    // the wait, the old worker ends after its current sleep and the light pauses.
                    if (counter.getCounter() == 2) {
                        handlerSwitch = new Handler();
                        handlerSwitch.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                light();
                            }
                        }, delay);
                    } else {
                        light();
                    }

                } else if (counter.getCounter() == 8) {
                    // Counts 8, 9 and 10 keep the last speed and start a new worker after delay.
                    isRunning = false;
                    handlerSwitch = new Handler();
                    handlerSwitch.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            light();
                        }
                    }, delay);
                } else if (counter.getCounter() == 9) {
                    isRunning = false;
                    handlerSwitch = new Handler();
                    handlerSwitch.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            light();
                        }
                    }, delay);
                } else if (counter.getCounter() == 10) {
                    isRunning = false;
                    handlerVolume = new Handler();
                    handlerVolume.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            light();
                        }
                    }, delay);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                counter.decCounter();
                // Stepping down to 0 stops the worker and leaves a steady lit screen at full
                // brightness, in white or the swiped color.
                if (counter.getCounter() == 0) {
                    isRunning = false;
                    turnOnScreen();
                } else if (counter.getCounter() < 8) {
                    // Same speed rule as volume up, e.g. counter 5 gives 200 ms, and the worker
                    // restarts at once.
                    speed = 1000 / counter.getCounter();
                    Log.i("TAG", String.valueOf(speed));
                    isRunning = false;

                    if (counter.getCounter() == 9) {
                        handlerSwitch = new Handler();
                        handlerSwitch.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                light();
                            }
                        }, delay);
                    } else {
                        light();
                    }
                } else if (counter.getCounter() == 8) {
                    // Count 8 starts a new worker after delay, as on volume up.
                    isRunning = false;
                    handlerSwitch = new Handler();
                    handlerSwitch.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            light();
                        }
                    }, delay);
                } else if (counter.getCounter() == 9) {
                    isRunning = false;
                    handlerSwitch = new Handler();
                    handlerSwitch.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            light();
                        }
                    }, delay);
                }

                return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Steps to the next entry of the colorArray resource and paints both panels, staying on the
     * last entry once reached. colorChanged makes turnOnScreen reuse this color. Color.parseColor
     * throws IllegalArgumentException for a string it cannot parse.
     */
    public void incColor() {
        colorChanged = true;
        if (colorID < colors.length - 1) {
            colorID++;
            firstscreen.setBackgroundColor(Color.parseColor(colors[colorID]));
            secondscreen.setBackgroundColor(Color.parseColor(colors[colorID]));
        } else {
            colorID = colors.length - 1;
            firstscreen.setBackgroundColor(Color.parseColor(colors[colors.length - 1]));
            secondscreen.setBackgroundColor(Color.parseColor(colors[colors.length - 1]));
        }

    }

    /**
     * Steps back one entry and repaints both panels; at index 0 it repaints colors[0] and stays
     * there.
     */
    public void decColor() {
        colorChanged = true;
        if (colorID > 0) {
            colorID--;
            firstscreen.setBackgroundColor(Color.parseColor(colors[colorID]));
            secondscreen.setBackgroundColor(Color.parseColor(colors[colorID]));
        } else {
            firstscreen.setBackgroundColor(Color.parseColor(colors[0]));
            secondscreen.setBackgroundColor(Color.parseColor(colors[0]));
        }
    }

    public void getBrightness() {
        try {
            // The system brightness setting is on a 0..255 scale; the window's runs from 0 to 1.
            // If the setting is missing, brightness stays 0.
            brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();

        }

    }

    /**
     * Raises the brightness field by 0.1 and applies it to the window, capped at 1: from 0.85 it
     * goes to 0.95, and the next swipe, finding 0.95 not below 0.9, sets 1. turnOnScreen writes 1
     * to the window without touching this field, so steps go on from the value held here.
     */
    private void incBrightness() {
        if (brightness < 0.9) {
            brightness += 0.1;
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = brightness;
            getWindow().setAttributes(layoutParams);
        } else {
            brightness = 1;
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = brightness;
            getWindow().setAttributes(layoutParams);
        }

    }

    /**
     * Lowers the brightness by 0.1 down to 0: 0.15 becomes 0.05, and the next swipe sets 0.
     */
    private void decBrightness() {
        if (brightness > 0.1) {
            brightness -= 0.1;
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = brightness;
            getWindow().setAttributes(layoutParams);
        } else {
            brightness = 0;
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = brightness;
            getWindow().setAttributes(layoutParams);
        }

    }

    /**
     * Sets the window to full brightness and paints both panels white, or the swiped color once
     * colorChanged is set, then clears isOff, which onShake reads to pick its branch.
     */
    public void turnOnScreen() {

        WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
        layoutpars.screenBrightness = 1F;
        getWindow().setAttributes(layoutpars);
        if (colorChanged) {
            firstscreen.setBackgroundColor(Color.parseColor(colors[colorID]));
            secondscreen.setBackgroundColor(Color.parseColor(colors[colorID]));
        } else {
            firstscreen.setBackgroundColor(Color.WHITE);
            secondscreen.setBackgroundColor(Color.WHITE);
        }

        isOff = false;
    }

    /**
     * Sets window brightness 0 and both panels black, and sets isOff so the next accepted shake
     * relights.
     */
    public void turnOffScreen() {
        WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
        layoutpars.screenBrightness = 0;
        getWindow().setAttributes(layoutpars);

        firstscreen.setBackgroundColor(Color.BLACK);
        secondscreen.setBackgroundColor(Color.BLACK);
        isOff = true;

    }

    /**
     * Each call starts a new worker thread, and the previous thread leaves its loop after its
     * current sleep, as it is no longer the current one.
     * At steady (mode 0) nothing blinks, so the loop does not start and any old thread ends.
     */
    private void light() {
        isRunning = counter.getmode() != 0;

        thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // The identity test ends this loop once a newer light() call has replaced thread,
                // even while isRunning is true.
                while (isRunning && thread == Thread.currentThread()) {
                    try {
                        // Runs on a background thread; every UI change goes through updateColor,
                        // which posts to the UI thread. The loop ends when isRunning is cleared by
                        // a mode or speed change, by onStop, by a light() call at steady, or when
                        // SOS reaches its end; a newer light() call ends it too.
                        if (counter.getmode() == 2) {
                            Thread.sleep(sosarray[position]);
                        } else if (counter.getmode() == 3) {
                            Thread.sleep(speed);
                        } else if (counter.getmode() == 1) {
                            Thread.sleep(125);
                        } else if (counter.getmode() == 4) {
                            Thread.sleep(1000);
                        }

                    } catch (InterruptedException e) {
                        // An interrupt ends the loop after one more color update below.
                        isRunning = false;
                    }

                    // isOn flips after each post, so the phases alternate; the posted task reads
                    // isOn when it runs on the UI thread, not when it is posted.
                    updateColor();
                    isOn = !isOn;

                    if (counter.getmode() == 2) {
                        // SOS walks all 18 sleeps once: after the one at position 17, isRunning is
                        // cleared and position goes back to 0 for the next run.
                        if (position < sosarray.length - 1) {
                            position++;
                        } else {
                            isRunning = false;
                            position = 0;
                        }
                    }


                }

            }
        });
        thread.start();

    }

    /**
     * Posts to the UI thread a repaint of both panels for the current mode and phase: modes 2 and
     * 3 switch between black and white, and mode 4 switches between blue/red and red/blue.
     */
    private void updateColor() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOn) {

                    if (counter.getmode() == 2 || counter.getmode() == 3) {
                        firstscreen.setBackgroundColor(Color.BLACK);
                        secondscreen.setBackgroundColor(Color.BLACK);
                    } else if (counter.getmode() == 1) {

                        // Police: a lit phase paints blue/red while policeCounter is 0 to 15 and
                        // red/blue from 16 to 31, then counts up. The dark phase after it blacks
                        // the first panel for counts 1 to 7 and 16 to 23 and the second for 8 to
                        // 15 and 24 to 31, so at 125 ms a phase the dark side swaps about every
                        // eight cycles, near two seconds. At 32 the lit phase only resets the
                        // count to 0.
                        if (policeCounter == 0) {
                            firstscreen.setBackgroundColor(Color.BLUE);
                            secondscreen.setBackgroundColor(Color.RED);
                            policeCounter++;
                        } else if (policeCounter < 8) {
                            firstscreen.setBackgroundColor(Color.BLUE);
                            secondscreen.setBackgroundColor(Color.RED);
                            policeCounter++;
                        } else if (policeCounter < 16) {
                            firstscreen.setBackgroundColor(Color.BLUE);
                            secondscreen.setBackgroundColor(Color.RED);
                            policeCounter++;
                        } else if (policeCounter < 24) {
                            firstscreen.setBackgroundColor(Color.RED);
                            secondscreen.setBackgroundColor(Color.BLUE);
                            policeCounter++;
                        } else if (policeCounter < 32) {
                            firstscreen.setBackgroundColor(Color.RED);
                            secondscreen.setBackgroundColor(Color.BLUE);
                            policeCounter++;
                        } else if (policeCounter == 32) {
                            policeCounter = 0;
                        }
                    } else if (counter.getmode() == 4) {
                        firstscreen.setBackgroundColor(Color.BLUE);
                        secondscreen.setBackgroundColor(Color.RED);
                    }

                } else {
                    if (counter.getmode() == 2 || counter.getmode() == 3) {
                        firstscreen.setBackgroundColor(Color.WHITE);
                        secondscreen.setBackgroundColor(Color.WHITE);
                    } else if (counter.getmode() == 1) {

                        if (policeCounter < 8) {
                            firstscreen.setBackgroundColor(Color.BLACK);
                        } else if (policeCounter < 16) {
                            secondscreen.setBackgroundColor(Color.BLACK);
                        } else if (policeCounter < 24) {
                            firstscreen.setBackgroundColor(Color.BLACK);
                        } else if (policeCounter < 32) {
                            secondscreen.setBackgroundColor(Color.BLACK);
                        }
                    } else if (counter.getmode() == 4) {
                        firstscreen.setBackgroundColor(Color.RED);
                        secondscreen.setBackgroundColor(Color.BLUE);
                    }
                }
            }
        });
    }

    /**
     * Unregisters this listener from every sensor at once, proximity and accelerometer alike, and
     * marks proximity as off.
     */
    public void sensorOFF() {
        sensorManager.unregisterListener(shakeEventListener);
        sensorProximityOnOff = false;
    }

    /**
     * Registers the listener for the default proximity sensor at normal rate and records that in
     * sensorProximityOnOff, which ProximityON checks.
     */
    public void proximitySensorON() {
        sensorManager.registerListener(shakeEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
        sensorProximityOnOff = true;
    }

    /**
     * Registers the accelerometer at the faster UI rate; no flag tracks this registration.
     */
    public void shakeSensorON() {
        sensorManager.registerListener(shakeEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {

        // Sensors are released while paused, and onResume registers both again.
        sensorOFF();
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        proximitySensorON();
        shakeSensorON();

    }

    @Override
    public void onStop() {

        // Leaving view darkens the screen and clears isRunning, so the worker exits after its
        // current sleep.
        turnOffScreen();
        isRunning = false;

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Sensors are unregistered before leaving; super.onBackPressed runs on either result of
        // the AdHelper call.
        sensorOFF();
        if (AdHelper.getInstance(this).showInterstitialForActionName("Back")) {
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

}
