package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

/**
 * A value as a partner service (Google Fit, Samsung Health) reports it: a drink amount in
 * nanoliters or a weight in grams, with the partner's own id for it. It is stored as the
 * partner-connection result inside a drink entry or a weight record.
 */
public class Drink
{
    private String id;
    private Long value;
    private Long oldValue;
    private Long receivedAt;

    public Drink()
    {
    }

    /** The partner's id of the value. */
    public String getId()
    {
        return id;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    public Long getValue()
    {
        return value;
    }

    public void setValue( long value )
    {
        this.value = value;
    }

    /** The value the app held before this partner value replaced it. */
    public Long getOldValue()
    {
        return oldValue;
    }

    public void setOldValue( Long oldValue )
    {
        this.oldValue = oldValue;
    }

    /** Millis at which the value was taken over from the partner. */
    public Long getReceivedAt()
    {
        return receivedAt;
    }

    public void setReceivedAt( Long receivedAt )
    {
        this.receivedAt = receivedAt;
    }
}
