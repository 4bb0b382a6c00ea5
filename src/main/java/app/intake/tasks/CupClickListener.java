/*
 * Handles the button clicks of the cup editing screen. Each instance holds a CupActivity and an
 * actionId, and onClick dispatches to that activity's choosers, pickers, save and finish logic.
 * Several ids share behaviour: 0 and 7 open chooser 12, 3 and 4 open chooser 6, and 5 and 6 toggle
 * a section. The time and date pickers are created once, stored on the activity and refreshed on
 * later clicks. The save paths either query the day total through DataListener or set a result and
 * finish the screen.
 */
package app.intake.tasks;

import com.zalrano.hydrocoach.R;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;

import com.zalrano.hydrocoach.ui.intake.CupActivity;
import com.zalrano.hydrocoach.ui.intake.CupsActivity;

import app.ui.setup.WeightChooserDialog;

import app.repository.DiaryRepository;

import java.util.Calendar;

import org.joda.time.DateTime;

public final class CupClickListener implements View.OnClickListener {
    public final int actionId;
    public final CupActivity activity;

    public CupClickListener(CupActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        CupActivity activity = this.activity;
        switch (this.actionId) {
            case 0:
                activity.showChooser(12);
                return;
            case 1:
                activity.deleteCup(true);
                return;
            case 2:
                // The factor listener is created once and kept on the activity, so later clicks
                // reuse it; performClick then opens the spinner's dropdown from code.
                if (activity.factorSelectionListener == null) {
                    activity.factorSelectionListener = new SpinnerSelectionListener(activity, 0);
                    activity.factorSpinner.setOnItemSelectedListener(activity.factorSelectionListener);
                }
                activity.factorSpinner.performClick();
                return;
            case 3:
                activity.showChooser(6);
                return;
            case 4:
                activity.showChooser(6);
                return;
            case 5:
                activity.toggleSection(view, true);
                return;
            case 6:
                activity.toggleSection(view, true);
                return;
            case 7:
                activity.showChooser(12);
                return;
            case 8:
                activity.getClass();
                Calendar instance = Calendar.getInstance();
                // The picker is seeded from intakeTime. Calendar fields 11 and 12 are HOUR_OF_DAY
                // and MINUTE, and the 24-hour mode follows the device setting.
                instance.setTimeInMillis(activity.intakeTime);
                TimePickerDialog timePickerDialog = activity.timePickerDialog;
                if (timePickerDialog == null) {
                    activity.timePickerDialog = com.bumptech.glide.c_2.m(activity, instance.get(11), instance.get(12), DateFormat.is24HourFormat(activity), activity);
                    activity.timePickerDialog.setCancelable(true);
                } else {
                    // The stored dialog is reused, and only its time is moved to the current
                    // intakeTime.
                    timePickerDialog.updateTime(instance.get(11), instance.get(12));
                }
                activity.timePickerDialog.show();
                return;
            case 9:
                activity.getClass();
                Calendar instance2 = Calendar.getInstance();
                // Calendar fields 1, 2 and 5 are YEAR, zero-based MONTH and DAY_OF_MONTH.
                instance2.setTimeInMillis(activity.intakeTime);
                DatePickerDialog datePickerDialog = activity.datePickerDialog;
                if (datePickerDialog == null) {
                    activity.datePickerDialog = com.bumptech.glide.c_2.k(activity, instance2.get(1), instance2.get(2), instance2.get(5), activity);
                    activity.datePickerDialog.setCancelable(true);
                } else {
                    datePickerDialog.updateDate(instance2.get(1), instance2.get(2), instance2.get(5));
                }
                activity.datePickerDialog.show();
                return;
            case 10:
                // Both buttons are disabled before saving so a repeated tap cannot start another
                // save; the default branch of CupDialogClickListener re-enables them.
                activity.deleteButton.setEnabled(false);
                activity.doneButton.setEnabled(false);
                activity.saveCup();
                // Midnight of the intake's day in the default time zone selects the day total to
                // read, and DataListener receives the same dayStart.
                DateTime dayStart = new DateTime(activity.intakeTime).withTimeAtStartOfDay();
                DiaryRepository.dayTotalRef(dayStart).i(new DataListener(0, activity, dayStart));
                return;
            case 11:
                activity.getClass();
                Intent intent = new Intent(activity, CupsActivity.class);
                intent.putExtra("hydrocoach.cups.startcupactivity", false);
                activity.startActivityForResult(intent, 1008);
                return;
            case 12:
                // Chooser mode 1 edits maxAmount and mode 2 (next case) edits amount; the distinct
                // fragment tags keep the two dialogs apart.
                WeightChooserDialog.newInstance(1, activity.maxAmount, activity.getString(R.string.cup_max_amount_title), activity.getString(R.string.cup_max_amount_message)).show(activity.getSupportFragmentManager(), "max_amount_dialog_tag");
                return;
            case 13:
                WeightChooserDialog.newInstance(2, activity.amount, activity.getString(R.string.cup_amount_title), activity.getString(R.string.cup_amount_message)).show(activity.getSupportFragmentManager(), "amount_dialog_tag");
                return;
            default:
                // -1 is RESULT_OK, and the recreate extra is attached only when the activity's
                // recreate flag is set. It is set before finishing so the caller receives it.
                if (activity.recreate) {
                    Intent intent2 = new Intent();
                    intent2.putExtra("com.zalrano.hydrocoach.result.recreate", true);
                    activity.setResult(-1, intent2);
                }
                activity.saveCup();
                // The screen is saved first, then closed with its exit transition.
                activity.supportFinishAfterTransition();
                return;
        }
    }
}
