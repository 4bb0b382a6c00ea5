package app.actions;

import android.view.View;

import java.util.ArrayList;

import app.diary.DiaryPagerFragment;

/**
 * The action of the partner-sync snackbar (kind 3): shows the day's drinks, where the synced
 * partners' drinks are listed.
 */
public final class SnackbarAction implements View.OnClickListener
{
    public final DiaryPagerFragment fragment;
    public final ArrayList<String> partnerIds;
    public final int kind;
    public final boolean animate;

    public SnackbarAction( DiaryPagerFragment fragment, ArrayList<String> partnerIds, int kind, boolean animate )
    {
        this.fragment = fragment;
        this.partnerIds = partnerIds;
        this.kind = kind;
        this.animate = animate;
    }

    @Override
    public void onClick( View view )
    {
        if ( fragment.isAdded() ) {
            fragment.setCurrentPage( 2, true );
        }
    }
}
