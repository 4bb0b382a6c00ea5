package levels;

/**
 * Levels and achievements are counted in reached daily goals (EntryFlags
 * totalGoalsReachedForAchievement). goalSteps: the goal counts that unlock an achievement (the
 * achievement popup checks its first 39 entries); a new user is at level 1, and each achievement
 * starts the next level. levelThresholds[n]: the goals that end level n. The numbers are not in
 * the code the app was rebuilt from; these are chosen to fit its uses (LevelAdapter compares the
 * user's goals with levelThresholds and maxLevel, and level numbers with dividerLevel).
 */
public final class LevelData
{
    public static final int[] goalSteps = {
            1, 2, 3, 5, 7, 10, 14, 20, 25, 30, 40, 50, 60, 70, 80, 90, 100, 120, 140, 160,
            180, 200, 250, 300, 350, 400, 450, 500, 600, 700, 800, 900, 1000, 1200, 1400, 1600, 1800, 2000, 2500 };

    public static final int[] levelThresholds;

    /**
     * The goals that reach the highest level.
     */
    public static final int maxLevel = goalSteps[goalSteps.length - 1];

    /**
     * Level headers from this level on (the highest) hide their divider.
     */
    public static final int dividerLevel = goalSteps.length + 1;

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
