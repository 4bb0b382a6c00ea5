/*
 * Draws a circular hydration progress ring as a view: a 344-degree arc starting at 278 degrees
 * (leaving a 16-degree gap at the top) stands for the goal, and drink entries are painted over it
 * as colored segments sized by their amounts. setSize computes all geometry, usually reached
 * through onMeasure, and onDraw reads it, so nothing is drawn until a size is known. init and
 * applyColors build and color the paints, and updateData adjusts them for the current mode before
 * redrawing or starting a sweep animator. maxSweep limits how many degrees onDraw paints. In
 * double-ring mode, amounts past the goal continue on a second ring just outside the first.
 */
package com.zalrano.hydrocoach.ui.uicomponents.hydrationpie;

import app.compat.ResourceCompat;

import pieview.BasePieView;

import updatelistener.ValueUpdateListener;

import app.ui.animation.MultiTargetAnimatorListener;

import app.util.AmountComparator;

import app.units.UnitType;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.SortedList;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;

import listing.ListCallbackAdapter;

public class HydrationPie extends BasePieView {
    /**
     * Kept so resetSweep can cancel a sweep that is still running when data is updated or the pie
     * is cleared.
     */
    public ValueAnimator sweepAnimator;
    public Paint primaryPaint;
    public Paint secondaryPaint;
    public Paint segmentPaint;
    public Paint fillPaint;
    public Paint markerPaint;
    public Paint markerHalfPaint;
    public Paint tickPaint;
    
    public Paint tickHalfPaint;
    public Paint pointerPaint;
    /**
     * -1 means not loaded yet; init and setSize then read the pie_radius_stroke_width dimension
     * and derive the half widths, tick inset, tick length and tick width from it.
     */
    public int strokeWidth = -1;
    /**
     * Side of the square view in pixels, -1 until setSize runs; onMeasure compares against it so
     * an unchanged size does not rebuild the geometry.
     */
    public float size = -1;

    public float halfSize = -1;
    public float strokeHalf = -1;
    public float innerStrokeHalf = -1;
    public float tickInset = -1;
    public float tickLength = -1;
    public float tickWidth = -1;
    public float bitmapRadius = -1;
    public float ringRadius = -1;
    public float innerRingRadius = -1;
    public float tickRadius = -1;
    public float capSweep = -1;
    /**
     * Degrees of arc on middleRect whose length equals innerStrokeHalf; halfStep is half of it and
     * capSweep three times it, all set in setSize.
     */
    public float stepSweep = -1;
    public float halfStep = -1;

    /**
     * Null until setSize runs; onDraw returns without drawing while fullRect is null.
     */
    public RectF fullRect = null;
    public RectF outerRect = null;
    public RectF middleRect = null;
    public RectF innerRect = null;
    public PointF bitmapCenter = null;
    public RectF tickRect = null;

    /**
     * Upper bound, in degrees, on what onDraw paints of the amount and the entry segments;
     * resetSweep sets it to 344 for one ring or 688 for two.
     */
    public float maxSweep = 344f;
    
    /**
     * Reused for the icon's pointer triangle on every frame instead of allocating a new Path.
     */
    public Path trianglePath = null;

    /**
     * Loaded lazily by updateData when multipleAmounts is set, scaled to a strokeWidth by
     * strokeWidth square.
     */
    public Bitmap pieIcon = null;
    public boolean darkMode = false;


    /**
     * Every amount starts at zero and animated starts false, so until data arrives onDraw paints
     * only the empty background ring.
     */
    public HydrationPie(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        animated = false;
        goal = 0L;
        secondAmount = 0L;
        thirdAmount = 0L;
        overflowAmount = 0L;
        amount = 0L;
        multipleAmounts = false;
        doubleRing = false;
        showCaps = false;
        unitType = UnitType.METRIC;
        selectedEntry = null;
        entries = new SortedList(DrinkEntry.class, new ListCallbackAdapter(this, this, 0));
        init(context);
    }

    public HydrationPie(Context context, boolean darkMode) {
        super(context);
        animated = false;
        goal = 0L;
        secondAmount = 0L;
        thirdAmount = 0L;
        overflowAmount = 0L;
        amount = 0L;
        multipleAmounts = false;
        doubleRing = false;
        showCaps = false;
        unitType = UnitType.METRIC;
        selectedEntry = null;
        entries = new SortedList(DrinkEntry.class, new ListCallbackAdapter(this, this, 0));
        // darkMode has to be set before init, because init ends in applyColors, which picks the
        // palette from it.
        this.darkMode = darkMode;
        init(context);
    }

    /**
     * The paints are derived from one base paint, so they share its stroke width, round cap and
     * stroke style unless overridden. With a 40 px stroke: strokeHalf and innerStrokeHalf are 20,
     * tickInset 10, tickLength 6 and tickWidth 3.6.
     */
    public final void init(Context context) {
        if(strokeWidth == -1) {
            strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.pie_radius_stroke_width);
            strokeHalf = strokeWidth / 2f;
            innerStrokeHalf = strokeWidth / 2f;
            tickInset = strokeHalf / 2f;
            tickLength = tickInset * 0.6f;
            tickWidth = tickLength * 0.6f;
        }

        primaryPaint = new Paint();
        primaryPaint.setStrokeWidth(strokeWidth);
        primaryPaint.setStrokeCap(Paint.Cap.ROUND);
        primaryPaint.setStyle(Paint.Style.STROKE);
        
        secondaryPaint = new Paint(primaryPaint);
        
        // Butt caps let neighbouring entry segments meet flat; the fixed color is replaced for
        // each entry in onDraw.
        segmentPaint = new Paint(primaryPaint);
        segmentPaint.setColor(0xFF0076FF);
        segmentPaint.setStrokeCap(Paint.Cap.BUTT);
        
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        
        // Copied before applyColors runs, so the tick paints get their color there.
        tickPaint = new Paint(secondaryPaint);
        tickPaint.setStrokeWidth(tickWidth);
        
        tickHalfPaint = new Paint(tickPaint);
        tickHalfPaint.setStrokeWidth(tickWidth * 0.6f);
        
        // applyColors does not color the marker paints; updateData gives them highlightColor.
        markerPaint = new Paint(tickPaint);
        markerHalfPaint = new Paint(tickHalfPaint);
        markerHalfPaint.setStrokeWidth(tickWidth * 0.6f);

        pointerPaint = new Paint();
        pointerPaint.setStyle(Paint.Style.FILL);

        trianglePath = new Path();
        
        applyColors(context);

        
    }

    public final void applyColors(Context context) {
        int primaryColor;
        int secondaryColor;

        if (darkMode) {
            primaryColor = ResourceCompat.getColor(context, R.color.pie_secondary);
            secondaryColor = ResourceCompat.getColor(context, R.color.pie_upper);
        } else {
            primaryColor = ResourceCompat.getColor(context, R.color.pie_primary_light);
            secondaryColor = ResourceCompat.getColor(context, R.color.pie_secondary_light);
        }

        primaryPaint.setColor(primaryColor);
        secondaryPaint.setColor(secondaryColor);
        tickPaint.setColor(secondaryColor);
        tickHalfPaint.setColor(secondaryColor);
        pointerPaint.setColor(secondaryColor);

    }
    
    /**
     * With size 400 and strokeWidth 40: outerRect spans 20..380 (ringRadius 180) and middleRect
     * 10..390 (bitmapRadius 190). innerRect spans 30..370 (innerRingRadius 170), tickRect is inset
     * by 52, and tickRadius is 154.
     */
    public final void setSize(int size) {

        if(strokeWidth == -1) {
            strokeWidth = getResources().getDimensionPixelSize(R.dimen.pie_radius_stroke_width);
            strokeHalf = strokeWidth / 2f;
            innerStrokeHalf = strokeWidth / 2f;
            tickInset = strokeHalf / 2f;
            tickLength = tickInset * 0.6f;
            tickWidth = tickLength * 0.5f;
        }

        this.size = size;

        // dependent rects
        halfSize = size / 2f;

        fullRect = new RectF(0f, 0f, this.size, this.size);
        outerRect = new RectF(fullRect);
        // Insetting by half the stroke keeps a full-width stroke centered on this rect inside the
        // view.
        outerRect.inset(strokeHalf, strokeHalf);
        middleRect = new RectF(fullRect);
        middleRect.inset(tickInset, tickInset);
        innerRect = new RectF(middleRect);
        // In double-ring mode both rings are stroked with innerStrokeHalf. With the numbers above,
        // the middle ring (radius 190) covers 180..200 and the inner ring (radius 170) covers
        // 160..180, the same band the single 40 px outer ring covers.
        innerRect.inset(innerStrokeHalf, innerStrokeHalf);
        tickRect = new RectF(fullRect);
        tickRect.inset(strokeWidth + (tickLength * 2), strokeWidth + (tickLength * 2));
        ringRadius = size / 2f - strokeHalf;
        bitmapRadius = (size / 2f) - tickInset;
        innerRingRadius = (size / 2f) - (tickInset) - innerStrokeHalf;
        tickRadius = (size / 2f) - strokeWidth - tickLength;
        bitmapCenter = new PointF(this.size / 2f,strokeHalf);

        // Converts the arc length innerStrokeHalf into degrees on the middle circle: 360 / (380 *
        // pi) * 20 is about 6.03 degrees, so halfStep is about 3.02 and capSweep about 18.1.
        stepSweep = (float) ((360.0 / (middleRect.width() * Math.PI)) * innerStrokeHalf);
        halfStep = stepSweep/2.0f;
        capSweep = stepSweep * 3.0f;
    }

    /**
     * Overrides the resource width and pushes the new widths into the paints. setSize then
     * rebuilds the geometry without reloading the width, since strokeWidth is no longer -1.
     */
    public final void setStrokeWidthAndSize(int size, int width) {

        strokeWidth = width;

        strokeHalf = strokeWidth / 2f;
        innerStrokeHalf = strokeWidth / 2f;
        tickInset = strokeHalf / 2f;
        tickLength = tickInset * 0.6f;
        tickWidth = tickLength * 0.5f;

        primaryPaint.setStrokeWidth(strokeWidth);
        secondaryPaint.setStrokeWidth(strokeWidth);
        segmentPaint.setStrokeWidth(strokeWidth);
        tickPaint.setStrokeWidth(tickWidth);
        tickHalfPaint.setStrokeWidth(tickWidth * 0.6f);
        markerPaint.setStrokeWidth(tickWidth);
        markerHalfPaint.setStrokeWidth(tickWidth * 0.6f);
        setSize(size);

    }

    /**
     * updateData turns anti-aliasing off just before starting the sweep animator; this static
     * method switches it on for all nine paints.
     */
    public static void enableAntiAliasing(HydrationPie pie) {
        pie.setEnableAntiAlias(true);
    }

    private void setEnableAntiAlias(boolean value){
        primaryPaint.setAntiAlias(value);
        secondaryPaint.setAntiAlias(value);
        segmentPaint.setAntiAlias(value);
        fillPaint.setAntiAlias(value);
        tickPaint.setAntiAlias(value);
        tickHalfPaint.setAntiAlias(value);
        markerPaint.setAntiAlias(value);
        markerHalfPaint.setAntiAlias(value);
        pointerPaint.setAntiAlias(value);
    }
    
    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        if(fullRect == null) {
            return;
        }

        // Reads the field animated, not updateData's parameter of the same name; while it is false
        // only the empty background ring is drawn.
        if (!animated) {
            primaryPaint.setStrokeWidth(strokeWidth);
            canvas.drawArc(outerRect, 278, 344, false, primaryPaint);
            return;
        }
        
        // Amounts become degrees at 344 per goal. With goal 2000, amount 2500 and maxSweep 688,
        // animAmountAngle is clamped to 344 and animOverflow is min(86, 344) = 86.
        float overflowAngle = Math.min(344f/goal * thirdAmount, maxSweep);
        float startAngle = 344f/goal * secondAmount;
        float towardAngle = 344f/goal * overflowAmount;
        float animAmountAngle = Math.min(344f, Math.min(344f/goal * (amount), maxSweep));
        float animAmount = Math.min(344f, animAmountAngle);
        float animOverflow = Math.max(0, Math.min(344f/goal * (amount - goal),  maxSweep - 344f));


        if(doubleRing) {
            // Background arcs cover only what is not yet reached: the inner ring from the amount's
            // end angle and the middle ring from the overflow's end angle. The middle ring's
            // background stops capSweep short of the end when caps are shown.
            canvas.drawArc(innerRect, 278 + animAmount, 344 - animAmount, false, primaryPaint);
            canvas.drawArc(middleRect, 278 + animOverflow, Math.max(0 ,344 - animOverflow - (showCaps ? capSweep : 0)), false, primaryPaint);

            if(showCaps){
                fillPaint.setColor(primaryPaint.getColor());
                // 622 is 278 + 344, the end of the ring; the second cap sits 1.5 steps before it.
                AmountComparator.drawRoundCap(canvas, middleRect, 622f, tickInset, fillPaint);
                AmountComparator.drawRoundCap(canvas, middleRect, 622 - stepSweep - halfStep, tickInset, fillPaint);
            }
        } else {
            canvas.drawArc(outerRect, 278 + animAmount, 344 - animAmount, false, primaryPaint);
        }

        if( entries.size() > 0) {
            // lowerSweep sums the degrees placed on the first ring (inner or outer) and totalSweep
            // the degrees spilled onto middleRect. upperAngle is the current end angle on
            // middleRect and lowerAngle the one on the first ring. lowerCount counts segments
            // drawn on middleRect and upperCount those on the first ring.
            float lowerSweep = 0;
            float totalSweep = 0;
            float upperAngle = 278;
            float lowerAngle = 278;
            int upperCount = 0;
            int lowerCount = 0;
            int lastColorUpper = Color.BLACK;
            int lastColorLower = Color.BLACK;

            for (int i = 0; i < entries.size(); i++) {
                DrinkEntry entry = (DrinkEntry) entries.get(i);
                // Entries whose amount comes back as 0 draw nothing and are not counted.
                long value = DrinkEntry.getAmountWithFactorOrFallback(entry, unitType, 0);

                if(value == 0){
                    continue;
                }

                float sweep = (344f /goal) * value;
                // Cuts the segment to whatever is left of maxSweep, so a limit set below the full
                // amount shortens the last visible segment.
                float segmentSweep = Math.min(sweep, maxSweep - lowerSweep - totalSweep);

                // handle overflow sweep
                float overflowSweep = Math.max(0, lowerSweep + segmentSweep - 344f);
                // part that stays on the lower ring
                float allowedSweep = segmentSweep - overflowSweep;

                // With goal 2000, maxSweep 688 and entries of 1500 and 1000, the first entry gives
                // 258 degrees, all on the first ring. The second gives 172 degrees: 258 + 172 -
                // 344 = 86 spill onto middleRect and 86 stay on the first ring from 536. While
                // maxSweep is at most 344, nothing spills.
                lowerSweep += allowedSweep;
                totalSweep += overflowSweep;

                // Only the drawn overflow is trimmed; totalSweep keeps the untrimmed sum, which
                // the cap checks after the loop use.
                if(showCaps && totalSweep > (344f - capSweep)) {
                    // leave room for the round caps at the end of the upper ring
                    overflowSweep = Math.max(0, overflowSweep - totalSweep + 344f - capSweep);
                }

                // top segment
                if(overflowSweep > 0) {
                    segmentPaint.setColor(DrinkEntry.getColorSafely(entry));
                    segmentPaint.setStrokeCap(lowerCount == 0 ? Paint.Cap.ROUND : Paint.Cap.BUTT);
                    // A ring's first segment gets a round cap. Later ones use butt caps, start 0.2
                    // degrees early and, except for the last entry, run 0.2 degrees long, so
                    // neighbouring arcs overlap instead of leaving hairline gaps.
                    canvas.drawArc(middleRect, upperAngle - (lowerCount == 0 ? 0 : 0.2f), 
                                overflowSweep + (lowerCount == 0 ? 0 : 0.2f) + (lowerCount != 0 && i != entries.size() - 1 ? 0.2f : 0), 
                                false, segmentPaint);

                    lastColorLower = DrinkEntry.getColorSafely(entry);
                    upperAngle += overflowSweep;
                    lowerCount++;
                }

                // bottom segment
                if(allowedSweep > 0) {
                    segmentPaint.setColor(DrinkEntry.getColorSafely(entry));
                    segmentPaint.setStrokeCap(upperCount == 0 ? Paint.Cap.ROUND : Paint.Cap.BUTT);
                    // On the first ring, the trailing 0.2 degrees is left off for the last entry
                    // in single-ring mode, and in double-ring mode whenever exactly one
                    // middle-ring segment has been drawn.
                    canvas.drawArc(doubleRing ? innerRect : outerRect, lowerAngle - (upperCount == 0 ? 0 : 0.2f), 
                                allowedSweep + (upperCount == 0 ? 0 : 0.2f) + (upperCount != 0 && (doubleRing ? lowerCount != 1 : i != entries.size() - 1) ? 0.2f : 0), 
                                false, segmentPaint);

                    lastColorUpper = DrinkEntry.getColorSafely(entry);
                    lowerAngle += allowedSweep;
                    upperCount++;
                }

                // Stop if we've drawn maxSweep
                if (lowerSweep + totalSweep >= maxSweep) {
                    break;
                }
            }

            // Round caps at the end of the upper ring
            if(totalSweep >= (344f - halfStep)){
                // Both caps take the last middle-ring color. The cap at 622 appears once
                // totalSweep is within halfStep of 344, and the earlier one once it is within 1.5
                // steps.
                fillPaint.setColor(lastColorLower);
                AmountComparator.drawRoundCap(canvas, middleRect, 622f, tickInset, fillPaint);
            }
            if(totalSweep >= (344f - halfStep - stepSweep)){
                fillPaint.setColor(lastColorLower);
                AmountComparator.drawRoundCap(canvas, middleRect, 622f - stepSweep - halfStep, tickInset, fillPaint);
            }

            // Draw pointers
            if(upperCount > 1) {
                // A pointer marks a ring's last segment end only when that ring holds more than
                // one segment, since a lone segment already starts with its own round cap.
                drawPointer(canvas, lowerAngle, doubleRing ? innerRect : fullRect, doubleRing ? tickInset : strokeHalf, doubleRing ? innerRingRadius : ringRadius, lastColorUpper);
            }

            if(lowerCount > 1) {
                drawPointer(canvas, upperAngle, middleRect, tickInset, bitmapRadius, lastColorLower);
            }

        }

        // Tick marks
        if (multipleAmounts) {
            // Steps of roughly three degrees, at least one
            int itemSize = Math.max(1, (int) (towardAngle / 3));
            // Because itemSize is the floor of towardAngle / 3, itemAngle is at least 3 whenever
            // towardAngle is 3 or more; with towardAngle 100, itemSize is 33 and itemAngle about
            // 3.03.
            float itemAngle = towardAngle / itemSize;

            // if angle is too small, draw a full arc instead
            if (itemAngle <= 1.5f) {
                // Reached only when towardAngle is at most 1.5, including 0, which also keeps 344
                // / itemAngle below from dividing by zero. Up to secondAmount's angle the arc uses
                // the highlight paint and the rest uses the tick color, with 0.2 degrees of
                // overlap.
                float drawMaxSweep = Math.max(0, Math.min(startAngle, Math.min(maxSweep, 344f)));
                float restSweep = Math.max(0, 344f - drawMaxSweep);

                // Marker arc
                if (drawMaxSweep > 0) {
                    canvas.drawArc(tickRect, 278,
                        drawMaxSweep + (restSweep <= 0 ? 0 : 0.2f), false, markerPaint);
                }

                // Rest arc
                if (restSweep > 0) {
                    canvas.drawArc(tickRect, 278 + drawMaxSweep - (drawMaxSweep <= 0 ? 0 : 0.2f), restSweep, false, tickPaint);
                }

            } else {
                // Number of ticks along the arc
                int totalTicks = (int) (344f / itemAngle) + 1;
                // With itemAngle 3.03 there are 114 ticks. Every itemSize-th tick is long, so long
                // ticks land on multiples of towardAngle (0, 100, 200, 300 degrees), and ticks up
                // to secondAmount's angle use the highlight paints.
                int maxTickIndex = (int) (Math.min(startAngle, maxSweep) / itemAngle);

                for (int i = 0; i < totalTicks; i++) {
                    // Each tick runs inward from tickRadius by 2 * tickLength (long) or tickLength
                    // (short), measured from tickRect's center, which is also the view's center.
                    float tickAngle = 278 + i * itemAngle;
                    double angleRad = Math.toRadians(tickAngle);
                    double sin = Math.sin(angleRad);
                    double cos = Math.cos(angleRad);

                    // Decide tick style
                    boolean isMajor = (i % itemSize == 0);
                    boolean isLongTick = (i == 0);
                    boolean isActive = (i <= maxTickIndex);

                    if (isLongTick || isMajor) {
                        // Draw long tick marks
                        canvas.drawLine(
                                (float)(tickRect.centerX() + tickRadius * cos),
                                (float)(tickRadius * sin + tickRect.centerY()),
                                (float)(tickRect.centerX() + (tickRadius - tickLength * 2) * cos),
                                (float)((tickRadius - tickLength * 2) * sin + tickRect.centerY()),
                                isActive ? markerPaint : tickPaint
                        );
                    } else {
                        // Draw short tick marks
                        canvas.drawLine(
                                (float)(tickRect.centerX() + tickRadius * cos),
                                (float)(tickRadius * sin + tickRect.centerY()),
                                (float)(tickRect.centerX() + (tickRadius - tickLength) * cos),
                                (float)((tickRadius - tickLength) * sin + tickRect.centerY()),
                                isActive ? markerHalfPaint : tickHalfPaint
                        );
                    }
                }
            }
        }

        // The icon marks thirdAmount's angle on the single ring, and only when that angle lies
        // past the drawn amount.
        if (!doubleRing && multipleAmounts && overflowAngle > animAmount && pieIcon != null) {
            //draw pieIcon
            bitmapCenter.x = (float) (outerRect.centerX() + ringRadius * Math.cos(Math.toRadians(278 + overflowAngle)));
            bitmapCenter.y = (float) (outerRect.centerY() + ringRadius * Math.sin(Math.toRadians(278 + overflowAngle)));

            // draw a triangle from the tick ring to the icon
            float cx = (float) (tickRect.centerX() + (tickRadius - tickWidth) * Math.cos(Math.toRadians(278 + overflowAngle)));
            float cy = (float) (tickRect.centerY() + (tickRadius - tickWidth) * Math.sin(Math.toRadians(278 + overflowAngle)));
            float dx = bitmapCenter.x - cx;
            float dy = bitmapCenter.y - cy;
            double angle = Math.atan2(dy, dx);
            double dist = Math.sqrt(dx * dx + dy * dy);
            double offsetAngle = Math.asin(strokeHalf / dist);
            float tx1 = bitmapCenter.x + (float)(strokeHalf * Math.sin(angle - offsetAngle));
            float ty1 = bitmapCenter.y + (float)(strokeHalf * -Math.cos(angle - offsetAngle));
            float tx2 = bitmapCenter.x + (float)(strokeHalf * -Math.sin(angle + offsetAngle));
            float ty2 = bitmapCenter.y + (float)(strokeHalf * Math.cos(angle + offsetAngle));

            // rewind drops the previous frame's triangle; without it, each frame would add another
            // triangle to the same path.
            if(!trianglePath.isEmpty()){
                trianglePath.rewind();
            }
            trianglePath.moveTo(tx1, ty1);
            trianglePath.lineTo(cx, cy);
            trianglePath.lineTo(tx2, ty2);
            trianglePath.lineTo(tx1, ty1);
            trianglePath.close();
            canvas.drawPath(trianglePath, pointerPaint);

            // The icon is strokeWidth square, so subtracting strokeHalf centers it on
            // bitmapCenter.
            canvas.drawBitmap(pieIcon, bitmapCenter.x - strokeHalf, bitmapCenter.y - strokeHalf, null);

        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is kept square, using the smaller of the two offered sizes.
        int pieSize = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(pieSize, pieSize);

        if(this.size != pieSize) setSize(pieSize);
    }

    @Override
    public void setDarkMode(boolean value) {
        darkMode = value;
        // Recolors the base, tick and pointer paints for the new palette.
        applyColors(getContext());

    }


    /**
     * Returns the pie to its empty state and redraws, cancelling a running sweep before zeroing
     * the amounts.
     */
    public final void clear() {
        selectedEntry = null;

        resetSweep();

        secondAmount = 0;
        thirdAmount = 0;
        amount = 0;
        doubleRing = false;
        showCaps = false;

        if(entries != null) {
            entries.clear();

        }

        invalidate();

    }

    /*
    * Cancels a running sweep animation and resets the maximum sweep:
    * two full rings (688) with doubleRing, one ring (344) otherwise.
    */
    public final void resetSweep() {
        if(sweepAnimator != null && sweepAnimator.isRunning()){
            sweepAnimator.cancel();
        }
        maxSweep = doubleRing ? 344f + 344f : 344f;
    }

    /**
     * Fills a circular segment of radius gap, centered on the point at ringRadius and angle from
     * rect's center. Sweeping 186 degrees from angle - 3 gives slightly more than a half disc on
     * the clockwise side, which rounds off the end of the last butt-capped segment.
     */
    public final void drawPointer(Canvas canvas, float angle, RectF rect, float gap, float ringRadius, int color) {
        fillPaint.setColor(color);
        float pointerX = (float) (rect.centerX() + ringRadius * Math.cos(Math.toRadians(angle)));
        float pointerY = (float) (rect.centerY() + ringRadius * Math.sin(Math.toRadians(angle)));
        canvas.drawArc(pointerX - gap, pointerY - gap, pointerX + gap, pointerY + gap, angle - 3f, 180f + 6f, false, fillPaint);
    }

    @Override
    public Bitmap getBitmap() {
        // Renders the whole view through draw into a new bitmap of size by size pixels, so setSize
        // must have run first.
        Bitmap bitmap = Bitmap.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        return bitmap;
    }

    @Override
    public final void updateData(boolean animated) {
        // The water-drop icon is loaded and scaled only once, on the first multiple-amount update.
        if (pieIcon == null && multipleAmounts){
            BitmapDrawable bitmapDrawable = (BitmapDrawable)ResourceCompat.getDrawable(getContext(), darkMode ? R.drawable.baseline_water_drop_mask_96_dark : R.drawable.baseline_water_drop_mask_96_light);
            if(bitmapDrawable != null){
                Bitmap originalBitmap = bitmapDrawable.getBitmap();
                pieIcon = Bitmap.createScaledBitmap(originalBitmap, strokeWidth, strokeWidth, false);
                if (pieIcon != null) {
                    pieIcon.prepareToDraw();
                }
            }
        }
        markerPaint.setColor(highlightColor);
        markerHalfPaint.setColor(highlightColor);

        // Double-ring mode halves the stroke so the two rings together fill the single ring's
        // band.
        if(doubleRing) {
            primaryPaint.setStrokeWidth(innerStrokeHalf);
            secondaryPaint.setStrokeWidth(innerStrokeHalf);
            segmentPaint.setStrokeWidth(innerStrokeHalf);
        } else {
            primaryPaint.setStrokeWidth(strokeWidth);
            secondaryPaint.setStrokeWidth(strokeWidth);
            segmentPaint.setStrokeWidth(strokeWidth);
        }

        // Runs after doubleRing is settled, so maxSweep matches the mode, and any earlier sweep is
        // cancelled.
        resetSweep();
        // This parameter shadows the field animated; without animation, the pie simply redraws
        // with the new data.
        if(!animated) {
            invalidate();
            return;
        }

        float mainRingSize = goal;
        float unit = 344f / mainRingSize;
        long endAmount;
        if (multipleAmounts) {
            long[] amounts = {amount, secondAmount, thirdAmount};
            // Starting from Integer.MIN_VALUE, the loop keeps the largest of the three amounts, so
            // the sweep reaches the farthest mark.
            endAmount = Integer.MIN_VALUE;
            for (long value : amounts) {
                if (value > endAmount) {
                    endAmount = value;
                }
            }
        } else {
            endAmount = amount;
        }
        float endAngle1 = unit * endAmount;
        // With goal 2000 and endAmount 2500, endAngle1 is 430; it stays 430 with two rings and is
        // clamped to 344 with one.
        float endAngle2 = Math.min(doubleRing ? 344f*2f : 344f, endAngle1);

        sweepAnimator = ValueAnimator.ofFloat(8f,  endAngle2);
        sweepAnimator.setDuration(600);
        sweepAnimator.addUpdateListener(new ValueUpdateListener(this, 2));
        sweepAnimator.addListener(new MultiTargetAnimatorListener(this, 1));
        // Anti-aliasing is switched off while the sweep animator starts.
        setEnableAntiAlias(false);
        sweepAnimator.start();

    }

}
