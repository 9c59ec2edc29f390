/*
 * Settings screen for the chess clock that keeps its widgets in step with two preference files. On
 * creation it binds the layout's cards, reads five boolean flags from the "settings" file and the
 * clock time from the "time" file, and copies them into a switch, four checkboxes and a text
 * label. Each toggle card flips its control and writes the new state back under the same key it
 * was read from. The time card opens a picker seeded with the stored hours and minutes. onTimeSet,
 * the listener callback this activity implements, saves any non-zero time and calls updateTimeText
 * to reread and redisplay it.
 */
package com.example.thechessclock;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import clock.time.picker.TimePickerFragment;

import com.amansingh.thechessclock.R;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.switchmaterial.SwitchMaterial;

public class settingActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    /**
     * hours and minutes hold the values last parsed by updateTimeText, and they seed the time
     * picker, so they must be loaded before the time card can be tapped.
     */
    public Integer hours;
    public Integer minutes;
    /**
     * Zero-padded two-character forms of hours and minutes, built only for the label text.
     */
    public String hourText;
    public String minuteText;

    public TextView timeText;
    public CardView timeCard;
    public CardView fullScreenCard;
    public CardView vibrationCard;
    public CardView eachMoveSoundCard;
    public CardView tickingSoundCard;
    public CardView winSoundCard;
    public CardView privacyPolicyCard;
    public CardView featureCard6;
    public CardView featureCard7;
    public CardView featureCard8;
    public Toolbar toolbar;
    public MaterialCheckBox vibrationCheckBox;
    public MaterialCheckBox eachMoveSoundCheckBox;
    public MaterialCheckBox tickingSoundCheckBox;
    public MaterialCheckBox winSoundCheckBox;
    public SwitchMaterial fullScreenSwitch;

    /**
     * Both fields are reassigned by every card listener and by onTimeSet, pointing at the
     * "settings" or the "time" file depending on the last caller, so they hold nothing meaningful
     * between calls.
     */
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    /**
     * Also shared: onCreate points this at "settings", but updateTimeText repoints it at "time"
     * whenever it runs.
     */
    public SharedPreferences settingsPreferences;
    /**
     * A snapshot taken once in onCreate; the card listeners read the widgets instead, so these
     * flags go stale after the first toggle.
     */
    public Boolean fullScreenOn;
    public Boolean eachMoveSoundOn;
    public Boolean tickingSoundOn;
    public Boolean vibrationOn;
    public Boolean winSoundOn;

    @Override
    public void onBackPressed() {
        // Delegates back handling to the dispatcher, then replaces the default exit transition
        // with a fade and slide-down pair.
        getOnBackPressedDispatcher().onBackPressed();
        overridePendingTransition(R.anim.intent_anim_fade,R.anim.intent_anim_down);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        fullScreenSwitch = findViewById(R.id.switchFullScreen);
        toolbar = findViewById(R.id.settingsToolbar);
        timeText = findViewById(R.id.setTime);
        timeCard = findViewById(R.id.settingCard1);
        fullScreenCard = findViewById(R.id.settingCard2);
        vibrationCard = findViewById(R.id.settingCard3);
        eachMoveSoundCard = findViewById(R.id.settingCard4);
        tickingSoundCard = findViewById(R.id.settingCard5);
        winSoundCard = findViewById(R.id.settingCard5b);
        featureCard6 = findViewById(R.id.settingCard6);
        featureCard7 = findViewById(R.id.settingCard7);
        featureCard8 = findViewById(R.id.settingCard8);
        privacyPolicyCard = findViewById(R.id.settingCard9);
        vibrationCheckBox = findViewById(R.id.vibrationCheckbox);
        eachMoveSoundCheckBox = findViewById(R.id.eachMoveSoundCheckbox);
        tickingSoundCheckBox = findViewById(R.id.tickingSoundCheckbox);
        winSoundCheckBox = findViewById(R.id.winSoundCheckbox);

        // The close icon routes through onBackPressed, so leaving by the toolbar plays the same
        // custom animation as the system back button.
        toolbar.setNavigationIcon(R.drawable.icon_close);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs before settingsPreferences is set to "settings" below; because updateTimeText
        // repoints that field at "time", this order leaves it on "settings" when onCreate ends.
        updateTimeText();

        // Every flag defaults to true when it has never been saved. These keys must match the ones
        // written by the card listeners below.
        settingsPreferences = getSharedPreferences("settings",MODE_PRIVATE);
        fullScreenOn = settingsPreferences.getBoolean("screen",true);
        eachMoveSoundOn = settingsPreferences.getBoolean("single_tick",true);
        tickingSoundOn = settingsPreferences.getBoolean("tick",true);
        vibrationOn = settingsPreferences.getBoolean("vibrate",true);
        winSoundOn = settingsPreferences.getBoolean("win",true);

        // Only the cards have click listeners, not the checkboxes or the switch, so setting
        // checked states here writes nothing back to preferences.
        if(fullScreenOn)
            fullScreenSwitch.setChecked(true);
        else
            fullScreenSwitch.setChecked(false);
        if(eachMoveSoundOn)
            eachMoveSoundCheckBox.setChecked(true);
        else
            eachMoveSoundCheckBox.setChecked(false);
        if(vibrationOn)
            vibrationCheckBox.setChecked(true);
        else
            vibrationCheckBox.setChecked(false);
        if(tickingSoundOn)
            tickingSoundCheckBox.setChecked(true);
        else
            tickingSoundCheckBox.setChecked(false);
        if(winSoundOn)
            winSoundCheckBox.setChecked(true);
        else
            winSoundCheckBox.setChecked(false);

        timeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the time picker with the currently stored time
                TimePickerFragment timePicker = new TimePickerFragment(hours,minutes);
                // Time set on the picker is expected to come back through onTimeSet, which
                // validates and stores it.
                timePicker.show(getSupportFragmentManager(),"time picker");
            }
        });

        // Each toggle card inverts its control's current state and persists the inverted value;
        // for example, a checked switch becomes unchecked and "screen" is saved as false. apply()
        // writes asynchronously, which is enough since the widgets already show the new state.
        fullScreenCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bool;
                sharedPreferences = getSharedPreferences("settings",MODE_PRIVATE);
                editor = sharedPreferences.edit();
                if(fullScreenSwitch.isChecked()) {
                    fullScreenSwitch.setChecked(false);
                    bool = false;
                }
                else {
                    fullScreenSwitch.setChecked(true);
                    bool = true;
                }
                editor.putBoolean("screen",bool);
                editor.apply();
            }
        });

        // Same toggle pattern, stored under "vibrate".
        vibrationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bool;
                sharedPreferences = getSharedPreferences("settings",MODE_PRIVATE);
                editor = sharedPreferences.edit();
                if(vibrationCheckBox.isChecked()) {
                    vibrationCheckBox.setChecked(false);
                    bool = false;
                }
                else {
                    vibrationCheckBox.setChecked(true);
                    bool = true;
                }
                editor.putBoolean("vibrate",bool);
                editor.apply();
            }
        });

        // The each-move sound is stored under "single_tick", which differs from the "tick" key
        // used by the ticking sound card.
        eachMoveSoundCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bool;
                sharedPreferences = getSharedPreferences("settings",MODE_PRIVATE);
                editor = sharedPreferences.edit();
                if(eachMoveSoundCheckBox.isChecked()) {
                    eachMoveSoundCheckBox.setChecked(false);
                    bool = false;
                }
                else {
                    eachMoveSoundCheckBox.setChecked(true);
                    bool = true;
                }
                editor.putBoolean("single_tick",bool);
                editor.apply();
            }
        });

        // Same toggle pattern, stored under "tick".
        tickingSoundCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bool;
                sharedPreferences = getSharedPreferences("settings",MODE_PRIVATE);
                editor = sharedPreferences.edit();
                if(tickingSoundCheckBox.isChecked()) {
                    tickingSoundCheckBox.setChecked(false);
                    bool = false;
                }
                else {
                    tickingSoundCheckBox.setChecked(true);
                    bool = true;
                }
                editor.putBoolean("tick",bool);
                editor.apply();
            }
        });

        // Same toggle pattern, stored under "win".
        winSoundCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bool;
                sharedPreferences = getSharedPreferences("settings",MODE_PRIVATE);
                editor = sharedPreferences.edit();
                if(winSoundCheckBox.isChecked()) {
                    winSoundCheckBox.setChecked(false);
                    bool = false;
                }
                else {
                    winSoundCheckBox.setChecked(true);
                    bool = true;
                }
                editor.putBoolean("win",bool);
                editor.apply();
            }
        });

        // These three cards only show a toast and change no state.
        featureCard6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"Feature under development",Toast.LENGTH_SHORT).show();
            }
        });

        featureCard7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"Feature under development",Toast.LENGTH_SHORT).show();
            }
        });

        featureCard8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"Feature under development",Toast.LENGTH_SHORT).show();
            }
        });

        privacyPolicyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy policy screen with a slide-left entrance, while the outgoing
                // screen uses no_animation.
                Intent privacyPolicy = new Intent(settingActivity.this, PrivacyPolicy.class);
                startActivity(privacyPolicy);
                overridePendingTransition(R.anim.privacy_move_left,R.anim.no_animation);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item finishes the activity directly, without the custom transition used
        // by onBackPressed, and still passes the item on to the superclass.
        if(item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
       // A time of 00:00 is rejected with a toast: nothing is saved and the label keeps its old
       // value. Any other time, for example 1 and 5, is stored as the strings "1" and "5" and then
       // shown as "01Hr 05Min".
       sharedPreferences = getSharedPreferences("time",MODE_PRIVATE);
       editor= sharedPreferences.edit();
       if(hourOfDay==0&&minute==0)
       {
           Toast.makeText(getApplicationContext(),"Time can not be zero",Toast.LENGTH_LONG).show();
       }
       else {
           // Values are stored as strings because updateTimeText reads them with getString and
           // parses them; storing ints under these keys would make getString throw
           // ClassCastException.
           editor.putString("hour", Integer.toString(hourOfDay));
           editor.putString("min", Integer.toString(minute));
           editor.apply();
           updateTimeText();
       }
    }

    /**
     * Rereads the stored time and refreshes the label and the hours and minutes fields. With
     * nothing stored, the defaults "0" and "7" give "00Hr 07Min". A non-numeric stored string
     * would make parseInt throw NumberFormatException.
     */
    public final void updateTimeText() {
        settingsPreferences = getSharedPreferences("time",MODE_PRIVATE);
        hours = Integer.parseInt(settingsPreferences.getString("hour","0"));
        minutes = Integer.parseInt(settingsPreferences.getString("min","7"));
        //Adjusting single digit time to double digits
        if(hours<10)
            hourText="0"+hours;
        else
            hourText=hours.toString();
        // Minutes are padded the same way as hours; for example, 45 stays "45" and 3 becomes "03".
        if(minutes<10)
            minuteText="0"+minutes;
        else
            minuteText=minutes.toString();
        //Updating timeText
        timeText.setText(hourText+"Hr "+minuteText+"Min");
    }
}
