package app.ui.setup;

import android.widget.NumberPicker;

/**
 * Value changes of WeightPickerDialog's picker. The picked value is read when OK is pressed
 * (WeightPositiveClickListener), so a change needs nothing more.
 */
final class WeightValueChangeListener implements NumberPicker.OnValueChangeListener
{
    WeightValueChangeListener( WeightPickerDialog dialog )
    {
    }

    @Override
    public void onValueChange( NumberPicker picker, int oldValue, int newValue )
    {
    }
}
