/*
 * Stand-in for play-services-base (not served here): the obfuscated ApiExceptionMapper a client
 * is built with.
 */
package com.google.android.gms.common.api.internal;

public class a_2
{
}
