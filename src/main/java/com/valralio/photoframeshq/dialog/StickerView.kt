/*
 * The matrix is set once, on the first draw after layout, and afterwards changes only through
 * gestures. Hit tests map the touch back through its inverse, so they follow every move and scale.
 * On a touch down the host gets onEdit, then onTop. A tap on the delete control gets onDeleteClick
 * and nothing more. Every gesture the view accepts ends with onActionEnd.
 */
package com.valralio.photoframeshq.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View

/**
 * A sticker laid over the editor's canvas: its bitmap drawn through a matrix, moved with one finger
 * and scaled with two. In edit mode it draws a border and, at its top-left corner, a delete
 * control. Touches outside the sticker go on to the views beneath it.
 */
class StickerView(context: Context) : View(context) {

    interface OperationListener {
        fun onActionEnd()
        fun onDeleteClick()
        fun onEdit(stickerView: StickerView)
        fun onTop(stickerView: StickerView)
    }

    private val density = resources.displayMetrics.density
    /**
     * 14 dp; touches count as hitting the delete control up to 1.5 times this, 21 dp, from the
     * corner.
     */
    private val deleteRadius = 14 * density
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
        color = Color.WHITE
        // The black shadow keeps the white border visible over light pictures.
        setShadowLayer(2 * density, 0f, 0f, Color.BLACK)
    }
    private val deletePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private val crossPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = 2 * density
    }
    private val stickerMatrix = Matrix()
    private var bitmap: Bitmap? = null
    /**
     * False until place has run with a real size; a new bitmap resets it so the matrix is rebuilt.
     */
    private var placed = false
    private var inEdit = false
    private var listener: OperationListener? = null
    /**
     * NaN means no drag is under way, so the next one-finger move only records its position.
     */
    private var lastX = Float.NaN
    private var lastY = Float.NaN
    /**
     * Stays 0 until a second finger first comes down, so no scale is applied before a starting
     * span exists.
     */
    private var lastSpan = 0f

    fun setImageBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        // Resetting placed centres the new bitmap on the next draw and drops all earlier moves and
        // scales.
        placed = false
        invalidate()
    }

    fun setImageResource(resId: Int) = setImageBitmap(BitmapFactory.decodeResource(resources, resId))

    fun setOperationListener(listener: OperationListener) {
        this.listener = listener
    }

    fun setInEdit(inEdit: Boolean) {
        this.inEdit = inEdit
        invalidate()
    }

    /** The sticker's corners on the view: top-left, top-right, bottom-right, bottom-left. */
    private fun corners(bitmap: Bitmap): FloatArray {
        val w = bitmap.width.toFloat()
        val h = bitmap.height.toFloat()
        val points = floatArrayOf(0f, 0f, w, 0f, w, h, 0f, h)
        // mapPoints transforms the x,y pairs in place into view coordinates.
        stickerMatrix.mapPoints(points)
        return points
    }

    /** Centres the bitmap at a third of the view's shorter side, once the view has a size. */
    private fun place(bitmap: Bitmap) {
        // Before layout the size is 0 and nothing is set. onDraw calls this on every draw, so
        // placement happens on the first draw with a size.
        if (placed || width == 0 || height == 0) return
        // A 900 × 1200 px view and a 600 × 300 bitmap give 900 / 3 / 600 = 0.5, so the bitmap is
        // drawn 300 × 150 and shifted by (300, 525) to sit centred.
        val scale = minOf(width, height) / 3f / maxOf(bitmap.width, bitmap.height)
        stickerMatrix.setScale(scale, scale)
        stickerMatrix.postTranslate((width - bitmap.width * scale) / 2, (height - bitmap.height * scale) / 2)
        placed = true
    }

    override fun onDraw(canvas: Canvas) {
        val bitmap = bitmap ?: return
        place(bitmap)
        canvas.drawBitmap(bitmap, stickerMatrix, null)
        if (!inEdit) return
        val c = corners(bitmap)
        for (i in 0 until 4) {
            // Joins corner i to corner i+1; % 8 wraps the last side, so for i = 3 the line runs
            // from (c[6], c[7]) back to (c[0], c[1]).
            canvas.drawLine(c[2 * i], c[2 * i + 1], c[(2 * i + 2) % 8], c[(2 * i + 3) % 8], borderPaint)
        }
        // Each arm of the cross reaches half the radius from the circle's centre.
        val d = deleteRadius / 2
        canvas.drawCircle(c[0], c[1], deleteRadius, deletePaint)
        canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, crossPaint)
        canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, crossPaint)
    }

    private fun onDeleteControl(bitmap: Bitmap, x: Float, y: Float): Boolean {
        val c = corners(bitmap)
        // The hit area is a circle 1.5 times the drawn radius, larger than the control looks.
        return Math.hypot((x - c[0]).toDouble(), (y - c[1]).toDouble()) <= deleteRadius * 1.5
    }

    private fun onSticker(bitmap: Bitmap, x: Float, y: Float): Boolean {
        val inverse = Matrix()
        stickerMatrix.invert(inverse)
        val point = floatArrayOf(x, y)
        // Maps the touch back into bitmap pixels. With scale 0.5 and offset (300, 525), a touch at
        // (400, 575) maps to (200, 100), inside a 600 × 300 bitmap.
        inverse.mapPoints(point)
        return point[0] in 0f..bitmap.width.toFloat() && point[1] in 0f..bitmap.height.toFloat()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val bitmap = bitmap ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The delete control is tested first, so a touch near the corner deletes even
                // though it also lies on the sticker. Returning false ends the gesture there.
                if (inEdit && onDeleteControl(bitmap, event.x, event.y)) {
                    listener?.onDeleteClick()
                    return false
                }
                // Returning false on a miss lets the touch fall to the views beneath and keeps
                // this view out of the rest of the gesture.
                if (!onSticker(bitmap, event.x, event.y)) return false
                listener?.onEdit(this)
                listener?.onTop(this)
                lastX = event.x
                lastY = event.y
            }
            // Records the starting distance between the first two pointers for the pinch.
            MotionEvent.ACTION_POINTER_DOWN -> lastSpan = span(event)
            // The finger left may not be the one tracked: start the drag afresh on the next move.
            MotionEvent.ACTION_POINTER_UP -> lastX = Float.NaN
            MotionEvent.ACTION_MOVE -> {
                if (event.pointerCount > 1) {
                    val span = span(event)
                    if (lastSpan > 0f) {
                        val scale = span / lastSpan
                        // Scales about the fingers' midpoint, so the content under them stays put;
                        // fingers moving from 200 to 300 px apart scale by 1.5.
                        stickerMatrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2)
                    }
                    // Kept on every move, so each step scales by the change since the last move,
                    // not since the pinch began.
                    lastSpan = span
                } else {
                    // After a finger lifts, the first move only records a position, so the sticker
                    // does not jump to the remaining finger.
                    if (!lastX.isNaN()) stickerMatrix.postTranslate(event.x - lastX, event.y - lastY)
                    lastX = event.x
                    lastY = event.y
                }
                invalidate()
            }
            // Tells the host the gesture ended, whether or not anything moved.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> listener?.onActionEnd()
        }
        return true
    }

    /**
     * Only pointers 0 and 1 count; a third finger changes nothing.
     */
    private fun span(event: MotionEvent) =
        Math.hypot((event.getX(0) - event.getX(1)).toDouble(), (event.getY(0) - event.getY(1)).toDouble()).toFloat()
}
