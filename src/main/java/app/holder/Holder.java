/*
 * Holds one shared Holder and one shared HolderDefaults, both created once when the class is
 * loaded.
 */
package app.holder;

public final class Holder implements Provider
{
    public final static Holder instance = new Holder();
    public final static HolderDefaults defaults = new HolderDefaults();
}
