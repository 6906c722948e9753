/*
 * Drives CameraView under Robolectric and checks what it does to the camera, torch mode, screen
 * brightness and sensor listeners as sensors fire and the lifecycle moves. The test opens it from
 * the main screen's button and then gives it a preview surface. The PreviewSurface shadow swaps
 * SurfaceView's holder for one whose getSurface is non-null, so the activity sees a surface as it
 * would on a device. openWithSurface must run first in each surface test, because it sets the
 * controller and view fields that camera() and brightness() read.
 */
package com.quavatec.flashlight;

import static com.quavatec.flashlight.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraViewTest.PreviewSurface.class)
public class CameraViewTest {

    /** A device's preview holder has a surface once it is created; Robolectric's has none. */
    @Implements(SurfaceView.class)
    public static class PreviewSurface extends ShadowSurfaceView {
        /**
         * One holder per shadow, so getHolder and getFakeSurfaceHolder return the same object and
         * the callbacks the activity registers are the ones the test fires.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                // Built reflectively with no arguments; only its being non-null matters to the
                // activity.
                return ReflectionHelpers.callConstructor(Surface.class);
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    private ActivityController<CameraView> controller;
    private CameraView view;

    /** Opens the camera view from the main screen and lets the host create its preview surface. */
    private ShadowSurfaceView.FakeSurfaceHolder openWithSurface() {
        setUp(true, true);
        controller = open(launch(null).get(), R.id.camera_button, CameraView.class);
        view = controller.get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        // Fires surfaceCreated on every registered callback, as the host does once the surface
        // exists; the asserts after this expect the camera to be open then.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return holder;
    }

    private ShadowCamera camera() {
        // Reads the activity's private field named camera, so renaming that field breaks these
        // helpers.
        return shadowOf((Camera) ReflectionHelpers.getField(view, "camera"));
    }

    private float brightness() {
        return view.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void surfaceOpensTheBackCameraWithTheTorch() {
        ShadowSurfaceView.FakeSurfaceHolder holder = openWithSurface();
        assertTrue(listening(view, proximity) && listening(view, accelerometer));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(90, camera().getDisplayOrientation());
        assertTrue(camera().isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(view));

        // Turns the torch off and stops preview behind the activity's back; the surfaceChanged
        // that follows must restart preview and restore torch mode.
        Camera open = ReflectionHelpers.getField(view, "camera");
        Camera.Parameters dropped = open.getParameters();
        dropped.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        open.setParameters(dropped);
        open.stopPreview();
        holder.emitSurfaceChanged(PixelFormat.RGB_565, 480, 800);
        assertTrue(camera().isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(view));

        // Rotating the display to 90 and changing the configuration must keep the same activity
        // instance and set the camera's display orientation to 0, where portrait gave 90.
        shadowOf(view.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        Configuration landscape = new Configuration(view.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertSame(view, controller.get());
        assertEquals(0, camera().getDisplayOrientation());

        // Taken before pause so release is checked on the same shadow as the camera that was open.
        ShadowCamera shadowCamera = camera();
        controller.pause();
        assertTrue(shadowCamera.isReleased());
        assertFalse(listening(view, proximity) || listening(view, accelerometer));
    }

    @Test
    @Config(shadows = {PreviewSurface.class, BusyCamera.class})
    public void cameraInUseLeavesTheTorchOff() {
        openWithSurface();
        // With every Camera.open throwing, two proximity readings must leave no camera open and
        // brightness still at full.
        uncover();
        uncover();

        assertNull(flashMode(view));
        assertEquals(1f, brightness(), 0);
    }

    @Test
    public void withoutFlashSaysSo() {
        // Without the flash feature the activity is built on its own, not through the main screen,
        // and must show the no_flashlight dialog.
        setUp(false, true);
        view = Robolectric.buildActivity(CameraView.class).setup().get();

        assertEquals(view.getString(R.string.no_flashlight), latestDialog());
    }

    @Test
    public void shakeSwitchesTorchAndBrightness() {
        openWithSurface();
        // A real wait over two seconds comes first because the shake debounce is timed by the wall
        // clock. Then one shake turns the torch off, drops brightness to 0, shows the shake toast
        // and vibrates for 500 ms; a second shake after another wait restores torch and
        // brightness.
        sleep(2100);
        shake(60);

        assertNull(flashMode(view));
        assertEquals(0f, brightness(), 0);
        assertEquals(view.getString(R.string.shake), ShadowToast.getTextOfLatestToast());
        assertEquals(500, vibrator().getMilliseconds());

        sleep(2100);
        shake(60);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(view));
        assertEquals(1f, brightness(), 0);
    }

    @Test
    public void proximitySwitchesTorchAndBrightness() {
        openWithSurface();
        // The proximity sensor is uncovered and then covered; after 2000 ms of looper time the
        // delayed switch-off must have run, and uncovering restores it at once.
        uncover();
        cover();
        idle(2000);

        assertNull(flashMode(view));
        assertEquals(0f, brightness(), 0);

        uncover();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(view));
        assertEquals(1f, brightness(), 0);
    }

    @Test
    public void backFinishes() {
        openWithSurface();
        view.onBackPressed();

        assertTrue(view.isFinishing());
    }
}
