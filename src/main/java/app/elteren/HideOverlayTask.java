package app.elteren;

import androidx.fragment.app.Fragment;

import app.async.TaskRunner;

/**
 * Posted by the age and weight pages once they have settled: TaskRunner's branch for the page
 * (27 the weight page, any other kind the age page) focuses its field and opens the keyboard; the
 * focus starts the input, which dims the page's overlay.
 */
public final class HideOverlayTask implements Runnable
{
    private final Fragment page;

    public HideOverlayTask( Fragment page )
    {
        this.page = page;
    }

    @Override
    public void run()
    {
        new TaskRunner( page, page instanceof GoalInputFragment ? 27 : 28 ).run();
    }
}
