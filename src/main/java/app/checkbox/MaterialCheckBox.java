/*
 * Tints the check box's button with colors from the material theme when enabled.
 * getMaterialThemeColorsTintList builds a four-state ColorStateList once, blending theme colors
 * over the surface color, and caches it in tintList. setUseMaterialThemeColors applies or clears
 * that list, and onAttachedToWindow applies it again when the flag is set but the button has no
 * tint.
 */
package app.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.color.MaterialColors;
import com.zalrano.hydrocoach.R;

public final class MaterialCheckBox extends AppCompatCheckBox
{
    /**
     * Each row lines up with the same index in the colors array: enabled and checked, enabled and
     * unchecked, disabled and checked, disabled and unchecked. ColorStateList uses the first row
     * that matches, so the order matters.
     */
    public static final int[][] stateList = {
        {android.R.attr.state_enabled, android.R.attr.state_checked},
        {android.R.attr.state_enabled, -android.R.attr.state_checked},
        {-android.R.attr.state_enabled, android.R.attr.state_checked},
        {-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    private ColorStateList getMaterialThemeColorsTintList()
    {
        // The list is built once per view and tintList is never reset here, so every later call
        // gets the first colors.
        if (this.tintList == null)
        {
            int[] colors =
                new int[4];

            int checkedColor =
                MaterialColors.getColor(this, R.attr.colorControlActivated);

            int baseColor =
                MaterialColors.getColor(this, R.attr.colorSurface);

            int uncheckedColor =
                MaterialColors.getColor(this, R.attr.colorOnSurface);

            // Opacity over the surface color: checked and enabled uses the activated color at
            // 100%; unchecked and enabled uses on-surface at 54%; both disabled states use
            // on-surface at 38%, so a disabled box looks the same checked or not.
            colors[0] =
                MaterialColors.layer(baseColor, checkedColor, 1.0F);
            colors[1] =
                MaterialColors.layer(baseColor, uncheckedColor, 0.54F);
            colors[2] =
                MaterialColors.layer(baseColor, uncheckedColor, 0.38F);
            colors[3] =
                MaterialColors.layer(baseColor, uncheckedColor, 0.38F);

            this.tintList =
                new ColorStateList(stateList, colors);
        }

        return this.tintList;
    }

    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // The tint is applied again only when the flag is on and no button tint is present, so a
        // tint set elsewhere is kept.
        if (this.useMaterialThemeColors &&
            this.getButtonTintList() == null)
        {
            this.setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean enabled)
    {
        this.useMaterialThemeColors = enabled;
        if (enabled)
        {
            this.setButtonTintList(this.getMaterialThemeColorsTintList());
            return;
        }

        // Passing null clears the button tint, but the cached tintList stays and is reused if the
        // flag is turned on again.
        this.setButtonTintList(null);
    }
}
