/*
 * Runs on a java.util.Timer thread and hands its work to the main thread by posting a TaskRunner
 * built with this task and a code taken from index. Index 0 to 4 gives codes 19 to 23, and every
 * other index gives 24.
 */
package app.diary;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

import app.async.TaskRunner;

public final class RefreshTimerTask extends TimerTask {
    public final int index;
    public final DiaryPagerFragment fragment;

    public RefreshTimerTask(DiaryPagerFragment fragment, int i) {
        this.index = i;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // A new Handler on the main looper is created for each run; posting to it moves the
        // TaskRunner off the timer thread.
        Handler handler = new Handler(Looper.getMainLooper());
        switch (this.index) {
            case 0:
                handler.post(new TaskRunner(this, 19));
                break;
            case 1:
                handler.post(new TaskRunner(this, 20));
                break;
            case 2:
                handler.post(new TaskRunner(this, 21));
                break;
            case 3:
                handler.post(new TaskRunner(this, 22));
                break;
            case 4:
                handler.post(new TaskRunner(this, 23));
                break;
            default:
                handler.post(new TaskRunner(this, 24));
                break;
        }
    }
}
