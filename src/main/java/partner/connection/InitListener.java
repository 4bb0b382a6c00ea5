/*
 * Called when a partner connection finishes initialising, with a first-init flag.
 */
package partner.connection;

public interface InitListener {
    void onInitFinished(PartnerConnection con, boolean isFirstInit);
}
