/*
 * Drives settingActivity under Robolectric and checks what it writes. The time picker stores hour
 * and minute as strings in the "time" preferences and refuses zero. Each settings card flips its
 * control and stores the new value under its key in "settings". The feature cards only show a
 * toast, and the privacy card opens PrivacyPolicy. The preferences and settle helpers come from
 * MainActivityTest, and frames are paused there too, so dialogs and their results appear only once
 * settle moves the looper.
 */
package com.example.thechessclock;

import static com.example.thechessclock.MainActivityTest.preferences;
import static com.example.thechessclock.MainActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.amansingh.thechessclock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    static void clickNavigation(Toolbar toolbar) {
        // Clicks every ImageButton child of the toolbar; callers rely on this reaching the
        // navigation icon, which finishes the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
    }

    static settingActivity start() {
        return Robolectric.buildActivity(settingActivity.class).setup().get();
    }

    static TimePickerDialog openPicker(settingActivity settings) {
        settings.timeCard.performClick();
        // The picker appears only after pending main-looper work runs, hence settle before asking
        // for the latest dialog.
        settle();
        return (TimePickerDialog) ShadowDialog.getLatestDialog();
    }

    static void pickTime(TimePickerDialog dialog, int hour, int min) {
        dialog.updateTime(hour, min);
        // The positive button hands the time to the activity's listener; settle lets the resulting
        // label and preference updates run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void timePickerSetsTheGameTime() {
        settingActivity settings = start();
        // The default game is seven minutes, shown as two-digit hours and minutes.
        assertEquals("00Hr 07Min", settings.timeText.getText().toString());
        TimePickerDialog dialog = openPicker(settings);
        ShadowTimePickerDialog picker = shadowOf(dialog);
        assertEquals(0, picker.getHourOfDay());
        assertEquals(7, picker.getMinute());
        // The picker opens on the current game time, in 24-hour view.
        assertTrue(picker.getIs24HourView());
        pickTime(dialog, 1, 5);
        assertEquals("1", preferences("time").getString("hour", null));
        assertEquals("5", preferences("time").getString("min", null));
        assertEquals("01Hr 05Min", settings.timeText.getText().toString());

        dialog = openPicker(settings);
        // Reopening starts from the newly saved hour.
        assertEquals(1, shadowOf(dialog).getHourOfDay());
        // Zero hours and zero minutes are refused with a toast, and both the stored minute and the
        // label keep 1:05.
        pickTime(dialog, 0, 0);
        assertEquals("Time can not be zero", ShadowToast.getTextOfLatestToast());
        assertEquals("5", preferences("time").getString("min", null));
        assertEquals("01Hr 05Min", settings.timeText.getText().toString());
    }

    @Test
    public void cardsFlipAndSaveTheirSetting() {
        settingActivity settings = start();
        CardView[] cards = {settings.fullScreenCard, settings.vibrationCard, settings.eachMoveSoundCard,
                settings.tickingSoundCard, settings.winSoundCard};
        String[] keys = {"screen", "vibrate", "single_tick", "tick", "win"};
        // Every setting starts on; one tap unchecks its control and stores false. The check reads
        // with a true default, so a missing key would fail it.
        for (int i = 0; i < cards.length; i++) {
            CompoundButton control = controls(settings)[i];
            assertTrue(control.isChecked());
            cards[i].performClick();
            assertFalse(control.isChecked());
            assertFalse(preferences("settings").getBoolean(keys[i], true));
        }
        // With "screen" off, a newly built MainActivity does not request full screen.
        int flags = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A fresh settings screen reads the stored false values back into its controls.
        settings = start();
        for (CompoundButton control : controls(settings))
            assertFalse(control.isChecked());
        settings.fullScreenCard.performClick();
        assertTrue(settings.fullScreenSwitch.isChecked());
        assertTrue(preferences("settings").getBoolean("screen", false));
        // Turning "screen" back on makes the next MainActivity set FLAG_FULLSCREEN.
        flags = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    static CompoundButton[] controls(settingActivity settings) {
        // Same order as the cards and keys arrays above, so index i pairs a card, its control and
        // its key.
        return new CompoundButton[] {settings.fullScreenSwitch, settings.vibrationCheckBox,
                settings.eachMoveSoundCheckBox, settings.tickingSoundCheckBox, settings.winSoundCheckBox};
    }

    @Test
    public void featureCardsAreUnderDevelopment() {
        settingActivity settings = start();
        for (CardView card : new CardView[] {settings.featureCard6, settings.featureCard7, settings.featureCard8}) {
            // Reset so that each card has to raise its own toast instead of the previous card's
            // toast being read.
            ShadowToast.reset();
            card.performClick();
            assertEquals("Feature under development", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void privacyCardOpensThePolicy() {
        settingActivity settings = start();
        settings.privacyPolicyCard.performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        PrivacyPolicy privacy = Robolectric.buildActivity(PrivacyPolicy.class, open).setup().get();
        // The policy screen shows the whole privacy_text string, and its toolbar navigation closes
        // it.
        assertEquals(privacy.getString(R.string.privacy_text), privacy.privacyText.getText().toString());
        assertEquals(View.VISIBLE, privacy.privacyText.getVisibility());
        clickNavigation(privacy.toolbar);
        assertTrue(privacy.isFinishing());
    }
}
