/*
 * Runs a torch screen: a switch turns the camera flash's torch mode on and off, a seek bar and the
 * volume keys choose a steady light, a strobe or a fixed timed sequence, and shake and proximity
 * events switch the torch through one listener registered with the sensor manager.
 * turnOnFlashLight opens the camera on demand and keeps it previewing on the layout's surface, and
 * the lifecycle callbacks and surfaceDestroyed release it. Strobe and sequence run on a background
 * thread that toggles the torch while isRunning is true and the thread field still points at it,
 * so clearing isRunning or replacing thread ends a loop. Many actions are posted to run delay ms
 * later, and a Counter observed by this activity picks the digit image shown beside the seek bar.
 */
package com.quavatec.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.IOException;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves as surface callback for the camera preview, click listener for the four image buttons,
 * and observer of the counter that picks the seek bar digit.
 */
public class Flashlight extends Activity implements SurfaceHolder.Callback, View.OnClickListener, Observer {

    /**
     * Null while the camera is closed; turnOnFlashLight opens it, and destroyCamera or
     * surfaceDestroyed release it and null it again.
     */
    private Camera camera;

    /**
     * Parameters last read from the camera, read again before each torch mode change.
     */
    private Camera.Parameters parameters;

    /**
     * Holder of the preview surface; the camera's preview is bound to it before the torch mode is
     * set.
     */
    private SurfaceHolder surfaceHolder;

    //image
    private ImageView cameraButton;
    private ImageView moreappButton;
    private ImageView screenButton;
    private ImageView settingsButton;
    private ImageView seekbarImage;

    private SwitchCompat switchcompactButton;

    // seekbar
    private SeekBar strobbar;

    //sensor
    private SensorManager sensorManager;
    /**
     * Receives both accelerometer and proximity events; which of them arrive depends on what
     * shakeSensorON and proximitySensorON have registered for it.
     */
    private ShakeEventListener shakeEventListener;
    private Handler handlerProximity;

    private Vibrator vibrator;

    private Handler seekbarHandler;
    private Handler switchcompactHandler;

    // thread
    private Boolean isRunning;
    /**
     * The live strobe or sequence loop; a loop keeps running only while this field still refers to
     * its own thread.
     */
    private Thread thread;

    // fájlba ment
    private SharedPreferences.Editor editor;
    private SharedPreferences settingsValues;

    //animation
    private Animation scaleAnimation;

    /**
     * Read once in checkSensorsAndFlashlight; the switch, seek bar and camera button check it
     * before acting.
     */
    private Boolean hasFlash;
    /**
     * State the loop applies next: true lights the torch, and it flips after each toggle, so
     * starting at true makes the first toggle light it.
     */
    private Boolean isOn;
    /**
     * True after turnOffFlashLight and false after turnOnFlashLight; a shake uses it to choose
     * which way to switch.
     */
    private Boolean isOff;
    /**
     * Makes the loop sleep for sosarray entries instead of the strobe speed.
     */
    private Boolean runSOS;

    //proximity
    private Boolean sensorProximityOnOff;

    // widget switch
    private Boolean firstStart;

    //Time
    private long newtime;
    private long different;

    /**
     * Delay in ms before most posted actions run, 500 from init.
     */
    private int delay;
    /**
     * Strobe sleep per toggle in ms, 1000 divided by the seek bar value.
     */
    private int speed;
    /**
     * Index of the next sosarray entry to sleep for.
     */
    private int soscounter;
    /**
     * Ms from arming the proximity timer to the torch going off, read from a string setting.
     */
    private int sensordelay;
    /**
     * Last progress reported by the seek bar; runningStrob divides by it.
     */
    private int seekbarvalues;

    /**
     * Set false when the proximity timer is armed and true by ProximityOFF; the timer turns the
     * torch off only while it is false.
     */
    private Boolean stopProximityTimer;

    //SurfaceView
    private SurfaceView surfaceView;

    /**
     * Its value is used as an index into imgIds, so it must stay within 0 to 9.
     */
    private Counter counter;

    /**
     * Resource ids of the drawables num0 to num9, stored in digit order.
     */
    private int[] imgIds;

    /**
     * Sleep lengths in ms for the sequence loop, one per toggle; after all 18 entries the loop
     * stops itself.
     */
    private int[] sosarray = new int[]{
            300, 300, 300, 300, 300, 900, 900, 300,
            900, 300, 900, 900, 300, 300, 300, 300,
            300, 300
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AdHelper.getInstance(this).showAppStartInterstitial();
        RelativeLayout bannerR = (RelativeLayout) findViewById(R.id.adsdkContent);
        AdHelper.getInstance(this).addBanner(bannerR);

        // checkSensorsAndFlashlight sets hasFlash first, and init must run before
        // setClickListeners because it finds the views and builds the listener and counter they
        // use.
        checkSensorsAndFlashlight();
        init();
        setClickListeners();

        // A start with isFlashOn true, or a saved Flashlight setting, checks the switch after
        // delay ms; the switch listener then does the work of lighting the torch.
        Boolean flashOn = getIntent().getBooleanExtra("isFlashOn", false);
        if (flashOn) {

            Handler widgetHandler = new Handler();
            widgetHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchcompactButton.setChecked(true);
                }
            }, delay);
        }

        if (settingsValues.getBoolean("Flashlight", false)) {

            Handler startFlashHandler = new Handler();

            startFlashHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchcompactButton.setChecked(true);
                }
            }, delay);
        }
    }

    /**
     * Shows one alert, chosen by which of the proximity and accelerometer sensors exist, only when
     * the device has no camera flash; with a flash nothing is shown.
     */
    public void checkSensorsAndFlashlight() {

        //osztály static metódus ezért nem kell a példányosítás
        Camera.getNumberOfCameras();

        hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        Boolean proximity = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY);
        Boolean accelerometer = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);

        if ((!hasFlash && proximity && accelerometer)) {
            alertDialog(getString(R.string.notflashlight));
        } else if (!hasFlash && !proximity && accelerometer) {
            alertDialog(getString(R.string.notflashlightandproximity));
        } else if (!hasFlash && !accelerometer && proximity) {
            alertDialog(getString(R.string.notflashlightandaccelerometer));
        } else if (!hasFlash && !accelerometer && !proximity) {
            alertDialog(getString(R.string.notflashlightandproximityandaccelerometer));
        }
    }

    /**
     * Sets the starting flags, loads settings and views, and prepares the sensor listener and
     * counter; settingsValues must be loaded before sensordelay and the shake speed are read from
     * it.
     */
    public void init() {
        isRunning = false;
        isOn = true;
        isOff = false;
        sensorProximityOnOff = true;
        runSOS = false;

        speed = 0;
        soscounter = 0;

        firstStart = false;
        delay = 500;
        settingsValues = getSharedPreferences("Settings", MODE_PRIVATE);
        // A stored value that is not a whole number makes parseInt throw NumberFormatException.
        sensordelay = Integer.parseInt(settingsValues.getString("DelayValue", "2000"));
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);

        scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);

        switchcompactButton = (SwitchCompat) findViewById(R.id.switch_button);
        strobbar = (SeekBar) findViewById(R.id.strobbar);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        cameraButton = (ImageView) findViewById(R.id.camera_button);
        moreappButton = (ImageView) findViewById(R.id.more_app_button);
        screenButton = (ImageView) findViewById(R.id.screen_button);
        settingsButton = (ImageView) findViewById(R.id.settings_button);

        seekbarImage = (ImageView) findViewById(R.id.seekbar_image);

        cameraButton.setAnimation(scaleAnimation);
        moreappButton.setAnimation(scaleAnimation);
        screenButton.setAnimation(scaleAnimation);
        settingsButton.setAnimation(scaleAnimation);

        // getIdentifier yields 0 for a drawable name that does not exist.
        imgIds = new int[10];

        for (int i = 0; i < 10; i++) {
            imgIds[i] = getResources().getIdentifier("num" + i, "drawable", getPackageName());
        }

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        shakeEventListener = new ShakeEventListener();
        shakeEventListener.setShakeSpeed(settingsValues.getInt("ShakeSpeed", 30));

        counter = new Counter(0);
        counter.addObserver(this);

        // Needs imgIds and counter to exist, as it decodes the digit for the counter's value.
        showSeekbarNum();

        // Starts the shake clock now, so a shake within 2000 ms of start is ignored.
        newtime = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Runs when the observed counter notifies, so the digit image follows each change to it.
     */
    @Override
    public void update(Observable observable, Object data) {
        showSeekbarNum();
    }

    /**
     * Decodes the drawable for the counter's current value; the counter must hold 0 to 9, the
     * range of imgIds.
     */
    public void showSeekbarNum() {

        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), imgIds[counter.getCounter()]);
        seekbarImage.setImageBitmap(bitmap);
    }

    //listener minden gomb és szenzor esetén
    public void setClickListeners() {
        // Connects the image buttons to onClick, the sensor callbacks to torch actions, and the
        // switch and seek bar to the light modes.
        cameraButton.setOnClickListener(this);
        moreappButton.setOnClickListener(this);
        screenButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        shakeEventListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

            // Switches the torch at most once per 2000 ms: different is the time since the last
            // accepted shake, so with newtime 9000 a shake at 10500 gives 1500 and is ignored, one
            // at 11500 gives 2500 and switches.
            public void onShake() {

                //megvizsgálom, hogy az adott funkcó be van e kapcsolva
                if (settingsValues.getBoolean("Shake", true) == true) {

                    different = Calendar.getInstance().getTimeInMillis() - newtime;
                    //ha a zseblámpa be van kapcsolva, és 2s eltelt a legutóbbi rázás óta
                    if (!isOff && different > 2000) {

                        // Turning off drops the proximity listener but keeps shake registered, so
                        // a later shake can relight the torch while covering the sensor does
                        // nothing.
                        Toast.makeText(Flashlight.this, getString(R.string.shake), Toast.LENGTH_LONG).show();
                        //rázás érzet
                        vibrator.vibrate(500);
                        //vezeték nélkül proximity sensor kirakja
                        sensorOFF();
                        //shake sensor be
                        shakeSensorON();
                        //zseblámpa kikapcsol
                        turnOffFlashLight();

                        newtime = Calendar.getInstance().getTimeInMillis();
                    }
                    //ha a zseblámpa nincs bekapcsolva, és 2s eltelt a legutóbbi rázás óta
                    else if (isOff && different > 2000) {
                        //rázás érzet
                        vibrator.vibrate(500);
                        //zseblámpa bekapcsol
                        turnOnFlashLight();
                        //shake és proximity sensor be
                        proximitySensorON();

                        newtime = Calendar.getInstance().getTimeInMillis();
                    }
                }
            }

            // Unless the Proximity setting is off, arms a timer that turns the torch off after
            // sensordelay ms; ProximityOFF stops it from acting by setting stopProximityTimer.
            public void ProximityON() {

                if (settingsValues.getBoolean("Proximity", true) == true) {

                    //ha kitakartam a szenzort
                    stopProximityTimer = false;
                    //ha a proximity sensor ki van kapcsolva és bekapcsol a timer
                    if (sensorProximityOnOff == false) {
                        // sensorOFF unregisters the listener from every sensor, so after this only
                        // proximity events arrive.
                        sensorOFF();
                        proximitySensorON();
                    }

                    // Each cover posts a new runnable and cancels the one from an earlier cover,
                    // so the delay counts from the last cover.
                    if (handlerProximity != null) {
                        handlerProximity.removeCallbacksAndMessages(null);
                    }
                    handlerProximity = new Handler();
                    handlerProximity.postDelayed(new Runnable() {
                        public void run() {
                            //ha takrom a szenzort leállítja a timert
                            if (!stopProximityTimer) {
                                //rázás érzet
                                vibrator.vibrate(500);
                                //kikapcsolja a zseblámpát
                                turnOffFlashLight();

                                Toast.makeText(Flashlight.this, getString(R.string.proximity), Toast.LENGTH_LONG).show();
                            }
                        }
                    }, sensordelay);
                }
            }

            // The first call after init only sets firstStart; each later call relights the torch
            // with shake registered and sets stopProximityTimer, so a pending timer leaves the
            // torch on.
            public void ProximityOFF() {

                if (firstStart)
                {
                    shakeSensorON();
                    turnOnFlashLight();

                    stopProximityTimer = true;
                }

                firstStart = true;
            }
        });

        //ha a zseblámpa gombra kapcsolom
        switchcompactButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checking with a flash registers both listeners, stops any running loop and,
                // delay ms later, lights the torch and resets seek bar and digit to 0; without a
                // flash an alert is shown and the switch is unchecked again.
                if (isChecked) {
                    if (hasFlash) {
                        //bekapcsolja a proximity és shake sensort
                        proximitySensorON();
                        shakeSensorON();
                        isRunning = false;


                    switchcompactHandler = new Handler();
                    switchcompactHandler.postDelayed(new Runnable() {
                        public void run() {
                            //bekapcsolja a zseblámpát
                            turnOnFlashLight();

                            //alapra állítja az értékeket
                            strobbar.setProgress(0);
                            counter.setCounter(0);
                        }
                    }, delay);
            } else {
                alertDialog(getString(R.string.flashlight));
                switchcompactButton.setChecked(false);
            }
        } else {
            // Unchecking unregisters the sensors, stops any loop and resets the seek bar and digit
            // before the torch goes off.
            if (hasFlash) {
            //kikapcsolja a proximity és shake sensort
            sensorOFF();
            isRunning = false;

            //alapra állítja az értékeket
            strobbar.setProgress(0);
            counter.setCounter(0);
            //kikapcsolja a zseblámpát
            turnOffFlashLight();
        } else {
            alertDialog(getString(R.string.flashlight));
            switchcompactButton.setChecked(false);
        }
    }
}
} );

//seekbar funkció
strobbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
    // Last progress seen; onStopTrackingTouch acts on it once, on release, rather than on each
    // step of a drag.
    int progress = 0;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progressValues, boolean fromUser) {
        progress = progressValues;
        seekbarvalues = progress;

        if (progress == 0) {
            counter.setCounter(0);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    // The mode is chosen on release with the switch on: 0 gives a steady light, the maximum gives
    // the sequence with digit 9, any other value a strobe; with the switch off and a flash present
    // the bar is reset with an alert.
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // statikus lámpa
        if (progress == 0 && switchcompactButton.isChecked()) {
            counter.setCounter(0);
            runningLamp();
            // villogás
        } else if (progress != 0 && progress != strobbar.getMax() && switchcompactButton.isChecked()) {
            // For example progress 4 shows digit 4 and strobes with 1000 / 4 = 250 ms between
            // toggles.
            counter.setCounter(progress);
            runningStrob();
        } else if (progress == strobbar.getMax() && switchcompactButton.isChecked()) {
            //SOS
            counter.setCounter(9);
            runningSOS();
        } else if (hasFlash) {
            notFlashlight();
        }
    }
});
    }

    /**
     * Each button plays the scale animation first; the camera screen opens only while the torch
     * switch is off, and onResume runs again after each screen is started.
     */
    public void onClick(View v) {
        if (v == cameraButton) {

            v.startAnimation(scaleAnimation);
            if (hasFlash && !switchcompactButton.isChecked()) {

                Intent intentData = new Intent(this, CameraView.class);
                startActivity(intentData);
                onResume();

            } else if (!hasFlash) {
                alertDialog(getString(R.string.flashlight));
            } else if (hasFlash && switchcompactButton.isChecked()) {
                alertDialog(getString(R.string.turn_flashlight_off));
            }
        } else if (v == moreappButton) {

            v.startAnimation(scaleAnimation);
            moreapp();

        } else if (v == screenButton) {

            v.startAnimation(scaleAnimation);
            Intent intentData = new Intent(this, Screen.class);
            startActivity(intentData);
            onResume();

        } else if (v == settingsButton) {

            v.startAnimation(scaleAnimation);
            Intent intentData = new Intent(this, Settings.class);
            startActivity(intentData);
            onResume();

        }
    }

    /**
     * Opens a store search for the publisher name held in the more_app string.
     */
    public void moreapp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=pub:" + getString(R.string.more_app)));
        startActivity(intent);
    }

    /**
     * Shows a cancelable message whose single OK button only closes it.
     */
    public void alertDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(text);
        builder.setCancelable(true);
        builder.setPositiveButton(
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    //hangerő gomb event
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each volume key moves the seek bar by one and applies the mode for the new value; both
        // are consumed by returning true, and other keys go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:

                // setProgress keeps the value within the bar's range, so at the maximum the
                // progress stays there and the sequence is started again.
                strobbar.setProgress(strobbar.getProgress() + 1);
                // Progress 1 to 9 with the switch on calls incCounter and restarts or retimes the
                // strobe for the new value.
                if (strobbar.getProgress() != 0 && strobbar.getProgress() < 10 && switchcompactButton.isChecked()) {
                    counter.incCounter();
                    runningStrob();
                } else if (strobbar.getProgress() == strobbar.getMax()) {
                    runningSOS();
                } else if (hasFlash) {
                    notFlashlight();
                }

                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:

                strobbar.setProgress(strobbar.getProgress() - 1);
                if (strobbar.getProgress() != 0 && strobbar.getProgress() < strobbar.getMax() && switchcompactButton.isChecked()) {
                    // Set, not decremented: SOS keeps the counter at 9, so the digit follows progress.
                    counter.setCounter(strobbar.getProgress());
                    runningStrob();
                } else if (strobbar.getProgress() == 0 && switchcompactButton.isChecked()) {
                    // At progress 0 the counter is set to 0, as the digit images start at num0.
                    counter.setCounter(0);
                    strobbar.setProgress(0);
                    speed = 0;
                    runningLamp();
                } else if (hasFlash) {
                    notFlashlight();
                }

                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    // statikus lámpa
    public void runningLamp() {

        // Stops a running loop; the steady torch is lit delay ms later.
        isRunning = false;
        // The steady light replaces the loop, so the loop leaves the torch on when it ends.
        thread = null;

        seekbarHandler = new Handler();
        seekbarHandler.postDelayed(new Runnable() {
            public void run() {
                turnOnFlashLight();
            }
        }, delay);
    }

    // villogás
    public void runningStrob() {

        // seekbarvalues must be nonzero here. A running loop only needs the new sleep length,
        // which it reads on its next pass; otherwise a loop starts delay ms later with the sensors
        // unregistered. Example: seekbarvalues 5 gives speed 200, so the torch changes state every
        // 200 ms.
        runSOS = false;
        if (isRunning) {
            speed = 1000 / seekbarvalues;
        } else {
            speed = 1000 / seekbarvalues;
            seekbarHandler = new Handler();
            seekbarHandler.postDelayed(new Runnable() {
                public void run() {
                    //ha nincs elindítva a thread
                    sensorOFF();
                    isRunning = true;
                    startThread();
                }
            }, delay);
        }
    }

    //SOS
    public void runningSOS() {
        // Stops the current loop, then after delay ms starts one that sleeps for sosarray entries;
        // startThread replaces thread, so an older loop still sleeping exits without touching the
        // torch.
        isRunning = false;
        seekbarHandler = new Handler();
        seekbarHandler.postDelayed(new Runnable() {
            public void run() {
                //ha nincs elindítva a thread
                sensorOFF();
                runSOS = true;
                startThread();
            }
        }, delay);
    }

    /**
     * Resetting the bar to 0 also resets the digit through onProgressChanged.
     */
    public void notFlashlight() {

        alertDialog(getString(R.string.flashlight));
        strobbar.setProgress(0);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * The preview surface is gone, so the camera is stopped and released; the field is nulled, so
     * the next torch call opens it again.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {

        surfaceView.getHolder().removeCallback(this);

        if (camera != null) {
            //kaemra leállítás és felszabadítás
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    //zseblámpa bekapcsolása
    public void turnOnFlashLight() {
        // Without the flash feature nothing is opened but isOff is still cleared; a camera that
        // cannot be opened returns early and leaves isOff unchanged.
        if (deviceHasFlashlight()) {

            // The camera is opened once and kept with a running preview; the torch mode is applied
            // on every call.
            if (camera == null) {

                //kamera megnyitás
                try {
                    camera = Camera.open();
                } catch (RuntimeException ex) {
                    Log.i("FlashlightActivity", ex.toString());
                }
                // Camera.open throws while another app holds the camera and answers null without a
                // back camera; then there is no torch to turn on.
                if (camera == null) {
                    return;
                }
                // A failure to bind the preview is logged, and the preview is started anyway.
                try {
                    //SurfaceHolder beállítása
                    camera.setPreviewDisplay(surfaceHolder);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Log.i("FlashlightActivity", ex.toString());
                    Log.i("FlashlightActivity", ex.getMessage());
                }
                camera.startPreview();

            }
            //Send fényjel zseblámpának
            parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        }
        isOff = false;
    }

    /**
     * Sends the off mode only while the torch mode is set, and marks isOff even with no camera
     * open, so the shake logic treats the light as off.
     */
    public void turnOffFlashLight() {
        if (camera != null) {

            parameters = camera.getParameters();
            if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                //Küld kikapcsol jelet a zseblámpának
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }
        }
        isOff = true;
    }

    /**
     * Asks the package manager on each call instead of reading hasFlash.
     */
    public Boolean deviceHasFlashlight() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    //villo és SOS szál
    private void startThread() {
        // Set before the thread starts so the loop condition holds on the first pass; thread is
        // assigned before start, so the new loop finds itself current.
        isRunning = true;

        thread = new Thread(new Runnable() {
            public void run() {

                // A loop that a newer startThread replaced ends after its current sleep, so only
                // one loop toggles the torch.
                while (isRunning && thread == Thread.currentThread()) {
                    try {
                        // The strobe sleeps speed ms; the sequence sleeps the next sosarray entry
                        // and, after the last of the 18, stops itself, resets the bar and
                        // soscounter and registers both listeners again.
                        if (!runSOS) {
                            Thread.sleep(speed);
                        } else {
                            Thread.sleep(sosarray[soscounter]);
                            soscounter++;
                            if (soscounter == sosarray.length) {
                                isRunning = false;
                                runSOS = false;
                                strobbar.setProgress(0);
                                proximitySensorON();
                                shakeSensorON();
                                soscounter = 0;
                            }
                        }

                    } catch (Exception e) {
                        // An interrupted or failed sleep is only logged, and the pass goes on to
                        // the toggle check.
                        Log.e("TAG", "exception: " + e.getMessage());
                        Log.e("TAG", "exception: " + e.toString());
                    }

                    // A stop or a newer loop during the sleep leaves the torch alone, as the camera
                    // may be released by then.
                    if (isRunning && thread == Thread.currentThread()) {
                        turnOnOffLight();
                        isOn = !isOn;
                    }
                }
                // A replaced loop leaves the torch to the new loop or the steady light; otherwise
                // isRunning is false here and the torch-off command is sent.
                if (!isRunning && thread == Thread.currentThread()) {
                    turnOffFlashLight();
                }
            }
        });

        thread.start();
    }

    /**
     * Applies isOn; the loop flips isOn after each call, so successive calls alternate on and off.
     */
    public void turnOnOffLight() {
        if (isOn) {
            turnOnFlashLight();
        } else {
            turnOffFlashLight();
        }
    }

    /**
     * Unregisters the listener from all its sensors, shake as well as proximity, and records that
     * proximity is off.
     */
    public void sensorOFF() {
        sensorManager.unregisterListener(shakeEventListener);
        sensorProximityOnOff = false;
    }

    public void proximitySensorON() {
        sensorManager.registerListener(shakeEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
        sensorProximityOnOff = true;
    }

    public void shakeSensorON() {
        sensorManager.registerListener(shakeEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Releases without stopping the preview and nulls the field, so the next turnOnFlashLight
     * opens the camera afresh.
     */
    public void destroyCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Release is postponed by delay ms so the strobe thread can see isRunning false and finish a
     * toggle it has begun first.
     */
    public void destroyCameraDelay() {
        //destroynál nem minden esetben működik ezért késleltetve fut
        Handler destroyCameraHandler = new Handler();
        destroyCameraHandler.postDelayed(new Runnable() {
            public void run() {
                destroyCamera();
            }
        }, delay);
    }

    @Override
    public void onResume() {

        // With the switch on, the camera is released at once and opened again delay ms later with
        // the torch lit.
        if (switchcompactButton.isChecked()) {
            destroyCamera();

            Handler onResumeHandler = new Handler();
            onResumeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    turnOnFlashLight();
                }
            }, delay);
            // The sensors that onPause turned off come back with the light.
            proximitySensorON();
            shakeSensorON();
        }
        super.onResume();
        // Stops any strobe or sequence loop; its last pass then sends torch-off.
        isRunning = false;

        AdHelper.getInstance(this).onResume();

        // Reapplies the stored shake speed each time the activity returns to the front.
        shakeEventListener.setShakeSpeed(settingsValues.getInt("ShakeSpeed", 30));
    }

    @Override
    public void onPause() {
        // Ends the loop before the camera is released delay ms later.
        isRunning = false;
        // No shake or proximity event may switch the torch while another screen is in front.
        sensorOFF();
        destroyCameraDelay();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Same loop stop and delayed release as onPause.
        isRunning = false;
        destroyCameraDelay();
        AdHelper.getInstance(this).onStop();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Stops the loop and sends torch-off at once; the camera itself is released delay ms
        // later.
        isRunning = false;
        turnOffFlashLight();
        destroyCameraDelay();
        AdHelper.getInstance(this).showAppExitInterstitial();
        super.onBackPressed();
    }
}
