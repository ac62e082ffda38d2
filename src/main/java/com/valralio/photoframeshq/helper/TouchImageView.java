/*
 * Shows an image through a matrix that the user can pan with one finger and pinch-zoom with two.
 * While unzoomed, onMeasure fits the drawable into the view, centers it and records the fitted
 * size in origWidth and origHeight. saveScale then tracks zoom relative to that fit, kept between
 * minScale and maxScale. The touch listener feeds every event to the scale detector before
 * handling down, move and up itself. Drag and zoom both end in constrainTranslation(), which
 * pushes the image back so its edges stay in bounds, and a touch that barely moves counts as a
 * click.
 */
package com.valralio.photoframeshq.helper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public final class TouchImageView extends ImageView{

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private static final int CLICK_SLOP = 3;
    /**
     * Set to drag on a first-finger down and to zoom by the scale detector. It returns to none on
     * up or when a second finger lifts, and only drag mode pans.
     */
    private int mode = MODE_NONE;
    /**
     * last is the previous move point used for drag deltas; start is the down point, used to tell
     * a tap from a drag.
     */
    private PointF last = new PointF();
    private PointF start = new PointF();
    /**
     * Zoom limits relative to the fitted image: 1 stops the image from shrinking below the fit,
     * and 3 allows three times the fit.
     */
    private float minScale = 1f;
    private float maxScale = 3f;
    /**
     * Scratch buffer for Matrix.getValues; indices 2 and 5 hold the x and y translation.
     */
    private float[] matrixValues;
    private Matrix matrix;
    private int viewWidth;
    private int viewHeight;
    /**
     * Current zoom factor over the fitted size; the fit in onMeasure runs only while this is
     * exactly 1.
     */
    private float saveScale = 1f;
    /**
     * Width of the image as fitted at scale 1. Multiplied by saveScale, it gives the displayed
     * size used in every bounds check.
     */
    private float origWidth;
    private float origHeight;
    /**
     * The view size the fit was last computed for, so onMeasure refits only when the measured size
     * actually changes.
     */
    private int oldMeasuredWidth;
    private int oldMeasuredHeight;
    private ScaleGestureDetector scaleDetector;
    private Context context;

    public static final Companion INSTANCE=new Companion();

    public final Matrix getTouchMatrix() {
        return this.matrix;
    }

    /**
     * A replaced matrix is shown on the next touch event's setImageMatrix call. A null matrix
     * makes the pan, zoom and fit steps skip their transforms.
     */
    public final void setTouchMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public TouchImageView(Context context) {
        super(context);
        this.init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public final int getMode() {
        return this.mode;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final PointF getLast() {
        return this.last;
    }

    public final void setLast(PointF last) {
        this.last = last;
    }

    public final PointF getStart() {
        return this.start;
    }

    public final void setStart(PointF start) {
        this.start = start;
    }

    public final float getMinScale() {
        return this.minScale;
    }

    public final void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public final float getMaxScale() {
        return this.maxScale;
    }

    public final void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public final float[] getMatrixValues() {
        return this.matrixValues;
    }

    public final void setMatrixValues(float[] matrixValues) {
        this.matrixValues = matrixValues;
    }

    public final int getViewWidth() {
        return this.viewWidth;
    }

    public final void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public final int getViewHeight() {
        return this.viewHeight;
    }

    public final void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public final float getSaveScale() {
        return this.saveScale;
    }

    public final void setSaveScale(float saveScale) {
        this.saveScale = saveScale;
    }

    protected final float getOrigWidth() {
        return this.origWidth;
    }

    protected final void setOrigWidth(float origWidth) {
        this.origWidth = origWidth;
    }

    protected final float getOrigHeight() {
        return this.origHeight;
    }

    protected final void setOrigHeight(float origHeight) {
        this.origHeight = origHeight;
    }

    public final int getOldMeasuredWidth() {
        return this.oldMeasuredWidth;
    }

    public final void setOldMeasuredWidth(int oldMeasuredWidth) {
        this.oldMeasuredWidth = oldMeasuredWidth;
    }

    public final int getOldMeasuredHeight() {
        return this.oldMeasuredHeight;
    }

    public final void setOldMeasuredHeight(int oldMeasuredHeight) {
        this.oldMeasuredHeight = oldMeasuredHeight;
    }

    public final ScaleGestureDetector getScaleDetector() {
        return this.scaleDetector;
    }

    public final void setScaleDetector(ScaleGestureDetector scaleDetector) {
        this.scaleDetector = scaleDetector;
    }

    public final Context getViewContext() {
        return this.context;
    }

    public final void setViewContext(Context context) {
        this.context = context;
    }

    private final void init(final Context context) {
        super.setClickable(true);
        this.context = context;
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        this.matrix = new Matrix();
        this.matrixValues = new float[9];
        this.setImageMatrix(this.matrix);
        // The scale type must be MATRIX for setImageMatrix to affect how the image is drawn.
        this.setScaleType(ScaleType.MATRIX);
        OnTouchListener touchListener = new OnTouchListener() {
            public final boolean onTouch(View view, MotionEvent event) {
                ScaleGestureDetector detector = TouchImageView.this.getScaleDetector();
                // The detector sees every event first, so onScaleBegin can switch mode to zoom
                // before the switch below runs.
                if (detector != null) {
                    detector.onTouchEvent(event);
                }

                float x = event.getX();
                float y = event.getY();
                PointF curr = new PointF(x, y);
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        TouchImageView.this.getLast().set(curr);
                        TouchImageView.this.getStart().set(TouchImageView.this.getLast());
                        TouchImageView.this.setMode(MODE_DRAG);
                        break;
                    case MotionEvent.ACTION_UP:
                        TouchImageView.this.setMode(MODE_NONE);
                        // A touch counts as a tap when its up point is under 3 pixels from the
                        // down point on both axes after truncation: a move of 2.9 px still counts,
                        // 3 px does not.
                        int xDiff = (int) Math.abs(curr.x - TouchImageView.this.getStart().x);
                        int yDiff = (int) Math.abs(curr.y - TouchImageView.this.getStart().y);
                        if (xDiff < CLICK_SLOP && yDiff < CLICK_SLOP) {
                            TouchImageView.this.performClick();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Pans only in drag mode, so moves during a pinch leave positioning to the
                        // scale handler.
                        if (TouchImageView.this.getMode() == MODE_DRAG) {
                            float deltaX = curr.x - TouchImageView.this.getLast().x;
                            float deltaY = curr.y - TouchImageView.this.getLast().y;
                            // The raw delta becomes zero on any axis where the zoomed image fits
                            // inside the view, so an image narrower than the view cannot be slid
                            // sideways.
                            float fixTransX = TouchImageView.this.ignoreShortAxis(deltaX, TouchImageView.this.getViewWidth(), TouchImageView.this.getOrigWidth() * TouchImageView.this.getSaveScale());
                            float fixTransY = TouchImageView.this.ignoreShortAxis(deltaY, TouchImageView.this.getViewHeight(), TouchImageView.this.getOrigHeight() * TouchImageView.this.getSaveScale());
                            Matrix imageMatrix = TouchImageView.this.getTouchMatrix();
                            if (imageMatrix != null) {
                                imageMatrix.postTranslate(fixTransX, fixTransY);
                            }

                            // Any overshoot from the pan is undone here, and last is updated so
                            // the next move measures from this point.
                            TouchImageView.this.constrainTranslation();
                            TouchImageView.this.getLast().set(curr.x, curr.y);
                        }
                        break;
                    // After one finger of a pinch lifts, panning stays off until a fresh
                    // first-finger down.
                    case MotionEvent.ACTION_POINTER_UP:
                        TouchImageView.this.setMode(MODE_NONE);
                }

                // The matrix is pushed to the view after every event, and returning true keeps the
                // rest of the gesture coming to this listener.
                TouchImageView.this.setImageMatrix(TouchImageView.this.getTouchMatrix());
                TouchImageView.this.invalidate();
                return true;
            }
        };
        this.setOnTouchListener(touchListener);
    }

    /**
     * Same effect as setMaxScale. The new limit is applied at the next pinch step, which pins
     * saveScale to it.
     */
    public final void setMaxZoom(float max) {
        this.maxScale = max;
    }

    /**
     * Reads the current translation and adds, for each axis, the correction from clampTranslation
     * based on the zoomed image size. When both corrections are zero, the matrix is left
     * untouched.
     */
    public final void constrainTranslation() {
        Matrix imageMatrix = this.matrix;
        if (imageMatrix != null) {
            imageMatrix.getValues(this.matrixValues);
        }

        float transX = this.matrixValues[2];
        float transY = this.matrixValues[5];

        float fixTransX = this.clampTranslation(transX, (float)this.viewWidth, this.origWidth * this.saveScale);
        float fixTransY = this.clampTranslation(transY, (float)this.viewHeight, this.origHeight * this.saveScale);
        if (fixTransX != 0.0F || fixTransY != 0.0F) {
            Matrix translatedMatrix = this.matrix;
            if (translatedMatrix != null) {
                translatedMatrix.postTranslate(fixTransX, fixTransY);
            }
        }

    }

    /**
     * Refits only when the measured size changed and is non-zero, and only while unzoomed. A
     * zoomed image keeps its matrix and is just re-clamped to the new bounds.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        if ((this.oldMeasuredWidth != this.viewWidth || this.oldMeasuredHeight != this.viewHeight) && this.viewWidth != 0 && this.viewHeight != 0) {
            this.oldMeasuredHeight = this.viewHeight;
            this.oldMeasuredWidth = this.viewWidth;
            if (this.saveScale == 1.0F) {
                Drawable drawable = this.getDrawable();
                // Without a drawable that has a real size there is nothing to fit.
                if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
                    return;
                }

                int bmWidth = drawable.getIntrinsicWidth();
                int bmHeight = drawable.getIntrinsicHeight();
                Log.d("bmSize", "bmWidth: " + bmWidth + " bmHeight : " + bmHeight);
                // Fit the image inside the view and center it
                float scaleX = (float)this.viewWidth / (float)bmWidth;
                float scaleY = (float)this.viewHeight / (float)bmHeight;
                // For a 1080 by 1920 view and a 2000 by 1000 image: scaleX is 0.54 and scaleY
                // 1.92, so scale is 0.54 and the image shows at 1080 by 540.
                float scale = Math.min(scaleX, scaleY);

                Matrix imageMatrix = this.matrix;
                if (imageMatrix != null) {
                    imageMatrix.setScale(scale, scale);
                }

                float redundantYSpace = (float)this.viewHeight - scale * (float)bmHeight;
                float redundantXSpace = (float)this.viewWidth - scale * (float)bmWidth;
                // Splitting the spare space centers the image: 1920 - 540 = 1380 gives offsetY 690
                // above and below, and offsetX is 0.
                float offsetY = redundantYSpace / (float)2;
                float offsetX = redundantXSpace / (float)2;
                imageMatrix = this.matrix;
                if (imageMatrix != null) {
                    imageMatrix.postTranslate(offsetX, offsetY);
                }

                // Recovers the fitted size, 1080 by 540 in the example, which is the base that
                // saveScale multiplies.
                this.origWidth = (float)this.viewWidth - (float)2 * offsetX;
                this.origHeight = (float)this.viewHeight - (float)2 * offsetY;
                this.setImageMatrix(this.matrix);
            }

            this.constrainTranslation();
        }

    }

    // Returns the translation correction that keeps the content within the view
    public final float clampTranslation(float translation, float target, float bounds) {
        float minTrans;
        float maxTrans;
        if (bounds <= target) {
            maxTrans = target - bounds;
            minTrans = 0.0F;
        } else {
            minTrans = target - bounds;
            maxTrans = 0.0F;
        }

        if (translation < minTrans) {
            return -translation + minTrans;
        } else {
            return translation > maxTrans ? -translation + maxTrans : 0.0F;
        }
    }

    // No movement along an axis on which the content fits inside the view
    public final float ignoreShortAxis(float translation, float target, float bounds) {
        if (bounds <= target) {
            return 0.0F;
        }

        return translation;
    }

    /**
     * Turns pinch steps into scale changes on the matrix while keeping saveScale within the
     * limits.
     */
    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            TouchImageView.this.setMode(MODE_ZOOM);
            return true;
        }

        public boolean onScale(ScaleGestureDetector detector) {
            float mScaleFactor = detector.getScaleFactor();
            float origScale = TouchImageView.this.getSaveScale();
            TouchImageView.this.setSaveScale(TouchImageView.this.getSaveScale() * mScaleFactor);
            // When the new total crosses a limit, saveScale is pinned and the factor recomputed so
            // the matrix lands exactly on the limit. For example, 2.8 times 1.2 would give 3.36,
            // so saveScale becomes 3 and the factor 3 / 2.8, about 1.071.
            if (TouchImageView.this.getSaveScale() > TouchImageView.this.getMaxScale()) {
                TouchImageView.this.setSaveScale(TouchImageView.this.getMaxScale());
                mScaleFactor = TouchImageView.this.getMaxScale() / origScale;
            } else if (TouchImageView.this.getSaveScale() < TouchImageView.this.getMinScale()) {
                TouchImageView.this.setSaveScale(TouchImageView.this.getMinScale());
                mScaleFactor = TouchImageView.this.getMinScale() / origScale;
            }

            // While the zoomed image is no larger than the view on at least one axis, it scales
            // around the view center. Once it exceeds the view on both axes, it scales around the
            // fingers' focus point.
            if (TouchImageView.this.getOrigWidth() * TouchImageView.this.getSaveScale() <= TouchImageView.this.getViewWidth() || TouchImageView.this.getOrigHeight() * TouchImageView.this.getSaveScale() <= TouchImageView.this.getViewHeight()) {
                Matrix imageMatrix = TouchImageView.this.getTouchMatrix();
                if (imageMatrix != null) {
                    imageMatrix.postScale(mScaleFactor, mScaleFactor, TouchImageView.this.getViewWidth() / 2, TouchImageView.this.getViewHeight() / 2);
                }
            } else {
                Matrix imageMatrix = TouchImageView.this.getTouchMatrix();
                if (imageMatrix != null) {
                    imageMatrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
                }
            }

            // Scaling about a point can move an edge inward, so the translation is clamped again.
            TouchImageView.this.constrainTranslation();
            return true;
        }
    }

    /**
     * Read-only access to the mode values and the click slop, reached through
     * TouchImageView.INSTANCE.
     */
    public static final class Companion {
        private Companion() {
        }

        public  final int getModeNone() {
            return MODE_NONE;
        }

        public  final int getModeDrag() {
            return MODE_DRAG;
        }

        public  final int getModeZoom() {
            return MODE_ZOOM;
        }

        public  final int getClickSlop() {
            return CLICK_SLOP;
        }
    }
}
