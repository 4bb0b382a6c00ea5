package app.periphery;

/**
 * Told once when a periphery update (RecaptchaTokenRequest, started by an AppConfig listener)
 * has finished or failed; the receiver that started it finishes its pending broadcast.
 */
public interface UpdaterCallback
{
    void finishPendingResult();
}
