/*
 * Base for fragments that require their activity to be a ViewModelOwner; onCreate stores it in
 * host so subclasses can read its shared parameters.
 */
package app.progress;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseFragment extends Fragment implements ProgressControl {
    public ViewModelOwner host;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        FragmentActivity activity = getActivity();
        // A null activity also fails this check, so a detached fragment throws here too.
        if (!(activity instanceof ViewModelOwner))
            throw new IllegalStateException("Cannot use this fragment without the helper activity");
        host = (ViewModelOwner) (activity);
    }
}
