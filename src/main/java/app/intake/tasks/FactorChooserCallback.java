/*
 * Lets a host activity receive the chooser's chosen factor or its cancellation.
 */
package app.intake.tasks;

public interface FactorChooserCallback {
    void onFactorChosen(int factor, int initialFactor, String factorId);
    void onChooserCancelled();
}
