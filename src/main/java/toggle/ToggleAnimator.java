package toggle;

import android.animation.Animator;
import android.widget.CompoundButton;

/**
 * A checkable view's change in two animations: when the first ends (MultiTargetAnimatorListener
 * kind 8) the view takes its new state and the next animation starts.
 */
public final class ToggleAnimator
{
    public final CompoundButton checkView;
    public final boolean targetChecked;
    public final Animator nextAnimator;

    public ToggleAnimator( CompoundButton checkView, boolean targetChecked, Animator nextAnimator )
    {
        this.checkView = checkView;
        this.targetChecked = targetChecked;
        this.nextAnimator = nextAnimator;
    }
}
