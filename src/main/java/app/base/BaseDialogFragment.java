package app.base;

import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * Base of the app's dialogs: an AppCompat dialog fragment, so that AlertDialogs built in
 * onCreateDialog get the app theme.
 */
public class BaseDialogFragment extends AppCompatDialogFragment
{
    public BaseDialogFragment()
    {
    }
}
