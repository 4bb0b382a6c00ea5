package app.settings;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's done action in a settings input (kind 0: the promo code field) submits it.
 */
public final class PrefEditorActionListener implements TextView.OnEditorActionListener
{
    public final Object target;
    public final int kind;

    public PrefEditorActionListener( Object target, int kind )
    {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public boolean onEditorAction( TextView view, int actionId, KeyEvent event )
    {
        // 6 is IME_ACTION_DONE.
        if ( kind == 0 && actionId == 6 )
        {
            PromoCodeFragment.submitPromoCode( (PromoCodeFragment) target );
            return true;
        }
        return false;
    }
}
