/*
 * Reacts to text edits in a factor chooser or a promo code field, and type chooses which; only
 * onTextChanged does anything, and only for types 0 and 1.
 */
package app.intake.tasks;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import app.settings.PromoCodeFragment;
import com.zalrano.hydrocoach.R;

public final class InputWatcher implements TextWatcher {
    public final int type;
    public final Object owner;

    public InputWatcher(Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.type) {
            case 0: {
                return;
            }
            case 1: {
                return;
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        switch (this.type) {
            case 0: {
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (this.type) {
            case 0: {
                FactorChooserDialog chooser = FactorChooserDialog.class.cast(this.owner);
                int value = 0;
                // Empty text or a lone minus becomes 0, so partial input does not throw; "12"
                // gives 12, while other non-int text, such as an overlong number, makes parseInt
                // throw.
                if (!TextUtils.isEmpty(charSequence) && (charSequence.length() != 1 || charSequence.charAt(0) != '-')) {
                    value = Integer.parseInt(charSequence.toString());
                }
                // Each keystroke updates factor before refreshing the preview, which reads it.
                chooser.factor = value;
                chooser.updateSummary();
                return;
            }
            case 1: {
                PromoCodeFragment promoFragment = PromoCodeFragment.class.cast(this.owner);
                // An empty code shows the invalid-code error at once; any text clears the error
                // without checking the code.
                if (TextUtils.isEmpty(charSequence)) {
                    promoFragment.codeInput.setError(promoFragment.getString(R.string.invalid_promocode));
                } else {
                    promoFragment.codeInput.setError(null);
                }
                return;
            }
            case 2: {
                return;
            }
            default: {
                return;
            }
        }
    }
}
