/*
 * Translation settings screen. Clicks on the translate and update-strings entries build a message
 * body from string resources, the default locale's display language and the Firebase user's name.
 * That body goes to v_2.y together with a chooser title, one recipient and a subject. The
 * thank-you entry opens ThanksToTranslatorPrefFragment through the host. Unknown keys return
 * false, so PreferenceListFragment reports them as unhandled.
 */
package app.settings;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import app.runtime.AppConfig;
import com.zalrano.hydrocoach.R;

import java.util.List;
import java.util.Locale;
import com.google.firebase.auth.FirebaseUser;

public class TranslationPrefFragment extends PreferenceListFragment {
    @Override
    public final String getFragmentTag() {
        return "PrefFragmentRoot";
    }

    @Override
    public final List getExtraPreferences() {
        return null;
    }

    @Override
    public final int getPreferenceXmlResId() {
        return R.xml.pref_translation;
    }

    @Override
    public final void onPreferenceBound(Preference preference, String key) {
    }

    @Override
    public final boolean onPreferenceClick(Preference preference, String key) {
        if(key.equals(this.getString(R.string.info_translation_translate_id))) {
            FragmentActivity activity = this.getActivity();
            // The tracker's Firebase user supplies anonymity and the display name below.
            FirebaseUser firebaseAuth = AppConfig.getTracker().syncClient;
            if(activity != null) {
                String chooserTitle = activity.getString(R.string.email_chooser_title);
                String[] recipients = new String[]{"feedback@mail.example"};
                String subject = activity.getString(R.string.help_translate_translate_inquire_mail_subject);
                String body = activity.getString(R.string.help_translate_translate_inquire_mail_content);
                String lang = Locale.getDefault().getDisplayLanguage();
                String username = "Hydro Coach User";
                // Anonymous users get Anonymous. Signed-in users get their display name, or the
                // fallback name when it is empty.
                if(!firebaseAuth.isAnonymous()){
                    if (!TextUtils.isEmpty(firebaseAuth.getDisplayName())) {
                        username = firebaseAuth.getDisplayName();
                    }
                }else{
                    username = "Anonymous";
                }
                // The format arguments are language, then name; under a German default locale the
                // language is Deutsch.
                com.google.common.util.concurrent.v_2.y(activity, chooserTitle, recipients, subject, String.format(body, lang, username));
            }
        }else if(key.equals(this.getString(R.string.info_translation_update_strings_id))) {
            FragmentActivity activity = this.getActivity();
            FirebaseUser firebaseAuth = AppConfig.getTracker().syncClient;
            if(activity != null) {
                String chooserTitle = activity.getString(R.string.email_chooser_title);
                String[] recipients = new String[]{"feedback@mail.example"};
                String subject = activity.getString(R.string.help_translate_update_strings_inquire_mail_subject);
                String body = activity.getString(R.string.help_translate_update_strings_inquire_mail_content);
                String lang = Locale.getDefault().getDisplayLanguage();
                String username = "Hydro Coach User";
                if(!firebaseAuth.isAnonymous()){
                    if (!TextUtils.isEmpty(firebaseAuth.getDisplayName())) {
                        username = firebaseAuth.getDisplayName();
                    }
                }else{
                    username = "Anonymous";
                }
                com.google.common.util.concurrent.v_2.y(activity, chooserTitle, recipients, subject, String.format(body, lang, username));
            }
        }else if(key.equals(this.getString(R.string.info_translation_translator_thank_you_id))) {
            // Opens the translator list as a new screen in the host.
            hostActivity.showFragment(new ThanksToTranslatorPrefFragment());
        }else {
            // Unmatched keys are left unhandled.
            return false;
        }
        return true;
    }

    @Override
    public final void onNewIntent(Intent intent) {
    }

    @Override
    public final String getKey() {
        return "PrefFragmentTranslation";
    }

    @Override
    public final String getTitle() {
        return this.getString(R.string.translation_settings);
    }
}
