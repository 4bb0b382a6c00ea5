/*
 * Shows the list of credited translators. onCreateView inflates the screen layout, puts a
 * non-selectable header above the list and fills the list through TranslatorAdapter using the item
 * layout. The parent tag leads back to the translation preferences screen.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrano.hydrocoach.adapter.TranslatorAdapter;
import com.zalrano.hydrocoach.pro.R;

public class PrefFragmentThanksToTranslator extends BasePrefFragment {

    public static Fragment newInstance() {
        Fragment fragment = new PrefFragmentThanksToTranslator();
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return "PrefFragmentThanksToTranslator";
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.preference_language_thank_to_translators_title);
    }

    @Override
    public String getParentFragmentTag() {
        return "PrefFragmentTranslation";
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_thank_to_translators, container, false);

        ListView listView = (ListView) rootView.findViewById(R.id.list);
        // The header goes in before setAdapter, which older Android releases require, and the
        // final false keeps the header row from being selectable.
        listView.addHeaderView(inflater.inflate(R.layout.translator_list_header, listView, false), null, false);

        // The adapter is given only the activity and row layout, so the data it lists comes from
        // the adapter itself.
        TranslatorAdapter adapter = new TranslatorAdapter(getActivity(), R.layout.translator_list_item);
        listView.setAdapter(adapter);

        return rootView;
    }
}
