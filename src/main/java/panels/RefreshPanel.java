package panels;

/**
 * A panel that can show its content anew on request.
 */
public interface RefreshPanel
{
    void refresh();
}
