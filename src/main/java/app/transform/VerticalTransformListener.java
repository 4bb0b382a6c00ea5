package app.transform;

/**
 * Told by the vertical page transformer of an ExtendedViewPager how far its pages have moved.
 */
public interface VerticalTransformListener
{
}
