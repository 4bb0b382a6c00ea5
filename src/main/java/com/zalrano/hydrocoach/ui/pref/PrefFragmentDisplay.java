/*
 * Shows and changes display settings: the app theme, the widget theme, the widget's transparent
 * background, and a notification theme checkbox. Themes are stored in AppSettings as 10 for light
 * and 20 for dark, with any other value shown as system and 30 written when system is chosen;
 * themeToIndex and indexToTheme translate between those values and the light, dark, system order
 * of the choice dialogs. A click on a theme preference opens a dialog, while switch and checkbox
 * changes write directly. Writes go through setAppTheme, setWidgetTheme or the transparency
 * branch, which save the value, start a forced loading dialog and refresh the affected
 * preferences.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

import androidx.appcompat.app.AlertDialog;

import com.zalrano.hydrocoach.data.store.AchievementRepository;
import com.zalrano.hydrocoach.data.store.AppSettings;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.util.ErrorLogger;
import com.zalrano.hydrocoach.util.LoadingDialog;
import com.zalrano.hydrocoach.util.ThemeBroadcaster;

import java.util.List;

public class PrefFragmentDisplay extends BasePrefPreferenceFragment
{

  /**
   * Sets the app theme preference's summary from the stored app theme, so it is called both when
   * binding and after setAppTheme saves a new value.
   */
  private void registerPreference(Preference preference)
  {
    preference.setSummary(getThemeLabel(AppSettings.getInstance(getActivity()).getAppTheme()));
  }

  // Maps a theme value (10 light, 20 dark, other system) to its dialog index
  private static int themeToIndex(int theme)
  {
    // Any unlisted value lands on the system option: 30 gives index 2, and so would an unexpected
    // stored value such as 5.
    switch (theme)
    {
      case 10:
        return 0;
      case 20:
        return 1;
      default:
        return 2;
    }
  }

  public static Fragment createFragment(String s, Boolean merge)
  {
    BasePrefPreferenceFragment fragment = new PrefFragmentDisplay();
    fragment.setSubKeyArguments(s, merge);
    return fragment;
  }


  private void updateWidgetThemeSummary(Preference preference)
  {
    preference.setSummary(getThemeLabel(AppSettings.getInstance(getActivity()).getWidgetTheme(getActivity())));
  }



  // Maps a dialog index back to its theme value
  private static int indexToTheme(int index)
  {
    // Indices outside 0 to 2 fall back to system. The round trip 10 to 0 to 10 and 20 to 1 to 20
    // is exact, but a stored 5 shows as index 2 and comes back as 30, so picking system then
    // counts as a change and is saved.
    switch (index)
    {
      case 0:
        return 10;
      case 1:
        return 20;
      case 2:
      default:
        return 30;
    }
  }

  private void updateTransparentBackgroundState(Preference preference)
  {
    CheckBoxPreference checkBoxPreference = (CheckBoxPreference)preference;
    checkBoxPreference.setChecked(AppSettings.getInstance(getActivity()).isWidgetBackgroundTransparent());
  }


  /**
   * Follows the same mapping as themeToIndex: 20 is dark, 10 is light, and every other value reads
   * as system.
   */
  private String getThemeLabel(int selectedTheme)
  {
    if (selectedTheme == 20)
    {
      return getString(R.string.preference_root_display_app_theme_option_dark);
    }
    else if (selectedTheme == 10)
    {
      return getString(R.string.preference_root_display_app_theme_option_light);
    }
    else
    {
      return getString(R.string.preference_root_display_app_theme_option_system);
    }
  }

  private void updateNotificationThemeState(Preference preference)
  {
    CheckBoxPreference checkBoxPreference = (CheckBoxPreference)preference;
    int theme = AppSettings.getInstance(getActivity()).getNotificationTheme(getActivity());
    // Checked only when the stored notification theme is dark (20); light and system both leave it
    // unchecked.
    checkBoxPreference.setChecked(theme == 20);
  }

  private void setAppTheme(int theme)
  {
    // The setting is saved first so the loading dialog, the host and the summary refresh below all
    // see the new theme.
    AppSettings.getInstance(getActivity()).setAppTheme(theme);
    new LoadingDialog.Builder()
      .setForced(true)
      .build()
      .start(getActivity(), AchievementRepository.getInstance());

    host.onThemeChanged();

    // Refreshing inside the try means a failure here, such as a preference that cannot be found,
    // is only logged, and the theme broadcast below still runs.
    try {

      registerPreference(findPreference(getString(R.string.preference_display_app_theme_key)));
      updateWidgetThemeSummary(findPreference(getString(R.string.preference_display_app_widget_theme_key)));
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
    ThemeBroadcaster.broadcastTheme(theme);
  }

  /**
   * Same save, loading dialog and summary refresh as setAppTheme, but the host is not notified and
   * no theme broadcast is sent.
   */
  private void setWidgetTheme(int theme)
  {
    AppSettings.getInstance(getActivity()).setWidgetTheme(theme);
    new LoadingDialog.Builder()
      .setForced(true)
      .build()
      .start(getActivity(), AchievementRepository.getInstance());

    try {
      updateWidgetThemeSummary(findPreference(getString(R.string.preference_display_app_widget_theme_key)));
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  public static Fragment createDefaultFragment()
  {
    return createFragment(null, null);
  }

  private AlertDialog buildAppThemeDialog()
  {
    // The current theme is read once when the dialog is built; choosing the option that maps back
    // to it only closes the dialog without writing anything.
    final int currentTheme = AppSettings.getInstance(getActivity()).getAppTheme();
    return new AlertDialog.Builder(getActivity())
      .setTitle(R.string.preference_root_display_app_theme_option_title)
      .setCancelable(true)
      .setSingleChoiceItems(new String[] {
        getString(R.string.preference_root_display_app_theme_option_light),
        getString(R.string.preference_root_display_app_theme_option_dark),
        getString(R.string.preference_root_display_app_theme_option_system)
      }, themeToIndex(currentTheme), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
          int selectedTheme = indexToTheme(i);

          if (selectedTheme != currentTheme)
          {
            setAppTheme(selectedTheme);
          }

          dialogInterface.dismiss();
        }
      })
      .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
          dialogInterface.dismiss();
        }
      })
      .create();
  }

  private AlertDialog buildWidgetThemeDialog()
  {
    // Built like the app theme dialog, but it reads and writes the widget theme and reuses the
    // same title text.
    final int currentTheme = AppSettings.getInstance(getActivity()).getWidgetTheme(getActivity());
    return new AlertDialog.Builder(getActivity())
      .setTitle(R.string.preference_root_display_app_theme_option_title)
      .setCancelable(true)
      .setSingleChoiceItems(new String[] {
        getString(R.string.preference_root_display_app_theme_option_light),
        getString(R.string.preference_root_display_app_theme_option_dark),
        getString(R.string.preference_root_display_app_theme_option_system)
      }, themeToIndex(currentTheme), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
          int selectedTheme = indexToTheme(i);

          if (selectedTheme != currentTheme)
          {
            setWidgetTheme(selectedTheme);
          }

          dialogInterface.dismiss();
        }
      })
      .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
          dialogInterface.dismiss();
        }
      })
      .create();
  }


  @Override
  public void onIntentReceived(Intent intent)
  {

  }

  @Override
  protected boolean onCheckBoxChanged(String key, CheckBoxPreference preference, boolean isChecked)
  {
    // On this key a checked box means dark (20) and an unchecked box means light (10), so the
    // system theme cannot be chosen from the checkbox.
    if (key.equals(getString(R.string.preference_display_app_widget_theme_key)))
    {
      setWidgetTheme(isChecked ? 20 : 10);
      return false;
    }
    else if (key.equals(getString(R.string.preference_display_app_widget_trans_background_key)))
    {
      // beginUpdate and endUpdate bracket the save, the checkbox refresh from AppSettings and the
      // loading dialog, so the host sees them as one update.
      host.beginUpdate();
      AppSettings.getInstance(getActivity()).setWidgetBackgroundTransparent(isChecked);
      updateTransparentBackgroundState(preference);
      new LoadingDialog.Builder()
        .setForced(true)
        .build()
        .start(getActivity(), AchievementRepository.getInstance());
      host.endUpdate();
      return false;
    }
    else if (key.equals(getString(R.string.preference_display_app_notification_theme_key)))
    {
      return false;
    }

    return false;
  }

  @Override
  protected boolean onSwitchChanged(String key, SwitchPreference preference, boolean isChecked)
  {
    // The switch maps checked to dark (20) and unchecked to light (10); it never writes the system
    // value that the dialog can set.
    if (key.equals(getString(R.string.preference_display_app_theme_key)))
    {
      setAppTheme(isChecked ? 20 : 10);
    }

    return false;
  }


  @Override
  public int getPreferenceResId()
  {
    return R.xml.pref_display;
  }

  @Override
  public boolean onPreferenceClicked(String key, Preference preference)
  {
    // Both theme keys open choice dialogs instead of toggling; any other key returns false as
    // unhandled.
    if (key.equals(getString(R.string.preference_display_app_theme_key)))
    {
      buildAppThemeDialog().show();
    }
    else if (key.equals(getString(R.string.preference_display_app_widget_theme_key)))
    {
      buildWidgetThemeDialog().show();
    }
    else
    {
      return false;
    }

    return true;
  }

  @Override
  public List<Preference> getExtraPreferences()
  {
    return null;
  }

  @Override
  public void onPreferenceBound(String key, Preference preference)
  {
    // Binding syncs each preference with the stored settings: the two theme keys get summaries,
    // and the two checkbox keys get their checked state.
    if (key.equals(getString(R.string.preference_display_app_theme_key)))
    {
      registerPreference(preference);
    }
    else if (key.equals(getString(R.string.preference_display_app_widget_theme_key)))
    {
      updateWidgetThemeSummary(preference);
    }
    else if (key.equals(getString(R.string.preference_display_app_widget_trans_background_key)))
    {
      updateTransparentBackgroundState(preference);
    }
    else if (key.equals(getString(R.string.preference_display_app_notification_theme_key)))
    {
      updateNotificationThemeState(preference);
    }
  }


  @Override
  public String getFragmentKey()
  {
    return "PrefFragmentDisplay";
  }

  @Override
  public String getTitle()
  {
    return getString(R.string.preference_root_display_title);
  }

  @Override
  public String getParentFragmentKey()
  {
    return "PrefFragmentRoot";
  }
}
