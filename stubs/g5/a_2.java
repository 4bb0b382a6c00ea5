package g5;

import com.google.android.vending.licensing.util.Base64DecoderException;

/**
 * Stand-in for the Play Licensing Library's (LVL) Base64 helper (obfuscated g5.a_2).
 */
public final class a_2
{
    /** decode(String) */
    public static byte[] b( String encoded ) throws Base64DecoderException
    {
        try {
            return java.util.Base64.getDecoder().decode( encoded );
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException( e.getMessage() );
        }
    }
}
