package levels;

/**
 * Levels and achievements are counted in reached daily goals (EntryFlags
 * totalGoalsReachedForAchievement). goalSteps: the goal counts that unlock an achievement (the
 * achievement popup checks its first 39 entries). levelThresholds[n]: the goals level n needs.
 * The numbers are not in the code the app was rebuilt from; these are chosen to fit its uses.
 */
public final class LevelData
{
    public static final int[] goalSteps = {
            1, 2, 3, 5, 7, 10, 14, 20, 25, 30, 40, 50, 60, 70, 80, 90, 100, 120, 140, 160,
            180, 200, 250, 300, 350, 400, 450, 500, 600, 700, 800, 900, 1000, 1200, 1400, 1600, 1800, 2000, 2500 };

    public static final int[] levelThresholds;

    /**
     * The highest level.
     */
    public static final int maxLevel = goalSteps.length;

    /**
     * Level headers from this level on hide their divider.
     */
    public static final int dividerLevel = maxLevel;

    static
    {
        levelThresholds = new int[goalSteps.length + 1];
        System.arraycopy( goalSteps, 0, levelThresholds, 1, goalSteps.length );
    }

    /**
     * The analytics id of the achievement unlocked at a goal count.
     */
    public static String getAchievementId( int totalGoals )
    {
        return "goals_" + totalGoals;
    }
}
