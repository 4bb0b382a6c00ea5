package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one after another on one background thread.
 */
public final class TaskExecutor implements Executor
{
    private final ExecutorService thread = Executors.newSingleThreadExecutor();

    @Override
    public void execute( Runnable task )
    {
        thread.execute( task );
    }
}
