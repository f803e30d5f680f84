/*
 * Checks the instrument rules with the frame thread out of the way: the activity is built
 * directly, its looper drained and then paused, after which each test calls setters and onTick
 * itself and reads the result at once. A FloatRingBuffer is checked on its own.
 */
package com.cyredor.ghostsandspiritspro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The recorder, polygraph and gauss meter rules, on the app's own pages with the frame thread paused. */
@RunWith(RobolectricTestRunner.class)
public class InstrumentRulesTest {
    ActivityController<MainFragmentActivity> controller;
    InstrumentPagerAdapter pages;

    @Before
    public void pausedApp() {
        controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing stops the frame thread, so only these tests' own ticks move the views.
        controller.pause();
        pages = controller.get().pagerAdapter;
    }

    @After
    public void close() {
        controller.stop().destroy();
    }

    @Test
    public void gaussBeepIntervalsFollowTheLevel() {
        GaussMeterView view = pages.gaussMeterFragment.gaussMeterView;
        // One-slot array so the anonymous listener can count beeps.
        int[] beeps = {0};
        view.setOnCustomEventListener(new GaussMeterEventListener() {
            public void onPowerChanged() {
            }

            public void onBeep() {
                beeps[0]++;
            }
        });
        view.setEncendido(true);
        // Beep interval in ms for each level from 1 to 6.
        int[] intervals = {1000, 1500, 1000, 500, 250, 125, 1000};
        for (int level = 1; level <= 6; level++) {
            view.setNivelMedido(level);
            // 100 ms short of the interval must not beep and exactly the interval must; level 3,
            // for instance, stays quiet 400 ms after the last beep and beeps at 500.
            view.lastBeepTime = System.currentTimeMillis() - intervals[level] + 100;
            view.onTick(20);
            assertEquals("level " + level + " too early", level - 1, beeps[0]);
            view.lastBeepTime = System.currentTimeMillis() - intervals[level];
            view.onTick(20);
            assertEquals("level " + level + " on time", level, beeps[0]);
        }
        // Level 0 does not beep even with the last beep long past, and a powered-off meter stays
        // silent at level 3, so the count stays at 6.
        view.setNivelMedido(0);
        view.lastBeepTime = 0;
        view.onTick(20);
        view.setNivelMedido(3);
        view.setEncendido(false);
        view.onTick(20);
        assertEquals(6, beeps[0]);
    }

    @Test
    public void needleRangeWidensWithLevelAndSwingsBothWays() {
        PoligrafoView view = pages.polygraphFragment.poligrafoView;
        // Allowed size of the needle angle in degrees per level; level 0 holds it still and level
        // 6 repeats level 5.
        float[][] ranges = {{0, 0}, {0, 2}, {0, 8}, {2, 20}, {4, 30}, {8, 50}, {8, 50}};
        for (int level = 0; level < ranges.length; level++) {
            view.setNivelMedido(level);
            float low = 90, high = 0;
            for (int i = 0; i < 300; i++) {
                view.randomizeNeedleAngle();
                low = Math.min(low, Math.abs(view.getAnguloAguja()));
                high = Math.max(high, Math.abs(view.getAnguloAguja()));
            }
            // Over 300 draws the values must stay in range and spread over at least 80% of it; for
            // level 4, from 4 to 30, that is 20.8 degrees.
            assertTrue("level " + level + ": " + low + ".." + high,
                    low >= ranges[level][0] && high <= ranges[level][1] && high - low >= (ranges[level][1] - ranges[level][0]) * 0.8f);
        }
        // The level is still 6 from the loop; the first three changes of angle within 30 ticks
        // must alternate in sign.
        view.setEncendido(true);
        float[] swings = new float[3];
        for (int tick = 0, n = 0; tick < 30 && n < swings.length; tick++) {
            float before = view.getAnguloAguja();
            view.onTick(20);
            if (view.getAnguloAguja() != before) {
                swings[n++] = view.getAnguloAguja();
            }
        }
        assertTrue(swings[0] * swings[1] < 0 && swings[1] * swings[2] < 0);
    }

    @Test
    public void reelsStepEveryOtherTickWhileOn() {
        MagnetophoneView view = pages.magnetophoneFragment.magnetophoneView;
        // Two ticks while off leave the reels still.
        view.onTick(20);
        view.onTick(20);
        assertEquals(0, view.getAnguloRotacion(), 0);
        view.setEncendido(true);
        // The reels step on every other tick, so the first step may need a second tick.
        view.onTick(20);
        if (view.getAnguloRotacion() == 0) {
            view.onTick(20);
        }
        // 2.592 degrees is 0.18 x 40 x 360 / 1000, the same step advanceAngle gives for 40 ms,
        // which wraps 359 + 2.592 = 361.592 to 1.592.
        assertEquals(2.592f, view.getAnguloRotacion(), 1e-4);
        view.onTick(20);
        assertEquals(2.592f, view.getAnguloRotacion(), 1e-4);
        view.onTick(20);
        assertEquals(5.184f, view.getAnguloRotacion(), 1e-4);
        assertEquals(1.592f, view.advanceAngle(359f, 0.18f, 40), 1e-4);
    }

    @Test
    public void traceKeepsNewestFirst() {
        // Capacity 3: snapshot lists newest first with unwritten slots as 0, and the fourth add
        // drops the oldest value.
        FloatRingBuffer trace = new FloatRingBuffer(3);
        trace.add(1);
        assertArrayEquals(new float[] {1, 0, 0}, trace.snapshot(), 0);
        trace.add(2);
        trace.add(3);
        trace.add(4);
        assertArrayEquals(new float[] {4, 3, 2}, trace.snapshot(), 0);
    }
}
