/*
 * Declares the operations settings fragments call on their host object. The fragments here use it
 * to show the next fragment, record the partner id, set the toolbar title, refresh achievements,
 * report permission changes and read its request code.
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public interface SettingsHost {
    void closeSettings();

    void dismissDialog();

    void finishSettings();

    Activity getHostActivity();

    int getRequestCode();

    void notifyPermissionChanged();

    void refreshAchievements();

    void refreshList();

    void reloadPreferences();

    void restoreState();

    void setPartnerId(String str);

    void setSubtitle(String str);

    void setToolbarTitle(String str);

    void showFragment(Fragment fragment);

    void startActivityForResult(Intent intent, int requestCode);

    String getPartnerId();

    void onDialogResult(Intent data, int resultCode);

    void notifySettingsChanged();

    void onDialogButtonClicked();

    void onPurchasesUpdated();
}
