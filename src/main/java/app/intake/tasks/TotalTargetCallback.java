/*
 * Receives the answer to the query for the day's total target when an intake is added. On data, it
 * cancels the activity's timeout timer, removes itself from the query and takes a target from one
 * child of the result. A missing, zero or negative value falls back to the tracker's summed intake
 * amount, and the intake is then added with that value. On cancellation it logs and reports the
 * error, shows an error toast, re-enables the add button and hides the progress view, so no intake
 * is added.
 */
package app.intake.tasks;

import android.util.Log;
import android.widget.Toast;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

import app.runtime.AppConfig;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import app.util.AmountComparator;

import java.util.Timer;

public final class TotalTargetCallback implements ValueEventListener {

    public final IntakeActivity activity;
    public final Query query;
    public final CupSize entry;
    public final long time;
    public final DrinkEntry total;

    public TotalTargetCallback(IntakeActivity activity, Query query, CupSize entry, long time,
                        DrinkEntry total) {

        this.activity = activity;
        this.query = query;
        this.entry = entry;
        this.time = time;
        this.total = total;
    }

    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {

        IntakeActivity activity = this.activity;

        // Cancel the activity's timeout timer.
        Timer timer = activity.timeoutTimer;
        if (timer != null) {
            timer.cancel();
        }

        // Remove the listener from the query.
        this.query.removeEventListener(this);

        // Get the total target value.
        Long targetValue = null;
        // Only the one child returned from the result's children is used; an empty result gives
        // null and so the fallback below.
        DataSnapshot firstChild = (DataSnapshot) AmountComparator.findEntry(dataSnapshot.getChildren());

        if (firstChild != null) {
            targetValue = firstChild.getValue(Long.class);
        }

        // Starting at -1 sends a missing target into the fallback. A stored 0 also meets 0 <= 0
        // and uses the tracker sum, while a stored 2500 is kept as it is.
        long totalIntake = -1;
        if (targetValue != null) {
            totalIntake = targetValue;
        }
        if (totalIntake <= 0) {
            totalIntake = AppConfig.getTracker().sumIntakeAmount();
        }

        // Initiate the entry addition with the updated goal value.
        IntakeActivity.addIntake(activity, entry, time, total, totalIntake);
    }

    @Override
    public final void onCancelled(DatabaseError databaseError) {

        Log.e(IntakeActivity.TAG,
                "error requesting total target of this day when inserting");

        com.bumptech.glide.c_2.o(
                "error requesting total target of this day when inserting");

        com.bumptech.glide.c_2.s(databaseError.toException());

        IntakeActivity intakeActivity = activity;

        // Cancel the activity's timeout timer so it does not add the intake later.
        Timer timer = intakeActivity.timeoutTimer;
        if (timer != null) {
            timer.cancel();
        }

        Toast.makeText(intakeActivity, R.string.error, Toast.LENGTH_LONG).show();

        // When there is an error, remove this listener and
        // enable the button again.
        query.removeEventListener(this);
        // With the button enabled again, the user can retry the insert.
        intakeActivity.addButton.setEnabled(true);
        intakeActivity.progressView.hide();

    }
}
