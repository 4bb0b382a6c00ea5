package com.zalrano.hydrocoach.ui.team;

import android.text.TextUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.zalrano.hydrocoach.R;

/**
 * Checks a public name for PublicNameActivity: a name with more than blanks passes; otherwise the
 * field shows what to enter.
 */
final class NameValidator
{
    private final TextInputLayout layout;

    NameValidator( TextInputLayout layout )
    {
        this.layout = layout;
    }

    boolean validate( CharSequence name )
    {
        if ( name == null || TextUtils.isEmpty( name.toString().trim() ) ) {
            layout.setError( layout.getContext().getString( R.string.team_enter_name ) );
            return false;
        }
        layout.setError( null );
        return true;
    }
}
