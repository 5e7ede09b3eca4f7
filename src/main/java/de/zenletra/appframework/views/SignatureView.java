/*
 * Collects finger strokes into one Path that onDraw paints, and redraws only the touched area. The
 * first drawn segment sets mHasSignature and enables the activity's save button once;
 * saveSignature refuses to write until then, and clearSignature resets both the path and the flag.
 * setCallback must be called before the first stroke and before saving, since both use the
 * activity.
 */
package de.zenletra.appframework.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.zenletra.appframework.ActivitySignature;
import de.zenletra.appframework.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Canvas of ActivitySignature: the finger draws a path; saveSignature writes it as the PNG file
 * "<name>.png" in the app's files, which the signature form item then sends.
 */
public class SignatureView extends View {

    private Paint mPaint = new Paint();
    private Path mPath = new Path();
    /**
     * The previous touch point, used to bound the redraw rectangle of the next segment.
     */
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Set by the first drawn segment and cleared only by clearSignature; it gates both the save
     * button call and saveSignature.
     */
    private boolean mHasSignature = false;
    private ActivitySignature mCallback;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(Constants.SIG_STROKE_WIDTH);
    }

    public void setCallback(ActivitySignature callback) {
        mCallback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // moveTo starts a new subpath, so separate strokes are not joined by a line.
                mPath.moveTo(eventX, eventY);
                mLastTouchX = eventX;
                mLastTouchY = eventY;
                // Returning true for ACTION_DOWN is what makes the view receive the following move
                // and up events.
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Points batched since the last event are added first, so fast strokes keep their
                // shape instead of becoming straight lines.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    mPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                mPath.lineTo(eventX, eventY);
                // A single tap without movement still reaches ACTION_UP and counts as a signature.
                if (!mHasSignature) {
                    mHasSignature = true;
                    mCallback.enableSaveButton();
                }
                break;
            default:
                // Other actions, such as ACTION_CANCEL, are not handled and add nothing to the
                // path.
                return false;
        }

        // Only the area of the new stroke (plus half the stroke width) is drawn again.
        invalidate((int) (Math.min(mLastTouchX, eventX) - Constants.SIG_HALF_STROKE_WIDTH),
                (int) (Math.min(mLastTouchY, eventY) - Constants.SIG_HALF_STROKE_WIDTH),
                (int) (Math.max(mLastTouchX, eventX) + Constants.SIG_HALF_STROKE_WIDTH),
                (int) (Math.max(mLastTouchY, eventY) + Constants.SIG_HALF_STROKE_WIDTH));
        mLastTouchX = eventX;
        mLastTouchY = eventY;
        return true;
    }

    /**
     * Writes the signature, cut to its strokes with SIGNATURE_PADDING around them, on white as
     * "<ActivitySignature.getName()>.png" into the app's files.
     *
     * @return true if saved
     */
    public boolean saveSignature() {
        if (!mHasSignature) {
            return false;
        }
        RectF bounds = new RectF();
        // Passing true asks for the exact bounds of the path.
        mPath.computeBounds(bounds, true);
        int padding = Constants.SIGNATURE_PADDING;
        // For example, strokes spanning x 50 to 250 and y 100 to 160 with a padding of 10 give a
        // bitmap of 220 by 80.
        Bitmap bitmap = Bitmap.createBitmap((int) bounds.width() + 2 * padding, (int) bounds.height() + 2 * padding,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap is transparent, so it is filled white first.
        canvas.drawColor(Color.WHITE);
        // The translation moves the path's top-left corner to (padding, padding); in the example
        // above that is (-40, -90).
        canvas.translate(padding - bounds.left, padding - bounds.top);
        canvas.drawPath(mPath, mPaint);

        // The file name comes from the activity, so saving again under the same name overwrites
        // the earlier file.
        File file = new File(getContext().getFilesDir(), mCallback.getName() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void clearSignature() {
        mPath.reset();
        // With the flag cleared, saveSignature returns false until a new stroke is drawn, and the
        // next stroke calls enableSaveButton again.
        mHasSignature = false;
        invalidate();
    }
}
