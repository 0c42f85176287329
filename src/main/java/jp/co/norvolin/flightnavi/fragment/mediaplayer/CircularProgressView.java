/*
 * Draws an indeterminate spinner: one round-capped arc whose start angle and length are computed
 * from the view's drawing time. Each onDraw ends with invalidate, so the view redraws every frame
 * for as long as its paint colour is not fully transparent. The arc is centred in the largest
 * square that fits the view, and its stroke width is a fraction of that square's half side. Two
 * independent cycles drive it: a 770 ms base rotation and a 1500 ms cycle that changes the arc's
 * length and offset.
 */
package jp.co.norvolin.flightnavi.fragment.mediaplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import jp.co.norvolin.flightnavi.util.ViewUtil;

public class CircularProgressView extends View {

    /**
     * Period of the length cycle. The trim curve runs twice per period, once in each half.
     */
    private static final long CIRCULAR_DURATION = 1500;
    /**
     * Period of the base rotation: one full turn of the start angle.
     */
    private static final long ROTATE_OFFSET_DURATION = 770;
    /**
     * The sweep passed to drawArc is clamped to 15..240 degrees. The unclamped value is still used
     * for the start offset.
     */
    private static final float MAX_SWEEP_ANGLE = 240.0f;
    private static final float MIN_SWEEP_ANGLE = 15.0f;

    private Paint mPaint;
    private Rect mRect;
    private RectF mRectF;
    /**
     * Fraction of the half side used as stroke width. With the default 0.16, a 100 px square gets
     * 50 * 0.16 = 8 px.
     */
    private float mStrokeWidthRate = 0.16f;

    public CircularProgressView(final Context context) {
        super(context);
        init(context);
    }
    public CircularProgressView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public CircularProgressView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        mRect = new Rect();
        mRectF = new RectF();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(final int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidthRate(final float rate) {
        // No invalidate here. The new rate is picked up by the next frame, which the drawing loop
        // requests anyway.
        mStrokeWidthRate = rate;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Returning here also skips the trailing invalidate, so a transparent colour stops the
        // loop. A later setColor invalidates and restarts it.
        if (Color.alpha(mPaint.getColor()) == 0) {
            return;
        }
        this.getDrawingRect(mRect);
        final int width  = mRect.width();
        final int height = mRect.height();
        final int left, top, right, bottom, squareSize;
        // Centres a square on the longer axis. For example, a 200 x 100 view gives left = 0 + 100
        // / 2 = 50, right = 150 and a 100 px square.
        if (width > height) {
            left  = mRect.left + (width - height) / 2;
            top    = mRect.top;
            right  = left + height;
            bottom = mRect.bottom;
            squareSize = height;
        } else {
            left   = mRect.left;
            top    = mRect.top  + (height - width) / 2;
            right  = mRect.right;
            bottom = top + width;
            squareSize = width;
        }
        final float  strokeWidth  = (squareSize / 2.0f) * mStrokeWidthRate;
        final float circularProgress, circularSpeedProgress;
        final float interpolatedProgress, sweepAngle, angle,
                fillRotate, fillCircularTrim, fillTrimSpeed;

        // Insets the oval by half the stroke so the stroke stays inside the square. An 8 px stroke
        // gives a 4 px inset on each side.
        final int strokeWidthOffset = Math.round(strokeWidth / 2.0f);
        mRectF.set(left + strokeWidthOffset, top + strokeWidthOffset,
                right - strokeWidthOffset, bottom - strokeWidthOffset);
        mPaint.setStrokeWidth(strokeWidth);
        // Fraction of the current 1500 ms cycle. A drawing time of 2250 ms gives 750 / 1500 = 0.5,
        // the start of the second half.
        circularProgress    = (float) (getDrawingTime() % CIRCULAR_DURATION / (double)(CIRCULAR_DURATION));
        circularSpeedProgress = (float) (getDrawingTime() % ROTATE_OFFSET_DURATION / (double)(ROTATE_OFFSET_DURATION));
        interpolatedProgress  = ViewUtil.LINEAR_INTERPOLATOR.getInterpolation(circularSpeedProgress);
        // Doubling the progress restarts the trim curve at the halfway point. Progress 0.75 feeds
        // the curve (1.5 % 1) = 0.5.
        fillCircularTrim = ViewUtil.STANDARD_CURVE_INTERPOLATOR.getInterpolation(
                (2.0f * circularProgress) % 1.0f);
        if (circularProgress < 0.5f) {
            fillTrimSpeed = fillCircularTrim;
        } else {
            fillTrimSpeed = (1.0f - fillCircularTrim);
        }
        sweepAngle = fillTrimSpeed * 360;
        angle = interpolatedProgress * 360;
        // In the second half, the start is pushed forward by 360 minus the unclamped sweep, so the
        // unclamped arc keeps its end point while its start moves. For example, trim 0.25 gives
        // sweep (1 - 0.25) * 360 = 270 and fillRotate 90.
        fillRotate = (circularProgress < 0.5f) ? 0.0f : 360.0f - sweepAngle;
        // Canvas angles run clockwise from three o'clock, so -90 puts angle 0 at the top. A
        // computed sweep of 270 is drawn as 240, and 5 is drawn as 15.
        canvas.drawArc(mRectF, -90.0f + angle + fillRotate,
                (sweepAngle < MIN_SWEEP_ANGLE) ? MIN_SWEEP_ANGLE :
                        (MAX_SWEEP_ANGLE < sweepAngle) ? MAX_SWEEP_ANGLE : sweepAngle,
                false, mPaint);
        // Requests the next frame, which produces the continuous animation.
        invalidate();
    }
}
