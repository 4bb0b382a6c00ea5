/*
 * Holds the reminder notification settings that the database maps through the bean getters and
 * setters, with short keys for the first three fields. The static Safely accessors turn a missing
 * config or a missing field into a default. Use, tips, vibration and actions default to on, and
 * only a stored false turns them off. Mute, popup and status info default to off, and only a
 * stored true turns them on. The numeric settings fall back to the constants below, or to zero for
 * the repeat count.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import com.google.firebase.database.PropertyName;

/**
 * The drink reminder notification settings, stored under users/<uid>/prf/noti: reminders on
 * ("use"), muted ("mute"), LED colour position ("led", 0 none .. 7 purple), tips, vibration,
 * actions, the repeat delay in millis and count, the popup and the status notification.
 */
public class ReminderConfig
{
    /**
     * LED position returned by getLedColorSelectedPositionSafely when the config or its stored
     * "led" value is null.
     */
    private static final int DEFAULT_LED_COLOR_POSITION = 6;
    /**
     * 15 * 60 * 1000 = 900,000 millis, which is fifteen minutes, used when no delay is stored.
     */
    private static final int DEFAULT_REMIND_DELAY = 15 * 60 * 1000;

    /**
     * Boxed types let a key that is missing in the database stay null, so the Safely accessors can
     * tell "not stored" apart from a stored false or 0.
     */
    private Boolean useReminder;
    private Boolean muteReminder;
    private Integer ledColorSelectedPosition;
    private Boolean showTips;
    private Boolean doVibrate;
    private Boolean showActions;
    private Integer remindDelay;
    private Integer reminderRepeatCount;
    private Boolean showPopup;
    private Boolean showStatusInfo;

    public ReminderConfig()
    {
    }

    /**
     * The getter and the setter both carry the same name, so reading and writing use the single
     * key "use".
     */
    @PropertyName( "use" )
    public Boolean getUseReminder()
    {
        return useReminder;
    }

    @PropertyName( "use" )
    public void setUseReminder( Boolean useReminder )
    {
        this.useReminder = useReminder;
    }

    @PropertyName( "mute" )
    public Boolean getMuteReminder()
    {
        return muteReminder;
    }

    @PropertyName( "mute" )
    public void setMuteReminder( Boolean muteReminder )
    {
        this.muteReminder = muteReminder;
    }

    @PropertyName( "led" )
    public Integer getLedColorSelectedPosition()
    {
        return ledColorSelectedPosition;
    }

    @PropertyName( "led" )
    public void setLedColorSelectedPosition( Integer ledColorSelectedPosition )
    {
        this.ledColorSelectedPosition = ledColorSelectedPosition;
    }

    public Boolean getShowTips()
    {
        return showTips;
    }

    public void setShowTips( Boolean showTips )
    {
        this.showTips = showTips;
    }

    public Boolean getDoVibrate()
    {
        return doVibrate;
    }

    public void setDoVibrate( Boolean doVibrate )
    {
        this.doVibrate = doVibrate;
    }

    public Boolean getShowActions()
    {
        return showActions;
    }

    public void setShowActions( Boolean showActions )
    {
        this.showActions = showActions;
    }

    /** Millis after which an unanswered reminder is repeated. */
    public Integer getRemindDelay()
    {
        return remindDelay;
    }

    public void setRemindDelay( Integer remindDelay )
    {
        this.remindDelay = remindDelay;
    }

    public Integer getReminderRepeatCount()
    {
        return reminderRepeatCount;
    }

    public void setReminderRepeatCount( Integer reminderRepeatCount )
    {
        this.reminderRepeatCount = reminderRepeatCount;
    }

    public Boolean getShowPopup()
    {
        return showPopup;
    }

    public void setShowPopup( Boolean showPopup )
    {
        this.showPopup = showPopup;
    }

    public Boolean getShowStatusInfo()
    {
        return showStatusInfo;
    }

    public void setShowStatusInfo( Boolean showStatusInfo )
    {
        this.showStatusInfo = showStatusInfo;
    }

    /** Reminders are on unless stored as false. */
    public static boolean getUseReminderSafely( ReminderConfig config )
    {
        // A null config gives true, a null field gives true, and a stored true gives true; only a
        // stored Boolean.FALSE gives false.
        return config == null || !Boolean.FALSE.equals( config.useReminder );
    }

    public static boolean getMuteReminderSafely( ReminderConfig config )
    {
        // Only an explicit stored true mutes; a null config or a null field leaves reminders
        // audible.
        return config != null && Boolean.TRUE.equals( config.muteReminder );
    }

    public static int getLedColorSelectedPositionSafely( ReminderConfig config )
    {
        // Either a missing config or a missing field falls back to position 6.
        if ( config == null || config.ledColorSelectedPosition == null )
        {
            return DEFAULT_LED_COLOR_POSITION;
        }
        return config.ledColorSelectedPosition;
    }

    public static boolean getShowTipsSafely( ReminderConfig config )
    {
        // Tips follow the same default-on rule as useReminder, as do vibration and actions below.
        return config == null || !Boolean.FALSE.equals( config.showTips );
    }

    public static boolean getDoVibrateSafely( ReminderConfig config )
    {
        return config == null || !Boolean.FALSE.equals( config.doVibrate );
    }

    public static boolean getShowActionsSafely( ReminderConfig config )
    {
        return config == null || !Boolean.FALSE.equals( config.showActions );
    }

    public static int getRemindDelaySafely( ReminderConfig config )
    {
        if ( config == null || config.remindDelay == null )
        {
            // With nothing stored, a reminder repeats after 900,000 ms.
            return DEFAULT_REMIND_DELAY;
        }
        return config.remindDelay;
    }

    public static int getReminderRepeatCountSafely( ReminderConfig config )
    {
        if ( config == null || config.reminderRepeatCount == null )
        {
            // With no stored count, the accessor reports zero repeats.
            return 0;
        }
        return config.reminderRepeatCount;
    }

    public static boolean getShowPopupSafely( ReminderConfig config )
    {
        // The popup follows the default-off rule, as does the status info below: only a stored
        // true turns it on.
        return config != null && Boolean.TRUE.equals( config.showPopup );
    }

    public static boolean getShowStatusInfoSafely( ReminderConfig config )
    {
        return config != null && Boolean.TRUE.equals( config.showStatusInfo );
    }
}
