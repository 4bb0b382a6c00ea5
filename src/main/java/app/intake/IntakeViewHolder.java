/*
 * Holder for one intake row. It looks up the image, title, subtitle, amount, progress and divider
 * views once, so binding code can set them directly, and it keeps the callback for later use.
 */
package app.intake;

import app.callback.ItemCallback;
import app.intake.tasks.ClickActionHandler;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrano.hydrocoach.R;

public final class IntakeViewHolder extends RecyclerView.ViewHolder
{
    public final ItemCallback callback;
    public final ImageView imageView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView amountView;
    public final ProgressBar progressBar;
    public final View divider;

    public IntakeViewHolder(View itemView, ItemCallback callback)
    {
        super(itemView);

        this.callback = callback;
        this.imageView = itemView.findViewById(R.id.item_intake_image);
        this.titleView = itemView.findViewById(R.id.item_intake_title);
        this.subtitleView = itemView.findViewById(R.id.item_intake_subtitle);
        this.amountView = itemView.findViewById(R.id.item_intake_value);
        this.progressBar = itemView.findViewById(R.id.item_intake_progress);
        this.divider = itemView.findViewById(R.id.item_intake_divider);
        // The value container is not stored; it only gets a ClickActionHandler built with this
        // holder and 4, so clicks on the value area go to that handler and not to the row itself.
        itemView.findViewById(R.id.item_intake_value_container).setOnClickListener(new ClickActionHandler(this, 4));
    }
}
