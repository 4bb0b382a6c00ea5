package decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrano.hydrocoach.R;

/**
 * Space around the rows of a list; only the first row gets top space, so rows are spaced evenly.
 */
public final class SpacingDecoration extends RecyclerView.ItemDecoration
{
    public final int space;

    public SpacingDecoration( Context context )
    {
        this.space = context.getResources().getDimensionPixelSize( R.dimen.drink_log_spacing );
    }

    @Override
    public void getItemOffsets( @NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state )
    {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        if ( parent.getChildLayoutPosition( view ) == 0 ) {
            outRect.top = space;
        }
    }
}
