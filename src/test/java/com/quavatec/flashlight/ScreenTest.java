/*
 * Exercises Screen, the full-screen light whose output is two half views' background colours plus
 * the window brightness. Swipes change colour or brightness, volume keys step through modes marked
 * by icons, and shake or proximity turn both halves black at brightness 0 and back again. The
 * halves are written as "top/bottom" hex strings so that a mode's frames can be gathered in a set.
 * seen() samples those frames every 20 ms of real time while running due looper work, which is how
 * thread-driven modes are observed.
 */
package com.quavatec.flashlight;

import static com.quavatec.flashlight.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    private static final String WHITE = pair(Color.WHITE, Color.WHITE);
    private static final String BLACK = pair(Color.BLACK, Color.BLACK);

    private Screen screen;

    private void open() {
        setUp(true, true);
        screen = Device.open(launch(null).get(), R.id.screen_button, Screen.class).get();
    }

    /**
     * Color.WHITE is 0xffffffff, so pair(WHITE, WHITE) gives "ffffffff/ffffffff".
     */
    private static String pair(int top, int bottom) {
        return Integer.toHexString(top) + "/" + Integer.toHexString(bottom);
    }

    private int color(int half) {
        // The cast expects each half's background to be a ColorDrawable.
        return ((ColorDrawable) screen.findViewById(half).getBackground()).getColor();
    }

    private String halves() {
        return pair(color(R.id.firstscreen), color(R.id.seconscreen));
    }

    private float brightness() {
        return screen.getWindow().getAttributes().screenBrightness;
    }

    private boolean visible(int icon) {
        return screen.findViewById(icon).getVisibility() == View.VISIBLE;
    }

    private void swipe(float dx, float dy) {
        // Down at (300, 300) and up offset by dx, dy; only the displacement differs between
        // swipes.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
    }

    private void press(int key) {
        screen.onKeyDown(key, null);
        idle(500);
    }

    /** What the halves show while the screen's threads run for ms real milliseconds. */
    private Set<String> seen(long ms) {
        Set<String> seen = new HashSet<>();
        // Over 1000 ms that is 50 samples, so a frame lasting under 20 ms can be missed.
        for (long t = 0; t < ms; t += 20) {
            sleep(20);
            idle(0);
            seen.add(halves());
        }
        return seen;
    }

    @Test
    public void startsWhiteAtFullBrightness() {
        open();

        assertEquals(WHITE, halves());
        assertEquals(1f, brightness(), 0);
        assertTrue(visible(R.id.flashlight));
        idle(2000);
        assertFalse(visible(R.id.flashlight));
    }

    @Test
    public void swipesChangeColourAndBrightness() {
        open();
        String[] colors = screen.getResources().getStringArray(R.array.colorArray);
        int first = Color.parseColor(colors[0]);
        int last = Color.parseColor(colors[colors.length - 1]);

        // The asserts fix the order: one left swipe from the start shows the last colour,
        // colors.length more show the first, and a right swipe then shows the second.
        swipe(-150, 0);
        assertEquals(pair(last, last), halves());
        for (int i = 1; i <= colors.length; i++) {
            swipe(-150, 0);
        }
        assertEquals(pair(first, first), halves());
        swipe(150, 0);
        int second = Color.parseColor(colors[1]);
        assertEquals(pair(second, second), halves());

        // Brightness starts from the system setting of 50, so one swipe gives 50/255 + 0.1, about
        // 0.296. Seven swipes the other way must clamp it at 0, and eleven back must clamp it at
        // 1.
        swipe(0, 150);
        assertEquals(50 / 255f + 0.1f, brightness(), 0.001);
        for (int i = 0; i < 7; i++) {
            swipe(0, -150);
        }
        assertEquals(0f, brightness(), 0);
        for (int i = 0; i < 11; i++) {
            swipe(0, 150);
        }
        assertEquals(1f, brightness(), 0);
    }

    /**
     * Volume up into a mode that starts after the delay: its icon shows, the last mode's thread ends
     * within afterMs, and then the halves are watched for watchMs.
     */
    private Set<String> upInto(int icon, long afterMs, long watchMs) {
        // No idle runs before the icon check, unlike press(), so the icon must be visible before
        // any posted work runs.
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        assertTrue(visible(icon));
        sleep(afterMs);
        idle(500);
        return seen(watchMs);
    }

    @Test
    public void volumeKeysRunStrobePoliceTruckAndSos() {
        open();
        // This press and the one in upInto start the strobe with the number2 icon; five more
        // presses reach number7, and the next three presses bring police, truck and SOS in turn.
        press(KeyEvent.KEYCODE_VOLUME_UP);
        Set<String> strobe = upInto(R.id.strob, 1100, 1200);
        assertTrue(shows((ImageView) screen.findViewById(R.id.strob), R.drawable.number2));
        assertTrue(strobe.toString(), strobe.contains(BLACK) && strobe.contains(WHITE));

        for (int n = 3; n <= 7; n++) {
            press(KeyEvent.KEYCODE_VOLUME_UP);
        }
        assertTrue(shows((ImageView) screen.findViewById(R.id.strob), R.drawable.number7));

        Set<String> police = upInto(R.id.police, 1100, 600);
        assertTrue(police.toString(), police.contains(pair(Color.BLUE, Color.RED))
                && police.contains(pair(Color.BLACK, Color.RED)));

        Set<String> truck = upInto(R.id.truck, 300, 2100);
        assertTrue(truck.toString(), truck.contains(pair(Color.BLUE, Color.RED))
                && truck.contains(pair(Color.RED, Color.BLUE)));

        Set<String> sos = upInto(R.id.SOS, 1100, 9000);
        assertTrue(sos.toString(), sos.contains(BLACK) && sos.contains(WHITE));
        // After the 9000 ms watch, SOS has ended and the halves stay on a single value.
        assertEquals(1, seen(500).size());

        // Ten presses back to steady; after 1100 ms the halves are white, unchanging and at full
        // brightness.
        for (int n = 9; n >= 0; n--) {
            press(KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        sleep(1100);
        assertEquals(WHITE, halves());
        assertEquals(1, seen(300).size());
        assertEquals(1f, brightness(), 0);
    }

    /**
     * Runs what the main looper has due (at most 100 tasks), then tells whether 300 ms later
     * nothing new is due, as when no light thread keeps posting.
     */
    private static boolean settled() {
        // The cap of 100 tasks stops a looper that keeps refilling from spinning forever.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 100 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        sleep(300);
        return looper.isIdle();
    }

    @Test
    public void nothingRunsOnAtSteady() {
        open();
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        assertTrue(settled());

        // From -1 up to SOS, then quickly down to steady: the delayed light() calls run at steady.
        for (int n = 0; n <= 10; n++) {
            press(KeyEvent.KEYCODE_VOLUME_UP);
        }
        for (int n = 9; n >= 0; n--) {
            screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        }
        // The real sleep and the 500 ms clock advance let the delayed light() calls come due;
        // settled must then find nothing reposting.
        sleep(1100);
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        assertTrue(settled());
    }

    @Test
    public void aNewStrobeSpeedRunsAlone() {
        open();
        for (int n = 1; n <= 4; n++) {
            press(KeyEvent.KEYCODE_VOLUME_UP);
        }
        // After four presses and 1100 ms, exactly one Screen thread is alive; the volume-down
        // presses then return to steady.
        sleep(1100);
        assertEquals(1, loops(Screen.class));
        for (int n = 3; n >= 0; n--) {
            screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        }
    }

    @Test
    public void shakeSwitchesTheScreenOffAndOn() {
        open();
        // The 2100 ms wait passes the shake debounce before each shake.
        sleep(2100);
        shake(60);

        assertEquals(BLACK, halves());
        assertEquals(0f, brightness(), 0);
        assertEquals(screen.getString(R.string.shake), ShadowToast.getTextOfLatestToast());

        sleep(2100);
        shake(60);
        assertEquals(WHITE, halves());
        assertEquals(1f, brightness(), 0);
    }

    @Test
    public void proximitySwitchesTheScreenOffAndOn() {
        open();
        // The proximity sensor is uncovered and then covered; after 2000 ms of looper time the
        // halves are black at brightness 0, and uncovering restores white at full brightness.
        uncover();
        cover();
        idle(2000);
        assertEquals(BLACK, halves());
        assertEquals(0f, brightness(), 0);

        uncover();
        assertEquals(WHITE, halves());
        assertEquals(1f, brightness(), 0);
    }

    @Test
    public void backFinishes() {
        open();
        screen.onBackPressed();

        assertTrue(screen.isFinishing());
    }
}
