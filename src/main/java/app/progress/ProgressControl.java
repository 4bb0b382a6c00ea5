/*
 * Lets callers show and hide a busy indicator on a screen.
 */
package app.progress;

public interface ProgressControl {
    void showProgress(int delayTime);

    void hideProgress();
}
