/*
 * Shows the list of translators. onCreateView inflates a layout holding a ListView, adds a header
 * row and fills the list from TranslatorAdapter. The host subtitle comes from getTitle through
 * BasePrefFragment.onCreate.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.intake.ui.TranslatorAdapter;
import com.zalrano.hydrocoach.R;

public class ThanksToTranslatorPrefFragment extends BasePrefFragment {
    @Override
    public final String getFragmentTag() {
        return "PrefFragmentTranslation";
    }

    @Override
    public final void onNewIntent(Intent intent) {
    }

    @Override
    public final String getKey() {
        return "PrefFragmentThanksToTranslator";
    }

    @Override
    public final String getTitle() {
        return this.getString(R.string.translation_thanks_to_translators);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is discarded; this inflated layout is what gets returned.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_thank_you_list, container, false);
        ListView translatorList = (ListView) rootView.findViewById(R.id.translator_list);
        View headerView = inflater.inflate(R.layout.header_translator_list, translatorList, false);
        // The header has null data and is marked not selectable, so tapping it selects nothing.
        translatorList.addHeaderView(headerView, null, false);
        translatorList.setAdapter(new TranslatorAdapter(this.getActivity()));
        return rootView;
    }
}
