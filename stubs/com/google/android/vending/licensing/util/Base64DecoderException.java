package com.google.android.vending.licensing.util;

/**
 * Stand-in for the Play Licensing Library's (LVL) Base64DecoderException: thrown on bad base64.
 */
public class Base64DecoderException extends Exception
{
    public Base64DecoderException( String message )
    {
        super( message );
    }
}
