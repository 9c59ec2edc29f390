/*
 * Drives MainActivity under Robolectric. Each test stores a game time in the "time" preferences,
 * builds the activity, taps the cards and moves the main looper forward with idle, so the
 * countdown timers tick on simulated time. The tests then check clock text, visibility, and what
 * the sound pool and vibrator shadows recorded. The Choreographer is paused before every test, so
 * frames run only when the looper clock moves; that is why tapAt and dialog clicks call settle.
 * Preferences persist between builds within one test, so a later start sees what an earlier step
 * wrote.
 */
package com.example.thechessclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amansingh.thechessclock.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Frames wait for the clock, as on a device, instead of moving it 15 ms at each redraw. */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    static SharedPreferences preferences(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static void storeTime(int hour, int min) {
        // Both values go in as strings under "hour" and "min"; commit writes at once, so the next
        // build reads them.
        preferences("time").edit().putString("hour", "" + hour).putString("min", "" + min).commit();
    }

    static MainActivity start(int hour, int min) {
        storeTime(hour, min);
        // setup runs create, start, resume and the first layout, so the clocks already show the
        // stored time when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle(int seconds) {
        // Advances the main looper's clock and runs every message that becomes due, which is how
        // the CountDownTimer ticks arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets the next frame, and what waits for it, run. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    static int resId(View view) {
        // Gives the drawable resource that a view's background was created from, so the dim and
        // normal card backgrounds can be told apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** A finger's tap at the view's spot, through the whole window. */
    static void tapAt(MainActivity activity, View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // Centre of the view in window coordinates: its left and top from getLocationInWindow,
        // plus half its width and height.
        float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        // Sending the events from the decor view goes through the window's hit testing, so the tap
        // lands on whatever view is topmost at that spot.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    @Test
    public void opensWithStoredTime() {
        // With nothing stored, the activity falls back to seven minutes.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("07:00", text(activity.blackClockText));
        assertEquals("07:00", text(activity.whiteClockText));
        assertEquals(View.VISIBLE, activity.hintText.getVisibility());
        assertEquals(View.VISIBLE, activity.gearButton.getVisibility());

        // One hour thirty makes clockText use its three-field form.
        activity = start(1, 30);
        assertEquals("01:30:00", text(activity.blackClockText));
        assertEquals("01:30:00", text(activity.whiteClockText));
    }

    @Test
    public void firstBlackTapStartsBlack() {
        MainActivity activity = start(0, 1);
        // White's card cannot open the game; only black's first tap sets started.
        activity.whiteCard.performClick();
        assertFalse(activity.started);

        activity.blackCard.performClick();
        assertEquals(View.GONE, activity.hintText.getVisibility());
        assertEquals(View.VISIBLE, activity.pauseButton.getVisibility());
        assertEquals(View.INVISIBLE, activity.gearButton.getVisibility());
        ShadowSoundPool sounds = shadowOf(activity.soundPool);
        // A loop of -1 makes the tick sound repeat until stopped; fast_tick plays once for the
        // move, and the vibrator records a 300 ms buzz.
        assertEquals(-1, sounds.getResourcePlaybacks(R.raw.tick_sound).get(0).loop);
        assertTrue(sounds.wasResourcePlayed(R.raw.fast_tick));
        assertEquals(300, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        idle(1);
        // After one simulated second about 59,000 ms remain, and the time rounds up to 59.
        assertEquals("00:59", text(activity.blackClockText));
    }

    @Test
    public void tapsSwitchTurnsAndResume() {
        MainActivity activity = start(0, 1);
        activity.blackCard.performClick();
        // Black runs 10 s, then white runs 5 s, so black stays at 50 and white shows 55.
        idle(10);
        activity.whiteCard.performClick();
        idle(5);
        assertEquals("00:50", text(activity.blackClockText));
        assertEquals("00:55", text(activity.whiteClockText));

        // Tapping the card of the side that is running must not replace its timer.
        CountDownTimer white = activity.whiteTimer;
        activity.whiteCard.performClick();
        assertSame(white, activity.whiteTimer);

        // Black resumes from 50 s, not from the full minute, so 5 more seconds give 45 while white
        // holds at 55.
        activity.blackCard.performClick();
        idle(5);
        assertEquals("00:45", text(activity.blackClockText));
        assertEquals("00:55", text(activity.whiteClockText));

        // A repeated tap on black while it runs keeps the same timer and does not start white.
        CountDownTimer black = activity.blackTimer;
        activity.blackCard.performClick();
        assertSame(black, activity.blackTimer);
        assertFalse(activity.whiteRunning);
    }

    @Test
    public void runningClockCountsDown() {
        MainActivity activity = start(0, 1);
        activity.blackCard.performClick();
        // idle(0) runs only what is already due, so right after the tap the clock still shows the
        // full minute.
        idle(0);
        assertEquals("01:00", text(activity.blackClockText));
        idle(10);
        assertEquals("00:50", text(activity.blackClockText));
        assertEquals("01:00", text(activity.whiteClockText));
    }

    @Test
    public void clockAtZeroEndsTheGame() {
        MainActivity activity = start(0, 1);
        activity.blackCard.performClick();
        // 61 s passes the 60 s budget, so black's onFinish has run.
        idle(61);
        assertEquals("00:00", text(activity.blackClockText));
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.win_sound));
        // Once the game is over, neither card starts a clock, so both texts stay as they were.
        activity.whiteCard.performClick();
        activity.blackCard.performClick();
        idle(5);
        assertEquals("01:00", text(activity.whiteClockText));
        assertEquals("00:00", text(activity.blackClockText));

        // Turning the win sound off takes effect in an activity built afterwards, hence the fresh
        // start.
        preferences("settings").edit().putBoolean("win", false).commit();
        activity = start(0, 1);
        activity.blackCard.performClick();
        idle(61);
        assertFalse(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.win_sound));
    }

    @Test
    public void pauseIconPausesAndResumes() {
        MainActivity activity = start(0, 1);
        activity.blackCard.performClick();
        idle(10);
        tapAt(activity, activity.pauseButton);
        assertTrue(activity.paused);
        assertEquals(R.drawable.ic_play, shadowOf(activity.pauseButton.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.resetButton.getVisibility());
        assertEquals(R.drawable.black_background_dim, resId(activity.blackCard));
        // While paused, card taps start nothing, so ten more seconds leave black at 50 and white
        // at 60.
        activity.whiteCard.performClick();
        activity.blackCard.performClick();
        idle(10);
        assertEquals("00:50", text(activity.blackClockText));
        assertEquals("01:00", text(activity.whiteClockText));

        // Tapping the icon again resumes black from 50 s and restores its normal background, so 5
        // more seconds read 45.
        tapAt(activity, activity.pauseButton);
        idle(5);
        assertFalse(activity.paused);
        assertEquals(R.drawable.black_side_background, resId(activity.blackCard));
        assertEquals("00:45", text(activity.blackClockText));
    }

    @Test
    public void resetAsksThenRestarts() {
        MainActivity activity = start(0, 1);
        activity.blackCard.performClick();
        idle(10);
        activity.gearButton.performClick();
        activity.resetButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to reset the clock?", shadowOf(dialog).getMessage());
        // Cancelling closes the dialog and leaves the running game untouched.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals("00:50", text(activity.blackClockText));

        activity.resetButton.performClick();
        // Confirming finishes this activity and starts a new one; an activity built from that
        // intent shows the stored minute again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("01:00", text(fresh.blackClockText));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity activity = start(0, 1);
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // Three seconds is past the two-second window, so the next press only shows the toast
        // again, and the press after it leaves.
        idle(3);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = start(0, 1);
        activity.blackCard.performClick();
        // Once the game has started, the toast says "quit" instead of "exit".
        activity.onBackPressed();
        assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gearOpensSettingsAndReturnReloadsTime() {
        storeTime(0, 1);
        ActivityController<MainActivity> clock = Robolectric.buildActivity(MainActivity.class).setup();
        clock.get().gearButton.performClick();
        // The gear opens settingActivity; both its toolbar navigation and the back button close
        // it.
        Intent open = shadowOf(clock.get()).getNextStartedActivity();
        assertEquals(settingActivity.class.getName(), open.getComponent().getClassName());
        settingActivity settings = Robolectric.buildActivity(settingActivity.class, open).setup().get();
        SettingActivityTest.clickNavigation(settings.toolbar);
        assertTrue(settings.isFinishing());
        settings = Robolectric.buildActivity(settingActivity.class, open).setup().get();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());

        storeTime(0, 2);
        // Pausing and resuming the same activity reloads the stored time, so both clocks show the
        // new two minutes.
        clock.pause().resume();
        assertEquals("02:00", text(clock.get().blackClockText));
        assertEquals("02:00", text(clock.get().whiteClockText));
    }

    @Test
    public void settingsOff_noTickNoMoveSoundNoVibration() {
        // Tick, single_tick and vibrate are turned off before the activity is built, so no move
        // makes a sound or a buzz.
        preferences("settings").edit().putBoolean("tick", false).putBoolean("single_tick", false)
                .putBoolean("vibrate", false).commit();
        MainActivity activity = start(0, 1);
        activity.blackCard.performClick();
        activity.whiteCard.performClick();
        activity.blackCard.performClick();
        ShadowSoundPool sounds = shadowOf(activity.soundPool);
        assertFalse(sounds.wasResourcePlayed(R.raw.tick_sound));
        assertFalse(sounds.wasResourcePlayed(R.raw.fast_tick));
        // The vibrator shadow reports 0 ms when nothing asked it to vibrate.
        assertEquals(0, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    }
}
