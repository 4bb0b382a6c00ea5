/*
 * Shows one statistic chart chosen by the chartType extra, together with an upgrade hint whose
 * button goes through ViewClickListener 4. dismissUpgradeHint hides the hint.
 */
package com.zalrano.hydrocoach.ui.statistic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrano.hydrocoach.R;

import app.intake.tasks.ViewClickListener;

/**
 * A statistic chart (chartType 20, 30 or 40). Its charts need pro; the upgrade hint leads to the
 * subscribe screen (ViewClickListener 4).
 */
public class StatisticActivity extends AppCompatActivity
{
    public int chartType;
    public View upgradeHint;

    public static Intent createIntent( Context context, int chartType )
    {
        return new Intent( context, StatisticActivity.class ).putExtra( "statistic.charttype", chartType );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_statistic );
        // The chart type defaults to 20 when the extra is missing.
        chartType = getIntent().getIntExtra( "statistic.charttype", 20 );
        upgradeHint = findViewById( R.id.statistic_upgrade_hint );
        findViewById( R.id.statistic_upgrade ).setOnClickListener( new ViewClickListener( this, 4 ) );
    }

    public final void dismissUpgradeHint()
    {
        // GONE rather than INVISIBLE, so the hint also frees its space in the layout.
        upgradeHint.setVisibility( View.GONE );
    }
}
