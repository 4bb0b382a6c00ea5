/*
 * Holds the views of the subscribe screen's layout, each set once through the constructor. There
 * are three plan options, lifetime, monthly and yearly. Each option has a CheckedLinearLayout with
 * a check icon, a title, a price text and a progress indicator, and there are also eight feature
 * texts and the screen's buttons.
 */
package databinding;

import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.zalrano.hydrocoach.ui.uicomponents.CheckedLinearLayout;

/**
 * The views of the subscribe screen's layout.
 */
public final class ActivitySubscribeBinding
{
    /**
     * The top-level view, passed as the first constructor argument.
     */
    public final ConstraintLayout root;
    /**
     * Stored like every other field, with no null check.
     */
    public final MaterialButton subscribeButton;
    /**
     * The eight feature texts are all TextViews and are taken in order from first to eighth, so
     * swapped arguments still compile.
     */
    public final TextView firstFeatureText;
    public final TextView secondFeatureText;
    public final TextView thirdFeatureText;
    public final TextView fourthFeatureText;
    public final TextView fifthFeatureText;
    public final TextView sixthFeatureText;
    public final TextView seventhFeatureText;
    public final TextView eighthFeatureText;
    /**
     * A plain ImageView, unlike the AppCompatImageView check icons.
     */
    public final ImageView headerImage;
    /**
     * An AppCompatImageView, not a Checkable, so checking the lifetime option does not set this
     * icon's state.
     */
    public final AppCompatImageView lifetimeCheckIcon;
    /**
     * Calling setChecked here also checks every Checkable descendant, such as the CheckedTextView
     * title and price if they sit inside it, and then notifies its listener.
     */
    public final CheckedLinearLayout lifetimeOption;
    /**
     * Its type is LinearLayout, while yearlyBadge is a TextView, so code that handles both badges
     * cannot treat them alike.
     */
    public final LinearLayout lifetimeBadge;
    public final TextView lifetimeEmoji;
    /**
     * A CheckedTextView, so it can follow the option's checked state through drawable states.
     */
    public final CheckedTextView lifetimePriceText;
    /**
     * Each plan has its own progress indicator.
     */
    public final CircularProgressIndicator lifetimeProgress;
    public final CheckedTextView lifetimeTitle;
    /**
     * Like the lifetime icon, an AppCompatImageView and not Checkable.
     */
    public final AppCompatImageView monthlyCheckIcon;
    /**
     * The monthly option has no badge field, unlike lifetime and yearly.
     */
    public final CheckedLinearLayout monthlyOption;
    public final CheckedTextView monthlyPriceText;
    public final CircularProgressIndicator monthlyProgress;
    public final CheckedTextView monthlyTitle;
    /**
     * Its type is LinearLayout, the same as featureList and restoreLayout.
     */
    public final LinearLayout planContainer;
    /**
     * privacyButton, termsButton and closeButton are all MaterialButtons, so their argument order
     * must match the field order.
     */
    public final MaterialButton privacyButton;
    public final LinearLayout featureList;
    public final LinearLayout restoreLayout;
    public final TextView cancellationNote;
    public final TextView overviewText;
    public final MaterialButton termsButton;
    public final MaterialButton closeButton;
    /**
     * The yearly option has the same parts as the other two plus a badge and a savings text.
     */
    public final AppCompatImageView yearlyCheckIcon;
    public final CheckedLinearLayout yearlyOption;
    /**
     * Its type is TextView, while lifetimeBadge is a LinearLayout.
     */
    public final TextView yearlyBadge;
    /**
     * Only the yearly plan has a savings text.
     */
    public final TextView yearlySavingsText;
    public final CheckedTextView yearlyPriceText;
    public final CircularProgressIndicator yearlyProgress;
    public final CheckedTextView yearlyTitle;

    /**
     * Parameter order follows field order. Many parameters share a type, so the compiler cannot
     * catch a swapped pair: two TextViews passed the other way round would bind the wrong views.
     */
    public ActivitySubscribeBinding( ConstraintLayout root, MaterialButton subscribeButton, TextView firstFeatureText,
                                     TextView secondFeatureText, TextView thirdFeatureText, TextView fourthFeatureText,
                                     TextView fifthFeatureText, TextView sixthFeatureText, TextView seventhFeatureText,
                                     TextView eighthFeatureText, ImageView headerImage, AppCompatImageView lifetimeCheckIcon,
                                     CheckedLinearLayout lifetimeOption, LinearLayout lifetimeBadge, TextView lifetimeEmoji,
                                     CheckedTextView lifetimePriceText, CircularProgressIndicator lifetimeProgress,
                                     CheckedTextView lifetimeTitle, AppCompatImageView monthlyCheckIcon,
                                     CheckedLinearLayout monthlyOption, CheckedTextView monthlyPriceText,
                                     CircularProgressIndicator monthlyProgress, CheckedTextView monthlyTitle,
                                     LinearLayout planContainer, MaterialButton privacyButton, LinearLayout featureList,
                                     LinearLayout restoreLayout, TextView cancellationNote, TextView overviewText,
                                     MaterialButton termsButton, MaterialButton closeButton, AppCompatImageView yearlyCheckIcon,
                                     CheckedLinearLayout yearlyOption, TextView yearlyBadge, TextView yearlySavingsText,
                                     CheckedTextView yearlyPriceText, CircularProgressIndicator yearlyProgress,
                                     CheckedTextView yearlyTitle )
    {
        // Every field is final and assigned once here with no checks, so a null argument is stored
        // as it is.
        this.root = root;
        this.subscribeButton = subscribeButton;
        this.firstFeatureText = firstFeatureText;
        this.secondFeatureText = secondFeatureText;
        this.thirdFeatureText = thirdFeatureText;
        this.fourthFeatureText = fourthFeatureText;
        this.fifthFeatureText = fifthFeatureText;
        this.sixthFeatureText = sixthFeatureText;
        this.seventhFeatureText = seventhFeatureText;
        this.eighthFeatureText = eighthFeatureText;
        this.headerImage = headerImage;
        // The lifetime option's views are assigned in the order of their parameters.
        this.lifetimeCheckIcon = lifetimeCheckIcon;
        this.lifetimeOption = lifetimeOption;
        this.lifetimeBadge = lifetimeBadge;
        this.lifetimeEmoji = lifetimeEmoji;
        this.lifetimePriceText = lifetimePriceText;
        this.lifetimeProgress = lifetimeProgress;
        this.lifetimeTitle = lifetimeTitle;
        // The monthly option's views follow the same pattern, without a badge.
        this.monthlyCheckIcon = monthlyCheckIcon;
        this.monthlyOption = monthlyOption;
        this.monthlyPriceText = monthlyPriceText;
        this.monthlyProgress = monthlyProgress;
        this.monthlyTitle = monthlyTitle;
        this.planContainer = planContainer;
        this.privacyButton = privacyButton;
        this.featureList = featureList;
        this.restoreLayout = restoreLayout;
        this.cancellationNote = cancellationNote;
        this.overviewText = overviewText;
        this.termsButton = termsButton;
        this.closeButton = closeButton;
        // The yearly fields complete the assignments, including its badge and savings text.
        this.yearlyCheckIcon = yearlyCheckIcon;
        this.yearlyOption = yearlyOption;
        this.yearlyBadge = yearlyBadge;
        this.yearlySavingsText = yearlySavingsText;
        this.yearlyPriceText = yearlyPriceText;
        this.yearlyProgress = yearlyProgress;
        this.yearlyTitle = yearlyTitle;
    }
}
