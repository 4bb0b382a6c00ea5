package bindings;

import android.view.View;

/**
 * The views of the one-shot sale screen's layout (its view binding).
 */
public final class WeatherSetupDialog
{
    public View root;
    public View continueButton;
    public View priceView;
    public View konfettiView;
    public View oldPriceView;
    public View labelView;
    public View tertiaryButton;
    public View offerLayout;
    public View secondaryButton;
    public View quaternaryButton;
}
