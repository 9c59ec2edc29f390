/*
 * Runs a two-sided chess clock: tapping the black card starts or switches to black's countdown,
 * tapping the white card switches back, and the gear button either pauses/resumes a running game
 * or opens settings before the first start. Each side's countdown is a new timer object created on
 * every start and cancelled on every switch or pause, while a looping tick sound per side is
 * paused and resumed through its stored stream id. The blackRunning/whiteRunning flags, the
 * first-start flags blackStartable/whiteStartable and paused/started decide what each tap does.
 * Durations and sound, vibration and full-screen options are read from two preference files, and a
 * reset finishes the activity and relaunches it with a fresh state.
 */
package com.example.thechessclock;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import chess.clock.timers.BlackClockTimer;
import chess.clock.timers.WhiteClockTimer;

import com.amansingh.thechessclock.R;

public class MainActivity extends AppCompatActivity {

    /**
     * Neither side runs at launch, but whiteRunning starts true so the first black-card tap passes
     * the "white is running" check and starts black; each shown transition sets the two flags
     * opposite to each other.
     */
    public Boolean blackRunning = false;
    public Boolean whiteRunning = true;
    public CountDownTimer blackTimer, whiteTimer;
    /**
     * Remaining time each side resumes from when startBlackTimer or startWhiteTimer builds a new
     * timer.
     */
    public long blackRemainingMillis,whiteRemainingMillis;
    /**
     * Full starting duration of each side, used only for that side's first start; e.g. 0 hours and
     * 7 minutes give 420000.
     */
    public int blackTimeMillis,whiteTimeMillis;
    public int hours,minutes,savedHours,savedMinutes,savedSeconds,displayHours,displayMinutes,displaySeconds;
    public CardView blackCard, whiteCard;
    public TextView blackClockText, whiteClockText,hintText;
    public Boolean started = false, paused = false, screenOn, singleTick, tickEnabled, vibrateEnabled, winSoundEnabled;
    public ImageView pauseButton, gearButton, resetButton;
    public View whiteOverlay,blackOverlay;
    public Animation fadeOutAnimation, gearRotateAnimation, fadeInAnimation,blinkWhiteAnimation,
            blinkBlackAnimation,resetFadeInAnimation, resetFadeOutAnimation;
    public Activity self;
    public SharedPreferences sharedPreferences;
    public SoundPool soundPool;
    public int fastTickSoundId, tickSoundId, winSoundId; // sound ids
    /**
     * Stream ids of the looping tick sounds, kept so a side's tick can be paused and resumed
     * without replaying it.
     */
    public int blackTickStreamId, whiteTickStreamId; // stream ids
    public int seconds = 0; // starting seconds of each clock
    /**
     * Each flag is cleared on that side's first start, so the initial timer and looping tick
     * stream are created once; later switches resume instead.
     */
    public Boolean whiteStartable = true, blackStartable = true; // checking whether timer can be started

    /**
     * Builds a fresh black timer from blackRemainingMillis, since a cancelled CountDownTimer
     * cannot be restarted, then resumes black's tick loop and optionally plays the switch tick and
     * vibrates.
     */
    public static void startBlackTimer(final MainActivity activity)
    {
        activity.blackTimer = new BlackClockTimer(activity,activity.blackRemainingMillis, 1);
        activity.blackTimer.start();

        if(activity.singleTick)
            activity.soundPool.play(activity.fastTickSoundId,1,1,1,0,0);

        if(activity.tickEnabled)
            activity.soundPool.resume(activity.blackTickStreamId);

        if(activity.vibrateEnabled)
            activity.vibrate();
    }

    /**
     * Requires blackTimer to have been created by a black start; the loop stream is paused rather
     * than stopped so startBlackTimer can resume it.
     */
    public static void pauseBlackTimer(final MainActivity activity)
    {
        activity.blackTimer.cancel();
        if(activity.tickEnabled)
            activity.soundPool.pause(activity.blackTickStreamId);
    }

    public static void startWhiteTimer(final MainActivity activity)
    {
        activity.whiteTimer = new WhiteClockTimer(activity,activity.whiteRemainingMillis, 1);
        activity.whiteTimer.start();

        if(activity.singleTick)
            activity.soundPool.play(activity.fastTickSoundId,1,1,1,0,0);

        if(activity.tickEnabled)
            activity.soundPool.resume(activity.whiteTickStreamId);

        if(activity.vibrateEnabled)
            activity.vibrate();
    }

    public boolean backPressedOnce = false;

    /**
     * Exits only on a second back press within 2000 ms; the first press shows a toast and arms
     * backPressedOnce, which a delayed Handler task clears.
     */
    @Override
    public void onBackPressed() {

        String message = "Press back again to exit";
        if(started == true)
            message = "Press back again to quit";

        if (backPressedOnce) {
            // The timers are cancelled and the pool released before leaving, so nothing ticks or
            // plays through it afterwards.
            if (blackTimer != null)
                blackTimer.cancel();
            if (whiteTimer != null)
                whiteTimer.cancel();
            soundPool.release();
            getOnBackPressedDispatcher().onBackPressed();
            return;
        } else {
            backPressedOnce = true;
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

            // Handler() with no argument posts to the main thread's looper, so the reset runs on
            // the UI thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        self = this; // using self for convenience
        blackCard = findViewById(R.id.black_card); // black card
        whiteCard = findViewById(R.id.white_card); // white card
        blackClockText = findViewById(R.id.black_clock); // black card timer text
        whiteClockText = findViewById(R.id.white_clock); // white card timer text
        pauseButton = findViewById(R.id.pause);  // pause button
        gearButton = findViewById(R.id.gear);  // gear button
        resetButton = findViewById(R.id.reset);  // reset button
        hintText = findViewById(R.id.textView4); // hint text

        // views for certain animations
        whiteOverlay = findViewById(R.id.whiteView);
        blackOverlay = findViewById(R.id.blackView);

        // load all animations
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        gearRotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.gear_rotate);
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        blinkWhiteAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.view_blink_white);
        blinkBlackAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.view_blink_black);
        resetFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.reset_fade_in);
        resetFadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.reset_fade_out);
        // Loads results that are not assigned to anything.
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);

        blackCard.setBackgroundResource(R.drawable.black_side_background);
        whiteCard.setBackgroundResource(R.drawable.white_side_background);
        blackOverlay.setBackgroundResource(R.drawable.curve_view_black);
        whiteOverlay.setBackgroundResource(R.drawable.curve_view_white);

        // initialize soundpool
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
        // Four streams cover both looping ticks plus the single switch tick and the win sound at
        // once.
        soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(audioAttributes).build();

        // reset dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage("Do you want to reset the clock?");
        dialogBuilder.setTitle("Reset");
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The pool is released before relaunching because the new activity instance builds
                // and loads its own pool.
                soundPool.release();
                finish();
                // Restarting with the same intent rebuilds every field, so both clocks return to
                // the stored durations.
                startActivity(getIntent());
                overridePendingTransition(R.anim.anim_reset_main_fade_in,R.anim.anim_reset_main_fade_out);
            }
        });
        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        // Time and settings must be loaded before the sounds and listeners below use tickEnabled,
        // singleTick and the durations.
        loadTime();
        loadSettings();


        // load fast tick, tick and win sounds
        fastTickSoundId = soundPool.load(this, R.raw.fast_tick, 1);
        tickSoundId = soundPool.load(this, R.raw.tick_sound, 1);
        winSoundId = soundPool.load(this, R.raw.win_sound, 1);


        // Events
        // black card event - for starting, swapping timers
        blackCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While paused, card taps are ignored so a side cannot be switched until play
                // resumes.
                if(paused == true)
                    return;

                // start for the first time
                if(started == false) {
                    hintText.startAnimation(fadeOutAnimation);
                    gearButton.startAnimation(fadeOutAnimation);
                    pauseButton.startAnimation(fadeInAnimation);
                    gearButton.setVisibility(View.GONE);
                    gearButton.setVisibility(View.INVISIBLE);
                    pauseButton.setVisibility(View.VISIBLE);

                    started = true;

                }

                // hide hint text
                hintText.setVisibility(View.GONE);

                // first tap starts black clock;
                // later taps swap from white clock to black clock
                if(whiteRunning == true && blackStartable == true) {

                    blackStartable = false;
                    blackRunning = true;
                    whiteRunning = false;

                    if(tickEnabled)
                        blackTickStreamId = soundPool.play(tickSoundId, 1, 1, 1, -1, 0);

                    blackTimer = new BlackClockTimer(MainActivity.this,blackTimeMillis, 1);
                    blackTimer.start();

                    if(singleTick)
                        soundPool.play(fastTickSoundId,1,1,1,0,0);

                    if(vibrateEnabled)
                        vibrate();
                }

                else if(whiteRunning == true)
                {
                    whiteRunning = false;
                    blackRunning = true;

                    blackTimeMillis = savedMinutes*60+savedSeconds;
                    whiteTimer.cancel();

                    if(tickEnabled)
                    {
                        soundPool.pause(whiteTickStreamId);
                    }
                    startBlackTimer(MainActivity.this);
                    whiteOverlay.clearAnimation();
                    blackOverlay.startAnimation(blinkBlackAnimation);

                }
            }
        });

        // white card event - for swapping timers
        whiteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(paused == true)
                    return;


                // tap white card -> stop black clock, start white clock
                if(blackRunning == true && whiteStartable == true) {

                    whiteStartable = false;
                    whiteRunning = true;
                    blackRunning = false;

                    pauseBlackTimer(MainActivity.this);
                    whiteTimer = new WhiteClockTimer(MainActivity.this,whiteTimeMillis, 1);
                    whiteTimer.start();

                    if(singleTick)
                        soundPool.play(fastTickSoundId,1,1,1,0,0);

                    // white timer tick sound
                    if(tickEnabled)
                        whiteTickStreamId = soundPool.play(tickSoundId,1,1,1,-1,0);

                    if(vibrateEnabled)
                        vibrate();
                }

                else if(blackRunning == true)
                {
                    blackRunning = false;
                    whiteRunning = true;

                    whiteTimeMillis = displayMinutes*60+displaySeconds;

                    pauseBlackTimer(MainActivity.this);
                    startWhiteTimer(MainActivity.this);


                }
                else{
                    // Reached when white is already running or the game has not started, so the
                    // blink animation is not restarted.
                    return;
                }

                whiteOverlay.startAnimation(blinkWhiteAnimation);
                blackOverlay.clearAnimation();
            }

        });

        // gear event - pause/resume once started, otherwise open settings
        gearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The pause icon is only shown after the first card tap, so this separates an
                // active game (pause/resume) from the pre-game state (settings).
                if(pauseButton.isShown()) {
                    if (paused == false) {


                        pauseButton.setImageResource(R.drawable.ic_play);

                        // reset button visible
                        resetButton.setVisibility(View.VISIBLE);
                        resetButton.startAnimation(resetFadeInAnimation);
                        resetButton.setEnabled(true);

                        // Only the side that was running is stopped and dimmed; its remaining time
                        // stays for resume.
                        if(blackRunning == true)
                        {
                            pauseBlackTimer(MainActivity.this);
                            blackOverlay.clearAnimation();
                            blackCard.setBackgroundResource(R.drawable.black_background_dim);
                        }
                        else if(whiteRunning == true)
                        {
                            whiteTimer.cancel();

                            if(tickEnabled)
                            {
                                soundPool.pause(whiteTickStreamId);
                            }
                            whiteOverlay.clearAnimation();
                            whiteCard.setBackgroundResource(R.drawable.white_background_dim);
                        }

                        paused = true;


                    } else {

                        resetButton.setVisibility(View.INVISIBLE);
                        resetButton.startAnimation(resetFadeOutAnimation);
                        resetButton.setEnabled(false);
                        // Resume recreates the timer of the side that was running, restarts its
                        // blink and restores its normal background.
                        if(blackRunning == true)
                        {
                            startBlackTimer(MainActivity.this);
                            blackOverlay.startAnimation(blinkBlackAnimation);
                            blackCard.setBackgroundResource(R.drawable.black_side_background);
                        }
                        else if(whiteRunning == true)
                        {
                            startWhiteTimer(MainActivity.this);
                            whiteOverlay.startAnimation(blinkWhiteAnimation);
                            whiteCard.setBackgroundResource(R.drawable.white_side_background);

                        }
                        pauseButton.setImageResource(R.drawable.ic_pause);


                        paused = false;
                    }
                }
                else
                {


                    gearButton.startAnimation(gearRotateAnimation);

                    // start settings activity
                    Intent i = new Intent(self, settingActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.intent_anim_up,R.anim.no_animation);


                }
            }

        });

        // Reset button event
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // show dialog
                if(started == true)
                    alertDialog.show();

                    // not started, will just reset the clock without showing dialog
                else
                {
                    soundPool.release();
                    finish();
                    startActivity(getIntent());
                    overridePendingTransition(R.anim.anim_reset_main_fade_in,R.anim.anim_reset_main_fade_out);

                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading only before a game starts keeps a running or paused clock from being reset to
        // the stored duration when returning to the activity.
        if (!started) {
            loadSettings();
            loadTime();
        }

    }

    // load settings from settings
    public final void loadSettings(){

        // Retrieving settings from preferences
        sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        screenOn = sharedPreferences.getBoolean("screen", true);
        singleTick = sharedPreferences.getBoolean("single_tick", true);
        tickEnabled = sharedPreferences.getBoolean("tick", true);
        vibrateEnabled = sharedPreferences.getBoolean("vibrate", true);
        winSoundEnabled = sharedPreferences.getBoolean("win", true);

        // full screen or not, based on settings
        if (screenOn) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

    }

    // load time from settings
    public final void loadTime(){

        // Retrieving time values from preferences
        sharedPreferences = getSharedPreferences("time", MODE_PRIVATE);
        // Integer.parseInt throws NumberFormatException if a stored value is not a plain integer
        // string.
        hours = Integer.parseInt(sharedPreferences.getString("hour", "0"));
        minutes = Integer.parseInt(sharedPreferences.getString("min", "7"));
        displayHours = hours;
        displayMinutes = minutes;
        displaySeconds = seconds;

        // save copy of minutes, hours
        savedHours = hours;
        savedMinutes = minutes;
        savedSeconds = seconds;

        // set clock time in millis
        whiteTimeMillis = (hours * 3600 + minutes * 60 + seconds)*1000;
        blackTimeMillis = (hours * 3600 + minutes * 60 + seconds)*1000;


        // Builds the display text with two-digit minutes and a two-digit hour when hours are
        // present; e.g. 0h 7m gives "07:00", 1h 5m gives "01:05:00", 12h 30m gives "12:30:00".
        String curText = "";
        if (hours == 0) {
            if (minutes < 10)
                curText += "0";
        } else if (hours < 10) {
            if (minutes >= 10)
                curText += "0" + displayHours + ":";
            else
                curText += "0" + displayHours + ":0";
        } else {
            if (minutes >= 10)
                curText += displayHours + ":";

            else
                curText += displayHours + ":0";
        }

        // The ":0" prefix pads the seconds; with seconds 0 this gives "00".
        curText += displayMinutes + ":0" + seconds;

        // update the clock
        blackClockText.setText(curText);
        whiteClockText.setText(curText);
    }

    /**
     * Vibrates once for 300 ms; from API 26 it uses a one-shot VibrationEffect at default
     * amplitude, and below that the older duration-only call.
     */
    public final void vibrate() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            v.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
        else
            v.vibrate(300);
    }


}
