/*
 * Exercises the sticker tools of the frame editor: the sliding sticker panel, the face sticker
 * chooser dialog, and the stickers it places on the holder layout. The editor and its holder are
 * fields, so JUnit builds a fresh editor for each test. click and addFaceSticker idle the main
 * looper after tapping so that dialog work has run. addFaceSticker returns the holder's last
 * child, where the newest sticker sits. inEdit renders a sticker into a bitmap and looks for the
 * red delete control.
 */
package com.valralio.photoframeshq

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.startapp.android.publish.ads.banner.Banner
import com.valralio.photoframeshq.dialog.StickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StickerTest {
    private val editor = openEditor()
    private val canvas = editor.findViewById<FrameLayout>(R.id.layout_full_path_holder)

    private fun click(id: Int) {
        editor.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun addFaceSticker(position: Int): StickerView {
        click(R.id.facelayoutImageView)
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.sticker_list)
        list.item(position).performClick()
        ShadowLooper.idleMainLooper()
        return canvas.getChildAt(canvas.childCount - 1) as StickerView
    }

    /** Whether the delete control is drawn at the sticker's top-left corner, where a face sticker (a circle) is clear. */
    private fun inEdit(sticker: StickerView, left: Float, top: Float): Boolean {
        val bitmap = Bitmap.createBitmap(sticker.width, sticker.height, Bitmap.Config.ARGB_8888)
        sticker.draw(Canvas(bitmap))
        // Samples the pixel 9 above the given corner point. Exact equality with red works because
        // the round face sticker leaves that spot clear.
        return bitmap.getPixel(left.toInt(), top.toInt() - 9) == Color.RED
    }

    @Test
    fun panelSlidesInAndOut() {
        val panel = editor.findViewById<View>(R.id.fizzly_sticker_panel)
        assertEquals(View.GONE, panel.visibility)
        editor.findViewById<View>(R.id.panelButton).performClick()
        assertEquals(View.VISIBLE, panel.visibility)
        assertNotNull(panel.animation)
        // Runs the slide-in animation to its end before closing the panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        editor.findViewById<View>(R.id.closeButton).performClick()
        // The panel stays visible while it slides out and becomes GONE only after the animation
        // ends.
        assertEquals(View.VISIBLE, panel.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, panel.visibility)
    }

    @Test
    fun chooserListsTheCategoryAndItsCloseButtonCountsInTheStickerCount() {
        click(R.id.facelayoutImageView)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Choose Face Style", dialog.findViewById<TextView>(R.id.sticker_Text).text)
        val list = dialog.findViewById<RecyclerView>(R.id.sticker_list)
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(60, list.adapter!!.itemCount)
        assertTrue(dialog.findViewById<FrameLayout>(R.id.adaptiveAdContainer).getChildAt(0) is Banner)
        dialog.findViewById<View>(R.id.close_sticker).performClick()
        assertFalse(dialog.isShowing)
        // Closing without a pick still counts once in sticker_count.
        assertEquals(1, editor.getSharedPreferences("photo_frames", 0).getInt("sticker_count", 0))
    }

    @Test
    fun stickersAreAddedInEditModeMovedAndDeleted() {
        val first = addFaceSticker(2)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // A new sticker is a square a third of the shorter canvas side, centred. For a 300 by 600
        // canvas, size is 100, left is 100 and top is 250.
        val size = minOf(canvas.width, canvas.height) / 3f
        val left = (canvas.width - size) / 2
        val top = (canvas.height - size) / 2
        assertTrue(inEdit(first, left, top))
        val second = addFaceSticker(0)
        // Adding a second sticker takes edit mode away from the first.
        assertFalse(inEdit(first, left, top))
        assertTrue(inEdit(second, left, top))

        val cx = canvas.width / 2f
        val cy = canvas.height / 2f
        // A touch one size to the right of the centre misses the sticker and is not consumed.
        assertFalse(touch(second, MotionEvent.ACTION_DOWN, cx + size to cy))
        assertTrue(touch(second, MotionEvent.ACTION_DOWN, cx to cy))
        // While a sticker is touched, the background's touch listener is removed so the background
        // cannot move under it.
        assertNull(shadowOf(editor.findViewById<View>(R.id.imageView1)).onTouchListener)
        // Dragging right by size moves the sticker's corner to left + size.
        touch(second, MotionEvent.ACTION_MOVE, cx + size to cy)
        touch(second, MotionEvent.ACTION_UP, cx + size to cy)
        assertTrue(touch(second, MotionEvent.ACTION_DOWN, cx + size to cy))
        touch(second, MotionEvent.ACTION_UP, cx + size to cy)
        // Two seconds after release, edit mode ends and the background's listener is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNotNull(shadowOf(editor.findViewById<View>(R.id.imageView1)).onTouchListener)
        assertFalse(inEdit(second, left + size, top))

        // The second sticker no longer covers the centre, so this tap selects the first one.
        assertTrue(touch(first, MotionEvent.ACTION_DOWN, cx to cy))
        touch(first, MotionEvent.ACTION_UP, cx to cy)
        // Touching the first sticker's delete control at its top-left corner removes it, which
        // leaves only the second sticker.
        touch(first, MotionEvent.ACTION_DOWN, left to top)
        assertEquals(listOf(second), (0 until canvas.childCount).map { canvas.getChildAt(it) }.filterIsInstance<StickerView>())
        // Two picks give a count of 2, just as one close gave 1 in the chooser test.
        assertEquals(2, editor.getSharedPreferences("photo_frames", 0).getInt("sticker_count", 0))
    }
}
