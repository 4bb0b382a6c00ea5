package app.reminders;

/**
 * How drink reminders are timed, stored by its code under prf/rmdr/typ: SMART (1) reminds after
 * each cup's share of the goal, INTERVAL (2) at a fixed interval.
 */
public enum ReminderType
{
    SMART( 1 ),
    INTERVAL( 2 );

    public final int code;

    ReminderType( int code )
    {
        this.code = code;
    }

    /** The type with this code, or null for an unknown or missing code. */
    public static ReminderType fromCode( Integer code )
    {
        if ( code != null )
        {
            for ( ReminderType type : values() )
            {
                if ( type.code == code )
                {
                    return type;
                }
            }
        }
        return null;
    }
}
