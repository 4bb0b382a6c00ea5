package partner.connection;

/**
 * What a partner connection's dialogs report back to: the screen's listener holder
 * (DialogListenerHolder), cast to it where a dialog is answered.
 */
public interface ConfigTarget
{
}
