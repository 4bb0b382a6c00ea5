package hydration;

/**
 * The screen that shows a HydrationPie; it follows up on the pie's finished sweep.
 */
public interface HydrationListener
{
}
