/*
 * Shows a TimePickerDialog preset to the given hours and minutes, and hands the chosen time to the
 * host activity.
 */
package clock.time.picker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Picks the game time. The value is a duration, so the picker shows a 24-hour view, and it reports
 * to the activity that shows it, which must be a TimePickerDialog.OnTimeSetListener.
 */
public class TimePickerFragment extends DialogFragment {

    public int hours, minutes;

    public TimePickerFragment(int hours, int minutes)
    {
        this.hours = hours;
        this.minutes = minutes;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host activity lacks the listener; the final
        // true selects the 24-hour view.
        return new TimePickerDialog(getActivity(), (TimePickerDialog.OnTimeSetListener) getActivity(), hours, minutes, true);
    }
}
