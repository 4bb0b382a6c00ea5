package input;

import android.view.View;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.runnables.SwitchRunnable;

/**
 * A dialog with one input view: once it shows, the keyboard comes up for that view
 * (SwitchRunnable kind 8, posted to it).
 */
public abstract class InputDialogFragment extends AppCompatDialogFragment
{
    public View inputView;

    @Override
    public void onStart()
    {
        super.onStart();
        if ( inputView != null )
        {
            inputView.post( new SwitchRunnable( this, 8 ) );
        }
    }
}
