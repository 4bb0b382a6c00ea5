package app.repository;

import android.app.Activity;
import android.content.Context;
import android.support.v4.media.session.a_2;

import app.dates.DateKeys;
import app.handler.DayRange;
import app.runtime.AppConfig;
import app.weather.WeatherSync;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSchedule;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;

import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;

import scheduling.ReminderScheduler;

/**
 * The diary's days in the database and the jobs that follow changes of a day: the day totals
 * (users/&lt;uid&gt;/drnk-i), the next reminder, today's automatic weather.
 */
public final class DiaryRepository
{
    /**
     * The day totals of the signed-in user: users/&lt;uid&gt;/drnk-i.
     */
    public static DatabaseReference reference()
    {
        return a_2.b( FirebaseAuth.getInstance().f ).child( "drnk-i" );
    }

    /**
     * The total of a day (nanoliters, with the drinks' factors): users/&lt;uid&gt;/drnk-i/&lt;day key&gt;.
     */
    public static DatabaseReference dayTotalRef( ReadableInstant day )
    {
        return reference().child( DateKeys.toKey( day ) );
    }

    /**
     * Sets the alarm of the next drink reminder (after a drink, a settings change, a reminder).
     */
    public static void scheduleReminder( DayRange day, Context context )
    {
        ReminderScheduler.reschedule( context );
    }

    /**
     * Reads the day-bound data again, so that they are the ones of the schedule's today.
     */
    public static void refresh( Context context, ReminderSchedule schedule )
    {
        AppConfig.requestReload();
    }

    /**
     * Starts the automatic weather of today when the stored automatic weather is of an earlier day.
     */
    public static void startAutoWeather( Activity activity, WeatherRecord weather )
    {
        DateTime today = new DateTime().withTimeAtStartOfDay();
        if ( weather != null && weather.getDay() != null && new DateTime( weather.getDay() ).withTimeAtStartOfDay().equals( today ) ) {
            return;
        }
        new WeatherSync().start( activity, null, null );
    }
}
