/*
 * Exposes a one-entry int array as a shared public constant.
 */
package app.widget;

public abstract class WidgetResources {

    public static final int[] attrs = new int[] {
        2130969752
    };

}
