/*
 * Builds the pro screen's buy buttons at runtime, one per ProFeature value, each tagged with the
 * feature's product id and labelled with its item name. All the buy buttons and the purchase info
 * button share a single ClickActionHandler created with code 1. The caller and section extras are
 * read from the intent, and the opening time is recorded in onCreate. showLoading toggles the
 * progress view.
 */
package com.zalrano.hydrocoach.ui.pro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrano.hydrocoach.R;

import app.billing.ProFeature;
import app.intake.tasks.ClickActionHandler;

/**
 * The pro offer: one buy button per pro feature (tagged with its product id) and the purchase
 * info button. A buy tap logs begin_checkout (ClickActionHandler 1) and buys nothing: the user
 * stays unpaid.
 */
public class ProActivity extends AppCompatActivity
{
    public int caller;
    public int launchProSection;
    public boolean purchasedNoAds;
    public long timeProScreenAppeared;
    public ProgressBar loadingView;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_pro );
        // Both extras fall back to -1 when absent.
        caller = getIntent().getIntExtra( "pro.caller", -1 );
        launchProSection = getIntent().getIntExtra( "pro.section", -1 );
        // Wall-clock time in milliseconds at which the screen was created.
        timeProScreenAppeared = System.currentTimeMillis();
        loadingView = findViewById( R.id.pro_loading );
        LinearLayout buttons = findViewById( R.id.pro_buttons );
        ClickActionHandler listener = new ClickActionHandler( this, 1 );
        for ( ProFeature feature : ProFeature.values() )
        {
            // Inflated with attachToRoot false so it takes its layout params from the container,
            // while addView below attaches it exactly once.
            Button buy = (Button) getLayoutInflater().inflate( R.layout.pro_buy_button, buttons, false );
            buy.setTag( feature.productId );
            buy.setText( feature.getItemName() );
            buy.setOnClickListener( listener );
            buttons.addView( buy );
        }
        findViewById( R.id.pro_purchase_info ).setOnClickListener( listener );
    }

    public final void showLoading( boolean show )
    {
        // GONE rather than INVISIBLE, so the hidden spinner takes no space in the layout.
        loadingView.setVisibility( show ? View.VISIBLE : View.GONE );
    }
}
