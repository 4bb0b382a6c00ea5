/*
 * Base for settings screens built from XML. onCreatePreferences points the preference manager at a
 * named SharedPreferences file and inflates the subclass's XML plus any extra preferences. It then
 * binds every keyed preference on the root and inside root-level categories. Binding routes clicks
 * by key to the abstract onPreferenceClick and change events to onCheckBoxChanged or
 * onSwitchChanged. Subclasses hook in through onSetupArguments, onPreferenceAttached and
 * onPreferenceBound, all called after hostActivity has been set. onDestroy walks the same two
 * levels to call clean on each CleanablePreference.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.preference.SwitchPreferenceCompat;

import androidx.preference.PreferenceFragmentCompat;

import com.zalrano.hydrocoach.ui.uicomponents.preference.FirebaseCheckBoxPreference;

import P5.c_2;
import preferenceui.CleanablePreference;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceListFragment extends PreferenceFragmentCompat implements PreferenceFragmentCallbacks,
    Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener
{
    public SettingsHost hostActivity;
    
    @Override
    public final String getScreenName() {
        // Null until onCreatePreferences has cast the activity to SettingsHost.
        return (this.hostActivity == null) ? null : this.hostActivity.getPartnerId();
    }
    
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        boolean handled = false;
        // A click on a preference without a key is reported as unhandled and never reaches the
        // subclass.
        if(!TextUtils.isEmpty(key)) {
            handled = onPreferenceClick(preference, key);
        }
        return handled;
    }
    
    @Override
    public final void onCreatePreferences(Bundle bundle, String rootKey) {
        // This must run before setPreferencesFromResource, so that the inflated preferences read
        // and persist their values in this named file.
        getPreferenceManager().setSharedPreferencesName("hydro_coach_pref_v4");
        // A null data store leaves persistence with SharedPreferences.
        getPreferenceManager().setPreferenceDataStore(null);
        setPreferencesFromResource(this.getPreferenceXmlResId(), rootKey);
        this.hostActivity = (SettingsHost)this.getActivity();
        Bundle bundle1;
        // Saved state, when present, is used instead of the fragment arguments, and
        // onSetupArguments receives both the raw saved state and the chosen bundle.
        if(bundle != null) {
            bundle1 = bundle;
        }else {
            bundle1 = this.getArguments();
        }

        if(bundle1 != null) {
            bundle1.getString("arg.sub.key");
            bundle1.getBoolean("arg.sub.key.fire.onclick", false);
        }

        this.onSetupArguments(bundle, bundle1);
        this.hostActivity.setSubtitle(this.getTitle());
        // Extra preferences are appended to the root before the binding pass, so they get
        // listeners too. Null or an empty list adds nothing.
        List extraPrefs = this.getExtraPreferences();
        if(extraPrefs != null && (((ArrayList)extraPrefs).size() > 0)) {
            for(Object object:(ArrayList)extraPrefs) {
                getPreferenceScreen().addPreference((Preference)object);
            }
        }
        // Binding reaches only the root's children and the direct children of root-level
        // categories. A group that is not a category is bound as a single preference, and its
        // children are not bound.
        PreferenceGroup group = getPreferenceScreen();
        int len = group.getPreferenceCount();
        for (int i = 0; i < len; i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceCategory) {
                for(int i1 = 0; i1 < ((PreferenceCategory)preference).getPreferenceCount(); ++i1) {
                    this.bindPreference(((PreferenceCategory)preference).getPreference(i1));
                }                
            } else{
                this.bindPreference(preference);
            }
        }
    }

    public abstract List getExtraPreferences();

    public abstract int getPreferenceXmlResId();

    /**
     * For each preference the order is onPreferenceAttached, then listener wiring, then
     * onPreferenceBound. A preference without a key is skipped entirely, so neither hook sees it.
     */
    public final void bindPreference(Preference preference){
        if(preference == null || TextUtils.isEmpty(preference.getKey())) {
            return;
        }

        this.onPreferenceAttached(preference, preference.getKey());
        // A non-selectable preference gets no click listener and so never reaches
        // onPreferenceClick.
        if (preference.isSelectable()) {
            preference.setOnPreferenceClickListener(this);
        }

        if (preference instanceof CleanablePreference) {
            preference.setOnPreferenceChangeListener(this);
        }

        // FirebaseCheckBoxPreference is excluded both here and in onPreferenceChange, so its
        // changes never reach onCheckBoxChanged.
        boolean v1 = preference instanceof CheckBoxPreference;
        boolean v2 = preference instanceof FirebaseCheckBoxPreference;
        if(v1 && !v2){
            preference.setOnPreferenceChangeListener(this);
        }

        if(preference instanceof SwitchPreference || preference instanceof SwitchPreferenceCompat) {
            preference.setOnPreferenceChangeListener(this);
        }

        this.onPreferenceBound(preference, preference.getKey());
    }
    
    public void onPreferenceAttached(Preference preference, String key){        
    }
    
    /**
     * The default of false makes the checkbox keep its old state; subclasses return true to accept
     * the change.
     */
    public boolean onCheckBoxChanged(String key, CheckBoxPreference checkbox, boolean isChecked){    
        return false;
    }
    
    public abstract boolean onPreferenceClick(Preference preference, String key);
       
    public void onSwitchChanged(String key, boolean isChecked){
    }
    
    public void onSetupArguments(Bundle bundle, Bundle arguments){
    }
    
    public final void clearSubKeyArguments(){
        Bundle args = new Bundle();
        String subkey = null;
        if (!TextUtils.isEmpty(subkey)) {
            args.putString("arg.sub.key", subkey);
        }
        this.setArguments(args);
    }

    public abstract void onPreferenceBound(Preference preference, String key);
    
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        if(preference != null) {
            if(preference instanceof CheckBoxPreference && !(preference instanceof FirebaseCheckBoxPreference)) {
                if(newValue != null) {
                    return this.onCheckBoxChanged(preference.getKey(), (CheckBoxPreference)preference, ((Boolean)newValue).booleanValue());
                }
            }
            else if(preference instanceof SwitchPreferenceCompat && newValue != null) {
                this.onSwitchChanged(preference.getKey(), ((Boolean)newValue).booleanValue());
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void onDestroy() {
        // Calls clean on CleanablePreference items at the same two levels that were bound, before
        // the superclass destroys the fragment.
        PreferenceGroup group = getPreferenceScreen();
        int len = group.getPreferenceCount();
        for (int i = 0; i < len; i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceCategory) {
                for(int i1 = 0; i1 < ((PreferenceCategory)preference).getPreferenceCount(); ++i1) {
                    if(((PreferenceCategory)preference).getPreference(i1) instanceof CleanablePreference){
                        ((CleanablePreference)(((PreferenceCategory)preference).getPreference(i1))).clean();
                    }
                }                
            } else{
                if(preference instanceof CleanablePreference){
                    ((CleanablePreference)preference).clean();
                }
            }
        }
        super.onDestroy();
    }
    
    @Override
    public void setEventListener(c_2 dataChange) {
    }
    
    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        com.google.common.util.concurrent.w_2.d(this.getActivity(), menu);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // hostActivity is only set in onCreatePreferences, hence the null check.
        SettingsHost host = this.hostActivity;
        if(host != null){
            host.dismissDialog();
        }
    }
}
