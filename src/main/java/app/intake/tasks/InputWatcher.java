package app.intake.tasks;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

import app.settings.PromoCodeFragment;
import com.zalrano.hydrocoach.R;
import endicon.ClearTextIconDelegate;

/**
 * One text watcher shared by several owners. type selects the owner's class.
 */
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
            case 2: {
                ClearTextIconDelegate delegate = ClearTextIconDelegate.class.cast(this.owner);
                // While suffix text is shown, the icon is left as it is.
                if (delegate.textInputLayout.getSuffixText() != null) {
                    return;
                }
                // The clear icon shows only while the field has focus and is not empty.
                delegate.setIconVisible(delegate.textInputLayout.hasFocus() && editable.length() > 0);
                return;
            }
            default: {
                TextInputLayout layout = TextInputLayout.class.cast(this.owner);
                layout.s(!layout.T0, false);
                if (layout.r) {
                    layout.n(editable.length());
                }
                if (layout.y) {
                    layout.t(editable.length());
                    return;
                }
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
                // Empty text or a lone "-" counts as 0. Any other text must parse as an int, and a
                // value outside int range throws.
                if (!TextUtils.isEmpty(charSequence) && (charSequence.length() != 1 || charSequence.charAt(0) != '-')) {
                    value = Integer.parseInt(charSequence.toString());
                }
                // The factor is updated on every keystroke so the preview follows the typing.
                chooser.factor = value;
                chooser.updateSummary();
                return;
            }
            case 1: {
                PromoCodeFragment promoFragment = PromoCodeFragment.class.cast(this.owner);
                // Only empty input is flagged. Any non-empty text clears the error without further
                // checks.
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
