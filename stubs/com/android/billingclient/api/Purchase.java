/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), not served here: a
 * purchase of the user. The stand-in never has one.
 */
package com.android.billingclient.api;

public final class Purchase
{
    private Purchase()
    {
    }
}
