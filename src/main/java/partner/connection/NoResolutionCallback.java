package partner.connection;

/**
 * Answer of PartnerConnection.needsResolution: true when the connection needs the user to resolve
 * something (install, permissions) before it can be used.
 */
public interface NoResolutionCallback
{
    void onPartnerSyncResult( PartnerConnection connection, boolean needsResolution );
}
