/*
 * Drives sorting and adapter updates for a SortedList. For kind 0, every position is shifted by 2
 * before it reaches the FriendListAdapter, so sorted index i is shown at adapter position i + 2,
 * and inserts and removals also refresh the team fragment. For other kinds, every change calls
 * notifyDataSetChanged on the AdapterOwner. compare, areItemsTheSame and areContentsTheSame supply
 * the order, identity and content checks the list needs.
 */
package app.intake;

import android.text.TextUtils;

import androidx.recyclerview.widget.SortedList;

import app.intake.ui.AdapterOwner;
import app.team.TeamDataListener;
import app.team.TeamFragment;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PublicUser;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize;

/**
 * One diff callback for two lists, picked by kind: 0 means PublicUser items in a
 * FriendListAdapter, any other value means CupSize items in an AdapterOwner.
 */
public final class IntakeDiffCallback extends SortedList.Callback
{
    /**
     * kind decides both how items and how target are cast, so a target of the wrong type throws
     * ClassCastException on the first callback.
     */
    public final int kind;
    public final Object target;

    public IntakeDiffCallback(Object target, int kind)
    {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onMoved(int fromPosition, int toPosition)
    {
        switch (kind)
        {
            case 0:
                ((FriendListAdapter)target).notifyItemMoved(fromPosition + 2, toPosition + 2);
                break;
            default:
                ((AdapterOwner)target).notifyDataSetChanged();
                break;
        }
    }

    @Override
    public final void onRemoved(int positionStart, int itemCount)
    {
        switch (kind)
        {
            case 0:
            {
                FriendListAdapter adapter = (FriendListAdapter)this.target;
                adapter.notifyItemRangeRemoved(positionStart + 2, itemCount);
                TeamDataListener listener = adapter.listener;

                // After removals or inserts the team fragment is asked to show its content again,
                // but only when the adapter has a listener.
                if (listener != null)
                {
                    listener.fragment.showTeamContent();
                }
            }
                break;
            default:
                ((AdapterOwner)target).notifyDataSetChanged();
                break;
        }
    }

    @Override
    public final void onInserted(int positionStart, int itemCount)
    {
        switch (kind)
        {
            case 0:
            {
                FriendListAdapter adapter = (FriendListAdapter)this.target;
                adapter.notifyItemRangeInserted(positionStart + 2, itemCount);
                TeamDataListener listener = adapter.listener;

                if (listener != null)
                {
                    listener.fragment.showTeamContent();
                }
            }
                break;
            default:
                ((AdapterOwner)target).notifyDataSetChanged();
                break;
        }
    }

    @Override
    public final int compare(Object left, Object right)
    {
        switch (kind)
        {
            case 0:
            {
                PublicUser friendIntake1 = (PublicUser)left;
                PublicUser friendIntake2 = (PublicUser)right;
                double intake1 = PublicUser.getIntakeSafely(friendIntake1, 0L);
                FriendListAdapter adapter = (FriendListAdapter)this.target;
                // percent is round(intake / target * 100), floored at 0 and cast to int, with 0
                // and adapter.goal passed as the second argument to the intake and target getters.
                // Example: intake 1500 and target 2000 give 75.
                int percent1 = (int)Math.max(0L, Math.round(intake1 / (double)PublicUser.getTargetSafely(friendIntake1, adapter.goal) * 100.0));
                int percent2 = (int)Math.max(0L, Math.round((double)PublicUser.getIntakeSafely(friendIntake2, 0L) / (double)PublicUser.getTargetSafely(friendIntake2, adapter.goal) * 100.0));

                // Higher percentage sorts first
                if (percent1 != percent2)
                {
                    // Example: 80 against 75 returns -1, so the 80% friend sorts first.
                    return percent1 > percent2 ? -1 : 1;
                }
                else
                {
                    // flag and flag1 mark a missing user or a missing name. At equal percentages,
                    // a nameless entry sorts before a named one.
                    boolean flag =
                        friendIntake1 == null || friendIntake1.getName() == null;
                    boolean flag1 =
                        friendIntake2 == null || friendIntake2.getName() == null;

                    // Both Nulls
                    if (flag && flag1)
                    {
                        return 0;
                    }

                    // 1st Null
                    if (flag)
                    {
                        return -1;
                    }

                    // Both not Null
                    if (!flag1)
                    {
                        // String.compareTo compares by character code and is case-sensitive, so
                        // "Zoe" sorts before "adam".
                        return friendIntake1.getName().compareTo(friendIntake2.getName());
                    }

                    // 2nd Null
                    return 1;
                }
            }
            default:
            {
                CupSize intakeRecord1 = (CupSize)left;
                CupSize intakeRecord2 = (CupSize)right;

                if (intakeRecord1 != null && intakeRecord2 != null)
                {
                    // Order comes from compareTo on the intake sort keys. If either record is null
                    // or the first has no sort key, the two count as equal and 0 is returned.
                    if (intakeRecord1.getIntakeSort() != null)
                    {
                        return intakeRecord1.getIntakeSort().compareTo(intakeRecord2.getIntakeSort());
                    }
                }

                return 0;
            }
        }
    }

    @Override
    public final boolean areContentsTheSame(Object left, Object right)
    {
        switch (kind)
        {
            case 0:
            {
                PublicUser friendIntake1 = (PublicUser)left;
                PublicUser friendIntake2 = (PublicUser)right;

                // Both Null
                if (friendIntake1 == null && friendIntake2 == null)
                {
                    return true;
                }

                // Both not Null
                if (friendIntake1 != null && friendIntake2 != null)
                {
                    return friendIntake1.areContentsTheSame(friendIntake2);
                }

                // When exactly one side is null, the contents count as changed.
                return false;
            }
            default:
            {
                CupSize intakeRecord1 = (CupSize)left;
                CupSize intakeRecord2 = (CupSize)right;
                if (intakeRecord1 != null && intakeRecord2 != null)
                {
                    // Ids are left out here because areItemsTheSame checks them separately.
                    return intakeRecord1.isSameExceptId(intakeRecord2);
                }

                // Unlike kind 0, two null records never count as the same here.
                return false;
            }
        }
    }

    @Override
    public final boolean areItemsTheSame(Object left, Object right)
    {
        switch (kind)
        {
            case 0:
            {
                PublicUser friendIntake1 = (PublicUser)left;
                PublicUser friendIntake2 = (PublicUser)right;

                // Both Null
                if (friendIntake1 == null && friendIntake2 == null)
                {
                    return true;
                }

                // Both not Null
                if (friendIntake1 != null && friendIntake2 != null)
                {
                    // Identity is the user id, and TextUtils.equals treats two null ids as equal.
                    return TextUtils.equals(friendIntake1.getUserId(), friendIntake2.getUserId());
                }

                return false;
            }
            default:
            {
                CupSize intakeRecord1 = (CupSize)left;
                CupSize intakeRecord2 = (CupSize)right;

                if (intakeRecord1 != null && intakeRecord2 != null)
                {
                    // A record's identity is its id, not its position or its other fields.
                    return TextUtils.equals(intakeRecord1.getId(), intakeRecord2.getId());
                }

                return false;
            }
        }
    }

    @Override
    public final void onChanged(int positionStart, int itemCount)
    {
        switch (kind)
        {
            case 0:
                ((FriendListAdapter)target).notifyItemRangeChanged(positionStart + 2, itemCount);
                break;
            default:
                ((AdapterOwner)target).notifyDataSetChanged();
                break;
        }
    }
}
