package preferenceui;

/**
 * A preference that holds a listener outside the screen (e.g. on the database); its screen calls
 * clean() before it is destroyed.
 */
public interface CleanablePreference
{
    void clean();
}
