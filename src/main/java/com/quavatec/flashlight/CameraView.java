/*
 * Runs a flashlight screen that keeps the back camera's flash in torch mode and turns the light
 * and screen brightness off and on in response to shake and proximity events. The preview surface
 * callbacks open the camera, start a preview and switch the torch on. turnOffFlashLight releases
 * the camera, and turnOnFlashLight reopens it when it is null. One ShakeEventListener is
 * registered for both the accelerometer and the proximity sensor. Its callbacks share the isOff,
 * firstStart, stopProximityTimer and newtime fields to decide whether to switch off or back on.
 * onPause unregisters the sensors and releases the camera, and onResume registers the sensors
 * again.
 */
package com.quavatec.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.Calendar;

public class CameraView extends Activity implements SurfaceHolder.Callback {

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private Camera.Parameters parameters;
    private Vibrator vibrator;

    /**
     * Set true by turnOffScreen and false by turnOnScreen; the shake handler uses it to decide
     * whether a shake switches off or back on.
     */
    private Boolean isOff;
    /**
     * Stays false until the first ProximityOFF call, which only sets it, so that call switches
     * nothing on.
     */
    private Boolean firstStart;
    /**
     * Tracks whether the listener counts as registered for proximity; sensorOFF clears it and
     * proximitySensorON sets it.
     */
    private Boolean sensorProximityOnOff;
    /**
     * Set true when the sensor is uncovered, so a delayed switch-off that is still pending does
     * nothing when it runs.
     */
    private Boolean stopProximityTimer;
    private Boolean hasFlash;
    /**
     * Keeps the latest Handler so that its pending switch-off can be cancelled by the next cover.
     */
    private Handler handlerProximity;

    private SensorManager sensorManager;
    private ShakeEventListener shakeEventListener;
    private SharedPreferences settingsValues;

    /**
     * Time in milliseconds of the last shake toggle, or of init; shakes are measured from it.
     */
    private long newtime;
    private long different;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//try to keep screen on
        init();
        setClickListeners();
        // Stored so that turnOffFlashLight can check the field instead of asking the package
        // manager again.
        hasFlash = deviceHasFlashlight();
        if (!hasFlash){
            // device doesn't support flash
            alertDialog(getString(R.string.no_flashlight));
        }
    }

    public void init(){

        // Counted as registered here, although the proximity sensor is only registered in
        // onResume.
        sensorProximityOnOff=true;
        firstStart = false;
        isOff=false;
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        surfaceView = (SurfaceView)findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Push buffers are needed for a camera preview on older Android releases; newer releases
        // ignore this setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        settingsValues = getSharedPreferences("Settings", MODE_PRIVATE);
        shakeEventListener = new ShakeEventListener();
        shakeEventListener.setShakeSpeed(settingsValues.getInt("ShakeSpeed",30));
        // Starting the clock at creation means a shake within the first 2000 ms is ignored.
        newtime =Calendar.getInstance().getTimeInMillis();
    }


    public void setClickListeners(){

        shakeEventListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
            @Override
            public void onShake() {
                // The "Shake" preference defaults to true, so shaking works until the user
                // disables it.
                if(settingsValues.getBoolean("Shake", true)){

                    // Example: if the last toggle was at 10000 ms, a shake at 11500 gives 1500 and
                    // is ignored, while a shake at 12500 gives 2500 and toggles.
                    different=Calendar.getInstance().getTimeInMillis()-newtime;

                    if(!isOff && different >2000){
                        Toast.makeText(CameraView.this , getString(R.string.shake),Toast.LENGTH_LONG).show();
                        vibrator.vibrate(500);
                        // sensorOFF removes the listener from every sensor, and shakeSensorON then
                        // adds back only the accelerometer, so uncovering the sensor cannot
                        // relight while the light is off by shake. Reversing these two calls would
                        // leave nothing registered.
                        sensorOFF();
                        shakeSensorON();
                        turnOffFlashLight();
                        turnOffScreen();
                        // Restarting the clock makes the next toggle wait another 2000 ms.
                        newtime =Calendar.getInstance().getTimeInMillis();

                    }else if(isOff && different >2000){
                        // Restores the light and screen, then registers proximity again next to
                        // the accelerometer, which stayed registered.
                        vibrator.vibrate(500);
                        turnOnFlashLight();
                        turnOnScreen();
                        proximitySensorON();
                        newtime =Calendar.getInstance().getTimeInMillis();
                    }
                }
            }

            @Override
            public void ProximityON() {
                if(settingsValues.getBoolean("Proximity", true)) {
                    // Cleared here so that the timer posted below may act.
                    stopProximityTimer = false;

                    // Re-registering through sensorOFF also drops the accelerometer until
                    // shakeSensorON runs again.
                    if (!sensorProximityOnOff) {
                        sensorOFF();
                        proximitySensorON();
                    }

                    // A timer from an earlier cover is cancelled, so the delay counts from now.
                    if (handlerProximity != null) {
                        handlerProximity.removeCallbacksAndMessages(null);
                    }
                    handlerProximity = new Handler();
                    handlerProximity.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The flag is read when the timer fires, so uncovering the sensor
                            // during the delay cancels the switch-off.
                            if (!stopProximityTimer) {
                                Toast.makeText(CameraView.this, getString(R.string.proximity), Toast.LENGTH_LONG).show();
                                vibrator.vibrate(500);
                                turnOffScreen();
                                turnOffFlashLight();
                            }
                        }
                    }, Integer.valueOf(settingsValues.getString("DelayValue", "2000")));
                }
            }

            @Override
            public void ProximityOFF() {

                if(firstStart) {
                    shakeSensorON();
                    turnOnScreen();
                    turnOnFlashLight();
                    // The posted runnable is not removed here; this flag makes it do nothing when
                    // it runs.
                    stopProximityTimer = true;
                }
                firstStart =true;
            }
        });


    }



    /**
     * Restarts the preview on the current surface and applies torch mode again.
     */
    public void refreshCamera() {
        if (surfaceHolder.getSurface() == null) {
            // preview surface does not exist
            return;
        }
        // stop preview before making changes
        try {
            // With a null camera, this and the restart below throw, and the catch blocks only log.
            camera.stopPreview();
        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
            Log.i("CameraView" , e.getMessage());
            Log.i("CameraView" , e.toString());
        }

        // start preview again
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            turnOnFlashLight();
        } catch (Exception e) {
            Log.i("CameraView" , e.getMessage());
            Log.i("CameraView" , e.toString());
        }
    }
    public void surfaceChanged(SurfaceHolder holder,int format,int w,int h) {
        refreshCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera id 0 is taken as the back camera.
            camera = Camera.open(0);//Back camera
        } catch (RuntimeException e) {
            Log.i("CameraView" , e.getMessage());
            Log.i("CameraView" , e.toString());
            // Returning leaves camera null; turnOnFlashLight opens a camera later if it is called.
            return;
        }

        parameters = camera.getParameters();

        // reopen the camera if no parameters could be read
        if(parameters==null){
            destroyCamera();
            camera = Camera.open(0);
            parameters = camera.getParameters();
        }

        // Our App is in portrait mode... We rotate the camera preview by 90 degrees
        camera.setDisplayOrientation(90);
        camera.setParameters(parameters);


        // set preview
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            // Releasing on failure frees the camera for a later open by turnOnFlashLight.
            camera.release();
            camera = null;
            Log.i("CameraView" , e.getMessage());
            Log.i("CameraView" , e.toString());
            return;
        }

        turnOnFlashLight();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Switching the torch off also releases the camera when torch mode was on.
        turnOffFlashLight();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)  {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (camera != null){
                // Both orientations use the same rotation mapping from getScreenRotation.
                camera.setDisplayOrientation(getScreenRotation()); //Landscape mode
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (camera != null)
                camera.setDisplayOrientation(getScreenRotation()); //Portrait mode
        }
    }

    /**
     * Maps the display rotation to a camera display orientation in degrees. Example: a display
     * rotated 90 degrees gives 0, and ROTATION_270 gives 180. An unknown value returns 0.
     */
    private int getScreenRotation(){
        int rot = 0;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        switch (d.getRotation()) {
            case Surface.ROTATION_0: rot = 90; break;
            case Surface.ROTATION_90: rot = 0; break;
            case Surface.ROTATION_180: rot = 270; break;
            case Surface.ROTATION_270: rot = 180; break;
        }
        return rot;
    }

    /**
     * Does nothing on a device without a flash feature.
     */
    public void turnOnFlashLight() {
        if(deviceHasFlashlight()) {
            // A null camera means it was released or never opened, so it is opened again with a
            // new preview.
            if (camera == null) {

                try {
                    // Camera.open() without an id opens the first back-facing camera.
                    camera = Camera.open();
                } catch (RuntimeException e) {
                    Log.e("CameraView", "exception:" + e.toString());
                }
                // Camera.open throws while another app holds the camera and answers null without a
                // back camera; then there is no torch to turn on.
                if (camera == null) {
                    return;
                }
                try {
                    camera.setPreviewDisplay(surfaceHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("CameraView", "exception:" + e.getMessage());
                    Log.e("CameraView", "exception:" + e.toString());
                }
                camera.startPreview();
                camera.setDisplayOrientation(getScreenRotation());
            }

            // Parameters are read again each time because the camera may have just been reopened.
            parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        }
    }

    public void turnOffFlashLight(){

        // Uses the hasFlash value stored in onCreate.
        if(camera != null && hasFlash) {
            parameters=camera.getParameters();
            // The camera is released only while torch mode is on; in any other flash mode it stays
            // held.
            if(parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.stopPreview();
                camera.release();
                // Setting camera to null makes turnOnFlashLight open a new camera next time.
                camera = null;
            }
        }
    }

    public Boolean deviceHasFlashlight() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public void turnOnScreen() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Window brightness runs from 0 to 1, so 1 is full brightness and 0 the darkest. It
        // affects only this window, not the system setting.
        params.screenBrightness =1;
        getWindow().setAttributes(params);
        isOff=false;
    }

    public void turnOffScreen() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = 0;
        getWindow().setAttributes(params);
        isOff=true;
    }

    /**
     * The dialog can be cancelled, and its OK button only dismisses it.
     */
    public void alertDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ok), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Safe to call repeatedly; a second call finds camera null and does nothing.
     */
    public void destroyCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void sensorOFF(){
        // Unregisters the listener from every sensor it was registered for, including the
        // accelerometer.
        sensorManager.unregisterListener(shakeEventListener);
        sensorProximityOnOff=false;
    }
    public void proximitySensorON(){
        sensorManager.registerListener(shakeEventListener,sensorManager.getDefaultSensor(
                Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
        sensorProximityOnOff=true;
    }
    /**
     * Unlike proximitySensorON, this leaves sensorProximityOnOff unchanged.
     */
    public void shakeSensorON(){
        sensorManager.registerListener(shakeEventListener,sensorManager.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        // Frees the sensors and the camera while paused. The camera is opened again by
        // surfaceCreated or turnOnFlashLight.
        sensorOFF();
        destroyCamera();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        //Proximity and shake sensors
        proximitySensorON();
        shakeSensorON();
        AdHelper.getInstance(this).onResume();
    }

    @Override
    public void onBackPressed() {
        // Restores full brightness and releases the camera before leaving, so a dimmed screen does
        // not persist.
        turnOnScreen();
        destroyCamera();
        if(AdHelper.getInstance(this).showInterstitialForActionName("Back")){
            super.onBackPressed();

        }else{
            super.onBackPressed();
        }


    }

}//END CLASS
