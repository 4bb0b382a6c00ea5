/*
 * Shows a static About page. Instead of a preference list it inflates its own layout, fills in the
 * formatted app version and a one-line support string, and wires two entries that open external
 * pages through DatePickerFactory.openUrl. Its parent key places it under the help section.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.util.AppInfo;
import com.zalrano.hydrocoach.util.DatePickerFactory;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class PrefFragmentAbout extends BasePrefFragment {

    public static Fragment newInstance() {
        return new PrefFragmentAbout();
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public String getFragmentName() {
        return "PrefFragmentAbout";
    }

    @Override
    public String getTitle() {
        return getString(R.string.preference_root_about_title);
    }

    @Override
    public String getParentKey() {
        return "PrefFragmentHelp";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super result is discarded; this inflated layout alone becomes the fragment's view.
        super.onCreateView(inflater, container, savedInstanceState);
        View layoutView = inflater.inflate(R.layout.fragment_about, container, false);

        ((TextView) layoutView.findViewById(R.id.app_version)).setText(AppInfo.formatVersion(getActivity(), "v"));
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Each support field falls back to "?" when missing or empty, so the line always has four
        // comma-separated parts: model, OS release, install source, user id. A signed-out user,
        // for example, makes the line end with ",?".
        String userId = user == null || TextUtils.isEmpty(user.getUid()) ? "?" : user.getUid();
        // getInstallSource is called a second time to fetch the value once it is known to be
        // non-empty.
        String storeId = TextUtils.isEmpty(AppInfo.getInstallSource(getActivity())) ? "?" : AppInfo.getInstallSource(getActivity());
        String model = TextUtils.isEmpty(AppInfo.getDeviceModel()) ? "?" : AppInfo.getDeviceModel();
        String version = !TextUtils.isEmpty(Build.VERSION.RELEASE) ? Build.VERSION.RELEASE : "?";

        ((TextView) layoutView.findViewById(R.id.support_info)).setText(
                String.format("copy for support:\n%s,%s,%s,%s", model, version, storeId, userId)
        );

        layoutView.findViewById(R.id.terms_of_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms page with the clicked view's context rather than the fragment's
                // activity.
                DatePickerFactory.openUrl(v.getContext(), "https://vendor.example/terms-of-service");
            }
        });

        layoutView.findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFactory.openUrl(v.getContext(), "https://vendor.example/privacy-policy");
            }
        });
        return layoutView;
    }
}
