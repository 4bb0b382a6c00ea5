package app.holder;

/**
 * Marks a holder of shared single instances.
 */
public interface Provider
{
}
