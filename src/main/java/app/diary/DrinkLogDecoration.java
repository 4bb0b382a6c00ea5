/*
 * Paints under each row that is slid sideways the fragment's swipe background over the strip the
 * row uncovered, and the delete icon near that strip's outer edge. The drawables belong to
 * DiaryDayFragment and get new bounds for each row on every pass.
 */
package app.diary;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the delete background and icon behind a drink row while it is swiped away.
 */
public final class DrinkLogDecoration extends RecyclerView.ItemDecoration
{
    public final DiaryDayFragment fragment;

    public DrinkLogDecoration( DiaryDayFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void onDraw( @NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state )
    {
        for ( int i = 0; i < parent.getChildCount(); i++ ) {
            View row = parent.getChildAt( i );
            float dx = row.getTranslationX();
            if ( dx == 0f ) {
                continue;
            }
            // Example: a row spanning 0 to 1080 slid by -300 gets the strip 780 to 1080; slid by
            // +300 it gets 0 to 300.
            int left = dx > 0 ? row.getLeft() : row.getRight() + (int) dx;
            int right = dx > 0 ? row.getLeft() + (int) dx : row.getRight();
            fragment.swipeBackground.setBounds( left, row.getTop(), right, row.getBottom() );
            fragment.swipeBackground.draw( canvas );
            int size = fragment.deleteIcon.getIntrinsicHeight();
            int top = row.getTop() + ( row.getHeight() - size ) / 2;
            // The icon is a square as tall as its intrinsic height, centred vertically and set
            // iconMargin in from the outer edge of the strip.
            int iconLeft = dx > 0 ? row.getLeft() + fragment.iconMargin : row.getRight() - fragment.iconMargin - size;
            fragment.deleteIcon.setBounds( iconLeft, top, iconLeft + size, top + size );
            fragment.deleteIcon.draw( canvas );
        }
    }
}
