/*
 * Stand-in for Google Fit (play-services-fitness), not served here: DataReadResponse; a = the
 * DataReadData it wraps.
 */
package q4;

public final class DataReadResult
{
    public Object a;
}
