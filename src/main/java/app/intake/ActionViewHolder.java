package app.intake;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.click.ClickHandler;
import app.ref.IntakeHolderRef;
import app.team.TeamFragment;

import com.zalrano.hydrocoach.R;

/**
 * One listener serves all three action views and tells them apart by view id.
 */
public final class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public final ClickHandler handler;
    public final TextView actionView;

    public ActionViewHolder(View itemView, ClickHandler handler)
    {
        super(itemView);

        this.handler = handler;
        itemView.findViewById(R.id.action_copy).setOnClickListener(this);
        itemView.findViewById(R.id.action_share).setOnClickListener(this);
        this.actionView = itemView.findViewById(R.id.action_view);
        this.actionView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v)
    {
        int id = v.getId();

        ClickHandler handler = this.handler;

        // Each action reaches the team fragment only while the adapter has a holder ref; otherwise
        // the click does nothing.
        if (id == R.id.action_copy)
        {
            // The handler's adapter must be a FriendListAdapter, or this cast throws.
            IntakeHolderRef holderRef =
                ((FriendListAdapter)handler.adapter).holderRef;

            if (holderRef != null)
            {
                ((TeamFragment)holderRef.presenter).copyTeamLink();
            }
        }
        else if (id == R.id.action_share)
        {
            IntakeHolderRef holderRef =
                ((FriendListAdapter)handler.adapter).holderRef;

            if (holderRef != null)
            {
                ((TeamFragment)holderRef.presenter).shareTeamLink();
            }
        }
        else if (id == R.id.action_view)
        {
            IntakeHolderRef holderRef =
                ((FriendListAdapter)handler.adapter).holderRef;

            // The view action runs the same share flow as the share button.
            if (holderRef != null)
            {
                ((TeamFragment)holderRef.presenter).shareTeamLink();
            }
        }
    }
}
