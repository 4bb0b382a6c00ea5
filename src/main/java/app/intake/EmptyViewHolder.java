/*
 * Holder for an empty-state row; it looks up no views and keeps no state beyond the item view.
 */
package app.intake;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class EmptyViewHolder extends RecyclerView.ViewHolder
{
    public EmptyViewHolder(View itemView)
    {
        super(itemView);
    }
}
