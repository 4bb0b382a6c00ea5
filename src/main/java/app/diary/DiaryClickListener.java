/*
 * Turns a click on the diary pager into one of two actions, acting on the DiaryPagerFragment it
 * was built with and reading that fragment's loaded day. Both paths first check isDataLoaded, so
 * early taps are ignored.
 */
package app.diary;

import android.view.View;

import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

/**
 * Click handler for DiaryPagerFragment. Action 0 opens intake entry for the shown day; any other
 * value opens a date picker. Both do nothing until the data is loaded.
 */
public final class DiaryClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so each instance handles one action only.
     */
    public final int action;
    public final DiaryPagerFragment fragment;

    public DiaryClickListener(DiaryPagerFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        DiaryPagerFragment fragment = this.fragment;
        switch (action) {
            case 0: {
                if (fragment.isDataLoaded()) {
                    // The fragment is marked inactive and its listeners are detached before the
                    // intake screen starts. The result comes back to the activity under request
                    // code 1004.
                    fragment.active = false;
                    fragment.removeListeners();
                    fragment.getActivity().startActivityForResult(IntakeActivity.createIntent(fragment.getActivity(), 22, fragment.diaryDay.day.getMillis(), false, 1), 1004);
                }
                return;
            }
            default: {
                if (fragment.isDataLoaded()) {
                    // Joda months run 1 to 12 and the picker receives them zero-based; for
                    // example, March (3) is passed as 2. DiaryDateSetListener adds the 1 back. The
                    // dialog is kept on the fragment's datePickerDialog field.
                    fragment.datePickerDialog = com.bumptech.glide.c_2.k(fragment.getActivity(), fragment.diaryDay.day.getYear(), fragment.diaryDay.day.getMonthOfYear() - 1, fragment.diaryDay.day.getDayOfMonth(), new DiaryDateSetListener(fragment));
                    fragment.datePickerDialog.show();
                }
                return;
            }
        }
    }
}
