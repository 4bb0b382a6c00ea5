package app.holder;

/**
 * The default values that Holder keeps beside its instance.
 */
public final class HolderDefaults
{
}
