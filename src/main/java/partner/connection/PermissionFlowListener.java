package partner.connection;

/**
 * The listener a PartnerConnection keeps during its permission UI flow
 * (startRequestPermissionUiFlow / initializeWithUIResolution); onPermissionRequestFinished reads
 * its owner from it. No member is called on it.
 */
public interface PermissionFlowListener
{
}
