/*
 * Stand-in for the Play Licensing Library's (LVL) Base64 helper (obfuscated g5.a_2), which no
 * registry serves. The app passes it only encoded literals that name the licensing service; this
 * stand-in decodes nothing, so the licence check (when a screen requires one) never binds and
 * never passes.
 */
package g5;

import com.google.android.vending.licensing.util.Base64DecoderException;

public final class a_2
{
    /** decode(String): refuses every input. */
    public static byte[] b( String encoded ) throws Base64DecoderException
    {
        throw new Base64DecoderException( "not decoded by this stand-in" );
    }
}
