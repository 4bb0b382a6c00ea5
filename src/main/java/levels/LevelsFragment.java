package levels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.util.concurrent.w_2;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.EntryFlags;
import com.zalrano.hydrocoach.ui.MainActivity;

import app.base.BaseFragment;
import app.runtime.AppConfig;
import model.Entry;
import ui.AchievementHost;

/**
 * The levels section of the main screen's drawer: the user's level, then the header and the
 * achievement of each level reached, the levels still to reach and the social row. Its rows open
 * their detail screens through this fragment (an achievement row opens AchievementActivity).
 */
public class LevelsFragment extends BaseFragment implements AchievementHost
{
    public static final String SCREEN_NAME = "LevelsFragment";

    public RecyclerView recyclerView;
    public LevelAdapter adapter;

    @Override
    public String getScreenName()
    {
        return SCREEN_NAME;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        ( (MainActivity) requireActivity() ).setToolbarTitle( getString( R.string.nav_title_levels ), false, GravityCompat.START, null,
                w_2.x( getContext(), R.attr.DEPRECATED_backDefault, R.color.backDefault ), null );
        adapter = new LevelAdapter( requireContext(), this );
        fill( EntryFlags.getTotalGoalsReachedForAchievementSafely( AppConfig.getTracker().getFlags() ) );
        recyclerView = new RecyclerView( requireContext() );
        recyclerView.setLayoutManager( new LinearLayoutManager( getContext() ) );
        recyclerView.setAdapter( adapter );
        return recyclerView;
    }

    /**
     * The rows for the user's daily goals reached: the adapter counts in goals (currentLevel), a
     * level is 1 + the achievements unlocked.
     */
    public final void fill( int goals )
    {
        int level = 1;
        while ( level <= LevelData.goalSteps.length && LevelData.goalSteps[level - 1] <= goals ) {
            level++;
        }
        adapter.currentLevel = goals;
        adapter.items.clear();
        adapter.items.add( new Entry( 1, level ) );
        for ( int n = 2; n <= level; n++ ) {
            adapter.items.add( new Entry( 5, n ) );
            adapter.items.add( new Entry( 4, LevelData.goalSteps[n - 2] ) );
        }
        if ( goals < LevelData.maxLevel ) {
            adapter.items.add( new Entry( 3, LevelData.maxLevel ) );
        }
        adapter.items.add( new Entry( 6, 0 ) );
        adapter.notifyDataSetChanged();
    }
}
