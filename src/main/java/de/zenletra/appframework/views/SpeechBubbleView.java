package de.zenletra.appframework.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Background of the POI info window: a white rounded box with a grey border and a tip at the
 * bottom centre that points at the marker.
 */
public class SpeechBubbleView extends Drawable {
    private static final float CORNER_RADIUS = 12f;
    private static final float TIP_SIZE = 20f;
    private static final float BORDER_WIDTH = 2f;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpeechBubbleView() {
        mFillPaint.setColor(0xFFFFFFFF);
        mFillPaint.setStyle(Paint.Style.FILL);
        mBorderPaint.setColor(0xFF999999);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(BORDER_WIDTH);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A stroke is centred on its edge, so the box is inset by half the border width to keep
        // the whole border inside the bounds.
        float half = BORDER_WIDTH / 2;
        // The bottom leaves TIP_SIZE for the tip: bounds from 0 to 100 give a box bottom of 80 and
        // a tip point at 99.
        RectF box = new RectF(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - TIP_SIZE);
        float centerX = bounds.exactCenterX();

        Path tip = new Path();
        // The base is 2 * TIP_SIZE = 40 wide; the path stays open, so stroking draws only the two
        // slanted edges.
        tip.moveTo(centerX - TIP_SIZE, box.bottom);
        tip.lineTo(centerX, bounds.bottom - half);
        tip.lineTo(centerX + TIP_SIZE, box.bottom);

        canvas.drawRoundRect(box, CORNER_RADIUS, CORNER_RADIUS, mFillPaint);
        canvas.drawRoundRect(box, CORNER_RADIUS, CORNER_RADIUS, mBorderPaint);
        // the tip covers the border where it joins the box and draws its own two edges
        canvas.drawPath(tip, mFillPaint);
        canvas.drawPath(tip, mBorderPaint);
    }

    /**
     * Keeps the content out of the tip and off the border.
     */
    @Override
    public boolean getPadding(Rect padding) {
        int inset = (int) CORNER_RADIUS;
        // With these constants the padding is 12, 12, 12 and 32 at the bottom.
        padding.set(inset, inset, inset, inset + (int) TIP_SIZE);
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        mFillPaint.setAlpha(alpha);
        mBorderPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mFillPaint.setColorFilter(colorFilter);
        mBorderPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because the corners and the area beside the tip stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
