/*
 * Starts the save chain for an edited cup entry. It turns its snapshot into a day total, then
 * passes that total to a DataActionListener of kind 2, which it hands to i on the day-total
 * reference of date. The fields stay public because the later kind 1 step reads activity, date,
 * moved and newDate back through this object to build the edited entry and place it.
 */
package app.intake.tasks;

import android.text.TextUtils;
import android.widget.Toast;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeTotal;
import com.zalrano.hydrocoach.ui.intake.CupActivity;

import app.dates.DateKeys;
import app.repository.DiaryRepository;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

import P5.c_2;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import P5.n_2;

public final class CupTotalListener implements n_2 {

    public final CupActivity activity;
    public final DateTime date;
    public final boolean moved;
    public final DateTime newDate;

    public CupTotalListener(CupActivity activity, DateTime date, boolean moved,
                            DateTime newDate) {

        this.activity = activity;
        this.date = date;
        this.moved = moved;
        this.newDate = newDate;
    }

    @Override
    public final void C(c_2 dataSnapshot) {
        // it stays null unless a() holds, the reference's parent key is "drnk-i", the key parses
        // to a date and d(Long.class) returns a non-null value.
        IntakeTotal it = null;
        if (dataSnapshot.a()) {
            DatabaseReference ref = dataSnapshot.b;
            if (ref.getParent() != null && TextUtils.equals(ref.getParent().getKey(), "drnk-i")) {
                BaseDateTime time = DateKeys.fromKey(ref.getKey());
                Long nl = dataSnapshot.d(Long.class);
                if (time != null && nl != null) {
                    it = new IntakeTotal(time.getMillis(), nl);
                }
            }
        }

        long totalIntakeNl = IntakeTotal.getTotalIntakeNlSafely(it);

        DiaryRepository.dayTotalRef(date).i(new DataActionListener(this, totalIntakeNl, 2));
    }

    /**
     * On an error nothing is saved and the user is told that something went wrong.
     */
    @Override
    public final void d(DatabaseError databaseError) {
        Toast.makeText(activity, R.string.error, Toast.LENGTH_LONG).show();
    }
}
