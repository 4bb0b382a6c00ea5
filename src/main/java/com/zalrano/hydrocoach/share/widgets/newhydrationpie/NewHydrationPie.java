/*
 * Draws a circular hydration gauge: a 344-degree ring filled by coloured segments, one per drink
 * log, plus an optional ring of target ticks and a pointer to the goal. setData loads amounts and
 * logs, sets the ring mode and paint widths, and either redraws at once or starts a ValueAnimator.
 * onMeasure and updateStrokeWidth derive every bounds rectangle and radius in updateGeometry, and
 * onDraw needs those before it paints anything. onDraw turns each amount into degrees by scaling
 * it against totalAmount, which stands for one full lap. When the current amount passes
 * totalAmount the view switches to two thinner concentric rings, and maxSweep caps everything
 * drawn along them.
 */
package com.zalrano.hydrocoach.share.widgets.newhydrationpie;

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
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.util.SortedList;
import android.util.AttributeSet;
import android.view.View;

import com.zalrano.hydrocoach.share.Dimens;
import com.zalrano.hydrocoach.share.DrawableIds;
import com.zalrano.hydrocoach.share.data.model.DrinkLog;
import com.zalrano.hydrocoach.share.utils.ArcPainter;
import com.zalrano.hydrocoach.share.utils.ColorResolver;

import java.util.Collection;

public class NewHydrationPie extends View implements  PieCallback {
    private Paint trackPaint, progressPaint, segmentPaint, tickPaint, minorTickPaint, majorTickPaint, majorTickPaintThin,  markerPaint, fillPaint;
    private RectF bounds = null, progressBounds=null, segmentBounds=null, tickBounds = null, segmentBoundsInner = null, tempRectF = null;
    private PointF markerPt = null;
    private Bitmap markerBitmap = null;
    /**
     * strokeWidth stays -1 until a width is read from the dimension resource or passed in; the -1
     * checks in initPaints and updateGeometry rely on that sentinel.
     */
    private int strokeWidth = -1,  targetColor, targetTint;
    private int progressColor = -4407615, trackColor = -1315086;
    /**
     * Sizes derived from strokeWidth and the measured side; -1 marks a value not yet computed, and
     * updateGeometry sets each of them.
     */
    private float size = -1, halfSize = -1, startOffset = 0, progressRadius = -1, innerRingOffset = -1, segmentStrokeRadius = -1, tickLength = -1, tickRadius = -1, halfStrokeWidth = -1, tickStrokeWidth = -1, segmentStrokeRadiusInner = -1, progressRadiusInner = -1;
    /**
     * markerAngle is the number of degrees that an arc of length segmentStrokeRadius spans on
     * segmentBounds; updateGeometry shows a worked value.
     */
    private float markerAngle = -1, halfMarkerAngle = -1;
    /**
     * Drink logs in the order the SortedList's callback defines; onDraw lays them out end to end
     * as segments.
     */
    SortedList<DrinkLog> items;
    /**
     * Amounts share the unit of totalAmount, which maps to one SWEEP_ANGLE lap: with totalAmount
     * 2000, an amount of 500 becomes 344 / 2000 * 500 = 86 degrees.
     */
    private long totalAmount = 0, targetAmount = 0, currentAmount = 0, goalAmount = 0, scaledAmount =0;
    /**
     * multiRing is set when currentAmount exceeds totalAmount and overflow when it exceeds twice
     * totalAmount; hasData decides whether onDraw goes past the bare track.
     */
    private boolean suppressUpdates = false, hasData = false, multiRing = false, overflow = false;
    public AnimationEndListener animationEndListener = null;
    /**
     * Multiplier handed to DrinkLog.getAmountWithFactorOrFallback when onDraw reads each log's
     * amount.
     */
    int amountFactor = 1;

    public NewHydrationPie(Context context) {
        super(context);
        initPaints();
    }

    public NewHydrationPie(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public NewHydrationPie(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public NewHydrationPie(
            Context context,
            AttributeSet attrs,
            int defStyle,
            int defStyleRes
    ) {
        super(context, attrs, defStyle, defStyleRes);
        initPaints();
    }

    /**
     * Recomputes the stroke-derived sizes from w, applies them to every paint, then rebuilds the
     * geometry using h as the square's side. For example, w = 40 gives halfStrokeWidth 20,
     * segmentStrokeRadius 20, innerRingOffset 10, tickLength 6 and tickStrokeWidth 3, with the
     * minor ticks at 1.8.
     */
    public final void updateStrokeWidth(int h, int w){
        strokeWidth = w;
        halfStrokeWidth = (float) strokeWidth/2f;
        segmentStrokeRadius = halfStrokeWidth;
        innerRingOffset = segmentStrokeRadius / 2;
        tickLength = innerRingOffset * 0.6f;
        tickStrokeWidth = tickLength * 0.5f;
        trackPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
        segmentPaint.setStrokeWidth(strokeWidth);
        tickPaint.setStrokeWidth(tickStrokeWidth);
        minorTickPaint.setStrokeWidth(tickStrokeWidth * 0.6f);
        majorTickPaint.setStrokeWidth(tickStrokeWidth);
        majorTickPaintThin.setStrokeWidth(tickStrokeWidth * 0.6f);
        updateGeometry(h);
    }

    private void updateGeometry(int h) {
        // Reads the dimension resource only when no width has been set yet.
        if(strokeWidth == -1) {
            strokeWidth = getResources().getDimensionPixelSize(Dimens.new_hydration_pie_stroke_width);
            halfStrokeWidth = (float) strokeWidth/2f;
            segmentStrokeRadius = halfStrokeWidth;
            innerRingOffset = segmentStrokeRadius / 2;
            tickLength = innerRingOffset * 0.6f;
            tickStrokeWidth = tickLength * 0.5f;
        }

        // The view is square, so the single value h serves as both sides; every rectangle below is
        // inset from bounds.
        size = h;
        halfSize = size / 2f;

        // Worked example with size 200 and strokeWidth 40: progressBounds spans 20..180 (radius
        // 80), segmentBounds 10..190 (radius 90), segmentBoundsInner 30..170 (radius 70), and
        // tickBounds 52..148.
        bounds = new RectF(0,0,size,size);
        //outside aligned ring
        progressBounds = new RectF(bounds);
        // The inset is half the stroke, so a full-width stroke centred on this oval just reaches
        // the view's edge.
        progressBounds.inset(halfStrokeWidth, halfStrokeWidth);
        //inner aligned ring
        segmentBounds = new RectF(bounds);
        // In two-ring mode each stroke is segmentStrokeRadius wide. In the size-200 example the
        // ring on segmentBounds then covers radii 80..100 and the ring on segmentBoundsInner
        // covers 60..80, so the two meet with no gap.
        segmentBounds.inset(innerRingOffset, innerRingOffset);
        segmentBoundsInner = new RectF(segmentBounds);
        segmentBoundsInner.inset(segmentStrokeRadius, segmentStrokeRadius);
        //tick ring
        tickBounds = new RectF(bounds);
        // The ticks sit inside the main stroke, leaving room for a long tick of 2 * tickLength.
        tickBounds.inset(strokeWidth + 2*tickLength, strokeWidth + 2*tickLength);
        progressRadius = size / 2f - halfStrokeWidth;


        // These radii match the centre lines of the rectangles above (90, 70 and 54 in the
        // example); cos/sin use them to place markers and ticks.
        progressRadiusInner = size / 2f - innerRingOffset;
        segmentStrokeRadiusInner = size / 2f - innerRingOffset - segmentStrokeRadius;
        tickRadius = size / 2f - strokeWidth - tickLength;

        // onDraw overwrites x and y before each use.
        markerPt = new PointF(size /2f, halfStrokeWidth);

        tempRectF = new RectF();

        // Converts the arc length segmentStrokeRadius into degrees on the circle whose diameter is
        // segmentBounds.width(): 360 * 20 / (π * 180) ≈ 12.7 degrees in the example, which makes
        // markerSweep about 38.2.
        markerAngle = (float) (360.0 / ((double) segmentBounds.width() * Math.PI) * (double) segmentStrokeRadius);
        halfMarkerAngle = markerAngle / 2f;
        markerSweep = (markerAngle)*3f;
    }

    /**
     * Creates every paint once per constructor. The tick paints copy progressPaint, so they start
     * in the progress colour until setData recolours the major ones.
     */
    private void initPaints(){
        if(strokeWidth == -1){
            strokeWidth =  getResources().getDimensionPixelSize(Dimens.new_hydration_pie_stroke_width);
            halfStrokeWidth = (float) strokeWidth/2f;
            segmentStrokeRadius = halfStrokeWidth;
            innerRingOffset = segmentStrokeRadius / 2;
            tickLength = innerRingOffset * 0.6f;
            tickStrokeWidth = tickLength * 0.6f;
        }
        targetColor = progressColor;
        targetTint = trackColor;
        // The SortedList's callback is built around this view; the view's own onItem methods
        // return without acting.
        items = new SortedList<>(DrinkLog.class, new ProPageHost(this,this));

        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStyle(Paint.Style.STROKE);

        // Copying trackPaint carries over the stroke width, round cap and stroke style; only the
        // colour differs.
        progressPaint = new Paint(trackPaint);
        progressPaint.setColor(progressColor);

        //segment paints
        segmentPaint = new Paint(trackPaint);
        segmentPaint.setColor(-16746753);
        // Butt caps let consecutive segments meet flush; onDraw switches the first segment on each
        // ring to a round cap.
        segmentPaint.setStrokeCap(Paint.Cap.BUTT);

        //fill paint for arc caps
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        //tick mark paints
        tickPaint = new Paint(progressPaint);
        tickPaint.setStrokeWidth(tickStrokeWidth);
        minorTickPaint = new Paint(tickPaint);
        minorTickPaint.setStrokeWidth(tickStrokeWidth * 0.6f);
        majorTickPaint = new Paint(tickPaint);
        majorTickPaintThin = new Paint(minorTickPaint);
        majorTickPaintThin.setStrokeWidth(tickStrokeWidth * 0.6f);

        //marker
        markerPaint = new Paint();
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setColor(progressColor);
        markerPath = new Path();
    }

    /**
     * Applies the setting to every paint at once; setData turns it off before starting an
     * animation.
     */
    final void setEnableAntiAlias(boolean enabled) {
        trackPaint.setAntiAlias(enabled);
        progressPaint.setAntiAlias(enabled);
        segmentPaint.setAntiAlias(enabled);
        fillPaint.setAntiAlias(enabled);
        tickPaint.setAntiAlias(enabled);
        minorTickPaint.setAntiAlias(enabled);
        majorTickPaint.setAntiAlias(enabled);
        majorTickPaintThin.setAntiAlias(enabled);
        markerPaint.setAntiAlias(enabled);
    }

    /**
     * Measures a square of the smaller available side and rebuilds the geometry only when that
     * side changes, so repeated layout passes reuse the rectangles.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int chosenSize = Math.min(widthSize, heightSize);
        setMeasuredDimension(chosenSize, chosenSize);
        if(size == chosenSize) return;
        updateGeometry(chosenSize);
    }

    /**
     * Start angle in degrees of the main ring.
     */
    private static final float ROT_ANGLE = 278;
    /**
     * Clockwise sweep of the main ring.
     */
    private static final float SWEEP_ANGLE = 344f;
    /**
     * Two full laps: the upper bound for maxSweep and for the animation target in two-ring mode.
     */
    private static final float SWEEP_ANGLE_MULTI_CIRCLE =
            2f * SWEEP_ANGLE;
    /**
     * Overlap in degrees added between neighbouring segments.
     */
    private static final float SEGMENT_GAP = 0.2f;
    /**
     * A starting value for animation
     */
    private static final float ANIM_START_SWEEP = 8f;
    
    
    /**
     * Three markerAngle widths, computed in updateGeometry; in overflow mode the second lap stops
     * this far short of its end.
     */
    private float markerSweep = -1;
    private Path markerPath = null;
    /**
     * Upper limit, in degrees, for everything drawn along the rings; resetAnimation sets it to one
     * or two laps.
     */
    float maxSweep = SWEEP_ANGLE;

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing can be drawn until onMeasure or updateStrokeWidth has built the rectangles.
        if(bounds == null) return;
        // With no data only the empty track is drawn, reset to full stroke width because two-ring
        // mode may have thinned trackPaint.
        if(!hasData) {
            trackPaint.setStrokeWidth(strokeWidth);
            canvas.drawArc(progressBounds, ROT_ANGLE, SWEEP_ANGLE, false, trackPaint);
            return;
        }

        // Canvas angles start at the right and grow clockwise, so starting at ROT_ANGLE 278 and
        // sweeping 344 ends the ring at 262 degrees, leaving a 16-degree gap centred on the top.
        float progressSweep, scaledSweep,
                startAngle = startOffset + ROT_ANGLE;
        float targetSweep, amountSweep,
                startAngleInner = startAngle;

        // Every sweep scales by SWEEP_ANGLE / totalAmount. The goal position, progressSweepMax, is
        // clamped to maxSweep.
        float progressSweepMax= SWEEP_ANGLE / totalAmount * goalAmount;
        progressSweepMax = Math.min(progressSweepMax,maxSweep);
        targetSweep = SWEEP_ANGLE / totalAmount * targetAmount;
        scaledSweep = SWEEP_ANGLE / totalAmount * scaledAmount;
        amountSweep =  SWEEP_ANGLE / totalAmount * currentAmount;
        amountSweep = Math.min(amountSweep, maxSweep);
        // progressSweep never exceeds one lap, even in two-ring mode; the first ring's track
        // starts where the fill ends.
        progressSweep = Math.min(SWEEP_ANGLE, amountSweep);
        progressSweep = Math.min(SWEEP_ANGLE, progressSweep);
        float endRotSweep = 0;
        if(multiRing)  {
            // Second-lap sweep: with totalAmount 2000 and currentAmount 2500 it is 86 degrees,
            // capped at maxSweep - 344 and never negative.
            endRotSweep = SWEEP_ANGLE / totalAmount * (currentAmount - totalAmount);
            endRotSweep = Math.min(endRotSweep, maxSweep-SWEEP_ANGLE);
            endRotSweep = Math.max(0, endRotSweep);
        }
        if(multiRing) {


            // The first lap uses the inner ring, and its track covers only what progressSweep
            // leaves unfilled, which is zero in the example.
            canvas.drawArc(segmentBoundsInner, startAngle + progressSweep, SWEEP_ANGLE - progressSweep, false, trackPaint);

            // The outer ring's track begins after the second-lap fill: from startAngle + 86 for
            // 258 degrees in the example.
            float endAngleDegree = startAngle + endRotSweep;
            float endSweep=  Math.max(0, SWEEP_ANGLE - endRotSweep);
            // In overflow mode the track stops markerSweep short of the end, and two points are
            // painted on the outer ring: one at the ring's end and one 1.5 markerAngle before it.
            if(overflow){
                endSweep=  Math.max(0, endSweep - markerSweep);
            }
            canvas.drawArc(segmentBounds, endAngleDegree, endSweep , false, trackPaint);
            if(overflow) {
                fillPaint.setColor(trackPaint.getColor());
                ArcPainter.drawPointOnArc(canvas, segmentBounds, ROT_ANGLE + SWEEP_ANGLE, innerRingOffset, fillPaint);
                ArcPainter.drawPointOnArc(canvas, segmentBounds, ROT_ANGLE + SWEEP_ANGLE - markerAngle - halfMarkerAngle, innerRingOffset, fillPaint);
            }
        } else
            canvas.drawArc(progressBounds, startAngle + progressSweep, SWEEP_ANGLE - progressSweep, false, trackPaint);

        //draw loaded
        int colorIn = Color.BLACK;
        int colorOut= Color.BLACK;
        // indexOuter and indexInner count the segments drawn on the first and second lap; the
        // first segment of each gets a round start cap, and only later segments get overlap added.
        int indexOuter = 0;
        int indexInner = 0;

        //segment paints
        if (items.size() > 0) {
            float outerSweepLoaded = 0;
            float outerSweepLoaded2 = 0;
            // Segments are laid end to end in list order; outerSweepLoaded sums the first-lap
            // degrees and outerSweepLoaded2 the second-lap degrees.
            for(int i = 0; i < items.size(); i++){
                DrinkLog drinkLog = items.get(i);
                long amount = DrinkLog.getAmountWithFactorOrFallback(drinkLog, amountFactor, 0);
                // Logs whose amount is zero, including the fallback, take no space and no index.
                if( amount == 0) continue;
                // Each log's sweep is clamped to what is left of maxSweep. With totalAmount 2000
                // and logs of 1500 and 1000, the first log gives 258 degrees, all on the first
                // lap.
                float sweepRadians = Math.min(SWEEP_ANGLE / totalAmount * amount, maxSweep-outerSweepLoaded-outerSweepLoaded2);
                // The part past one lap moves to the second ring. The second log gives 172
                // degrees: 258 + 172 - 344 = 86 go to the second lap and 86 stay on the first.
                float innerSweep = Math.max(0, outerSweepLoaded + sweepRadians - SWEEP_ANGLE);
                sweepRadians -= innerSweep;
                outerSweepLoaded  += sweepRadians;
                outerSweepLoaded2 += innerSweep;

                //check for marker and lower inner arc length if its hits
                if(overflow && outerSweepLoaded2 > SWEEP_ANGLE - markerSweep){
                    // In overflow mode the second-lap piece is trimmed so the running total stays
                    // markerSweep short of the ring's end, matching the shortened track.
                    innerSweep = Math.max(0, innerSweep - outerSweepLoaded2 + SWEEP_ANGLE - markerSweep);
                }
                if(innerSweep > 0){
                    segmentPaint.setColor(DrinkLog.getColorSafely(drinkLog));
                    segmentPaint.setStrokeCap(indexInner==0 ?Paint.Cap.ROUND: Paint.Cap.BUTT);

                    // Later segments start SEGMENT_GAP early and, unless they belong to the last
                    // log, run SEGMENT_GAP past their end, so neighbours overlap rather than leave
                    // seams.
                    canvas.drawArc(segmentBounds, startAngleInner-(indexInner==0? 0: SEGMENT_GAP), innerSweep + (indexInner==0? 0: SEGMENT_GAP)  + (indexInner!=0 && i != items.size() - 1?SEGMENT_GAP:0), false, segmentPaint);
                    indexInner++;
                    colorIn = DrinkLog.getColorSafely(drinkLog);
                    startAngleInner += innerSweep;
                }
 
                if(sweepRadians > 0) {
                    segmentPaint.setColor(DrinkLog.getColorSafely(drinkLog));
                    segmentPaint.setStrokeCap(indexOuter==0 ?Paint.Cap.ROUND: Paint.Cap.BUTT);
                    // The first-lap piece goes on the inner ring in two-ring mode and on the main
                    // ring otherwise. Its trailing overlap is skipped for the last log on a single
                    // ring, and in two-ring mode whenever indexInner is exactly 1.
                    canvas.drawArc(multiRing ? segmentBoundsInner : progressBounds, startAngle-(indexOuter==0? 0: SEGMENT_GAP), sweepRadians + (indexOuter==0? 0: SEGMENT_GAP) + (indexOuter!=0 && (multiRing? indexInner!=1: i!=items.size()-1)?SEGMENT_GAP:0), false, segmentPaint);
                    indexOuter++;
                    colorOut = DrinkLog.getColorSafely(drinkLog);
                    startAngle += sweepRadians;

                }
                // Stops once the laid-out total reaches maxSweep, which cuts the fill at that
                // angle.
                if(outerSweepLoaded + outerSweepLoaded2 >= maxSweep) {
                    break;
                }
            }
            // When the second-lap fill comes within half a marker of the end, the end point is
            // repainted in the last second-lap colour; the same check, one markerAngle earlier,
            // covers the second point.
            if(outerSweepLoaded2 >= SWEEP_ANGLE - halfMarkerAngle) {
                //cover the end marker
                fillPaint.setColor(colorIn);
                ArcPainter.drawPointOnArc(canvas, segmentBounds, ROT_ANGLE + SWEEP_ANGLE, innerRingOffset, fillPaint);
            }
                //cover the second marker
                if(outerSweepLoaded2 >= SWEEP_ANGLE - halfMarkerAngle - markerAngle) {
                    fillPaint.setColor(colorIn);
                    ArcPainter.drawPointOnArc(canvas, segmentBounds, ROT_ANGLE + SWEEP_ANGLE - markerAngle - halfMarkerAngle, innerRingOffset, fillPaint);
                }
                // A single segment already has round caps at both ends. From the second segment
                // on, the end is butt-capped, so drawMarker rounds it off at the fill's end angle
                // in the last colour.
                if(indexOuter>1){
                    drawMarker(canvas,startAngle,multiRing ? segmentBoundsInner : bounds,multiRing ? innerRingOffset: halfStrokeWidth,multiRing ? segmentStrokeRadiusInner: progressRadius,colorOut);
                }
                if(indexInner>1){
                    drawMarker(canvas,startAngleInner,segmentBounds,innerRingOffset,progressRadiusInner,colorIn);
                }
        }

        //draw remaining ticks
        startAngle = startOffset + ROT_ANGLE;
        // Ticks and the goal pointer are drawn only when showDailyTarget is set; angles restart at
        // the ring's start.
        if(showDailyTarget) {
            int factor = 3;
            // Tick spacing comes from scaledSweep: about 3 degrees, rounded so that tickCount
            // steps span scaledSweep exactly. With totalAmount 2000 and scaledAmount 1000,
            // scaledSweep is 172, tickCount 57 and factor2 about 3.02.
            int tickCount = Math.max(1,(int)(scaledSweep / factor));
            float factor2 = scaledSweep / tickCount;

            // For scaledSweep of 3 or more, factor2 lies between 3 and 6. Below 3, tickCount is 1
            // and factor2 equals scaledSweep, so this test fails only for scaledSweep up to 1.5.
            if (factor2 > 1.5) {



                // count ticks cover the whole ring (114 in the example), and ticks up to index
                // countR, the target position, use the target-coloured paints.
                int count = (int) (SWEEP_ANGLE / factor2);

                int countR = (int) (Math.min(targetSweep, maxSweep) / factor2);

                float x1, x2, y1, y2;
                for (int i = 0; i <= count; i++) {
                    // Every tickCount-th tick from the ring's start is twice as long; the example
                    // gets long ticks at indices 0, 57 and 114.
                    if(i == 0 || i % tickCount == 0){
                        x1 = (float) (tickBounds.centerX() + tickRadius * Math.cos(Math.toRadians(startAngle + i * factor2)));
                        y1 = (float) (tickBounds.centerY() + tickRadius * Math.sin(Math.toRadians(startAngle + i * factor2)));
                        x2 = (float) (tickBounds.centerX() + (tickRadius - (tickLength * 2)) * Math.cos(Math.toRadians(startAngle + i * factor2)));
                        y2 = (float) (tickBounds.centerY() + (tickRadius - (tickLength * 2)) * Math.sin(Math.toRadians(startAngle + i * factor2)));
                        canvas.drawLine(x1, y1, x2, y2, i<= countR ? majorTickPaint : tickPaint);
                    } else {
                        x1 = (float) (tickBounds.centerX() + tickRadius * Math.cos(Math.toRadians(startAngle + i * factor2)));
                        y1 = (float) (tickBounds.centerY() + tickRadius * Math.sin(Math.toRadians(startAngle + i * factor2)));
                        x2 = (float) (tickBounds.centerX() + (tickRadius - (tickLength)) * Math.cos(Math.toRadians(startAngle + i * factor2)));
                        y2 = (float) (tickBounds.centerY() + (tickRadius - (tickLength)) * Math.sin(Math.toRadians(startAngle + i * factor2)));
                        canvas.drawLine(x1, y1, x2, y2, i<= countR ? majorTickPaintThin : minorTickPaint);
                    }
                }
            } else {
                // When the spacing is too small for ticks, the tick ring becomes two arcs, target
                // colour up to the target and tick colour after it, overlapping by SEGMENT_GAP.
                float stopSweep = Math.max(0, Math.min(targetSweep,maxSweep));
                float sweep = Math.max(0,SWEEP_ANGLE - stopSweep);
                float ss = startAngle;
                if(stopSweep>0) canvas.drawArc(tickBounds, ss, stopSweep + (sweep<=0 ? 0: SEGMENT_GAP), false, majorTickPaint);
                if(sweep >0 ) canvas.drawArc(tickBounds, ss + stopSweep - (stopSweep<=0 ? 0: SEGMENT_GAP), sweep, false, tickPaint);
            }
        }

        // The goal pointer applies only to a single ring, and only while the goal lies ahead of
        // the current fill and the marker bitmap has loaded.
        if(!multiRing && showDailyTarget) {

            if (progressSweepMax > progressSweep && markerBitmap != null) {
                        // markerPt is the goal point on the progress ring's centre line; the tick
                        // point below lies on the tick ring, just inside its stroke.
                        markerPt.x = (float) (progressBounds.centerX() + progressRadius * Math.cos(Math.toRadians(startAngle+progressSweepMax)));
                        markerPt.y = (float) (progressBounds.centerY() + progressRadius * Math.sin(Math.toRadians(startAngle+progressSweepMax)));

                float tickX = (float) (tickBounds.centerX() + (tickRadius-tickStrokeWidth) * Math.cos(Math.toRadians(startAngle+progressSweepMax)));
                float tickY = (float) (tickBounds.centerY() + (tickRadius-tickStrokeWidth) * Math.sin(Math.toRadians(startAngle+progressSweepMax)));
                float a2markerPtX = markerPt.x - tickX;
                float a2markerPtY = markerPt.y - tickY;
                // angle2Ticker holds the distance from the tick point to markerPt; the pointer
                // triangle is tangent to a circle of radius halfStrokeWidth around markerPt.
                double angle2Ticker = Math.sqrt((double) (a2markerPtX * a2markerPtX + a2markerPtY * a2markerPtY));

                double lineWidthRatio = (double) halfStrokeWidth / angle2Ticker;
                // alpha is the half-angle between the two tangents as seen from the tick point,
                // asin(radius / distance), and beta is the direction from the tick point to
                // markerPt.
                double alpha = Math.asin(lineWidthRatio);
                double beta = Math.atan2(a2markerPtY, a2markerPtX);
                double a1 = beta - alpha;
                double b1 = beta + alpha;

                // Each tangent point lies halfStrokeWidth from markerPt, perpendicular to its
                // tangent direction a1 or b1; the triangle runs from one tangent point to the tick
                // point to the other.
                float x0ta = markerPt.x + (float) ((double)halfStrokeWidth * Math.sin(a1)), y0ta = markerPt.y + (float) ((double)halfStrokeWidth * -Math.cos(a1));

                float x1ta = markerPt.x + (float) ((double)halfStrokeWidth * -Math.sin(b1)), y1ta = markerPt.y + (float) ((double)halfStrokeWidth * Math.cos(b1));

                // The path is reused across frames, so it is cleared before the new triangle is
                // added.
                if(!markerPath.isEmpty()) markerPath.rewind();
                markerPath.moveTo(x0ta, y0ta );
                markerPath.lineTo(tickX, tickY);
                markerPath.lineTo(x1ta, y1ta);
                markerPath.lineTo(x0ta, y0ta );
                markerPath.close();
                canvas.drawPath(markerPath, markerPaint);
                       // The bitmap is strokeWidth square, so offsetting it by halfStrokeWidth
                       // centres it on markerPt over the triangle's base.
                       canvas.drawBitmap(markerBitmap, markerPt.x-halfStrokeWidth, markerPt.y-halfStrokeWidth, null);

            }
        }
    }

    // Draws a half-round cap of radius w at the given angle on the circle of radius osr around r's center.
    private void drawMarker(Canvas canvas, float startAngle, RectF r, float w, float osr, int color) {
        // The cap's centre lies at startAngle on the circle of radius osr around r's centre.
        fillPaint.setColor(color);

        float x = (float) (r.centerX() + osr * Math.cos(Math.toRadians(startAngle)));
        float y = (float) (r.centerY() + osr * Math.sin(Math.toRadians(startAngle)));
        // The fill spans 186 degrees from startAngle - 3: half a disc facing clockwise plus 3
        // degrees on each side, so it covers the butt end it rounds off. With useCenter false and
        // a fill style, the chord closes the half-disc.
        final float sa = startAngle -3;
        final float sw = (float) 186;
        // The drawArc overload that takes float coordinates exists only from Lollipop on; older
        // versions go through a RectF.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            canvas.drawArc(x-w, y-w, x+w, y+w, sa, sw, false, fillPaint);
        else
            canvas.drawArc(new RectF(x-w, y-w, x+w, y+w), sa, sw, false, fillPaint);

    }

    /**
     * Draws a white disc filling the view's square. Like getBitmap, it needs a measured size: size
     * is -1 before measuring, and createBitmap rejects sizes below 1.
     */
    public Bitmap getBackgroundBitmap(){
        Bitmap bitmap = Bitmap.createBitmap((int) this.size, (int) this.size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.FILL);
        canvas.drawCircle(halfSize, halfSize, halfSize, p);
        return bitmap;
    }

    /**
     * Renders the whole view, in its current animation state, into a new square bitmap.
     */
    public Bitmap getBitmap() {

        Bitmap bitmap = Bitmap.createBitmap((int) this.size, (int) this.size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);

        return bitmap;
    }
    /**
     * Turns the ticks and the goal pointer on or off; setData overwrites it with
     * firstLoadTargetMode.
     */
    private boolean showDailyTarget = false;

    public void setShowDailyTargetWhileLoading(boolean showDailyTarget){
        this.showDailyTarget = showDailyTarget;
    }
    public final void setData(int amountFactor,
                              long totalAmount,
                              long amount,
                              long goal,
                              double scaledAmount,
                              long customAmount,
                              Collection<DrinkLog> items,
                              int targetColor,
                              boolean animate,
                              boolean firstLoadTargetMode){
        // The goal icon is loaded once, as a BitmapDrawable, and scaled to a strokeWidth square to
        // match the ring's thickness.
        if(markerBitmap == null && firstLoadTargetMode) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), DrawableIds.ic_pie_target);
            if(drawable != null){

                BitmapDrawable bd = ((BitmapDrawable) drawable);
                markerBitmap = Bitmap.createScaledBitmap(bd.getBitmap(), strokeWidth, strokeWidth, false);
                if(markerBitmap != null) markerBitmap.prepareToDraw();
            }
        }

          // Items are replaced, not merged; a null collection leaves the list empty.
          this.items.clear();
            if (items!= null) {
            this.items.addAll(items);
        }

        this.amountFactor = amountFactor;
        this.totalAmount = totalAmount;
        // The amount parameter becomes targetAmount, which places the target ticks, while
        // customAmount drives the fill.
        this.targetAmount = amount;
        this.goalAmount = goal;
        // scaledAmount is truncated to whole units before it sets the tick spacing.
        this.scaledAmount = (long)scaledAmount;
        currentAmount = customAmount;

        this.targetColor  = targetColor;
        targetTint = ColorResolver.getTintColor(targetColor);

        showDailyTarget = firstLoadTargetMode;

        // With totalAmount 2000: 2000 keeps one ring, 2500 switches to two rings, and 4500 also
        // sets overflow.
        multiRing = currentAmount > totalAmount;

        overflow = currentAmount > 2*totalAmount;

        hasData = true;

        majorTickPaint.setColor(this.targetColor);
        majorTickPaintThin.setColor(this.targetColor);
        // Two rings share the width of one, so each stroke shrinks to segmentStrokeRadius, half of
        // strokeWidth.
        if(multiRing) {
            trackPaint.setStrokeWidth(segmentStrokeRadius);
            progressPaint.setStrokeWidth(segmentStrokeRadius);
            segmentPaint.setStrokeWidth(segmentStrokeRadius);
        } else {
            trackPaint.setStrokeWidth(strokeWidth);
            progressPaint.setStrokeWidth(strokeWidth);
            segmentPaint.setStrokeWidth(strokeWidth);
        }
        
        // Must come after the multiRing update, because resetAnimation picks maxSweep from it;
        // without animation, that full maxSweep is what gets drawn.
        resetAnimation();
        
        if (!animate) {
            invalidate();
            return;
        }


        // In target mode the animation runs far enough to reach the largest of current, target and
        // goal. With totalAmount 2000 and 2500 current in two-ring mode, delta is 430 degrees, so
        // the animator runs from 8 to 430 over 600 ms.
        float delta = SWEEP_ANGLE / totalAmount * ((firstLoadTargetMode)?maxOf(currentAmount, this.targetAmount, goal): currentAmount);
        mainAnimator = ValueAnimator.ofFloat(ANIM_START_SWEEP,  Math.min(multiRing ? SWEEP_ANGLE_MULTI_CIRCLE: SWEEP_ANGLE, delta));
        mainAnimator.setDuration(600);

        mainAnimator.addUpdateListener(new AnimatorUpdateHandler(this));
        mainAnimator.addListener(new AnimatorEndHandler(this));
        // Anti-aliasing is switched off on every paint before the animator starts.
        setEnableAntiAlias(false);


        mainAnimator.start();
    }
    
    /**
     * Returns the largest argument; with no arguments it returns Integer.MIN_VALUE.
     */
    private static long maxOf(long ... items){
        long max = Integer.MIN_VALUE;
        for(long item: items)
            if(item > max) max = item;

        return max;
    }
    private ValueAnimator mainAnimator = null;
    private ValueAnimator secondaryAnimator = null;
    private ValueAnimator tertiaryAnimator = null;


    /**
     * Cancels any running animator and restores the full sweep for the current ring mode, with no
     * start offset.
     */
    public final void resetAnimation() {
        if (mainAnimator != null && mainAnimator.isRunning()) mainAnimator.cancel();
        if (secondaryAnimator != null && secondaryAnimator.isRunning()) secondaryAnimator.cancel();
        if (tertiaryAnimator != null && tertiaryAnimator.isRunning()) tertiaryAnimator.cancel();

        startOffset = 0;
        maxSweep = multiRing ? SWEEP_ANGLE_MULTI_CIRCLE: SWEEP_ANGLE;
    }

    /**
     * Returns the view to its no-data state: listener, amounts and list cleared, single ring at
     * full stroke width.
     */
    public final void reset(){
        animationEndListener = null;

        // Cleared before resetAnimation so that maxSweep drops back to one lap.
        multiRing = false;
        resetAnimation();
        targetAmount = 0;
        goalAmount = 0;
        currentAmount = 0;
        overflow = false;
        hasData = false;
        trackPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
        segmentPaint.setStrokeWidth(strokeWidth);
        if(items != null) items.clear();

        invalidate();
    }

    @Override
    public final void onItemInserted(int position) {
        // Each list callback returns without acting in either branch, so list changes alone do not
        // trigger a redraw here.
        if(!suppressUpdates && hasData) return;
    }

    @Override
    public final void onItemRemoved(int position) {
        if(!suppressUpdates && hasData) return;
    }

    @Override
    public final void onItemMoved(int position, int itemCount) {
        if(!suppressUpdates && hasData) return;
    }

    @Override
    public final void onItemChanged(int position) {
        if(!suppressUpdates && hasData) return;
    }

    /**
     * reset clears this listener again.
     */
    public void setOnAnimationEndListener(AnimationEndListener animationEndListener) {
        this.animationEndListener = animationEndListener;
    }

}
