package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

/**
 * How far sending an entry to one partner service got. Stored under the entry's "conSnd" map,
 * keyed by the partner's unique id; the partner id itself is not stored (it is the key).
 * sendState holds PartnerConnection.SEND_STARTED, SEND_ERROR or SEND_SUCCESS.
 */
public class PartnerSendState
{
    /** The partner's unique id, i.e. the map key; not a stored property. */
    String partnerConnectionId;

    private Integer sendState;
    private Long sendStateUpdatedAt;
    private String entryId;

    public PartnerSendState()
    {
    }

    public PartnerSendState( String partnerConnectionId )
    {
        this.partnerConnectionId = partnerConnectionId;
    }

    public Integer getSendState()
    {
        return sendState;
    }

    public void setSendState( Integer sendState )
    {
        this.sendState = sendState;
    }

    public Long getSendStateUpdatedAt()
    {
        return sendStateUpdatedAt;
    }

    public void setSendStateUpdatedAt( Long sendStateUpdatedAt )
    {
        this.sendStateUpdatedAt = sendStateUpdatedAt;
    }

    /** The partner's id of the entry once it was sent, else null. */
    public String getEntryId()
    {
        return entryId;
    }

    public void setEntryId( String entryId )
    {
        this.entryId = entryId;
    }
}
