/*
 * Turns Firebase snapshots of day-keyed entries into entity objects and stamps each with the day
 * parsed from the entry's key. Each day-keyed reader first resolves the entry through entry(),
 * which accepts either the entry itself or a query result. It then reads the value and attaches
 * the day. readProfile and toReminderSettings skip the day step and read a node as a whole. A null
 * snapshot, an absent node or a query with no match gives null rather than an exception.
 */
package app.mapper;

import app.dates.DateKeys;
import app.model.ActivityLevel;

import com.google.firebase.database.DataSnapshot;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Nursing;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Pregnancy;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSchedule;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeightRecord;

import org.joda.time.DateTime;

import java.util.Iterator;

/**
 * Maps snapshots of the day-keyed nodes (trgt, wgt, lfstl, wtr, prgnc, nrsg) onto their entities,
 * with the day taken from the key. A snapshot may be the entry itself (its key is a day key, as
 * child listeners and trgt/&lt;day&gt; give it) or a query on the node (as PathBuilder.forDay gives
 * it): then its first child is the entry. No entry gives null.
 */
public final class ConnectionMapper
{
    /**
     * A snapshot whose key parses as a day key is the entry. Otherwise it is taken as a query, and
     * its first child is used; forDay's limitToLast(1) query yields at most one child.
     */
    private static DataSnapshot entry( DataSnapshot snapshot )
    {
        if ( snapshot == null || !snapshot.exists() ) {
            return null;
        }
        if ( DateKeys.fromKey( snapshot.getKey() ) != null ) {
            return snapshot;
        }
        // A query that matched no day has no children, so the result is null.
        Iterator<DataSnapshot> children = snapshot.getChildren().iterator();
        return children.hasNext() ? children.next() : null;
    }

    private static DateTime day( DataSnapshot entry )
    {
        return DateKeys.fromKey( entry.getKey() );
    }

    public static Measurement toMeasurement( DataSnapshot snapshot )
    {
        DataSnapshot entry = entry( snapshot );
        Measurement measurement = entry == null ? null : entry.getValue( Measurement.class );
        // A key that does not parse still returns the measurement, only without a day. toWeight
        // and toWeather behave the same way.
        if ( measurement != null && day( entry ) != null ) {
            measurement.withDay( day( entry ) );
        }
        return measurement;
    }

    public static WeightRecord toWeight( DataSnapshot snapshot )
    {
        DataSnapshot entry = entry( snapshot );
        WeightRecord weight = entry == null ? null : entry.getValue( WeightRecord.class );
        if ( weight != null && day( entry ) != null ) {
            weight.setDay( day( entry ).getMillis() );
        }
        return weight;
    }

    public static WeatherRecord toWeather( DataSnapshot snapshot )
    {
        DataSnapshot entry = entry( snapshot );
        WeatherRecord weather = entry == null ? null : entry.getValue( WeatherRecord.class );
        if ( weather != null && day( entry ) != null ) {
            weather.setDay( day( entry ).getMillis() );
        }
        return weather;
    }

    /**
     * lfstl/&lt;day&gt; holds the level's code.
     */
    public static LifestyleRecord toLifestyle( DataSnapshot snapshot )
    {
        DataSnapshot entry = entry( snapshot );
        // Unlike toWeight, an unparsable key gives null here, because the record is built from the
        // day. An unknown code such as 25 still builds a record, but with a null level from
        // fromCode.
        Integer code = entry == null || day( entry ) == null ? null : entry.getValue( Integer.class );
        return code == null ? null : new LifestyleRecord( day( entry ).getMillis(), ActivityLevel.fromCode( code ) );
    }

    public static Pregnancy toPregnancy( DataSnapshot snapshot )
    {
        DataSnapshot entry = entry( snapshot );
        // As in toLifestyle, the value is read only when the key gives a day, and a missing entry,
        // key or value gives null.
        Boolean value = entry == null || day( entry ) == null ? null : entry.getValue( Boolean.class );
        return value == null ? null : new Pregnancy( day( entry ).getMillis(), value );
    }

    public static Nursing toNursing( DataSnapshot snapshot )
    {
        DataSnapshot entry = entry( snapshot );
        Boolean value = entry == null || day( entry ) == null ? null : entry.getValue( Boolean.class );
        return value == null ? null : new Nursing( day( entry ).getMillis(), value );
    }

    /**
     * The user's settings node prf.
     */
    public static UserData readProfile( DataSnapshot snapshot )
    {
        return snapshot == null || !snapshot.exists() ? null : snapshot.getValue( UserData.class );
    }

    /**
     * The reminder schedule, from prf/rmdr or from prf.
     */
    public static ReminderSchedule toReminderSettings( DataSnapshot snapshot )
    {
        if ( snapshot == null || !snapshot.exists() ) {
            return null;
        }
        // Given the whole prf node, this descends to its rmdr child. A snapshot with any other key
        // is read as the schedule itself. An absent rmdr child gives null on the next line.
        if ( "prf".equals( snapshot.getKey() ) ) {
            snapshot = snapshot.child( "rmdr" );
        }
        return snapshot.exists() ? snapshot.getValue( ReminderSchedule.class ) : null;
    }
}
