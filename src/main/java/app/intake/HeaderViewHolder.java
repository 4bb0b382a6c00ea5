/*
 * Holder for a header row. It looks up the header_text view once in the constructor and keeps it
 * in label for binding.
 */
package app.intake;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrano.hydrocoach.R;

public final class HeaderViewHolder extends RecyclerView.ViewHolder
{
    public final TextView label;

    public HeaderViewHolder(View itemView)
    {
        super(itemView);

        this.label = itemView.findViewById(R.id.header_text);
    }
}
