package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import java.util.Objects;

/**
 * A team member's public entry, stored under pub/users/<uid>; the user id is the node key and is
 * not stored. Today's water total (nanoliters) is "drnk", its update time "at" and leaving the
 * team "quit", as the app also writes them as plain paths.
 */
public class PublicUser
{
    private String userId;
    private String name;
    private Long intake;
    private Long target;
    private Long lastUpdated;
    private Boolean didQuit;
    private String imageLink;
    private String shortLinkSuffix;
    private Integer totalGoalsReachedForAchievement;

    public PublicUser()
    {
    }

    @Exclude
    public String getUserId()
    {
        return userId;
    }

    @Exclude
    public void setUserId( String userId )
    {
        this.userId = userId;
    }

    public PublicUser withUserId( String userId )
    {
        this.userId = userId;
        return this;
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    @PropertyName( "drnk" )
    public Long getIntake()
    {
        return intake;
    }

    @PropertyName( "drnk" )
    public void setIntake( Long intake )
    {
        this.intake = intake;
    }

    public Long getTarget()
    {
        return target;
    }

    public void setTarget( Long target )
    {
        this.target = target;
    }

    @PropertyName( "at" )
    public Long getLastUpdated()
    {
        return lastUpdated;
    }

    @PropertyName( "at" )
    public void setLastUpdated( Long lastUpdated )
    {
        this.lastUpdated = lastUpdated;
    }

    @PropertyName( "quit" )
    public Boolean getDidQuit()
    {
        return didQuit;
    }

    @PropertyName( "quit" )
    public void setDidQuit( Boolean didQuit )
    {
        this.didQuit = didQuit;
    }

    public String getImageLink()
    {
        return imageLink;
    }

    public void setImageLink( String imageLink )
    {
        this.imageLink = imageLink;
    }

    /** Last path segment of the user's team invitation link. */
    public String getShortLinkSuffix()
    {
        return shortLinkSuffix;
    }

    public void setShortLinkSuffix( String shortLinkSuffix )
    {
        this.shortLinkSuffix = shortLinkSuffix;
    }

    public Integer getTotalGoalsReachedForAchievement()
    {
        return totalGoalsReachedForAchievement;
    }

    public void setTotalGoalsReachedForAchievement( Integer totalGoalsReachedForAchievement )
    {
        this.totalGoalsReachedForAchievement = totalGoalsReachedForAchievement;
    }

    /** True when every shown value and the user id are the same. */
    public boolean areContentsTheSame( PublicUser other )
    {
        return other != null
                && Objects.equals( userId, other.userId )
                && Objects.equals( name, other.name )
                && Objects.equals( intake, other.intake )
                && Objects.equals( target, other.target )
                && Objects.equals( lastUpdated, other.lastUpdated )
                && Objects.equals( didQuit, other.didQuit )
                && Objects.equals( imageLink, other.imageLink )
                && Objects.equals( shortLinkSuffix, other.shortLinkSuffix )
                && Objects.equals( totalGoalsReachedForAchievement, other.totalGoalsReachedForAchievement );
    }

    public static String getNameSafely( PublicUser user )
    {
        return user == null ? null : user.name;
    }

    public static boolean getDidQuitSafely( PublicUser user )
    {
        return user != null && Boolean.TRUE.equals( user.didQuit );
    }

    public static long getIntakeSafely( PublicUser user, long fallback )
    {
        if ( user == null || user.intake == null )
        {
            return fallback;
        }
        return user.intake;
    }

    public static long getTargetSafely( PublicUser user, long fallback )
    {
        if ( user == null || user.target == null )
        {
            return fallback;
        }
        return user.target;
    }

    /**
     * The user's team invite link, or null while none was made: the link service keeps only its
     * last path segment (shortLinkSuffix), the rest is the one the service builds.
     */
    public static android.net.Uri getDynamicLinkOrNull( PublicUser user )
    {
        if ( user == null || user.shortLinkSuffix == null || user.shortLinkSuffix.isEmpty() )
        {
            return null;
        }
        return h6.n_2.local( com.google.firebase.FirebaseApp.getInstance().getApplicationContext(), user.shortLinkSuffix ).getShortLink();
    }
}
