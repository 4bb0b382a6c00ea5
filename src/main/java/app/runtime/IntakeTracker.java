package app.runtime;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Nursing;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Pregnancy;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.EntryFlags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeightRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderConfig;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSchedule;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;

import android.content.Context;
import android.support.v4.media.session.a_2;

import app.dates.DateKeys;
import app.goal.GoalSumQuery;
import app.goal.GoalTracker;
import app.model.ActivityLevel;
import app.units.UnitType;
import app.reminders.ReminderType;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// holds the current user data together with the intake entries and reminder entries that are worked on

public final class IntakeTracker {

    // sync client

    public FirebaseUser syncClient;
    public String userId;

    // base configuration

    public UserData userData;
    public Measurement intakeLog;
    public WeightRecord settings;
    public LifestyleRecord appFlags;
    public WeatherRecord preferences;
    public Pregnancy profileConfig;
    public Nursing notificationPrefs;

    // computed totals

    public long totalAmount;
    /**
     * Sum of plain amounts, while totalAmount sums amounts with their factor. Both are always set
     * together by recalculateTotals and reset to 0 when there are no entries.
     */
    public long totalFallbackAmount;

    // misc state

    public Integer selectedCupSize;
    /**
     * The id of the drink a launcher shortcut created last; the post-drink flow takes it (and
     * clears it) once the pie has shown the drink.
     */
    public String lastCreatedDrinkId;

    // trackers

    public GoalTracker goalTracker;

    // locks

    public final Object entriesLock = new Object();
    /**
     * reminderLock guards reminderEntries and entriesLock guards intakeEntries, so reminder
     * updates never wait on intake work.
     */
    public final Object reminderLock = new Object();

    // collections

    public HashMap intakeEntries;
    /**
     * Raw maps keyed by entry id. Putting an entry whose id is already present replaces the old
     * one, so duplicates never pile up.
     */
    public HashMap reminderEntries;

    public IntakeTracker() {
        this.syncClient = null;
        this.userData = null;
        this.intakeLog = null;
        this.settings = null;
        this.appFlags = null;
        this.preferences = null;
        this.profileConfig = null;
        this.notificationPrefs = null;
        this.totalAmount = 0;
        this.totalFallbackAmount = 0;
        this.selectedCupSize = null;
        this.goalTracker= null;
        this.intakeEntries = new HashMap();
        this.reminderEntries = new HashMap();
    }

    /**
     * Adds a reminder or replaces it by id. The reminder must not be null, since its id is read.
     */
    public final void putReminderEntry(CupSize reminder) {

        // lock access to the collection

        synchronized (this.reminderLock) {

            // in case there is no hash map container to store reminders in

            if (reminderEntries == null) {

                // create it

                reminderEntries = new HashMap();
            }

            // add, or update the existing reminder in the reminder entries collection

            reminderEntries.put(reminder.getId(), reminder);
        }
    }

    /**
     * A null entry is ignored. Totals are recomputed under the same lock, so they match the map
     * once the lock is released.
     */
    public final void addIntake(DrinkEntry entry) {

        // lock access to the collection

        synchronized (this.entriesLock) {

            // in case there is data to be added and valid

            if (entry != null) {

                // in case there is no hash map container to store intake in

                if (intakeEntries == null) {

                    // create it

                    intakeEntries = new HashMap();
                }

                // add, or update the existing entry in the intake entry collection

                intakeEntries.put(entry.getId(), entry);

                // recalculate the totals

                this.recalculateTotals();
            }
        }
    }

    /**
     * Reads without reminderLock. Returns null when the map is missing or the id is unknown.
     */
    public final CupSize getReminderEntry(String id) {

        // check, if the hash map is existing

        if (reminderEntries != null) {

            // lookup the reminder and return

            return (CupSize) reminderEntries.get(id);
        }

        // fallback: return null, meaning no data found

        return null;
    }

    /**
     * Returns reminders in ascending sort order, trimmed to limit only when there are two or more.
     * Smart reminders sort with the default cup size id, all others with a null key.
     */
    public final ArrayList getSortedReminders(int limit) {
        // A copy of the values, so sorting and trimming never change the map.
        ArrayList values;
        synchronized (this.reminderLock) {
            values = new ArrayList(reminderEntries.values());
        }
        String sortKey;

        // in case of smart feature is active

        if (ReminderSchedule.getReminderTypeSafely(this.getReminder()) == ReminderType.SMART) {

            // get the non-empty reminder cup size or null

            sortKey = ReminderSchedule.getDefaultCupSizeIdOrNull(this.getReminder());
        }
        else {

            // no cup size id to sort by

            sortKey = null;
        }

        // get the unit type

        UnitType unitType = this.getUnitType();

        // in case the collection has more than one element

        if (values.size() > 1) {

            // sort the reminders by importance

            Collections.sort(values, new ImportanceComparator(unitType, sortKey));

            // remove the values beyond the specified limit

            while (values.size() > limit) {
                // Drops entries from the end, so those with the highest sort values go first. For
                // example, 5 reminders with limit 3 lose the last two.
                values.remove(values.size() - 1);
            }
        }

        return values;
    }

    /**
     * Computed from intakeLog and the profile, not from the intake map.
     */
    public final long sumIntakeAmount() {

        // sum the intake amount

        return Measurement.getSumAmountSafely(this.intakeLog, this.getProfile());
    }

    /**
     * The tracker is created on first use and kept. It is returned only while init passes,
     * otherwise null.
     */
    public final GoalTracker getGoalTracker() {

        // in case no goal tracker is available

        if (goalTracker == null) {

            // create the object

            goalTracker = new GoalTracker();
        }

        // in case goal reached

        if (goalTracker.init(userData, reminderEntries, sumIntakeAmount(), totalAmount)) {

            // return the goal tracker

            return goalTracker;
        }

        // fallback, return null

        return null;
    }

    public final EntryFlags getFlags() {

        // in case user data is there

        if (userData != null) {

            // get the flags

            return userData.getFlags();
        }

        // fallback: return null

        return null;
    }

    public final ReminderConfig getNotification() {

        // in case user data is there

        if (userData != null) {

            // get the notification

            return userData.getNotification();
        }

        // fallback: return null

        return null;
    }

    public final UserProfile getProfile() {

        // in case user data is there

        if (userData != null) {

            // get the profile

            return userData.getProfile();
        }

        // fallback: return null

        return null;
    }

    public final ReminderSchedule getReminder() {

        // in case user data is there

        if (userData != null) {

            // get the reminder

            return userData.getReminder();
        }

        // fallback: return null

        return null;
    }

    public final UnitType getUnitType() {

        // get the unit type

        return UserProfile.getUnitTypeSafely(this.getProfile());
    }

    /**
     * Unlike addIntake, the entry must not be null, since its id is read.
     */
    public final void putIntakeEntry(DrinkEntry entry) {

        // lock access to the collection

        synchronized (this.entriesLock) {

            // in case there is no hash map container to store intake in

            if (intakeEntries == null) {

                // create it

                intakeEntries = new HashMap();
            }

            // add, or update the existing entry in the intake entry collection

            intakeEntries.put(entry.getId(), entry);

            // recalculate the totals

            this.recalculateTotals();
        }
    }

    /**
     * Callers that change the map call this while holding entriesLock. An empty or missing map
     * resets both totals to 0.
     */
    public final void recalculateTotals() {

        // in case there is no hash map container to store intake in

        if (intakeEntries == null) {

            // create it

            intakeEntries = new HashMap();
        }

        // get the size, in case there are no objects in the intake entry collection

        if (intakeEntries.size() <= 0) {

            // reset totals

            this.totalAmount = 0;
            this.totalFallbackAmount = 0;

            // return

            return;
        }

        // get the unit type

        UnitType unitType = this.getUnitType();

        // running totals

        final long[] total = {0};
        // Single-element arrays serve as mutable running sums. Each entry counts as 0 when no
        // amount can be taken from it.
        final long[] fallback = {0};

        // process each intake entry object

        for (Object object: intakeEntries.entrySet()) {
            // Values are cast to DrinkEntry, so only DrinkEntry objects may be stored in the map.
            Map.Entry objectEntry = (Map.Entry) object;

            // in case there is an entry

            if (objectEntry != null) {

                // accumulate the data of the object to the total amount 

                total[0] += DrinkEntry.getAmountWithFactorOrFallback((DrinkEntry) objectEntry.getValue(), unitType, 0);

                // accumulate the data of the object to the fallback amount 

                fallback[0] += DrinkEntry.getAmountOrFallback((DrinkEntry) objectEntry.getValue(), unitType, 0);
            }
        }

        // update totals

        this.totalAmount = total[0];
        this.totalFallbackAmount = fallback[0];
    }

    /**
     * Totals are recomputed only when an entry was actually removed. An unknown id or a missing
     * map leaves them unchanged.
     */
    public final void removeIntake(String id) {

        // lock access to the collection

        synchronized (this.entriesLock) {

            // in case there is a container to store intake in

            if (intakeEntries != null) {

                // remove the entry

                Object entry = intakeEntries.remove(id);

                // in case an entry was found and removed

                if (entry != null) {

                    // recalculate the totals

                    this.recalculateTotals();
                }
            }
        }
    }

    /**
     * Stores the daily target a goal setup ended with: today's target with the chosen amount
     * (kept fixed unless the amount was the calculated one, source 3), with the parts computed
     * from what the setup asked (weight in grams, age, activity level); the unit, weight, age and
     * activity level go into the user's data for today as well. The target listeners then see
     * the new target.
     */
    public final void calculateGoal( Context context, FirebaseUser user, UnitType unit, long amount, int source,
            ActivityLevel level, Integer weight, Integer age )
    {
        if ( user == null ) {
            return;
        }
        DateTime day = new DateTime().withTimeAtStartOfDay();
        String dayKey = DateKeys.toKey( day );
        DatabaseReference userRef = a_2.b( user );
        WeightRecord weightRecord = weight == null ? null : new WeightRecord( day.getMillis(), weight, null );
        LifestyleRecord lifestyle = level == null ? null : new LifestyleRecord( day.getMillis(), level );
        Measurement target = new GoalSumQuery( day, null, unit, age, weightRecord, lifestyle, null, null, null ).build();
        target.setSumAmount( amount );
        target.setSumAmountIsStatic( source != 3 );

        userRef.child( "prf" ).child( "prof" ).child( "unit" ).setValue( unit.value );
        if ( age != null ) {
            userRef.child( "prf" ).child( "prof" ).child( "brthY" ).setValue( day.getYear() - age );
        }
        if ( weightRecord != null ) {
            userRef.child( "wgt" ).child( dayKey ).setValue( weightRecord );
        }
        if ( level != null ) {
            userRef.child( "lfstl" ).child( dayKey ).setValue( level.code );
        }
        userRef.child( "trgt" ).child( dayKey ).setValue( target );
        // the index of goal days, which past diary days and the drink insert read (trgt-i/<day key> = the goal's sum)
        userRef.child( "trgt-i" ).child( dayKey ).setValue( target.getSumAmount() );
    }
}
