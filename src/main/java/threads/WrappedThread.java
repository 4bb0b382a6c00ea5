package threads;

import android.os.Process;

/**
 * A worker thread that lowers itself to background priority before it runs its runnable.
 */
public class WrappedThread extends Thread {
    public WrappedThread(Runnable runnable) {
        super(runnable);
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        super.run();
    }
}
