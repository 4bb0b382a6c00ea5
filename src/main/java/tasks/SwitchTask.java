package tasks;

import app.service.TimeoutTask;

/**
 * Work a timer hands to the main thread. Kind 23: the day total of a data service request did
 * not come within its time-out; the listener is dropped and the request goes on without it.
 */
public final class SwitchTask implements Runnable
{
    public final Object target;
    public final int kind;

    public SwitchTask( Object target, int kind )
    {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run()
    {
        TimeoutTask task = (TimeoutTask) target;
        task.timer.cancel();
        task.source.t( task.callback );
        task.service.sendToHandler( task.intent, task.startId );
    }
}
