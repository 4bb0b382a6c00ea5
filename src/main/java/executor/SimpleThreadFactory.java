/*
 * Creates each thread as a WrappedThread around the given Runnable, adding no name or priority.
 */
package executor;

import threads.WrappedThread;

import java.util.concurrent.ThreadFactory;

public final class SimpleThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable r) {
        return new WrappedThread(r);
    }
}
