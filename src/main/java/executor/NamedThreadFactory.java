/*
 * Creates pool threads through a SimpleThreadFactory. Each Runnable is wrapped in a ThreadTask
 * built with this factory, and each resulting thread is named with a per-factory counter.
 */
package executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final String name;
    public final ThreadPriority priority;
    public final boolean preventNetworkOperations;
    public final SimpleThreadFactory delegate;
    /**
     * Shared by all threads this factory creates. It starts at 0, so the first thread gets suffix
     * 0.
     */
    public final AtomicInteger threadNum = new AtomicInteger();

    public NamedThreadFactory(SimpleThreadFactory delegate, String name, boolean preventNetworkOperations) {
        this.delegate = delegate;
        this.name = name;
        this.priority = ThreadPriority.DEFAULT;
        this.preventNetworkOperations = preventNetworkOperations;
    }

    @Override
    public final Thread newThread(Runnable r) {
        final Thread result = delegate.newThread(new tasks.ThreadTask(27, this, r));
        // For name "disk", the threads are named glide-disk-thread-0, then glide-disk-thread-1,
        // and so on. getAndIncrement keeps the numbers distinct even when threads are created
        // concurrently.
        result.setName("glide-" + name + "-thread-" + threadNum.getAndIncrement());
        return result;
    }
}
