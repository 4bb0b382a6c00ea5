package app.intake.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter of cup sizes kept in a sorted list whose changes (IntakeDiffCallback, any kind but
 * 0) redraw the whole list.
 */
public abstract class AdapterOwner<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
{
}
