/*
 * A list row that animates its cup image to imageScale and fades its name to fadedAlpha in
 * b(boolean), and restores full scale and opacity in a(boolean). Both factors are integer
 * resources read as percentages. The child views are found in onFinishInflate, so a and b must not
 * run before inflation.
 */
package com.zalrano.hydrocoach;

import android.content.Context;
import android.support.wearable.view.at;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.hydrocoach.pro.R;

public class WearableListItemLayout extends RelativeLayout implements at {

    private final float fadedAlpha;
    private final float imageScale;

    private ImageView cupImage;
    private TextView nameText;

    public WearableListItemLayout(Context context) {
        this(context, null);
    }

    public WearableListItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearableListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Resources hold percentages: a value of 40 becomes 0.4f.
        fadedAlpha = getResources().getInteger(R.integer.action_text_faded_alpha) / 100f;
        imageScale = getResources().getInteger(R.integer.action_scale_image) / 100f;
    }

    @Override
    public void a(boolean scrolling) {
        nameText.setAlpha(1.0f);

        cupImage.animate().scaleX(1.0f).scaleY(1.0f);
    }

    @Override
    public void b(boolean scrolling) {
        nameText.setAlpha(fadedAlpha);

        cupImage.animate().scaleX(imageScale).scaleY(imageScale);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cupImage = (ImageView) findViewById(R.id.image_cup);

        nameText = (TextView) findViewById(R.id.name);
    }

}
