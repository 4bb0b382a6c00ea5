package app.settings;

/**
 * What both settings bases (list and plain screens) give the host: the screen contract plus the
 * screen name the host tracks.
 */
public interface PreferenceFragmentCallbacks extends SettingsFragmentContract
{
    String getScreenName();
}
