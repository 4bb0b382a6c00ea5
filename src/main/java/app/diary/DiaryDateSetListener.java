/*
 * Receives the date chosen in the picker that DiaryClickListener opens and scrolls the parent
 * DiaryFragment to that day.
 */
package app.diary;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import org.joda.time.DateTime;

public final class DiaryDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final DiaryPagerFragment fragment;

    public DiaryDateSetListener(DiaryPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        DiaryPagerFragment fragment = this.fragment;
        // The scroll is skipped unless the fragment is attached and has a parentListener, which is
        // cast to DiaryFragment. Adding 1 to the zero-based monthOfYear gives the Joda month, and
        // the time of day comes from new DateTime().
        if (fragment.parentListener != null && fragment.isAdded()) {
            ((DiaryFragment) fragment.parentListener).scrollToDay(new DateTime().withYear(year).withMonthOfYear(monthOfYear + 1).withDayOfMonth(dayOfMonth), false);
        }
    }
}
