package app.intake.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import model.CupType;
import cups.CupCatalog;

/**
 * Shows one image per CupType in the catalog. The row count follows the catalog array, so every
 * catalog entry gets a row whatever the category.
 */
public final class CupImageAdapter extends RecyclerView.Adapter {

    public final int category;
    public final int itemLayout;
    public final LayoutInflater inflater;
    public final boolean hideOverlay;

    public CupImageAdapter(FragmentActivity activity, int category, int itemLayout, boolean hideOverlay) {
        this.hideOverlay = hideOverlay;
        this.category = category;
        // -1 selects the built-in default layout. Any other value is inflated as given, so it must
        // contain the views ImageViewHolder looks up.
        if(itemLayout == -1) itemLayout = 2131624001;

        this.itemLayout = itemLayout;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public final int getItemCount() {
        return ((CupType[]) CupCatalog.getInstance().cupTypes).length;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder cupIconHolder = (ImageViewHolder) holder;
        int cupTypeId = ((CupType[]) CupCatalog.getInstance().cupTypes)[position].id;
        // This starting value is also every switch's default. Unmapped ids, and categories other
        // than 10, 20, 30 and 40, all show this same fallback drawable.
        int drawableResourceId = 2131231476;
        // The reference may yield null. Then image binding is skipped, but the overlay below is
        // still handled.
        final ImageView target = (ImageView) cupIconHolder.imageRef.get();

        if(target != null) {
            // Category 10 maps only four-digit ids. It has no case for 3050, so that id falls back
            // to the default drawable.
            if(category == 10) {
                drawableResourceId = switch (cupTypeId) {
                    case 6010 -> 2131231480;
                    case 6020 -> 2131231481;
                    case 6030 -> 2131231482;
                    case 3060 -> 2131231477;
                    case 3030 -> 2131231474;
                    case 3040 -> 2131231475;
                    case 7010 -> 2131231483;
                    case 2010 -> 2131231467;
                    case 2020 -> 2131231468;
                    case 2030 -> 2131231469;
                    case 2040 -> 2131231470;
                    case 2050 -> 2131231471;
                    case 2060 -> 2131231472;
                    case 1010 -> 2131231465;
                    case 1020 -> 2131231466;
                    case 3010 -> 2131231473;
                    case 4010 -> 2131231478;
                    case 4020 -> 2131231479;
                    case 8010 -> 2131231484;
                    case 8020 -> 2131231485;
                    default -> 2131231476;
                };
            }else if(category == 20) {
                // Categories 20, 30 and 40 accept both the four-digit id and a six-digit form:
                // category times 10000 plus the short id. For example, 20 * 10000 + 1010 = 201010.
                drawableResourceId = switch(cupTypeId) {
                    case 201010, 1010 -> 2131231486;
                    case 201020, 1020 -> 2131231487;
                    case 202010, 2010 -> 2131231488;
                    case 202020, 2020 -> 2131231489;
                    case 202030, 2030 -> 2131231490;
                    case 202040, 2040 -> 2131231491;
                    case 202050, 2050 -> 2131231492;
                    case 202060, 2060 -> 2131231493;
                    case 203010, 3010 -> 2131231494;
                    case 203030, 3030 -> 2131231495;
                    case 203040, 3040 -> 2131231496;
                    case 203050, 3050 -> 2131231497;
                    case 203060, 3060 -> 2131231498;
                    case 204010, 4010 -> 2131231499;
                    case 204020, 4020 -> 2131231500;
                    case 206010, 6010 -> 2131231501;
                    case 206020, 6020 -> 2131231502;
                    case 206030, 6030 -> 2131231503;
                    case 207010, 7010 -> 2131231504;
                    case 208010, 8010 -> 2131231505;
                    case 208020, 8020 -> 2131231506;
                    default -> 2131231476;
                };
            }else if(category == 30) {
                drawableResourceId = switch(cupTypeId) {
                    case 301010, 1010 -> 2131231507;
                    case 301020, 1020 -> 2131231508;
                    case 302010, 2010 -> 2131231509;
                    case 302020, 2020 -> 2131231510;
                    case 302030, 2030 -> 2131231511;
                    case 302040, 2040 -> 2131231512;
                    case 302050, 2050 -> 2131231513;
                    case 302060, 2060 -> 2131231514;
                    case 303010, 3010 -> 2131231515;
                    case 303030, 3030 -> 2131231516;
                    case 303040, 3040 -> 2131231517;
                    case 303050, 3050 -> 2131231518;
                    case 303060, 3060 -> 2131231519;
                    case 304010, 4010 -> 2131231520;
                    case 304020, 4020 -> 2131231521;
                    case 306010, 6010 -> 2131231522;
                    case 306020, 6020 -> 2131231523;
                    case 306030, 6030 -> 2131231524;
                    case 307010, 7010 -> 2131231525;
                    case 308010, 8010 -> 2131231526;
                    case 308020, 8020 -> 2131231527;
                    default -> 2131231476;
                };
            }else if(category == 40) {
                drawableResourceId = switch(cupTypeId) {
                    case 401010, 1010 -> 2131231528;
                    case 401020, 1020 -> 2131231529;
                    case 402010, 2010 -> 2131231530;
                    case 402020, 2020 -> 2131231531;
                    case 402030, 2030 -> 2131231532;
                    case 402040, 2040 -> 2131231533;
                    case 402050, 2050 -> 2131231534;
                    case 402060, 2060 -> 2131231535;
                    case 403010, 3010 -> 2131231536;
                    case 403030, 3030 -> 2131231537;
                    case 403040, 3040 -> 2131231538;
                    case 403050, 3050 -> 2131231539;
                    case 403060, 3060 -> 2131231540;
                    case 404010, 4010 -> 2131231541;
                    case 404020, 4020 -> 2131231542;
                    case 406010, 6010 -> 2131231543;
                    case 406020, 6020 -> 2131231544;
                    case 406030, 6030 -> 2131231545;
                    case 407010, 7010 -> 2131231546;
                    case 408010, 8010 -> 2131231547;
                    case 408020, 8020 -> 2131231548;
                    default -> 2131231476;
                };
            }
            target.setImageResource(drawableResourceId);
        }
        final ImageView overlay = (ImageView) cupIconHolder.overlayRef.get();

        if(overlay != null) {
            // The overlay is only ever visible in category 10, when not suppressed, and never for
            // 6010 or 3050. 0 is View.VISIBLE and 8 is View.GONE.
            overlay.setVisibility(!hideOverlay && category == 10 && cupTypeId != 6010 && cupTypeId != 3050 ? 0 : 8);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ImageViewHolder(this.inflater.inflate(this.itemLayout, parent, false));
    }
}
