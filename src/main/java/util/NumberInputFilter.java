package util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only a whole number through: digits, with a minus sign only at the start.
 */
public final class NumberInputFilter implements InputFilter
{
    @Override
    public CharSequence filter( CharSequence source, int start, int end, Spanned dest, int dstart, int dend )
    {
        StringBuilder kept = new StringBuilder();
        for ( int i = start; i < end; i++ )
        {
            char c = source.charAt( i );
            if ( Character.isDigit( c ) || ( c == '-' && dstart == 0 && i == start && kept.length() == 0 ) )
            {
                kept.append( c );
            }
        }
        return kept.length() == end - start ? null : kept;
    }
}
