/*
 * Implements ExecutorService by forwarding every instance call, with its arguments unchanged, to
 * one wrapped ThreadPoolExecutor. Callers get the plain executor interface while pool sizing,
 * queueing and threads stay with the delegate. Lifecycle calls such as shutdown, shutdownNow and
 * awaitTermination act on the delegate directly, and toString reports the delegate's description.
 * Instances hold no state beyond the delegate.
 */
package executor;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class DelegatingExecutorService implements ExecutorService {
    /**
     * Static and volatile, so a write on one thread is visible to reads on others; no method in
     * this class reads or writes it.
     */
    public static volatile int bestThreadCount;
    /**
     * Ten seconds expressed in milliseconds, which is 10000.
     */
    public static final long keepAliveMillis = TimeUnit.SECONDS.toMillis(10);
    /**
     * The pool that receives every call. This class adds no checks, so its behaviour on null tasks
     * or after shutdown is the pool's own.
     */
    public final ThreadPoolExecutor delegate;

    public DelegatingExecutorService(ThreadPoolExecutor delegate) {
        this.delegate = delegate;
    }

    public final boolean awaitTermination(long timeout, TimeUnit unit)
            throws InterruptedException {
        return delegate.awaitTermination(timeout, unit);
    }

    public final void execute(Runnable command) {
        delegate.execute(command);
    }

    public final List invokeAll(Collection tasks)
            throws InterruptedException {
        return delegate.invokeAll(tasks);
    }

    public final List invokeAll(Collection tasks, long timeout, TimeUnit unit)
            throws InterruptedException {
        return delegate.invokeAll(tasks, timeout, unit);
    }

    public final Object invokeAny(Collection tasks)
            throws InterruptedException,
            ExecutionException {
        return delegate.invokeAny(tasks);
    }

    public final Object invokeAny(Collection tasks, long timeout,
                                  TimeUnit unit)
            throws InterruptedException,
            ExecutionException,
            TimeoutException {
        return delegate.invokeAny(tasks, timeout, unit);
    }

    public final boolean isShutdown() {
        return delegate.isShutdown();
    }

    public final boolean isTerminated() {
        return delegate.isTerminated();
    }

    public final void shutdown() {
        delegate.shutdown();
    }

    public final List shutdownNow() {
        return delegate.shutdownNow();
    }

    public final Future submit(Runnable task) {
        return delegate.submit(task);
    }

    public final Future submit(Runnable task, Object result) {
        return delegate.submit(task, result);
    }

    public final Future submit(Callable task) {
        return delegate.submit(task);
    }

    public final String toString() {
        return delegate.toString();
    }
}
