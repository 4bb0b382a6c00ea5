/*
 * Supplies a RecyclerView with one image row per entry in the CupCatalog singleton's cupTypes
 * array, picking each row's preview drawable from the adapter's category and that cup type's id.
 * onCreateViewHolder inflates the configured item layout into an ImageViewHolder, and
 * onBindViewHolder reads the cup type at the row's position, resolves a drawable through the
 * switch for the category, then shows or hides the overlay image. getItemCount and
 * onBindViewHolder index the same array, so a position stays valid only while the array keeps the
 * length last reported. Category, layout and overlay flag are fixed in the constructor for the
 * adapter's lifetime.
 */
package app.intake.ui;

import com.zalrano.hydrocoach.R;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import model.CupType;
import cups.CupCatalog;

public final class CupImageAdapter extends RecyclerView.Adapter {

    /**
     * Chooses which switch block maps cup type ids to drawables; any value other than 10, 20, 30
     * or 40 leaves every row on the default preview.
     */
    public final int category;
    public final int itemLayout;
    public final LayoutInflater inflater;
    /**
     * When true the overlay is GONE on every row, whatever the category or cup type.
     */
    public final boolean hideOverlay;

    public CupImageAdapter(FragmentActivity activity, int category, int itemLayout, boolean hideOverlay) {
        this.hideOverlay = hideOverlay;
        this.category = category;
        // A layout id of -1 means none was given, so rows fall back to intake_cup_item.
        if(itemLayout == -1) itemLayout = R.layout.intake_cup_item;

        this.itemLayout = itemLayout;
        // Built from the activity, so inflated rows pick up that activity's theme.
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public final int getItemCount() {
        // The row count follows the catalog's length, so an empty array shows no rows.
        return ((CupType[]) CupCatalog.getInstance().cupTypes).length;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder cupIconHolder = (ImageViewHolder) holder;
        // The position indexes the same array that getItemCount measured.
        int cupTypeId = ((CupType[]) CupCatalog.getInstance().cupTypes)[position].id;
        // Default preview, kept when the category matches no block or the id matches no case.
        int drawableResourceId = R.drawable.cup_preview_10_3050;
        final ImageView target = (ImageView) cupIconHolder.imageRef.get();

        // The holder's reference can yield null; the image is then skipped, but the overlay below
        // is still handled.
        if(target != null) {
            if(category == 10) {
                // Category 10 matches only plain four-digit ids, e.g. 3030 gives
                // cup_preview_10_3030; 3050 and unknown ids fall to the default, which is that
                // same 3050 drawable.
                drawableResourceId = switch (cupTypeId) {
                    case 6010 -> R.drawable.cup_preview_10_6010;
                    case 6020 -> R.drawable.cup_preview_10_6020;
                    case 6030 -> R.drawable.cup_preview_10_6030;
                    case 3060 -> R.drawable.cup_preview_10_3060;
                    case 3030 -> R.drawable.cup_preview_10_3030;
                    case 3040 -> R.drawable.cup_preview_10_3040;
                    case 7010 -> R.drawable.cup_preview_10_7010;
                    case 2010 -> R.drawable.cup_preview_10_2010;
                    case 2020 -> R.drawable.cup_preview_10_2020;
                    case 2030 -> R.drawable.cup_preview_10_2030;
                    case 2040 -> R.drawable.cup_preview_10_2040;
                    case 2050 -> R.drawable.cup_preview_10_2050;
                    case 2060 -> R.drawable.cup_preview_10_2060;
                    case 1010 -> R.drawable.cup_preview_10_1010;
                    case 1020 -> R.drawable.cup_preview_10_1020;
                    case 3010 -> R.drawable.cup_preview_10_3010;
                    case 4010 -> R.drawable.cup_preview_10_4010;
                    case 4020 -> R.drawable.cup_preview_10_4020;
                    case 8010 -> R.drawable.cup_preview_10_8010;
                    case 8020 -> R.drawable.cup_preview_10_8020;
                    default -> R.drawable.cup_preview_10_3050;
                };
            }else if(category == 20) {
                drawableResourceId = switch(cupTypeId) {
                    // Categories 20 to 40 accept both the six-digit id with the category prefix
                    // and the bare four-digit id, e.g. 202030 and 2030 both give
                    // cup_preview_20_202030; unmatched ids fall back to the category-10 default
                    // drawable.
                    case 201010, 1010 -> R.drawable.cup_preview_20_201010;
                    case 201020, 1020 -> R.drawable.cup_preview_20_201020;
                    case 202010, 2010 -> R.drawable.cup_preview_20_202010;
                    case 202020, 2020 -> R.drawable.cup_preview_20_202020;
                    case 202030, 2030 -> R.drawable.cup_preview_20_202030;
                    case 202040, 2040 -> R.drawable.cup_preview_20_202040;
                    case 202050, 2050 -> R.drawable.cup_preview_20_202050;
                    case 202060, 2060 -> R.drawable.cup_preview_20_202060;
                    case 203010, 3010 -> R.drawable.cup_preview_20_203010;
                    case 203030, 3030 -> R.drawable.cup_preview_20_203030;
                    case 203040, 3040 -> R.drawable.cup_preview_20_203040;
                    case 203050, 3050 -> R.drawable.cup_preview_20_203050;
                    case 203060, 3060 -> R.drawable.cup_preview_20_203060;
                    case 204010, 4010 -> R.drawable.cup_preview_20_204010;
                    case 204020, 4020 -> R.drawable.cup_preview_20_204020;
                    case 206010, 6010 -> R.drawable.cup_preview_20_206010;
                    case 206020, 6020 -> R.drawable.cup_preview_20_206020;
                    case 206030, 6030 -> R.drawable.cup_preview_20_206030;
                    case 207010, 7010 -> R.drawable.cup_preview_20_207010;
                    case 208010, 8010 -> R.drawable.cup_preview_20_208010;
                    case 208020, 8020 -> R.drawable.cup_preview_20_208020;
                    default -> R.drawable.cup_preview_10_3050;
                };
            }else if(category == 30) {
                // Same pairing with the 30 prefix, e.g. 306020 or 6020 give cup_preview_30_306020.
                drawableResourceId = switch(cupTypeId) {
                    case 301010, 1010 -> R.drawable.cup_preview_30_301010;
                    case 301020, 1020 -> R.drawable.cup_preview_30_301020;
                    case 302010, 2010 -> R.drawable.cup_preview_30_302010;
                    case 302020, 2020 -> R.drawable.cup_preview_30_302020;
                    case 302030, 2030 -> R.drawable.cup_preview_30_302030;
                    case 302040, 2040 -> R.drawable.cup_preview_30_302040;
                    case 302050, 2050 -> R.drawable.cup_preview_30_302050;
                    case 302060, 2060 -> R.drawable.cup_preview_30_302060;
                    case 303010, 3010 -> R.drawable.cup_preview_30_303010;
                    case 303030, 3030 -> R.drawable.cup_preview_30_303030;
                    case 303040, 3040 -> R.drawable.cup_preview_30_303040;
                    case 303050, 3050 -> R.drawable.cup_preview_30_303050;
                    case 303060, 3060 -> R.drawable.cup_preview_30_303060;
                    case 304010, 4010 -> R.drawable.cup_preview_30_304010;
                    case 304020, 4020 -> R.drawable.cup_preview_30_304020;
                    case 306010, 6010 -> R.drawable.cup_preview_30_306010;
                    case 306020, 6020 -> R.drawable.cup_preview_30_306020;
                    case 306030, 6030 -> R.drawable.cup_preview_30_306030;
                    case 307010, 7010 -> R.drawable.cup_preview_30_307010;
                    case 308010, 8010 -> R.drawable.cup_preview_30_308010;
                    case 308020, 8020 -> R.drawable.cup_preview_30_308020;
                    default -> R.drawable.cup_preview_10_3050;
                };
            }else if(category == 40) {
                // Same pairing with the 40 prefix, e.g. 404010 or 4010 give cup_preview_40_404010.
                drawableResourceId = switch(cupTypeId) {
                    case 401010, 1010 -> R.drawable.cup_preview_40_401010;
                    case 401020, 1020 -> R.drawable.cup_preview_40_401020;
                    case 402010, 2010 -> R.drawable.cup_preview_40_402010;
                    case 402020, 2020 -> R.drawable.cup_preview_40_402020;
                    case 402030, 2030 -> R.drawable.cup_preview_40_402030;
                    case 402040, 2040 -> R.drawable.cup_preview_40_402040;
                    case 402050, 2050 -> R.drawable.cup_preview_40_402050;
                    case 402060, 2060 -> R.drawable.cup_preview_40_402060;
                    case 403010, 3010 -> R.drawable.cup_preview_40_403010;
                    case 403030, 3030 -> R.drawable.cup_preview_40_403030;
                    case 403040, 3040 -> R.drawable.cup_preview_40_403040;
                    case 403050, 3050 -> R.drawable.cup_preview_40_403050;
                    case 403060, 3060 -> R.drawable.cup_preview_40_403060;
                    case 404010, 4010 -> R.drawable.cup_preview_40_404010;
                    case 404020, 4020 -> R.drawable.cup_preview_40_404020;
                    case 406010, 6010 -> R.drawable.cup_preview_40_406010;
                    case 406020, 6020 -> R.drawable.cup_preview_40_406020;
                    case 406030, 6030 -> R.drawable.cup_preview_40_406030;
                    case 407010, 7010 -> R.drawable.cup_preview_40_407010;
                    case 408010, 8010 -> R.drawable.cup_preview_40_408010;
                    case 408020, 8020 -> R.drawable.cup_preview_40_408020;
                    default -> R.drawable.cup_preview_10_3050;
                };
            }
            target.setImageResource(drawableResourceId);
        }
        final ImageView overlay = (ImageView) cupIconHolder.overlayRef.get();

        if(overlay != null) {
            // VISIBLE (0) only when not hidden, in category 10, and for ids other than 6010 and
            // 3050; otherwise GONE (8). Every row in category 20 is therefore GONE, and so is a
            // category-10 row for 6010.
            overlay.setVisibility(!hideOverlay && category == 10 && cupTypeId != 6010 && cupTypeId != 3050 ? 0 : 8);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself; the parent only
        // supplies layout params.
        return new ImageViewHolder(this.inflater.inflate(this.itemLayout, parent, false));
    }
}
