package tasks;

import android.os.StrictMode;

import executor.NamedThreadFactory;

/**
 * The runnable a NamedThreadFactory hands its delegate (kind 27): it applies the factory's network
 * policy and its throwable handling around the task.
 */
public final class ThreadTask implements Runnable {
    public final int kind;
    public final NamedThreadFactory factory;
    public final Runnable task;

    public ThreadTask(int kind, NamedThreadFactory factory, Runnable task) {
        this.kind = kind;
        this.factory = factory;
        this.task = task;
    }

    @Override
    public void run() {
        if (factory.preventNetworkOperations) {
            StrictMode.setThreadPolicy(
                    new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath().build());
        }
        try {
            task.run();
        } catch (Throwable t) {
            factory.priority.handle(t);
        }
    }
}
