/*
 * Lists every connection from ConnectionManager as a plain preference keyed by its unique id, and
 * opens a detail screen for whichever one is tapped. getExtraPreferences builds those entries, and
 * onPreferenceClicked depends on their keys being ids that ConnectionManager.getConnection can
 * resolve again; any other key returns false as unhandled.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;

import com.zalrano.hydrocoach.connections.Connection;
import com.zalrano.hydrocoach.connections.ConnectionManager;
import com.zalrano.hydrocoach.pro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage the user's connections
 */
public class PrefFragmentConnections extends BasePrefPreferenceFragment
{

  /**
   * Passes both sub-key arguments straight to setSubKeyArguments; createDefaultFragment calls this
   * with both set to null.
   */
  public static Fragment createFragment(String s, Boolean merge)
  {
    BasePrefPreferenceFragment fragment = new PrefFragmentConnections();
    fragment.setSubKeyArguments(s, merge);
    return fragment;
  }

  public static Fragment createDefaultFragment()
  {
    return createFragment(null, null);
  }


  @Override
  public void onIntentReceived(Intent intent)
  {

  }

  @Override
  public int getPreferenceResId()
  {
    return R.xml.pref_connections;
  }

  @Override
  public boolean onPreferenceClicked(String key, Preference preference)
  {
    // A key that resolves to a connection came from getExtraPreferences; the host marks it
    // selected before the partner fragment for that id is shown.
    if (ConnectionManager.getConnection(key) != null)
    {
      host.setSelectedKey(key);
      host.showFragment(PrefFragmentConnection.newInstanceForPartner(key));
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
    List<Preference> connections = new ArrayList<>();
    for (Connection connection: ConnectionManager.getConnections())
    {
      // A new Preference is built for each connection on every call, and its key is the unique id
      // that onPreferenceClicked looks up.
      Preference c = new Preference(getActivity());
      c.setKey(connection.getUniqueId());
      c.setTitle(connection.getDisplayName());
      c.setIcon(connection.getIcon24dp());
      connections.add(c);
    }

    return connections;
  }

  @Override
  public void onPreferenceBound(String key, Preference preference)
  {

  }

  @Override
  public String getFragmentKey()
  {
    return "PrefFragmentConnections";
  }

  @Override
  public String getTitle()
  {
    return getString(R.string.preference_root_connections_title);
  }

  @Override
  public String getParentFragmentKey()
  {
    return "PrefFragmentRoot";
  }
}
