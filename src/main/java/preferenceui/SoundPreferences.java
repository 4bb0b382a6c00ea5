/*
 * Builds a number picker bounded by the preference's min and max, and when the dialog closes with
 * OK it saves the picked value through the preference.
 */
package preferenceui;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.zalrano.hydrocoach.ui.uicomponents.preference.FirebaseNumberPickerPreference;

/**
 * The number picker dialog of a FirebaseNumberPickerPreference (argument "key"; the settings
 * screen showing it is its target). OK stores the picked number.
 */
public class SoundPreferences extends PreferenceDialogFragmentCompat
{
    public NumberPicker picker;

    @Override
    protected View onCreateDialogView( Context context )
    {
        FirebaseNumberPickerPreference preference = (FirebaseNumberPickerPreference) getPreference();
        picker = new NumberPicker( context );
        picker.setMinValue( preference.min );
        picker.setMaxValue( preference.max );
        // Clamps the stored value into the picker's range before showing it; for example, min 1,
        // max 10 and value 15 shows 10.
        picker.setValue( Math.max( preference.min, Math.min( preference.max, preference.value ) ) );
        // Without wrapping, scrolling stops at max instead of jumping back to min.
        picker.setWrapSelectorWheel( false );
        return picker;
    }

    @Override
    public void onDialogClosed( boolean positiveResult )
    {
        // picker is null if the dialog view was never created; a negative result leaves the stored
        // value as it was.
        if ( positiveResult && picker != null )
        {
            // Clearing focus first lets a number still being typed in the picker's field be taken
            // in before getValue reads it.
            picker.clearFocus();
            ( (FirebaseNumberPickerPreference) getPreference() ).save( picker.getValue() );
        }
    }
}
