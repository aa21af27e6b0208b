/*
 * Robolectric tests launch MainActivity with or without a camera-flash feature and check four
 * things: the error dialog, the torch shown through the camera's flash mode, the theme's images
 * and sounds, and the blink slider and swipe gestures. Each test calls launch first, which fills
 * the controller and activity fields that the helpers read. MainActivity.themeId is static, so its
 * value carries over from earlier tests, and tests read it before acting. The torch loop runs on
 * real threads, so the helpers poll and sleep in wall-clock time. The After hook turns the torch
 * off so that no loop thread outlives its test.
 */
package com.dortevik.quanarik_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.TextView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void registerSounds() {
        // ShadowMediaPlayer can only prepare a data source it has MediaInfo for, so each theme
        // sound gets one: 150 ms long and with no preparation delay.
        for (int id : new int[] {R.raw.light_switch_on, R.raw.light_switch_off, R.raw.modern_sound}) {
            ShadowMediaPlayer.addMediaInfo(sound(id), new ShadowMediaPlayer.MediaInfo(150, 0));
        }
    }

    @After
    public void torchOff() {
        // isFlashOn is private and read by reflection. The check skips an activity that never got
        // its switch button.
        if (activity != null && activity.btnSwitch != null
                && (boolean) ReflectionHelpers.getField(activity, "isFlashOn")) {
            // Switching off lets the loop thread end, because torchLoops counts threads
            // process-wide and a leftover thread would raise the count in later tests.
            activity.onClickSwitch(null);
        }
    }

    private static DataSource sound(int id) {
        return DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + id);
    }

    private void launch(boolean flash) {
        // The feature is set before setup because the activity reads it while being created.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Counts the live threads that run MainActivity's torch loop. */
    private static int torchLoops() {
        int loops = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // Frames of nested classes carry "$" in their names. Any nested MainActivity class
                // counts, and the break counts each thread once even when several frames match.
                if (frame.getClassName().startsWith(MainActivity.class.getName() + "$")) {
                    loops++;
                    break;
                }
            }
        }
        return loops;
    }

    private String flashMode() {
        return activity.camera.getParameters().getFlashMode();
    }

    /** Waits in real time: Robolectric's SystemClock stands still while the test polls. */
    private void awaitFlashMode(String mode) {
        // Three seconds of real time before the poll fails.
        long end = System.currentTimeMillis() + 3000;
        while (!mode.equals(flashMode())) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.yield();
        }
    }

    /** Asserts the theme's images and sound for the torch state given. */
    private void assertShows(Theme theme, boolean on) {
        assertEquals(theme.getBackgroundId(),
                shadowOf(activity.relativeLayout.getBackground()).getCreatedFromResId());
        assertEquals(on ? theme.getResBtnOnId() : theme.getResBtnOffId(),
                shadowOf(activity.btnSwitch.getBackground()).getCreatedFromResId());
        assertEquals(on ? theme.getSeekBarThumbOnId() : theme.getSeekBarThumbOffId(),
                shadowOf(activity.seekBar.getThumb()).getCreatedFromResId());
        assertEquals(sound(on ? theme.getSoundOnId() : theme.getSoundOffId()),
                shadowOf(activity.mp).getDataSource());
        // Besides the chosen sound, the player must have been started.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mp).getState());
    }

    @Test
    public void withoutFlashShowsErrorAndOkFinishes() {
        launch(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Ошибка", ((TextView) dialog.findViewById(
                android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Ваше устройство не поддерживает работу с вспышкой!",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        // Back does not dismiss the dialog, so the test can only go on through the positive
        // button.
        dialog.onBackPressed();
        assertTrue("only Ok closes the error", dialog.isShowing());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work before isFinishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchWithFlashTurnsTorchOnInOtherTheme() {
        int stored = MainActivity.themeId;
        launch(true);

        // Launching flips the theme between 0 and 1, for example from a stored 0 to 1.
        assertEquals(1 - stored, MainActivity.themeId);
        awaitFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        assertTrue(shadowOf(activity.camera).isPreviewing());
        assertShows(MainActivity.themes[MainActivity.themeId], true);

        // Rotation: the old screen's loop ends and its camera is released.
        Camera old = activity.camera;
        activity = controller.recreate().get();
        // After recreation the old screen's camera must be released, and the new one alone keeps a
        // loop.
        assertTrue(shadowOf(old).isReleased());
        awaitFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        assertEquals(1, torchLoops());
    }

    @Test
    public void switchTurnsTorchOffAndOnAgain() {
        launch(true);
        Theme theme = MainActivity.themes[MainActivity.themeId];
        awaitFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

        activity.btnSwitch.performClick();
        // Off is asserted at once, with no waiting, while on is only awaited.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertFalse(shadowOf(activity.camera).isPreviewing());
        assertShows(theme, false);

        activity.btnSwitch.performClick();
        awaitFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        assertTrue(shadowOf(activity.camera).isPreviewing());
        assertShows(theme, true);
    }

    @Test
    public void sliderBlinksTorchAndZeroKeepsItOn() throws InterruptedException {
        launch(true);
        awaitFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

        // A slider at 10, its maximum, makes the torch blink. Waiting for off, then on, then off
        // proves at least one full cycle.
        assertEquals(10, activity.seekBar.getMax());
        activity.seekBar.setProgress(10);
        awaitFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        awaitFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        awaitFlashMode(Camera.Parameters.FLASH_MODE_OFF);

        // Off and straight on again while the loop sleeps: the old loop ends, one is left.
        activity.btnSwitch.performClick();
        activity.btnSwitch.performClick();
        // 200 ms lets the replaced loop wake from its sleep and exit.
        Thread.sleep(200);
        assertEquals(1, torchLoops());

        // Back to steady light: the torch comes on even though the last blink left it off.
        activity.seekBar.setProgress(0);
        awaitFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        // The flash mode is still torch 300 ms later, which shows a slider at 0 keeps the light
        // steady instead of blinking.
        Thread.sleep(300);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
    }

    private void swipe(float fromX, float fromY, float toX, float toY) {
        // Robolectric's paused clock gives a fixed start, and the up event is stamped 100 ms after
        // the down event.
        long now = SystemClock.uptimeMillis();
        activity.relativeLayout.dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        activity.relativeLayout.dispatchTouchEvent(
                MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void onlyLongLevelSwipeSwitchesTheme() {
        launch(true);
        int before = MainActivity.themeId;
        // Swipes are measured against half of the layout's width.
        float half = activity.relativeLayout.getWidth() / 2;
        assertTrue(half > 0);

        // A move of exactly half the width, with no vertical drift, does not switch.
        swipe(10, 20, 10 + half, 20);
        // A move of half the width plus one with 100 pixels of vertical drift does not switch
        // either.
        swipe(10, 20, 11 + half, 120);
        assertEquals("a short or slanted swipe keeps the theme", before, MainActivity.themeId);

        // A right-to-left move of half the width plus one with 99 pixels of drift does switch, for
        // example from theme 0 to 1.
        swipe(11 + half, 20, 10, 119);
        assertEquals(1 - before, MainActivity.themeId);
        Theme theme = MainActivity.themes[MainActivity.themeId];
        assertEquals(theme.getBackgroundId(),
                shadowOf(activity.relativeLayout.getBackground()).getCreatedFromResId());

        // Clicking after the swipe shows the new theme's off images and sound.
        activity.btnSwitch.performClick();
        assertShows(theme, false);
    }
}
