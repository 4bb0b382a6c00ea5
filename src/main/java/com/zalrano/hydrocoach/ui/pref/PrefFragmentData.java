/*
 * Offers three destructive actions: deleting all data, deleting all drink logs, and deleting drink
 * logs in a chosen date range. A click on one of these keys opens a confirmation dialog; the
 * date-range action first shows an interval picker, whose chosen range feeds
 * confirmDeleteDataInterval. Confirming logs an analytics event and starts DeleteDataActivity with
 * the intent for that action under request code 1031. onActivityResult matches that code with
 * RESULT_OK to tell the host that data was deleted. Binding each of these preferences logs that it
 * was shown.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.pro.R;

import org.joda.time.b_2;

import java.util.List;

public class PrefFragmentData extends BasePrefPreferenceFragment
{

  private void registerPreference(Preference preference)
  {

  }

  public static Fragment createFragment(String s, Boolean merge)
  {
    BasePrefPreferenceFragment fragment = new PrefFragmentData();
    fragment.setSubKeyArguments(s, merge);
    return fragment;
  }

  private void handleDeleteDrinksPreference(Preference preference)
  {

  }

  private void handleDeleteDrinkLogsPreference(Preference preference)
  {

  }

  public static Fragment createDefaultFragment()
  {
    return createFragment(null, null);
  }



  /**
   * Reached only through the interval picker's listener, with the range already converted to long
   * times; it reuses the delete-all title and message. setCancelable(false) means back or an
   * outside touch cannot close it, so the user must choose OK or Cancel.
   */
  public void confirmDeleteDataInterval(final long startTime, final long endTime)
  {
    new AlertDialog.Builder(getActivity())
      .setTitle(R.string.preference_profile_delete_data_title)
      .setMessage(R.string.dialog_delete_all_data_message)
      .setCancelable(false)
      .setPositiveButton(getString(android.R.string.ok),
                         new DialogInterface.OnClickListener()
                         {
                           @Override
                           public void onClick(DialogInterface dialogInterface, int i)
                           {
                             dialogInterface.dismiss();

                             // The confirmation is logged before the delete activity starts, and
                             // the request code 1031 must match the check in onActivityResult or
                             // the host is never told about the deletion.
                             AnalyticsTracker.getInstance(getActivity()).logDeleteByDateConfirmed(getActivity());
                             // Show the delete activity
                             startActivityForResult(DeleteDataActivity.createDeleteIntervalIntent(getActivity(), startTime, endTime), 1031);
                           }
                         })
      .setNegativeButton(getString(android.R.string.cancel),
                         new DialogInterface.OnClickListener()
                         {
                           @Override
                           public void onClick(DialogInterface dialogInterface, int i)
                           {
                             dialogInterface.dismiss();
                           }
                         })
      .create()
      .show();
  }


  @Override
  public void onIntentReceived(Intent intent)
  {

  }

  @Override
  public int getPreferenceResId()
  {
    return R.xml.pref_data;
  }

  @Override
  public boolean onPreferenceClicked(String key, Preference preference)
  {
    // Keys are compared with string resources, so pref_data must use those same strings as keys; a
    // key matching none of them returns false as unhandled.
    if (key.equals(getString(R.string.preference_data_delete_all_key)))
    {
      confirmDeleteAllData();
    }
    else if (key.equals(getString(R.string.preference_data_delete_drinks_key)))
    {
      confirmDeleteAllDrinkLogs();
    }
    else if (key.equals(getString(R.string.preference_delete_drink_logs_by_date_key)))
    {
      showDeleteIntervalPicker();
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
    // Each known key logs a shown event when its preference is bound, then hands the preference to
    // its own helper.
    if (key.equals(getString(R.string.preference_data_delete_all_key)))
    {
      AnalyticsTracker.getInstance(getActivity()).logDeleteAllDataShown(getActivity());
      registerPreference(preference);
    }
    else if (key.equals(getString(R.string.preference_data_delete_drinks_key)))
    {
      AnalyticsTracker.getInstance(getActivity()).logDeleteDrinksShown(getActivity());
      handleDeleteDrinksPreference(preference);
    }
    else if (key.equals(getString(R.string.preference_delete_drink_logs_by_date_key)))
    {
      AnalyticsTracker.getInstance(getActivity()).logDeleteByDateShown(getActivity());
      handleDeleteDrinkLogsPreference(preference);
    }
  }

  @Override
  public String getFragmentKey()
  {
    return "PrefFragmentData";
  }

  @Override
  public String getTitle()
  {
    return getString(R.string.preference_profile_delete_data_title);
  }

  @Override
  public String getParentFragmentKey()
  {
    // The data screen is opened from PrefFragmentHelp, so its parent key points there rather than
    // to the root.
    return "PrefFragmentHelp";
  }


  /**
   * The same pattern as the interval dialog: a non-cancelable confirmation whose OK button logs
   * the confirmation and launches DeleteDataActivity for all data under request code 1031.
   */
  public void confirmDeleteAllData()
  {

    new AlertDialog.Builder(getActivity())
      .setTitle(R.string.preference_profile_delete_data_title)
      .setMessage(R.string.dialog_delete_all_data_message)
      .setCancelable(false)
      .setPositiveButton(getString(android.R.string.ok),
                         new DialogInterface.OnClickListener()
                         {
                           @Override
                           public void onClick(DialogInterface dialogInterface, int i)
                           {
                             dialogInterface.dismiss();
                             AnalyticsTracker.getInstance(getActivity()).logDeleteAllDataConfirmed(getActivity());
                             // Show the delete activity
                             startActivityForResult(DeleteDataActivity.createDeleteAllIntent(getActivity()), 1031);
                           }
                         })
      .setNegativeButton(getString(android.R.string.cancel),
                         new DialogInterface.OnClickListener()
                         {
                           @Override
                           public void onClick(DialogInterface dialogInterface, int i)
                           {
                             dialogInterface.dismiss();
                           }
                         })
      .create()
      .show();
  }

  /**
   * Same confirmation flow, but with drink-log text and the drink-log delete intent; it shares
   * request code 1031, so onActivityResult treats all three deletions alike.
   */
  public void confirmDeleteAllDrinkLogs()
  {
    new AlertDialog.Builder(getActivity())
      .setTitle(R.string.preference_profile_delete_all_drink_logs_title)
      .setMessage(R.string.dialog_delete_all_drink_logs_message)
      .setCancelable(false)
      .setPositiveButton(getString(android.R.string.ok),
                         new DialogInterface.OnClickListener()
                         {
                           @Override
                           public void onClick(DialogInterface dialogInterface, int i)
                           {
                             dialogInterface.dismiss();
                             AnalyticsTracker.getInstance(getActivity()).logDeleteDrinksConfirmed(getActivity());
                             // Show the delete activity
                             startActivityForResult(DeleteDataActivity.createDeleteDrinkLogsIntent(getActivity()), 1031);
                           }
                         })
      .setNegativeButton(getString(android.R.string.cancel),
                         new DialogInterface.OnClickListener()
                         {
                           @Override
                           public void onClick(DialogInterface dialogInterface, int i)
                           {
                             dialogInterface.dismiss();
                           }
                         })
      .create()
      .show();
  }


  public void showDeleteIntervalPicker()
  {
    // The listener is set before show, so the chosen interval always reaches
    // confirmDeleteDataInterval and nothing is deleted without the extra confirmation.
    DeleteDataIntervalPicker picker = DeleteDataIntervalPicker.newInstance();
    picker.setListener(new DeleteDataIntervalPicker.Listener()
    {
      @Override
      public void onIntervalSelected(b_2 start, b_2 end)
      {
        // The start and end b_2 values are passed on as the long values their c() returns.
        confirmDeleteDataInterval(start.c(), end.c());
      }
    });
    picker.show(getActivity().getFragmentManager(), "delete-interval-picker");
  }



  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only the delete request code together with RESULT_OK notifies the host; a cancelled or
    // failed deletion, or any other request, is passed to the superclass.
    if (requestCode == 1031 && resultCode == Activity.RESULT_OK)
    {
      host.onDataDeleted();
    }
    else
    {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
}
