/*
 * Handles a birthday picked in the reminder settings date picker. The picked date is cut to the
 * start of its day, and nothing happens unless it differs from previousDate. On a change it logs
 * the birth year, freezes the weight and age of the current measurement, and writes that
 * measurement back under its own day. It then builds a new goal measurement with the new age and
 * stores it on the owner. Last, it reports the goal change and saves the birthday. The old
 * measurement must be captured and frozen before owner.currentMeasurement is replaced.
 */
package app.settings;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import app.events.AnalyticsEvents;
import app.runtime.AppConfig;
import app.wrapper.WeightReporter;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import app.dates.DateKeys;
import app.goal.GoalSumQuery;
import app.data.Preconditions;

import com.bumptech.glide.d_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import org.joda.time.DateTime;

public final class BirthdayDateListener implements DatePickerDialog.OnDateSetListener
{
    public final ReminderSettings owner;
    /**
     * Compared in milliseconds with the start-of-day value built in onDateSet.
     */
    public final long previousDate;

    public BirthdayDateListener(ReminderSettings owner, long previousDate)
    {
        this.owner = owner;
        this.previousDate = previousDate;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
    {
        // DatePicker months are zero-based, so a pick of (1990, 4, 15) gives 15 May 1990 at 00:00
        // in the default zone. Cutting to the start of the day makes repeated picks of the same
        // date equal previousDate.
        DateTime mDate = new DateTime().withYear(year).withMonthOfYear(month + 1).withDayOfMonth(dayOfMonth).withTimeAtStartOfDay();

        if (mDate.getMillis() != previousDate)
        {
            owner.hostActivity.refreshAchievements();

            FirebaseAnalytics.getInstance(owner.getActivity())
                    .a(AnalyticsEvents.BIRTH_YEAR,
                            d_2.m(mDate.getYear()));

            Measurement oldMeasurement = owner.currentMeasurement;

            if (!oldMeasurement.getWeightAndAgeIsStatic())
            {
                oldMeasurement.setWeightAndAgeIsStatic(true);
                DateTime targetDay = new DateTime(oldMeasurement.getDay());
                // The frozen measurement is stored at the key for its own day, not at the key for
                // the birthday.
                android.support.v4.media.session.a_2.b(FirebaseAuth.getInstance().f)
                        .child("trgt")
                        .child(DateKeys.toKey(targetDay))
                        .setValue(oldMeasurement)
                ;
            }

            // Calculate new goal data
            GoalSumQuery query = new GoalSumQuery(new DateTime(oldMeasurement.getDay()), oldMeasurement,
                    UserProfile.getUnitTypeSafely(AppConfig.getTracker().getProfile()), UserProfile.getAgeSafely(mDate),
                    owner.weight, owner.lifestyle, AppConfig.getTracker().preferences, owner.pregnancy,
                    owner.breastfeeding);
            query.age = UserProfile.getAgeSafely(mDate);
            ((Measurement) query.goal).setWeightAndAgeIsStatic(false);
            ((Measurement) query.goal).setSumAmountIsStatic(false);
            // build() yields the new measurement, which becomes owner.currentMeasurement.
            // oldMeasurement still points at the previous one for the report below.
            Measurement newMeasurement = owner.currentMeasurement = query.build();

            WeightReporter.reportGoalChange(owner.appContext, newMeasurement, oldMeasurement);

            // Store the birthday
            Preconditions.userReference().child("brthY").setValue(mDate.getYear());
            // The year and the full start-of-day millis are stored as separate children.
            Preconditions.userReference().child("brthD").setValue(mDate.getMillis());
        }
    }
}
