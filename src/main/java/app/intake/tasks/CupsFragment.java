/*
 * Shows the cups of one catalog theme in a grid RecyclerView inside a CupPagerAdapter page.
 * onCreate resolves the theme from the id argument and requires the host activity to implement
 * CupActivityCallbacks. onCreateView builds the grid, and onItemClick hands a tapped position to
 * that host.
 */
package app.intake.tasks;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.intake.ui.CupImageAdapter;
import app.runtime.AppConfig;
import app.base.BaseFragment;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import cups.CupTheme;
import cups.CupCatalog;
import model.CupType;
import app.billing.ProFeature;
import app.handlers.ProfileTaskHandler;
import com.zalrano.hydrocoach.util.RecyclerItemClickListener;
import app.util.AmountComparator;

public class CupsFragment extends BaseFragment {
    public CupTheme theme;
    public int itemLayoutId;
    public int layoutId;
    public CupActivityCallbacks callbacks;

    @Override
    public final String getScreenName() {
        CupTheme cupThemeInfo = this.theme;
        // Only themes tied to a named pro feature get a screen name; every other case returns
        // null.
        if (cupThemeInfo != null && cupThemeInfo.proFeature != null) {
            ProFeature proFeatureInfo = cupThemeInfo.proFeature;
            if (!TextUtils.isEmpty(proFeatureInfo.name)) {
                return "CupsFragment" + AmountComparator.toScreenNameSuffix(this.theme.proFeature.name);
            }
        }
        return null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme, layout and item layout all come from the arguments the pager set; an id missing
        // from themesById leaves theme null.
        this.theme = (CupTheme) ((SparseArray) CupCatalog.getInstance().themesById)
            .get(this.getArguments().getInt("ARG_CUP_THEME_ID"));
        this.layoutId = this.getArguments().getInt("ARG_LAYOUT_ID");
        this.itemLayoutId = this.getArguments().getInt("ARG_ITEM_LAYOUT_ID");
        // A host that is not a CupActivityCallbacks fails here at creation, with a clearer
        // message, rather than on the first tap.
        try {
            callbacks = (CupActivityCallbacks) this.getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(this.getActivity().toString() + " must implement CupActivityCallbacks");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // -1, as CupPagerAdapter sets it, selects the default cup list layout.
        int layoutId = this.layoutId == -1
            ? R.layout.intake_cups_list
            : this.layoutId;
        View view = inflater.inflate(layoutId, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // The column count comes from resources, so it can differ per screen configuration.
        int columnCount = this.getResources().getInteger(R.integer.intake_cups_columns);
        GridLayoutManager layoutManager = new GridLayoutManager(this.getActivity(), columnCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity(), new ProfileTaskHandler(this, 3)));
        // The adapter gets the theme id, the item layout id as stored, and whether the user has
        // pro features.
        CupImageAdapter adapter = new CupImageAdapter(
            this.getActivity(),
            this.theme.id,
            this.itemLayoutId,
            UserData.getHasProFeatures(AppConfig.getTracker().userData)
        );
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * A tapped cup goes to the host activity with this page's theme.
     */
    public final void onItemClick(View view, int position) {
        CupType[] cupTypes = CupCatalog.getInstance().cupTypes;
        // position indexes the catalog's cupTypes array, not the theme; with 5 cup types, position
        // 5 or -1 is ignored.
        if (position >= 0 && position < cupTypes.length) {
            callbacks.onCupSelected(this.theme.id, cupTypes[position].id, view);
        }
    }
}
