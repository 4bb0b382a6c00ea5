/*
 * Draws a segmented ring chart of an intake amount measured against a list of intervals. Callers
 * load intervals with setIntervalsWithAmounts and push new totals with updateAmounts.
 * drawPieInRect then sizes the rings from the view bounds and paints, in order, an optional
 * background ring, the target marker and target ring, the empty interval ring, and the filled
 * progress with an outer overflow ring. Each interval takes a share of 360 degrees in proportion
 * to its amount, running clockwise from the top. During a transition the animator listeners write
 * animatedAmount and the animating flag, and drawing reads these in place of sumIntakeAmount.
 */
package com.zalrano.hydrocoach.share.widgets.hydrationpie;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zalrano.hydrocoach.share.R;
import com.zalrano.hydrocoach.share.b.Logger;
import com.zalrano.hydrocoach.share.b.MathUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class HydrationPie extends View {
    /**
     * Tag shared with the log calls in the animation listeners.
     */
    static final String LOG_TAG = Logger.getTag(HydrationPie.class);
    // 270 degrees is the top of the circle on the canvas
    private static final float STARTANGLE = 270f;
    /**
     * Degrees in a full turn; an interval's angle is its amount divided by totalAmount, times
     * this.
     */
    private static final float FULLANGLE = 360f;
    // gap left between neighbouring segments
    private static final float roundlyAngle = 2f;
    /**
     * Final, so every constructor path, including the early return in the four-argument
     * constructor, must assign it exactly once.
     */
    private final GestureDetector gestureDetector;
    /**
     * Frame value written by AnimationUpdateListener; drawPieInRect draws it instead of
     * sumIntakeAmount while animating is true.
     */
    float animatedAmount = 0f;
    private Paint paint;
    boolean animating = false;
    /**
     * Recomputed on each drawPieInRect; onTouchEvent hit-tests against the values from the last
     * draw.
     */
    float outerRadius, innerRadius, centerX, centerY;
    /**
     * Package-visible so DelayedSumUpdate can read the latest value when its post runs.
     */
    float sumIntakeAmount = 0;
    /**
     * Read by TapGestureListener; taps call performClick only while this is true.
     */
    boolean clickable = false;
    private OnPieClickedListener clickListener;
    /**
     * Holds IntervalAmount snapshots in drawing order, clockwise from the top.
     */
    private ArrayList intervals;
    private float targetAmount;
    private float targetThickness;
    private float animatedTarget;
    /**
     * Sum of the interval amounts; the denominator for every angle and the point past which intake
     * counts as overflow.
     */
    private float totalAmount;
    /**
     * Colour of the target marker and the filled target ring; -1 is opaque white.
     */
    private int progressColor;
    private Path path;
    private boolean targetAnimating;
    private float thickness;
    private float graphSpacing;
    private float overflowThickness;
    private boolean drawTarget;
    private int intervalFilledColor;
    private int intervalEmptyColor;
    private int targetEmptyColor;
    private boolean drawBackground;
    private float backgroundThickness;

    {
        // Instance initializer: runs after super() in every constructor and before its body, so
        // these resource defaults hold unless a body overwrites them.
        intervals = new ArrayList();
        targetAmount = 0f;
        totalAmount = 0f;
        progressColor = 0xffffffff;
        paint = new Paint();
        path = new Path();
        targetAnimating = false;
        animatedTarget = 0f;
        intervalFilledColor = getResources().getColor(R.color.app_primary);
        intervalEmptyColor = getResources().getColor(R.color.bg_light_pie);
        targetEmptyColor = getResources().getColor(R.color.bg_light_pie);
        thickness = getResources().getDimension(R.dimen.hydration_pie_thickness);
        targetThickness = getResources().getDimension(R.dimen.hydration_pie_target_thickness);
        graphSpacing = getResources().getDimension(R.dimen.hydration_pie_graph_spacing);
        backgroundThickness = getResources().getDimension(R.dimen.hydration_pie_background_thickness);
        overflowThickness = getResources().getDimension(R.dimen.hydration_pie_overflow_thickness);
        drawBackground = false;
        drawTarget = true;
    }

    /**
     * Delegates to the styled-attribute chain with no default style.
     */
    public HydrationPie(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HydrationPie(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new TapGestureListener(this));
    }

    /**
     * Sizes given here replace the resource dimensions set by the initializer; colours keep their
     * resource defaults and drawTarget stays true.
     */
    public HydrationPie(Context context, float thickness, float targetThickness, float
            graphSpacing, float backgroundThickness, float overflowThickness, boolean drawBackground) {
        super(context);
        this.thickness = thickness;
        this.targetThickness = targetThickness;
        this.graphSpacing = graphSpacing;
        this.backgroundThickness = backgroundThickness;
        this.overflowThickness = overflowThickness;
        this.drawBackground = drawBackground;

        gestureDetector = new GestureDetector(context, new TapGestureListener(this));
    }

    public HydrationPie(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HydrationPie(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable
                .HydrationPieAttributes, defStyleAttr, defStyleRes);
        // With no TypedArray, reapply the resource defaults and assign gestureDetector before
        // returning, because the final field must be set on this path too.
        if (a == null) {
            intervalFilledColor = getResources().getColor(R.color.app_primary);
            intervalEmptyColor = getResources().getColor(R.color.bg_light_pie);
            targetEmptyColor = getResources().getColor(R.color.bg_light_pie);
            thickness = getResources().getDimension(R.dimen.hydration_pie_thickness);
            targetThickness = getResources().getDimension(R.dimen.hydration_pie_target_thickness);
            graphSpacing = getResources().getDimension(R.dimen.hydration_pie_graph_spacing);
            backgroundThickness = getResources().getDimension(R.dimen.hydration_pie_background_thickness);
            overflowThickness = getResources().getDimension(R.dimen.hydration_pie_overflow_thickness);
            drawBackground = false;
            drawTarget = true;

            gestureDetector = new GestureDetector(context, new TapGestureListener(this));
            return;
        }
        try {
            thickness = a.getDimension(R.styleable.HydrationPieAttributes_thickiness, getResources()
                    .getDimension(R.dimen.hydration_pie_thickness));
            targetThickness = a.getDimension(R.styleable.HydrationPieAttributes_targetThickness,
                    getResources().getDimension(R.dimen.hydration_pie_target_thickness));
            graphSpacing = a.getDimension(R.styleable.HydrationPieAttributes_graphSpacing,
                    getResources().getDimension(R.dimen.hydration_pie_graph_spacing));
            backgroundThickness = a.getDimension(R.styleable.HydrationPieAttributes_backgroundThikness,
                    getResources().getDimension(R.dimen.hydration_pie_background_thickness));
            overflowThickness = a.getDimension(R.styleable.HydrationPieAttributes_overflowThickness,
                    getResources().getDimension(R.dimen.hydration_pie_overflow_thickness));
            // defaultThickness, when present, overrides thickness; otherwise the value just read
            // is kept.
            thickness = a.getDimension(R.styleable.HydrationPieAttributes_defaultThickness,
                    thickness);
            intervalEmptyColor = a.getColor(R.styleable.HydrationPieAttributes_intervalEmptyColor,
                    getResources().getColor(R.color.bg_light_pie));
            intervalFilledColor = a.getColor(R.styleable.HydrationPieAttributes_intervalFilledColor,
                    getResources().getColor(R.color.app_primary));
            targetEmptyColor = a.getColor(R.styleable.HydrationPieAttributes_targetEmptyColor,
                    getResources().getColor(R.color.bg_light_pie));
            drawBackground = a.getBoolean(R.styleable.HydrationPieAttributes_drawBackground, false);
            drawTarget = a.getBoolean(R.styleable.HydrationPieAttributes_drawTarget, true);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            a.recycle();
        }
        gestureDetector = new GestureDetector(context, new TapGestureListener(this));
    }

    /**
     * Resets every amount along with the list, so a new interval set starts from zero;
     * progressColor -1 is opaque white.
     */
    private void clearIntervals() {
        intervals.clear();
        totalAmount = 0f;
        sumIntakeAmount = 0f;
        targetAmount = 0f;
        progressColor = -1;
    }

    /**
     * Animates the drawn intake from one value to another over 300 ms on an accelerating cubic
     * Bézier (0.4, 0, 1, 1); equal values start nothing. Each frame goes through
     * AnimationUpdateListener into animatedAmount, and AnimationStateListener toggles animating,
     * so onDraw uses the animated value only while the animation runs.
     */
    public void animateTransition(float from, float to) {
        if (from == to) {
            return;
        }
        ValueAnimator anim = ValueAnimator.ofObject(new FloatEvaluator(), from, to);
        anim.setDuration(300); // animation duration
        anim.setInterpolator(PathInterpolatorCompat.create(0.4f, 0, 1, 1));
        anim.addUpdateListener(new AnimationUpdateListener(this));
        anim.addListener(new AnimationStateListener(this));
        anim.start(); // animation start
    }

    /**
     * Stores the new intake, target, colour and target flag. When animate is set and the sum
     * changed, the transition is posted to the view's handler instead of being started here; if
     * getHandler returns null, nothing is posted. Otherwise the view redraws at once with no
     * animation.
     */
    public void updateAmounts(float intakeAmount, float targetAmount, int customProgressColor, boolean
            targetIsSum, boolean animate) {
        // Captured before it is overwritten, so the transition starts from the old value.
        float prevSum = sumIntakeAmount;
        sumIntakeAmount = intakeAmount;
        this.targetAmount = targetAmount;
        progressColor = customProgressColor;
        this.drawTarget = targetIsSum;
        if (animate && prevSum != sumIntakeAmount) {
            Handler handler = getHandler();
            if (handler != null) {
                handler.post(new DelayedSumUpdate(this, prevSum));
            }
        } else {
            invalidate();
            requestLayout();
        }
    }

    /**
     * Paints the empty ring: each interval gets amount / totalAmount * 360 degrees clockwise from
     * the top. Intervals of 500 and 1500 (total 2000) give 90 then 270 degrees. When drawTarget is
     * set, the empty segments also span the target ring, reaching down to innerRadius -
     * targetThickness.
     */
    public void drawIntervals(Canvas canvas) {
        Iterator i = intervals.iterator();
        float startAngle = STARTANGLE;
        float v = 0;
        while (i.hasNext()) {
            IntervalAmount interval = (IntervalAmount) i.next();
            v = interval.getAmount() / totalAmount * FULLANGLE;
            drawArcSegment(canvas, intervalEmptyColor, outerRadius, drawTarget ? innerRadius -
                    targetThickness : innerRadius, startAngle, v);
            startAngle += v;
        }
    }

    /**
     * Fills intervals in order up to current. Whole intervals get their full angle, the interval
     * that contains current gets the covered part, and the loop stops once the running sum reaches
     * current. With intervals 500 and 1500 and current 1000, this gives 90 degrees, then (1000 -
     * 500) / 2000 * 360 = 90 degrees.
     */
    public void drawFilledProgress(Canvas canvas, float current) {
        Iterator i = intervals.iterator();
        float startAngle = STARTANGLE;
        float v = 0;
        float amountSum = 0;
        // Draw the filled part of each interval
        while (i.hasNext()) {
            if (current <= amountSum) {
                break;
            }
            IntervalAmount interval = (IntervalAmount) i.next();
            if (current >= amountSum + interval.getAmount()) {
                v = interval.getAmount() / totalAmount * FULLANGLE;
            } else if (current < amountSum + interval.getAmount() && current > amountSum) {
                v = (current - amountSum) / totalAmount * FULLANGLE;
            }
            drawArcSegment(canvas, intervalFilledColor, outerRadius, innerRadius, startAngle, v);
            startAngle += v;
            amountSum += interval.getAmount();
        }
        // Intake beyond totalAmount goes on a separate ring outside the main one, in the space
        // drawPieInRect reserves when sumIntakeAmount exceeds the total. An overflow of 500
        // against a total of 2000 fills 90 degrees and leaves 270 empty; an overflow at or above
        // the total fills the whole ring.
        if (current > totalAmount) {
            float overflow = current - totalAmount;
            float outerRadius = this.outerRadius + overflowThickness + graphSpacing;
            float innerRadius = outerRadius - overflowThickness;
            if (overflow == totalAmount) {
                drawArcSegment(canvas, intervalFilledColor, outerRadius, innerRadius, STARTANGLE, FULLANGLE);
            } else if (overflow < totalAmount) {
                float filledAngle = overflow / totalAmount * FULLANGLE;
                drawArcSegment(canvas, intervalFilledColor, outerRadius, innerRadius, STARTANGLE,
                        filledAngle);
                drawArcSegment(canvas, intervalEmptyColor, outerRadius, innerRadius,
                        STARTANGLE + filledAngle, (totalAmount - overflow) / totalAmount * FULLANGLE);
            } else if (overflow > totalAmount) {
                drawArcSegment(canvas, intervalFilledColor, outerRadius, innerRadius, STARTANGLE, FULLANGLE);
            }
        }
    }

    /**
     * Fills an annular sector between the two radii, leaving out its first roundlyAngle degrees so
     * neighbouring segments show a gap: start 270 with angle 90 covers 272 to 360. The outer arc
     * runs forward, the inner arc runs back, and close joins them into one shape. Angles under 2
     * degrees draw nothing, since angle - roundlyAngle would be zero or negative.
     */
    public void drawArcSegment(Canvas canvas, int color, float outerRadius, float innerRadius, float
            startAngle, float angle) {
        if (angle < 2) { // roundlyAngle
            return;
        }
        Path path = new Path();
        paint.setColor(color);
        path.arcTo(new RectF(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius,
                        centerY + outerRadius), startAngle + roundlyAngle,
                angle - roundlyAngle);
        // Without forceMoveTo, arcTo adds a straight edge from the end of the outer arc to the
        // start of the inner arc.
        path.arcTo(new RectF(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius,
                        centerY + innerRadius),
                startAngle + roundlyAngle + (angle - roundlyAngle), -(angle - roundlyAngle));
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Draws across the whole view, from origin 0,0.
     */
    public void drawPie(Canvas canvas, int width, int height) {
        drawPieInRect(canvas, 0, 0, width, height);
    }

    public void drawPieInRect(Canvas canvas, int top, int left, int width, int height) {
        // Drawn first, so the rings sit on top of it.
        if (drawBackground) {
            drawBackground(canvas, width, height);
        }
        canvas.drawColor(Color.TRANSPARENT);
        paint.reset();
        paint.setAntiAlias(true);
        path.reset();
        // Centre of the given box; note that the signature takes top before left.
        centerX = left + width / 2f;
        centerY = top + height / 2f;
        // When top and left are 0, this picks the smaller half-size: a 200 x 300 box centres at
        // (100, 150) and gets radius 100, then 98 after the 2-pixel margin; a thickness of 20
        // makes innerRadius 78.
        if (centerX < centerY) {
            outerRadius = width / 2f;
        } else {
            outerRadius = height / 2f;
        }
        outerRadius -= 2;
        // Leaves room for the background ring and the spacing inside it.
        if (drawBackground) {
            outerRadius -= backgroundThickness + graphSpacing;
        }
        innerRadius = outerRadius - thickness;
        // Shrinks both radii so the overflow ring that drawFilledProgress draws outside ends
        // exactly at the unshrunk outer radius.
        if (sumIntakeAmount > totalAmount) {
            outerRadius -= overflowThickness + graphSpacing;
            innerRadius -= overflowThickness + graphSpacing;
        }

        // The target shows only when it is enabled and lies strictly between 0 and totalAmount.
        if (drawTarget && (targetAmount > 0 && targetAmount < totalAmount)) {
            drawTargetMarker(canvas, targetAnimating ? animatedTarget : targetAmount);
            drawTargetSegments(canvas, targetAnimating ? animatedTarget : targetAmount);
        }
        // Later paths paint over earlier ones where they overlap: first the target marker and
        // target ring, then the empty ring, then the filled progress.
        drawIntervals(canvas);
        // During a transition, the animator's frame value replaces the stored sum.
        if (sumIntakeAmount > 0) {
            drawFilledProgress(canvas, animating ? animatedAmount : sumIntakeAmount);
        }
    }

    /**
     * Loads intervals with zero intake and zero target, colour -1 and no target ring.
     */
    public void setIntervals(ArrayList intervals) {
        setIntervalsWithAmounts(intervals, 0, 0, -1, false);
    }

    /**
     * Rebuilds the list from Interval objects, summing their adjusted amounts into totalAmount,
     * then sets the amounts directly; this method does not itself call invalidate or animate.
     */
    public void setIntervalsWithAmounts(ArrayList intervals, float amount, float targetAmount, int color, boolean
            targetIsSum) {
        clearIntervals();
        Iterator interval = intervals.iterator();
        while (interval.hasNext()) {
            Interval next = (Interval) interval.next();
            this.intervals.add(new IntervalAmount(next));
            totalAmount += next.getAmount();
        }
        sumIntakeAmount = amount;
        this.targetAmount = targetAmount;
        progressColor = color;
        drawTarget = targetIsSum;
    }

    /**
     * Paints the inner target ring per interval. Intervals past current stay empty, those fully
     * below it are coloured, and the interval that contains current is painted empty, then
     * coloured over its covered part. A progressColor equal to basic_blue is swapped for
     * basic_blue_light. With intervals 500 and 1500 and a target of 1000: 90 degrees coloured,
     * then 270 degrees empty with 90 coloured on top.
     */
    public void drawTargetSegments(Canvas canvas, float current) {
        Iterator i = intervals.iterator();
        float startAngle = STARTANGLE;
        float v = 0;
        float amountSum = 0;
        // Draw the target ring segment of each interval
        while (i.hasNext()) {
            IntervalAmount interval = (IntervalAmount) i.next();
            if (current <= amountSum) {
                v = interval.getAmount() / totalAmount * FULLANGLE;
                drawArcSegment(canvas, targetEmptyColor, innerRadius, innerRadius - targetThickness,
                        startAngle, v);
            } else if (current >= amountSum + interval.getAmount()) {
                v = interval.getAmount() / totalAmount * FULLANGLE;
                drawArcSegment(canvas, progressColor == getResources().getColor
                                (R.color.basic_blue) ? getResources()
                                .getColor(R.color.basic_blue_light) : progressColor, innerRadius,
                        innerRadius - targetThickness, startAngle, v);
            } else if (current < amountSum + interval.getAmount() && current > amountSum) {
                v = interval.getAmount() / totalAmount * FULLANGLE;
                drawArcSegment(canvas, targetEmptyColor, innerRadius, innerRadius - targetThickness,
                        startAngle, v);
                drawArcSegment(canvas, progressColor == getResources().getColor
                                (R.color.basic_blue) ? getResources()
                                .getColor(R.color.basic_blue_light) : progressColor, innerRadius,
                        innerRadius - targetThickness, startAngle,
                        (current - amountSum) / totalAmount * FULLANGLE);
            }
            // Each interval advances the angle by its full share whichever branch drew it, so
            // these segments stay aligned with drawIntervals.
            startAngle += v;
            amountSum += interval.getAmount();
        }
    }

    /**
     * Paints a translucent white disc at the smaller half-size, then an opaque white disc
     * backgroundThickness smaller, which leaves a translucent ring. It also writes centerX and
     * centerY using integer division; drawPieInRect recomputes both afterwards.
     */
    public void drawBackground(Canvas canvas, int width, int height) {
        canvas.drawColor(Color.TRANSPARENT);
        paint.reset();
        paint.setAntiAlias(true);
        path.reset();
        paint.setColor(getResources().getColor(R.color.basic_white));
        // Alpha 102 of 255, about 40 percent opacity.
        paint.setAlpha(102);
        centerX = width / 2;
        centerY = height / 2;
        float outerRadius = 0;
        if (centerX < centerY) {
            outerRadius = centerX;
        } else {
            outerRadius = centerY;
        }
        canvas.drawCircle(centerX, centerY, outerRadius, paint);

        canvas.drawColor(Color.TRANSPARENT);
        paint.reset();
        paint.setAntiAlias(true);
        path.reset();
        paint.setColor(getResources().getColor(R.color.basic_white));
        float innerRadis = outerRadius - backgroundThickness;
        canvas.drawCircle(centerX, centerY, innerRadis, paint);
    }

    /**
     * Places a triangular marker at the angle of currentTarget, found by walking the intervals the
     * same way the segments are laid out.
     */
    public void drawTargetMarker(Canvas canvas, float currentTarget) {
        float markerAngle = STARTANGLE; // adapt target markers angle
        if (currentTarget != totalAmount) {
            Iterator i = intervals.iterator();
            float amountSum = 0;
            float v = 0;
            while (i.hasNext()) {
                IntervalAmount interval = (IntervalAmount) i.next();
                // The target falls inside this interval, so the angle moves by the covered part,
                // but a non-zero offset of at most roundlyAngle is raised to roundlyAngle so the
                // marker clears the gap. A target exactly on a boundary takes the else branch,
                // advances a whole interval, then gets v = 0 here: intervals 500 and 1500 with a
                // target of 500 put the marker at 270 + 90 = 360.
                if (amountSum + interval.getAmount() > currentTarget) {
                    v = (currentTarget - amountSum) / totalAmount * FULLANGLE;
                    if (v > roundlyAngle) {
                        markerAngle += v;
                    } else if (v != 0) {
                        markerAngle += roundlyAngle;
                    }
                    break;
                } else {
                    v = interval.getAmount() / totalAmount * FULLANGLE;
                    amountSum += interval.getAmount();
                    markerAngle += v;
                }
            }
        }

        // The tip sits on the inner edge of the target ring, and the two corners lie 4 degrees
        // either side, 0.7 times thickness closer to the centre; a thickness of 20 puts the
        // corners 14 pixels further in.
        float targetWidth = thickness * 0.7f; // get width of marker
        float radius = innerRadius - targetThickness;
        float flank = innerRadius - targetThickness - targetWidth;
        float angleLeft = markerAngle + 4f;
        float angleRight = markerAngle - 4f;
        // get and store vertice coordinates of marker polygon
        float x1 = (float) (radius * Math.cos(Math.toRadians(markerAngle)) + centerX); // tip of the marker
        float y1 = (float) (radius * Math.sin(Math.toRadians(markerAngle)) + centerY);
        float x2 = (float) (flank * Math.cos(Math.toRadians(angleLeft)) + centerX); // left corner
        float y2 = (float) (flank * Math.sin(Math.toRadians(angleLeft)) + centerY);
        float x3 = (float) (flank * Math.cos(Math.toRadians(angleRight)) + centerX); // right corner
        float y3 = (float) (flank * Math.sin(Math.toRadians(angleRight)) + centerY);

        paint.setColor(progressColor);
        Path outer = new Path();
        // outer
        outer.moveTo(x1, y1);
        outer.lineTo(x2, y2);
        outer.lineTo(x3, y3);
        outer.lineTo(x1, y1);
        outer.close();

        canvas.drawPath(outer, paint);
    }

    public float getSumIntakeAmount() {
        return sumIntakeAmount;
    }

    /**
     * Setting the sum here redraws without animation.
     */
    public void setSumIntakeAmount(float sumIntakeAmount) {
        this.sumIntakeAmount = sumIntakeAmount;
        invalidate();
        requestLayout();
    }

    public float getTargetAmount() {
        return targetAmount;
    }

    public void setTargetAmount(float targetAmount) {
        this.targetAmount = targetAmount;
        invalidate();
        requestLayout();
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawPie(canvas, getWidth(), getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired size is padding plus the suggested minimum; resolveSizeAndState returns the
        // exact spec size, caps the desired size at an at-most spec, or keeps it when the spec is
        // unspecified.
        setMeasuredDimension(resolveSizeAndState(
                getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(),
                widthMeasureSpec, 1), resolveSizeAndState(
                getPaddingTop() + getPaddingBottom() + getSuggestedMinimumHeight(),
                heightMeasureSpec, 1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // ignore touches that start outside the pie
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !MathUtils.isWithinRadius(ev.getX(), ev
                        .getY(), centerX,
                centerY, outerRadius)) {
            // Returning false on the down event means this view receives none of the rest of the
            // gesture; outerRadius is the value from the last draw, after the margin and any
            // shrinking.
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Shows or hides the target marker and target ring, then redraws.
     */
    public void setDrawTarget(boolean state) {
        drawTarget = state;
        invalidate();
        requestLayout();
    }

    public void setOnPieClickedListener(OnPieClickedListener listener) {
        clickListener = listener;
    }
}
