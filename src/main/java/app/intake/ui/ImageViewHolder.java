/*
 * Keeps a cup row's two image views, the cup and its overlay, looked up once when the row is
 * created so that binding a recycled row needs no further layout search.
 */
package app.intake.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrano.hydrocoach.R;

import java.lang.ref.WeakReference;

/**
 * A cup image row: the cup and the overlay drawn above it.
 */
public final class ImageViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Weak references, so the holder does not keep the views alive; get() can return null,
     * including when the layout lacks the id.
     */
    public final WeakReference<ImageView> imageRef;
    public final WeakReference<ImageView> overlayRef;

    public ImageViewHolder( View itemView )
    {
        super( itemView );
        this.imageRef = new WeakReference<>( itemView.findViewById( R.id.imageViewCup ) );
        this.overlayRef = new WeakReference<>( itemView.findViewById( R.id.imageViewCupOverlay ) );
    }
}
