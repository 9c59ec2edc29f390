/*
 * Counts down black's time on Android's CountDownTimer and copies each tick into the shared
 * MainActivity: the remaining milliseconds, an hours, minutes and seconds split, and the black
 * clock text. When time runs out, onFinish calls onTick(0) to show zero, then stops black's
 * ticking, plays the win sound when enabled and clears both running flags. clockText is the one
 * formatter, and WhiteClockTimer calls it as well.
 */
package chess.clock.timers;

import android.os.CountDownTimer;

import java.util.Locale;

import com.example.thechessclock.MainActivity;

/**
 * Black's clock. Each tick keeps black's remaining time and its hours, minutes and seconds in the
 * activity, and writes the black clock text in the format that loadTime gives.
 */
public class BlackClockTimer extends CountDownTimer {

    /**
     * The activity whose fields and views every tick writes; the timer keeps no state of its own.
     */
    public MainActivity activity;

    public BlackClockTimer(MainActivity activity, long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.blackRemainingMillis = millisUntilFinished;
        // A second that has begun still shows, so the clock reads zero only when time is up.
        long seconds = (millisUntilFinished + 999) / 1000;
        // Worked: 90,500 ms rounds up to 91 s, which splits into 0 hours, 91 / 60 % 60 = 1 minute
        // and 91 % 60 = 31 seconds, shown as "01:31".
        activity.savedHours = (int) (seconds / 3600);
        activity.savedMinutes = (int) (seconds / 60 % 60);
        activity.savedSeconds = (int) (seconds % 60);
        activity.blackClockText.setText(clockText(activity.savedHours, activity.savedMinutes, activity.savedSeconds));
    }

    /**
     * Black's time is up: its clock shows zero, its tick stream stops, the win sound plays when
     * set, and neither side runs any more, so card taps start nothing.
     */
    @Override
    public void onFinish() {
        // CountDownTimer need not deliver a tick at zero, so this call sets blackRemainingMillis
        // to 0 and writes "00:00" itself.
        onTick(0);
        if(activity.tickEnabled)
            activity.soundPool.stop(activity.blackTickStreamId);
        if(activity.winSoundEnabled)
            activity.soundPool.play(activity.winSoundId,1,1,1,0,0);
        activity.blackOverlay.clearAnimation();
        activity.blackRunning = false;
        activity.whiteRunning = false;
    }

    /**
     * Minutes and seconds always two digits, hours only when non-zero, also two digits: "07:00",
     * "01:30:00".
     */
    public static String clockText(int hours, int minutes, int seconds)
    {
        if(hours == 0)
            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }
}
