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

import com.zalrano.hydrocoach.ui.uicomponents.preference.FirebaseCheckBoxPreference;

import P5.c_2;
import fragments.BasePreferenceFragment;
import preferencecore.PrefInflater;
import preferencecore.PrefManager;
import preferencecore.PreferenceChangeHandler;
import preferencecore.PreferenceClickHandler;
import preferenceui.CleanablePreference;
import textutil.PathBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for XML-backed settings screens. It inflates the screen, binds each keyed preference to
 * this fragment's click and change handling, and routes events to the subclass hooks.
 */
public abstract class PreferenceListFragment extends BasePreferenceFragment implements PreferenceFragmentCallbacks,
    PreferenceClickHandler, PreferenceChangeHandler
{
    public SettingsHost hostActivity;
    
    @Override
    public final String getActionBarTitle() {
        return (this.hostActivity == null) ? null : this.hostActivity.getPartnerId();
    }
    
    @Override
    public final boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.t;
        boolean handled = false;
        // Preferences without a key never reach onPreferenceClick and count as unhandled.
        if(!TextUtils.isEmpty(key)) {
            handled = onPreferenceClick(preference, key);
        }
        return handled;
    }
    
    @Override
    public final void onCreatePreferences(String rootKey, Bundle bundle) {
        // Set before inflation so values are read from this file and defaults are written to it.
        this.preferenceManager.sharedPreferencesName = "hydro_coach_pref_v4";
        this.preferenceManager.dataStore = null;
        int preferencesResId = this.getPreferenceXmlResId();
        PrefManager manager = this.preferenceManager;
        if(manager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        Context context = this.requireContext();
        // Writes made during inflation are collected and applied once below, not one by one.
        manager.noCommit = true;
        PrefInflater inflater = new PrefInflater(context, manager);
        XmlResourceParser parser = context.getResources().getXml(preferencesResId);
        PreferenceGroup inflated;
        try {
            inflated = inflater.inflate(parser);
        } finally {
            parser.close();
        }
        PreferenceScreen screen = (PreferenceScreen) inflated;
        Preference preference1 = screen;
        preference1.q(manager);
        SharedPreferences.Editor editor = manager.editor;
        if(editor != null) {
            editor.apply();
        }

        manager.noCommit = false;
        // rootKey must name a nested PreferenceScreen. Any other preference type throws.
        if(rootKey != null) {
            preference1 = screen.V(rootKey);
            if(!(preference1 instanceof PreferenceScreen)) {
                throw new IllegalArgumentException(PathBuilder.concat("Preference object with key ", rootKey, " is not a PreferenceScreen"));
            }
        }

        // Swap in the new screen and schedule binding once the view is ready
        PreferenceScreen preferenceScreen = (PreferenceScreen)preference1;
        PrefManager currentManager = this.preferenceManager;
        PreferenceGroup currentScreen = (PreferenceScreen) currentManager.preferenceScreen;
        if(preferenceScreen != currentScreen) {
            if(currentScreen != null) {
                currentScreen.x();
            }

            currentManager.preferenceScreen = preferenceScreen;
            if (preferenceScreen != null) {
                this.havePrefs = true;
                if(this.initDone) {
                    Handler delayedHandler = this.handler;
                    // Only one such message is queued at a time.
                    if (!delayedHandler.hasMessages(1)) {
                        delayedHandler.obtainMessage(1).sendToTarget();
                    }
                }
            }
        }
        this.hostActivity = (SettingsHost)this.getActivity();
        Bundle bundle1;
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
        // Extra preferences are appended before the binding loop, so they are bound like the XML
        // ones.
        List extraPrefs = this.getExtraPreferences();
        if(extraPrefs != null && (((ArrayList)extraPrefs).size() > 0)) {
            for(Object object:(ArrayList)extraPrefs) {
                ((PreferenceScreen)this.preferenceManager.preferenceScreen).U((Preference)object);
            }
        }
        PreferenceGroup group = (PreferenceScreen)this.preferenceManager.preferenceScreen;
        int len = group.X.size();
        // Binding covers the top level and one level of categories. Preferences nested deeper are
        // not bound.
        for (int i = 0; i < len; i++) {
            Preference preference = group.W(i);
            if (preference instanceof PreferenceCategory) {
                for(int i1 = 0; i1 < ((PreferenceCategory)preference).X.size(); ++i1) {
                    this.bindPreference(((PreferenceCategory)preference).W(i1));
                }                
            } else{
                this.bindPreference(preference);
            }
        }
    }

    public abstract List getExtraPreferences();

    public abstract int getPreferenceXmlResId();

    /**
     * Preferences without a key are skipped entirely.
     */
    public final void bindPreference(Preference preference){
        if(preference == null || TextUtils.isEmpty(preference.t)) {
            return;
        }

        // Runs before the fields below are assigned, so a value it stores in e is replaced for
        // cleanable, checkbox and switch preferences.
        this.onPreferenceAttached(preference, preference.t);
        if (preference.y) {
            preference.f = this;
        }

        if (preference instanceof CleanablePreference) {
            preference.e = this;
        }

        boolean v1 = preference instanceof CheckBoxPreference;
        // FirebaseCheckBoxPreference is excluded, so its changes never reach onCheckBoxChanged.
        boolean v2 = preference instanceof FirebaseCheckBoxPreference;
        if(v1 && !v2){
            preference.e = this;
        }

        if(preference instanceof SwitchPreference) {
            preference.e = this;
        }

        this.onPreferenceBound(preference, preference.t);
    }
    
    public void onPreferenceAttached(Preference preference, String key){        
    }
    
    public boolean onCheckBoxChanged(String key, CheckBoxPreference checkbox, boolean isChecked){    
        return false;
    }
    
    public abstract boolean onPreferenceClick(Preference preference, String key);
       
    public void onSwitchChanged(String key, boolean isChecked){
    }
    
    public void onSetupArguments(Bundle bundle, Bundle arguments){
    }
    
    /**
     * Replaces the arguments with an empty bundle, since subkey is null.
     */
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
    public final boolean onPreferenceChange(Preference preference, Serializable newValue) {
        if(preference != null) {
            if(preference instanceof CheckBoxPreference && !(preference instanceof FirebaseCheckBoxPreference)) {
                if(newValue != null) {
                    return this.onCheckBoxChanged(preference.t, (CheckBoxPreference)preference, ((Boolean)newValue).booleanValue());
                }
            }
            else if(preference instanceof SwitchPreferenceCompat && newValue != null) {
                this.onSwitchChanged(preference.t, ((Boolean)newValue).booleanValue());
            }
        }
        return false;
    }
    
    @Override
    public void onDestroy() {
        // Cleans cleanable preferences at the top level and one category deep before the fragment
        // is destroyed.
        PreferenceGroup group = (PreferenceScreen)this.preferenceManager.preferenceScreen;
        int len = group.X.size();
        for (int i = 0; i < len; i++) {
            Preference preference = group.W(i);
            if (preference instanceof PreferenceCategory) {
                for(int i1 = 0; i1 < ((PreferenceCategory)preference).X.size(); ++i1) {
                    if(((PreferenceCategory)preference).W(i1) instanceof CleanablePreference){
                        ((CleanablePreference)(((PreferenceCategory)preference).W(i1))).clean();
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
        SettingsHost host = this.hostActivity;
        if(host != null){
            // Asks the host to dismiss its dialog each time this screen resumes.
            host.dismissDialog();
        }
    }
}
