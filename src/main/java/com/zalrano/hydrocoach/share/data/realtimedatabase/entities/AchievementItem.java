package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import com.zalrano.hydrocoach.R;

/**
 * An achievement of the levels list: reaching the daily goal a number of times (goals). Its
 * title is that number; all achievements share one badge image.
 */
public class AchievementItem
{
    private final String id;
    private final int goals;

    public AchievementItem( String id, int goals )
    {
        this.id = id;
        this.goals = goals;
    }

    public String getId()
    {
        return id;
    }

    public String getTitle()
    {
        return String.valueOf( goals );
    }

    public int getImageDrawableRes()
    {
        return R.drawable.ic_achievement_badge;
    }
}
