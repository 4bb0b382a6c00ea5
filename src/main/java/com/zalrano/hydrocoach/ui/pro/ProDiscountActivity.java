/*
 * Shows a discount offer screen whose percent text and gradient background are driven from outside
 * the shown methods. onCreate reads the caller code and the offered subscription from the intent,
 * wires the click handler, paints the starting gradient and queues SwitchRunnable 0. Later code
 * sets discount or the gradient colours and then calls updateViews, showPercent or applyGradient
 * to redraw.
 */
package com.zalrano.hydrocoach.ui.pro;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DiscountInfo;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Subscription;

import java.util.Locale;

import app.intake.tasks.ClickActionHandler;
import app.runnables.SwitchRunnable;

/**
 * A discount offer: the percent counts up and the background fades into the offer's gradient
 * (SwitchRunnable 0). Accepting returns RESULT_OK with the caller and the offered plan.
 */
public class ProDiscountActivity extends AppCompatActivity
{
    public static final int GRADIENT_START_COLOR = 0xFF0076FF;
    public static final int GRADIENT_END_COLOR = 0xFF00BCD4;

    /**
     * Caller code from the intent extra "pro.discount.caller", or -1 when the extra is absent.
     */
    public int caller;
    public boolean discountAccepted = false;
    public DiscountInfo discount;
    public Subscription offer;
    public ValueAnimator percentAnimator;
    /**
     * Both colours start as opaque white, so the first applyGradient in onCreate paints a flat
     * white background until other code sets new colours.
     */
    public int gradientStartColor = 0xFFFFFFFF;
    public int gradientEndColor = 0xFFFFFFFF;
    public TextView percentView;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_pro_discount );
        // The caller code is read here so that accepting the offer can return it with the result.
        caller = getIntent().getIntExtra( "pro.discount.caller", -1 );
        offer = Subscription.parseFromIntent( getIntent() );
        percentView = findViewById( R.id.pro_discount_percent );
        findViewById( 2131428544 ).setOnClickListener( new ClickActionHandler( this, 2 ) );
        applyGradient();
        // post queues the runnable on the UI thread, so it runs after onCreate returns and the
        // layout exists, not during creation.
        percentView.post( new SwitchRunnable( this, 0 ) );
    }

    public final void updateViews()
    {
        // With no discount loaded the text is cleared. A percent of 25 shows as "-25 %", the
        // doubled % being a literal percent sign, with digits written in the default locale.
        percentView.setText( discount == null ? "" : String.format( Locale.getDefault(), "-%d %%", discount.getPercent() ) );
    }

    public final void showPercent( int percent )
    {
        // Same format as updateViews but with any given value, so counting steps can show percents
        // that differ from the final discount.
        percentView.setText( String.format( Locale.getDefault(), "-%d %%", percent ) );
    }

    public final void applyGradient()
    {
        // A new drawable is built from the current colour fields on each call, so changing the
        // fields has no visible effect until this runs again.
        findViewById( R.id.pro_discount_root ).setBackground(
                new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, new int[] { gradientStartColor, gradientEndColor } ) );
    }
}
