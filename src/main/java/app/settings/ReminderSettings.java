/*
 * Shows and edits the user's gender and birthday. Each click first calls readProfile to refresh
 * the goal inputs, then opens a single-choice gender dialog or a date picker whose listener holds
 * this fragment. onPreferenceBound writes both summaries from the stored profile, and
 * setEventListener rebinds them when the profile record changes. birthday turns a stored date or
 * year into a start-of-day DateTime for both paths.
 */
package app.settings;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import app.intake.tasks.DialogDismissListener;
import app.model.Gender;
import app.runtime.AppConfig;
import app.runtime.IntakeTracker;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Nursing;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Pregnancy;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeightRecord;

import org.joda.time.DateTime;

import java.text.DateFormat;
import java.util.List;

/**
 * The profile page: gender (PickerClickListener 0) and birthday (BirthdayDateListener, which
 * recalculates the goal from the new age). The goal inputs of today are kept here for that.
 */
public class ReminderSettings extends PreferenceListFragment
{
    /**
     * These fields are filled only by readProfile and stay null until it runs.
     */
    public Context appContext;
    public Measurement currentMeasurement;
    public WeightRecord weight;
    public Gender gender;
    public LifestyleRecord lifestyle;
    public Pregnancy pregnancy;
    public Nursing breastfeeding;

    @Override
    public String getFragmentTag()
    {
        return null;
    }

    @Override
    public String getKey()
    {
        return "PrefFragmentProfile";
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.pref_profile_title);
    }

    @Override
    public List getExtraPreferences()
    {
        return null;
    }

    @Override
    public int getPreferenceXmlResId()
    {
        return R.xml.pref_profile;
    }

    @Override
    public void onNewIntent(Intent intent)
    {
    }

    /** Takes the loaded profile and today's goal inputs. */
    public final void readProfile()
    {
        IntakeTracker tracker = AppConfig.getTracker();
        // The application context stays valid after this fragment detaches.
        appContext = requireContext().getApplicationContext();
        currentMeasurement = tracker.intakeLog;
        weight = tracker.settings;
        gender = UserProfile.getGenderSafely(tracker.getProfile());
        lifestyle = tracker.appFlags;
        pregnancy = tracker.profileConfig;
        breastfeeding = tracker.notificationPrefs;
    }

    @Override
    public boolean onPreferenceClick(Preference preference, String key)
    {
        // readProfile runs before either branch, so the fields a listener reads from this fragment
        // are current.
        readProfile();
        if (key.equals(getString(R.string.pref_key_profile_gender)))
        {
            // The row order is the one PickerClickListener 0 reads: female, male, non-binary.
            String[] genders = { getString(R.string.gender_female), getString(R.string.gender_male), getString(R.string.gender_non_binary) };
            // An unknown or missing gender gives -1, which leaves every row unchecked in
            // setSingleChoiceItems.
            int checked = gender == Gender.MALE ? 1 : gender == Gender.NON_BINARY ? 2 : gender == Gender.FEMALE ? 0 : -1;
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(R.string.pref_profile_gender);
            builder.setSingleChoiceItems(genders, checked, new PickerClickListener(0, this, gender));
            builder.setNegativeButton(android.R.string.cancel, new DialogDismissListener(13));
            builder.create().show();
            return true;
        }
        if (key.equals(getString(R.string.pref_key_profile_birthday)))
        {
            // Without today's measurement the click is still consumed (true), but no picker opens.
            if (currentMeasurement == null)
            {
                return true;
            }
            UserProfile profile = AppConfig.getTracker().getProfile();
            DateTime birthday = birthday(profile);
            // With no stored birthday the picker starts 30 years before today, and the listener
            // gets 0L as the old value.
            DateTime shown = birthday == null ? new DateTime().minusYears(30) : birthday;
            // Joda months run 1 to 12 while DatePickerDialog expects 0 to 11, hence the minus one.
            new DatePickerDialog(requireContext(), new BirthdayDateListener(this, birthday == null ? 0L : birthday.getMillis()),
                    shown.getYear(), shown.getMonthOfYear() - 1, shown.getDayOfMonth()).show();
            return true;
        }
        // Any other key is left unhandled.
        return false;
    }

    @Override
    public void onPreferenceBound(Preference preference, String key)
    {
        UserProfile profile = AppConfig.getTracker().getProfile();
        if (key.equals(getString(R.string.pref_key_profile_gender)))
        {
            Gender current = UserProfile.getGenderSafely(profile);
            // A null summary clears the row text when no gender matches.
            preference.setSummary(current == Gender.MALE ? getString(R.string.gender_male)
                    : current == Gender.NON_BINARY ? getString(R.string.gender_non_binary)
                    : current == Gender.FEMALE ? getString(R.string.gender_female) : null);
        }
        else if (key.equals(getString(R.string.pref_key_profile_birthday)))
        {
            DateTime birthday = birthday(profile);
            // Uses the long date format of the default locale.
            preference.setSummary(birthday == null ? null : DateFormat.getDateInstance(DateFormat.LONG).format(birthday.toDate()));
        }
    }

    /** The stored birth date, else the 1st of January of the stored birth year, else null. */
    public static DateTime birthday(UserProfile profile)
    {
        if (profile == null)
        {
            return null;
        }
        if (profile.getBirthDate() != null)
        {
            // An exact date wins over a year, and the time is cut to the start of the day in the
            // default time zone.
            return new DateTime(profile.getBirthDate()).withTimeAtStartOfDay();
        }
        if (profile.getBirthYear() != null)
        {
            // With only a year, today's date is moved to 1 January of that year; for example, year
            // 1990 gives 1990-01-01 00:00.
            return new DateTime().withDate(profile.getBirthYear(), 1, 1).withTimeAtStartOfDay();
        }
        return null;
    }

    /** A changed profile (prf/prof) shows at once. */
    @Override
    public void setEventListener(P5.c_2 snapshot)
    {
        // Only a snapshot whose key is prof triggers a rebind; a null snapshot or any other key is
        // ignored.
        if (snapshot != null && TextUtils.equals(snapshot.b.getKey(), "prof"))
        {
            // Both rows are rebound through onPreferenceBound, which reads the profile from the
            // tracker again.
            onPreferenceBound(findPreference(getString(R.string.pref_key_profile_gender)), getString(R.string.pref_key_profile_gender));
            onPreferenceBound(findPreference(getString(R.string.pref_key_profile_birthday)), getString(R.string.pref_key_profile_birthday));
        }
    }
}
