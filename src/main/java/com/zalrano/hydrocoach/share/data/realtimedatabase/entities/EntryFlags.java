package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

/**
 * The user's flags, stored under users/<uid>/prf/flg: team use ("useTeam", also written as a
 * plain path) and the achievement counters.
 */
public class EntryFlags
{
    private Boolean useTeam;
    private Integer totalGoalsReachedForAchievement;
    private Integer lastShownGoalsReachedForAchievement;
    private Boolean achievementsPopupEnabled;

    public EntryFlags()
    {
    }

    public Boolean getUseTeam()
    {
        return useTeam;
    }

    public void setUseTeam( Boolean useTeam )
    {
        this.useTeam = useTeam;
    }

    /** How many daily goals count towards achievements so far. */
    public Integer getTotalGoalsReachedForAchievement()
    {
        return totalGoalsReachedForAchievement;
    }

    public void setTotalGoalsReachedForAchievement( Integer totalGoalsReachedForAchievement )
    {
        this.totalGoalsReachedForAchievement = totalGoalsReachedForAchievement;
    }

    /** The goal count up to which achievements were already shown to the user. */
    public Integer getLastShownGoalsReachedForAchievement()
    {
        return lastShownGoalsReachedForAchievement;
    }

    public void setLastShownGoalsReachedForAchievement( Integer lastShownGoalsReachedForAchievement )
    {
        this.lastShownGoalsReachedForAchievement = lastShownGoalsReachedForAchievement;
    }

    public Boolean getAchievementsPopupEnabled()
    {
        return achievementsPopupEnabled;
    }

    public void setAchievementsPopupEnabled( Boolean achievementsPopupEnabled )
    {
        this.achievementsPopupEnabled = achievementsPopupEnabled;
    }

    /** Team use is off unless stored as true. */
    public static boolean getUseTeamSafely( EntryFlags flags )
    {
        return flags != null && Boolean.TRUE.equals( flags.useTeam );
    }

    public static int getTotalGoalsReachedForAchievementSafely( EntryFlags flags )
    {
        if ( flags == null || flags.totalGoalsReachedForAchievement == null )
        {
            return 0;
        }
        return flags.totalGoalsReachedForAchievement;
    }

    public static int getLastShownGoalsReachedForAchievementSafely( EntryFlags flags )
    {
        if ( flags == null || flags.lastShownGoalsReachedForAchievement == null )
        {
            return 0;
        }
        return flags.lastShownGoalsReachedForAchievement;
    }

    /** The achievements popup is on unless stored as false. */
    public static boolean getAchievementsPopupEnabledSafely( EntryFlags flags )
    {
        return flags == null || !Boolean.FALSE.equals( flags.achievementsPopupEnabled );
    }
}
