/*
 * onCreate copies the intent extras into fields, each with a default, wires the controls to
 * CupClickListener kinds or to interfaces implemented here, and draws the screen through
 * bindFactors and refreshViews. From then on an edit changes a field, calls refreshViews to redraw
 * the views from the fields and, for cup sizes, calls saveCup, which returns at once in mode 1. A
 * drink's done tap first reads the new day's total through a CupTotalListener. The content starts
 * transparent, with a 250 ms fade-in prepared and a CupRunnable posted to the content view.
 */
package com.zalrano.hydrocoach.ui.intake;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Drink;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerSendState;

import org.joda.time.DateTime;

import java.util.HashMap;
import java.util.Locale;

import app.drinks.DrinkRepository;
import app.intake.tasks.ClickActionHandler;
import app.intake.tasks.CupClickListener;
import app.intake.tasks.CupColorListener;
import app.intake.tasks.CupDialogClickListener;
import app.intake.tasks.CupRunnable;
import app.intake.tasks.CupTotalListener;
import app.intake.tasks.FactorChooserCallback;
import app.intake.tasks.SeekBarListener;
import app.intake.tasks.ValueCallbackHandler;
import app.partners.DrinkTypes;
import app.runtime.AppConfig;
import app.units.AmountFormatter;
import app.units.GoalUnitConverter;
import app.units.UnitType;
import cups.CupCatalog;
import cups.CupDrawables;
import cups.CupTheme;
import app.repository.DiaryRepository;
import model.CupType;
import partner.connection.PartnerSyncProvider;
import com.google.firebase.database.DatabaseReference;

/**
 * Edits a cup size (mode 0: a new one from the catalogue, mode 3: an existing one) or a logged
 * drink (mode 1: amount, look, factor, time; moving it to another day; deleting it). Cup sizes are
 * saved as they change; a drink is saved by done, together with the day totals it changes.
 */
public class CupActivity extends AppCompatActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener,
        DatePickerDialog.OnDateSetListener, FactorChooserCallback, CupColorListener
{
    /**
     * Mode used when the intent carries no mode extra.
     */
    public static final int defaultMode = 0;
    /** The factors offered; the last place is the user's own factor, set through the factor dialog. */
    public static final int[] FACTORS = { 100, 90, 80, 70, 60, 50, 40, 30, 20, 10, 0 };

    /**
     * Only 1 is treated as a logged drink; every other value takes the cup-size paths in saveCup,
     * deleteCup and the done button.
     */
    public int mode;
    public UnitType unitType;
    public AmountFormatter amountFormatter;
    /**
     * Null for a cup not yet stored; the first saveCup pushes a new key and keeps it here, so
     * later saves update that same node.
     */
    public String cupSizeId;
    public String drinkLogId;
    /**
     * Set once another catalogue cup is picked, and handed back in deleteCup's result.
     */
    public boolean recreate = false;
    public CupTheme cupTheme;
    public CupType cupType;
    /**
     * toProgress treats 1,000,000 of these units as 1 ml; amount is what the cup holds and
     * maxAmount is its size.
     */
    public long amount;
    public long maxAmount;
    /**
     * A percentage; 100 unless the intent sets it.
     */
    public int hydrationFactor;
    public int color;
    /**
     * Epoch milliseconds of the drink; the time and date pickers change it, and the shown time and
     * date are read from it.
     */
    public long intakeTime;
    /**
     * Start of the day the drink was logged under; done compares it with the day of intakeTime to
     * detect a move to another day.
     */
    public DateTime originalDay;

    public EditText nameView;
    public TextView amountText;
    public TextView cupSizeText;
    public TextView factorText;
    public TextView timeText;
    public TextView dateText;
    public ImageView cupImage;
    public SeekBar fillProgress;
    public Spinner factorSpinner;
    /**
     * Parallel to the spinner's labels; the final slot holds the current factor behind the custom
     * entry.
     */
    public int[] factorValues;
    public int factorPosition;
    public android.widget.AdapterView.OnItemSelectedListener factorSelectionListener;
    public CupColorPicker colorPicker;
    public View optionsSection;
    public Button deleteButton;
    public Button doneButton;
    public TextView partnerHeader;
    public LinearLayout partnerContainer;
    public Animator revealAnimator;
    public TimePickerDialog timePickerDialog;
    public DatePickerDialog datePickerDialog;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_cup );
        Intent intent = getIntent();
        mode = intent.getIntExtra( "com.zalrano.hydrocoach.mode", defaultMode );
        unitType = AppConfig.getTracker().getUnitType();
        amountFormatter = new AmountFormatter( unitType );
        cupSizeId = intent.getStringExtra( "com.zalrano.hydrocoach.cupsizeid" );
        drinkLogId = intent.getStringExtra( "com.zalrano.hydrocoach.drinklogid" );
        CupCatalog catalog = CupCatalog.getInstance();
        // The default theme is passed as the fallback for an id not in themesById.
        cupTheme = catalog.themesById.get( intent.getIntExtra( "com.zalrano.hydrocoach.themeid", CupCatalog.DEFAULT_CUP_THEME_ID ),
                catalog.themesById.get( CupCatalog.DEFAULT_CUP_THEME_ID ) );
        cupType = catalog.findCupDisplay( intent.getIntExtra( "com.zalrano.hydrocoach.cuptypeid", CupCatalog.DEFAULT_CUP_TYPE_ID ), unitType, null );
        // cupType must be found first, because the default size comes from its id and the unit.
        // amount below defaults to this size, so a new cup starts full.
        maxAmount = intent.getLongExtra( "com.zalrano.hydrocoach.maxamount", CupCatalog.getDefaultMaxAmount( cupType.id, unitType ) );
        amount = intent.getLongExtra( "com.zalrano.hydrocoach.amount", maxAmount );
        hydrationFactor = intent.getIntExtra( "com.zalrano.hydrocoach.hydrationfactor", 100 );
        color = intent.getIntExtra( "com.zalrano.hydrocoach.color", CupColorPicker.BASIC_COLORS[0] );
        intakeTime = intent.getLongExtra( "com.zalrano.hydrocoach.intaketime", System.currentTimeMillis() );
        // Defaults to intakeTime's day, so a drink opened without this extra counts as not moved
        // until its date changes.
        originalDay = new DateTime( intent.getLongExtra( "com.zalrano.hydrocoach.drinklogdiarydayday", intakeTime ) ).withTimeAtStartOfDay();

        nameView = findViewById( R.id.cup_name );
        nameView.setText( intent.getStringExtra( "com.zalrano.hydrocoach.title" ) );
        cupImage = findViewById( R.id.cup_image );
        cupImage.setOnClickListener( new CupClickListener( this, 11 ) );
        amountText = findViewById( R.id.cup_amount );
        amountText.setOnClickListener( new CupClickListener( this, 13 ) );
        cupSizeText = findViewById( R.id.cup_size );
        cupSizeText.setOnClickListener( new CupClickListener( this, 12 ) );
        fillProgress = findViewById( R.id.cup_fill );
        fillProgress.setOnSeekBarChangeListener( new SeekBarListener( this, 0 ) );
        factorText = findViewById( R.id.cup_factor );
        factorText.setOnClickListener( new CupClickListener( this, 2 ) );
        factorSpinner = findViewById( R.id.cup_factor_spinner );
        findViewById( R.id.cup_factor_info ).setOnClickListener( new ClickActionHandler( this, 0 ) );
        colorPicker = findViewById( R.id.cup_color_picker );
        // Both picker callbacks come back to this activity.
        colorPicker.listener = this;
        colorPicker.swatchListener = this;
        colorPicker.setSelectedColor( color );
        optionsSection = findViewById( R.id.cup_options );
        findViewById( R.id.cup_options_toggle ).setOnClickListener( new CupClickListener( this, 5 ) );
        timeText = findViewById( R.id.cup_time );
        timeText.setOnClickListener( new CupClickListener( this, 0 ) );
        dateText = findViewById( R.id.cup_date );
        dateText.setOnClickListener( new CupClickListener( this, 3 ) );
        // Time and date can be edited only for a logged drink.
        findViewById( R.id.cup_time_bar ).setVisibility( mode == 1 ? View.VISIBLE : View.GONE );
        partnerHeader = findViewById( R.id.cup_partner_header );
        partnerContainer = findViewById( R.id.cup_partners );
        deleteButton = findViewById( R.id.cup_delete );
        deleteButton.setOnClickListener( new CupClickListener( this, 1 ) );
        doneButton = findViewById( R.id.cup_done );
        // In mode 1, done goes to onClick, which starts the drink save; for cup sizes it goes to a
        // CupClickListener of kind -1.
        doneButton.setOnClickListener( mode == 1 ? this : new CupClickListener( this, -1 ) );
        bindFactors();
        // refreshViews touches every view field, so it must come after all the lookups above.
        refreshViews();

        // Only an existing logged drink reads its stored node (ValueCallbackHandler kind 0) and
        // keeps the partner section; in every other case that section is hidden.
        if ( mode == 1 && drinkLogId != null )
        {
            DrinkRepository.drinkRef( originalDay, drinkLogId ).i( new ValueCallbackHandler( this, 0 ) );
        }
        else
        {
            partnerHeader.setVisibility( View.GONE );
            partnerContainer.setVisibility( View.GONE );
        }
        View content = findViewById( R.id.cup_content );
        // Alpha is set to 0 first so nothing shows before the animator fades the content from 0 to
        // 1.
        content.setAlpha( 0f );
        revealAnimator = ObjectAnimator.ofFloat( content, View.ALPHA, 0f, 1f ).setDuration( 250 );
        content.post( new CupRunnable( this, 1 ) );
    }

    /**
     * The spinner of factors: the fixed ones, the user's own one when it is none of them, then the
     * entry that opens the factor dialog. The spinner never rests on that last entry.
     */
    public final void bindFactors()
    {
        // The search starts past the fixed factors, which means the user's factor matches none of
        // them; the loop moves it to the matching index.
        factorPosition = FACTORS.length;
        for ( int i = 0; i < FACTORS.length; i++ )
        {
            if ( FACTORS[i] == hydrationFactor )
            {
                factorPosition = i;
            }
        }
        // Example: factor 80 sits at index 2, so count is 11 and the arrays hold 12 entries, the
        // last being the custom entry with value 80. Factor 75 matches none, so factorPosition
        // stays 11 and count is 12. Index 11 then shows 75 % and index 12 is the custom entry,
        // also 75.
        int count = factorPosition == FACTORS.length ? FACTORS.length + 1 : FACTORS.length;
        factorValues = new int[count + 1];
        String[] labels = new String[count + 1];
        for ( int i = 0; i < count; i++ )
        {
            factorValues[i] = i < FACTORS.length ? FACTORS[i] : hydrationFactor;
            // Labels read like 80 %, using the default locale's digits.
            labels[i] = String.format( Locale.getDefault(), "%d %%", factorValues[i] );
        }
        factorValues[count] = hydrationFactor;
        labels[count] = getString( R.string.cup_factor_custom );
        ArrayAdapter<String> adapter = new ArrayAdapter<>( this, android.R.layout.simple_spinner_item, labels );
        adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        factorSpinner.setAdapter( adapter );
        // factorPosition is at most count - 1, so the spinner never starts on the custom entry.
        factorSpinner.setSelection( factorPosition );
    }

    public final void selectFactor( int factor )
    {
        // saveCup returns at once in mode 1, so a drink's new factor waits for done.
        hydrationFactor = factor;
        refreshViews();
        saveCup();
    }

    /** Progress of an amount on the fill bar: 1 fl oz steps, else 1 ml (10 ml from a 100 ml cup). */
    public static int toProgress( long amount, long maxAmount, UnitType unit )
    {
        if ( unit == UnitType.US )
        {
            // In fluid ounces the progress is the rounded ounce count minus one, never below 0.
            return (int) Math.max( 0, Math.round( GoalUnitConverter.toOunces( amount ) ) - 1 );
        }
        // Example: a 250 ml cup (250,000,000) is at least 100 ml, so the step is 10 ml. Its bar
        // maximum is 25 - 1 = 24, and 205 ml shows as 20 - 1 = 19. A 50 ml cup steps by 1 ml, with
        // a maximum of 49, and anything under one step gives 0.
        long step = maxAmount >= 100000000L ? 10000000L : 1000000L;
        return (int) Math.max( 0, amount / step - 1 );
    }

    /** Shows the current values. */
    public final void refreshViews()
    {
        amountText.setText( amountFormatter.format( amount ) );
        cupSizeText.setText( amountFormatter.format( maxAmount ) );
        factorText.setText( String.format( Locale.getDefault(), "%d %%", hydrationFactor ) );
        cupImage.setImageDrawable( CupDrawables.createCupDrawable( this, unitType, cupTheme.id, cupType.id, maxAmount, amount, color ) );
        cupImage.setImageLevel( CupDrawables.getImageLevel( cupType.minLevel, cupType.maxLevel, maxAmount, amount ) );
        // The maximum is set before the progress, so the new progress is not clamped to the
        // previous cup's maximum.
        fillProgress.setMax( toProgress( maxAmount, maxAmount, unitType ) );
        fillProgress.setProgress( toProgress( amount, maxAmount, unitType ) );
        timeText.setText( DateFormat.getTimeFormat( this ).format( new java.util.Date( intakeTime ) ) );
        dateText.setText( DateFormat.getDateFormat( this ).format( new java.util.Date( intakeTime ) ) );
        // Delete is hidden only for a new cup that has no stored id yet; it appears on the first
        // refresh after saveCup gives the cup a key.
        deleteButton.setVisibility( mode == 0 && cupSizeId == null ? View.GONE : View.VISIBLE );
    }

    /** Opens the picker of a Calendar field: MINUTE (12) the time, DAY_OF_YEAR (6) the date. */
    public final void showChooser( int calendarField )
    {
        // Any field other than 12 opens the date picker.
        new CupClickListener( this, calendarField == 12 ? 8 : 9 ).onClick( calendarField == 12 ? timeText : dateText );
    }

    public final void toggleSection( View view, boolean animate )
    {
        // Each call flips the options section between VISIBLE and GONE.
        optionsSection.setVisibility( optionsSection.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE );
    }

    /** Cup sizes only: writes the cup's values (new cup: under a new key). */
    public final void saveCup()
    {
        if ( mode == 1 )
        {
            return;
        }
        // Read from the picker so the stored colour is the one selected now, even without a swatch
        // tap.
        color = colorPicker.getSelectedColor();
        DatabaseReference ref;
        if ( cupSizeId == null )
        {
            // push creates a unique child key under cps; keeping it in cupSizeId turns the next
            // save into an update of this node.
            ref = android.support.v4.media.session.a_2.b( com.google.firebase.auth.FirebaseAuth.getInstance().f ).child( "cps" ).push();
            cupSizeId = ref.getKey();
        }
        else
        {
            ref = DrinkRepository.cupSizeRef( cupSizeId );
        }
        HashMap<String, Object> values = new HashMap<>();
        values.put( "title", nameView.getText().toString() );
        values.put( "amount", amount );
        values.put( "color", color );
        values.put( "cupThemeId", cupTheme.id );
        values.put( "cupTypeId", cupType.id );
        values.put( "maxAmountMetro", maxAmount );
        // The US size is maxAmount snapped to a whole number of fluid ounces: converted to ounces,
        // rounded, then converted back.
        values.put( "maxAmountUs", GoalUnitConverter.fromOunces( Math.round( GoalUnitConverter.toOunces( maxAmount ) ) ) );
        values.put( "hydrationFactor", hydrationFactor );
        // updateChildren changes only these children and leaves any others under the node in
        // place.
        ref.updateChildren( values );
    }

    /** Drinks only: done reads the new day's total first (CupTotalListener), the rest follows. */
    @Override
    public void onClick( View view )
    {
        if ( view == doneButton )
        {
            color = colorPicker.getSelectedColor();
            // The drink's day now comes from intakeTime; if it differs from originalDay, the drink
            // is moving to another day.
            DateTime newDay = new DateTime( intakeTime ).withTimeAtStartOfDay();
            DiaryRepository.dayTotalRef( newDay ).i( new CupTotalListener( this, originalDay, !newDay.equals( originalDay ), newDay ) );
            return;
        }
        // a colour swatch
        color = colorPicker.getSelectedColor();
        // The views are redrawn first, then the colour is stored for cup sizes; in mode 1 saveCup
        // returns and the colour waits for done.
        refreshViews();
        saveCup();
    }

    /** With ask, a dialog confirms first. */
    public final void deleteCup( boolean ask )
    {
        if ( ask )
        {
            // Nothing is deleted in this call; the dialog's buttons go to CupDialogClickListener
            // kinds 0 and 1.
            new AlertDialog.Builder( this ).setMessage( mode == 1 ? R.string.cup_delete_drink_question : R.string.cup_delete_cup_question )
                    .setPositiveButton( R.string.cup_delete, new CupDialogClickListener( this, 0 ) )
                    .setNegativeButton( android.R.string.cancel, new CupDialogClickListener( this, 1 ) ).show();
            return;
        }
        if ( mode == 1 )
        {
            // A logged drink is deleted through a CupClickListener of kind 10, invoked directly on
            // the delete button.
            new CupClickListener( this, 10 ).onClick( deleteButton );
            return;
        }
        if ( cupSizeId != null )
        {
            // Writing null removes the stored cup; a cup never saved has nothing to remove.
            DrinkRepository.cupSizeRef( cupSizeId ).setValue( null );
        }
        Intent result = new Intent();
        // The id is null for a cup never saved; recreate reports whether another catalogue cup was
        // picked.
        result.putExtra( "com.zalrano.hydrocoach.result.cupsizeid", cupSizeId );
        result.putExtra( "com.zalrano.hydrocoach.result.recreate", recreate );
        setResult( RESULT_OK, result );
        supportFinishAfterTransition();
    }

    @Override
    public void onTimeSet( TimePicker view, int hourOfDay, int minute )
    {
        // The date is kept; seconds and milliseconds are reset to zero.
        intakeTime = new DateTime( intakeTime ).withTime( hourOfDay, minute, 0, 0 ).getMillis();
        refreshViews();
    }

    @Override
    public void onDateSet( DatePicker view, int year, int month, int dayOfMonth )
    {
        // DatePicker months count from 0 and Joda months from 1, so a March pick arrives as 2 and
        // is stored as 3. The time of day is kept.
        intakeTime = new DateTime( intakeTime ).withDate( year, month + 1, dayOfMonth ).getMillis();
        refreshViews();
    }

    @Override
    public void onFactorChosen( int factor, int initialFactor, String factorId )
    {
        // selectFactor runs first, because bindFactors reads hydrationFactor to place the new
        // factor in the spinner.
        selectFactor( factor );
        bindFactors();
    }

    @Override
    public void onChooserCancelled()
    {
    }

    /**
     * The more and pro entries do the same thing: both expand the picker to all its colours.
     */
    @Override
    public void onMoreColorsClicked( View view )
    {
        colorPicker.showAllColors();
    }

    @Override
    public void onProColorsClicked( View view )
    {
        colorPicker.showAllColors();
    }

    /** Request 1008: another cup of the catalogue was chosen. */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        if ( requestCode == 1008 && resultCode == RESULT_OK && data != null )
        {
            CupCatalog catalog = CupCatalog.getInstance();
            // Missing extras keep the current theme and cup type; maxAmount and amount are not
            // changed by the new cup.
            cupTheme = catalog.themesById.get( data.getIntExtra( "com.zalrano.hydrocoach.themeid", cupTheme.id ), cupTheme );
            cupType = catalog.findCupDisplay( data.getIntExtra( "com.zalrano.hydrocoach.cuptypeid", cupType.id ), unitType, null );
            // The change is marked for deleteCup's result, then the screen is redrawn and the cup
            // is stored for cup sizes.
            recreate = true;
            refreshViews();
            saveCup();
        }
    }

    /**
     * A row of the partner section: the partner's name and whether the drink came from it, was
     * sent to it or waits; null for a partner the app does not know.
     */
    public static View createPartnerRow( CupActivity activity, String partnerId, Drink received, PartnerSendState sendState )
    {
        PartnerSyncProvider provider = DrinkTypes.getProvider( partnerId );
        if ( provider == null )
        {
            return null;
        }
        // A received drink takes priority. Otherwise, a missing or null send state means not sent,
        // send state 10 shows pending, and any other value shows sent.
        int state = received != null ? R.string.cup_partner_received
                : sendState == null || sendState.getSendState() == null ? R.string.cup_partner_not_sent
                : sendState.getSendState() == 10 ? R.string.cup_partner_pending : R.string.cup_partner_sent;
        TextView row = new TextView( activity );
        // The row is tagged with the partner id and shows the provider's 24 dp icon at its start
        // edge.
        row.setTag( partnerId );
        row.setText( provider.getDisplayName() + ": " + activity.getString( state ) );
        row.setCompoundDrawablesRelativeWithIntrinsicBounds( provider.getIcon24dp(), 0, 0, 0 );
        return row;
    }
}
