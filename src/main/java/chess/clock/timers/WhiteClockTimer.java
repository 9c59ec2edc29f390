/*
 * Counts down white's time and copies each tick into MainActivity's white fields and white clock
 * text, formatted through BlackClockTimer.clockText. On finish it shows zero, stops white's tick
 * stream, plays the win sound when enabled and stops both sides.
 */
package chess.clock.timers;

import android.os.CountDownTimer;

import com.example.thechessclock.MainActivity;

/**
 * White's clock, the same as BlackClockTimer on white's fields and views.
 */
public class WhiteClockTimer extends CountDownTimer {

    public MainActivity activity;

    public WhiteClockTimer(MainActivity activity, long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.whiteRemainingMillis = millisUntilFinished;
        // A second that has begun still shows, so the clock reads zero only when time is up.
        long seconds = (millisUntilFinished + 999) / 1000;
        // The split goes into the displayHours, displayMinutes and displaySeconds fields, not the
        // saved fields that the black timer fills.
        activity.displayHours = (int) (seconds / 3600);
        activity.displayMinutes = (int) (seconds / 60 % 60);
        activity.displaySeconds = (int) (seconds % 60);
        activity.whiteClockText.setText(BlackClockTimer.clockText(activity.displayHours, activity.displayMinutes, activity.displaySeconds));
    }

    @Override
    public void onFinish() {
        onTick(0);
        if(activity.tickEnabled)
            activity.soundPool.stop(activity.whiteTickStreamId);
        if(activity.winSoundEnabled)
            activity.soundPool.play(activity.winSoundId,1,1,1,0,0);
        activity.whiteOverlay.clearAnimation();
        // Both flags are cleared, not just white's, so the whole game ends when either side runs
        // out.
        activity.blackRunning = false;
        activity.whiteRunning = false;
    }
}
