/*
 * Passes the view's context and one of two fixed addresses to a helper: link type 0 selects the
 * legal page, and any other value selects the privacy policy page.
 */
package app.settings;

import android.view.View;

public final class LegalLinkClickListener implements View.OnClickListener {
    public final int linkType;

    public LegalLinkClickListener(int linkType) {
        this.linkType = linkType;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.linkType) {
            case 0:
                com.google.common.util.concurrent.v_2.C(view.getContext(), "https://app.example/legal");
                return;
            default:
                com.google.common.util.concurrent.v_2.C(view.getContext(), "https://app.example/privacy-policy");
                return;
        }
    }
}
