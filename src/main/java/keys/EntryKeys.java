package keys;

import android.text.TextUtils;

/**
 * The ids of the drink entries under their day node: an entry's id is its key there.
 */
public final class EntryKeys
{
    /**
     * The entry id a child key gives, null for an empty key.
     */
    public static String toEntryId( String key )
    {
        return TextUtils.isEmpty( key ) ? null : key;
    }
}
