package screens;

import androidx.fragment.app.Fragment;

/**
 * A page whose content is loaded again when asked (SwitchRunnable kind 27).
 */
public abstract class ContentFragment extends Fragment
{
    public abstract void refreshContent();
}
