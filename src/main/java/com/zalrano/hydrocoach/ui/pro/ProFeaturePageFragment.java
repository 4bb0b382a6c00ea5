/*
 * Shows one pro feature page with a title, an image and a description supplied through
 * newInstance. onCreateView reads these values from saved state when there is one and otherwise
 * from the arguments, throws if any of the three is null, and fills the three views.
 * onSaveInstanceState writes them back under the same keys the arguments use. setDescription may
 * be called before or after the view exists: it updates either the text view or the arguments that
 * onCreateView will read. The section number is used only to build the analytics screen name.
 */
package com.zalrano.hydrocoach.ui.pro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.hydrocoach.analytics.BaseScreenTrackerV4Fragment;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.util.StringUtils;

/**
 * Fragment used to explain a feature of pro version, includes the content itself
 */
public class ProFeaturePageFragment extends BaseScreenTrackerV4Fragment {
    /**
     * Page content, filled in onCreateView and saved under the same keys as the arguments, so
     * first creation and restore read it the same way.
     */
    private String title = null;
    private String description = null;
    private Integer drawableResId = null;

    /**
     * A value of -1 means no section was given, and getScreenName then returns null.
     */
    private int section = -1;

    /**
     * Assigned in onCreateView; setDescription writes to it only while the fragment is added.
     */
    private TextView descriptionView;

    /**
     * @return new instance
     */
    public static ProFeaturePageFragment newInstance(final int section, final String title, final String description, final int drawableResId) {
        ProFeaturePageFragment fragment = new ProFeaturePageFragment();

        Bundle bundle = new Bundle();
        // These keys are shared with onCreateView, onSaveInstanceState and setDescription, so
        // renaming one means renaming it everywhere.
        bundle.putInt("arg_pro_page_section", section);

        bundle.putString("arg_pro_page_title", title);
        bundle.putString("arg_pro_page_desc", description);
        bundle.putInt("arg_pro_page_drawable_res_id", drawableResId);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_pro_page_feature, container, false);

        // Saved state takes precedence over the arguments, so a description changed after creation
        // survives recreation.
        if (savedInstanceState != null) {
            this.title = savedInstanceState.getString("arg_pro_page_title", null);
            this.description = savedInstanceState.getString("arg_pro_page_desc", null);
            this.drawableResId = savedInstanceState.getInt("arg_pro_page_drawable_res_id");
        } else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                this.title = bundle.getString("arg_pro_page_title", null);
                this.description = bundle.getString("arg_pro_page_desc", null);
                this.drawableResId = bundle.getInt("arg_pro_page_drawable_res_id");
            }
        }

        // The section is not written to saved state, so it is always re-read from the arguments,
        // defaulting to -1.
        final Bundle args = getArguments();

        if (args != null) {
            section = args.getInt("arg_pro_page_section", -1);
        }

        if (this.title == null || this.description == null || this.drawableResId == null) {
            throw new RuntimeException("You have to define all");
        }

        ((TextView) view.findViewById(R.id.txtProFeatureHeader)).setText(this.title);
        ((ImageView) view.findViewById(R.id.imgProFeature)).setImageResource(this.drawableResId);
        this.descriptionView = (TextView) view.findViewById(R.id.txtProFeatureDesc);
        // This goes through setDescription rather than setting the text directly, now that
        // descriptionView is assigned.
        this.setDescription(this.description);

        return view;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("arg_pro_page_title", this.title);
        outState.putString("arg_pro_page_desc", this.description);
        outState.putInt("arg_pro_page_drawable_res_id", this.drawableResId);
    }

    public final void setDescription(final String description) {
        this.description = description;

        // Before the fragment is attached there is no view to update, so the text is stored in the
        // arguments that onCreateView later reads.
        if (this.isAdded()) {
            this.descriptionView.setText(this.description);
        } else {
            this.getArguments().putString("arg_pro_page_desc", description);
        }
    }

    @Override
    public final String getScreenName() {
        if (section == -1) return null;

        // Null is passed as the fallback name, so an unknown section produces an empty name and no
        // screen name; otherwise the result is, for example, ProPageFragmentFeature followed by
        // the formatted section name.
        final String sectionName = ProActivity.getSectionName(this.section, null);
        if (TextUtils.isEmpty(sectionName)) {
            return null;
        }

        return "ProPageFragmentFeature" + StringUtils.formatName(sectionName);
    }
}
