/*
 * Wraps each launcher-shortcut call in a static method that forwards its arguments unchanged to
 * one platform method.
 */
package app.tornezo;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import java.util.List;

/**
 * The launcher-shortcut calls of API 25 in one place; callers check the SDK level first.
 */
public final class ShortcutApi
{
    /**
     * Not instantiable; only the static forwarders are used.
     */
    private ShortcutApi()
    {
    }

    public static ShortcutInfo.Builder newBuilder( Context context, String id )
    {
        return new ShortcutInfo.Builder( context, id );
    }

    public static void setIcon( ShortcutInfo.Builder builder, Icon icon )
    {
        builder.setIcon( icon );
    }

    public static void addDynamicShortcuts( ShortcutManager manager, List<ShortcutInfo> shortcuts )
    {
        manager.addDynamicShortcuts( shortcuts );
    }

    /**
     * updateShortcuts changes shortcuts already published under the same ids, while
     * addDynamicShortcuts adds new dynamic ones.
     */
    public static void updateShortcuts( ShortcutManager manager, List<ShortcutInfo> shortcuts )
    {
        manager.updateShortcuts( shortcuts );
    }
}
