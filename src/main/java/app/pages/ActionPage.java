package app.pages;

/**
 * A page with one action, which it performs when its action listener is triggered.
 */
public interface ActionPage
{
    void performAction();
}
