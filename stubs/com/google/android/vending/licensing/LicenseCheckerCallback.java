package com.google.android.vending.licensing;

/**
 * Stand-in for the Play Licensing Library's (LVL) LicenseCheckerCallback: the answer of a licence
 * check (reasons as Policy: 256 LICENSED, 561 NOT_LICENSED, 291 RETRY).
 */
public interface LicenseCheckerCallback
{
    void allow( int reason );

    void dontAllow( int reason );

    void applicationError( int errorCode );
}
