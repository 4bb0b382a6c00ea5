/*
 * Row holder for an action row with copy, share and view buttons. It registers itself as the click
 * listener on all three and routes each click through the handler's owner, cast to
 * FriendListAdapter, to that adapter's listener's team fragment. Copy asks the fragment to copy
 * the team link, while share and view both ask it to share the link.
 */
package app.intake;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.ItemCallback;
import app.team.TeamDataListener;

import com.zalrano.hydrocoach.R;

public final class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public final ItemCallback handler;
    public final TextView actionView;

    public ActionViewHolder(View itemView, ItemCallback handler)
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
        // The clicked view's id picks the action, and any other id falls through every branch and
        // does nothing.
        int id = v.getId();

        ItemCallback handler = this.handler;

        // Each action reaches the team fragment only while the adapter has a listener; otherwise
        // the click does nothing.
        if (id == R.id.action_copy)
        {
            // handler.owner must be a FriendListAdapter; any other owner makes this cast throw
            // ClassCastException on the first click.
            TeamDataListener listener =
                ((FriendListAdapter)handler.owner).listener;

            if (listener != null)
            {
                listener.fragment.copyTeamLink();
            }
        }
        else if (id == R.id.action_share)
        {
            TeamDataListener listener =
                ((FriendListAdapter)handler.owner).listener;

            if (listener != null)
            {
                listener.fragment.shareTeamLink();
            }
        }
        else if (id == R.id.action_view)
        {
            TeamDataListener listener =
                ((FriendListAdapter)handler.owner).listener;

            if (listener != null)
            {
                listener.fragment.shareTeamLink();
            }
        }
    }
}
