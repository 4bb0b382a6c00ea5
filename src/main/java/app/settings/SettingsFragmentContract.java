/*
 * Identity, title and intent hooks that each settings fragment provides to its host.
 */
package app.settings;

import android.content.Intent;

public interface SettingsFragmentContract {
    String getFragmentTag();

    String getKey();

    String getTitle();

    void onNewIntent(Intent intent);

    void setEventListener(P5.c_2 data);
}
