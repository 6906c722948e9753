/*
 * Pins Counter.changeMode's mapping from counter value to mode for 0..11, and checks that -1 maps
 * to mode 2, as 10 and 11 do.
 */
package com.quavatec.flashlight;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CounterTest {

    @Test
    public void changeModeMapsTheCounterToScreenModes() {
        Counter counter = new Counter(0, 0);
        int[] modes = {0, 3, 3, 3, 3, 3, 3, 3, 1, 4, 2, 2};
        for (int value = 0; value <= 11; value++) {
            counter.setCounter(value);
            counter.changeMode();
            assertEquals("counter " + value, modes[value], counter.getmode());
        }
        counter.setCounter(-1);
        counter.changeMode();
        assertEquals(2, counter.getmode());
    }
}
