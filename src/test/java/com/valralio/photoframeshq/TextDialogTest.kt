/*
 * Checks the frame editor's text-input dialog through its views. Each test gets a fresh editor
 * from openEditor and opens the dialog with the text colour button. It then reads the sample
 * TextView to see what each control did. Controls are tapped through tap, which idles the main
 * looper so that posted work has run before the assertions. The colour test goes through the stub
 * colour picker and finds a swatch by its hex content description.
 */
package com.valralio.photoframeshq

import android.graphics.BitmapShader
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.valralio.photoframeshq.dialog.StickerView
import com.valralio.photoframeshq.dialog.TextInputDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TextDialogTest {
    /**
     * Property initialisers run in order for each test instance, so the editor exists before
     * open() taps its button, and sample is looked up in the dialog that open() returned.
     */
    private val editor = openEditor()
    private val dialog = open()
    private val sample = dialog.findViewById<TextView>(R.id.tv_sample_text)

    private fun open(): TextInputDialog {
        editor.findViewById<View>(R.id.textColorButton).performClick()
        ShadowLooper.idleMainLooper()
        // getLatestDialog gives the last dialog shown; the cast fails if the button opened some
        // other kind of dialog.
        return ShadowDialog.getLatestDialog() as TextInputDialog
    }

    private fun tap(id: Int) {
        dialog.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * The style row holds its options in a LinearLayout inside the scroll view, so its children
     * are the fonts or textures currently offered.
     */
    private fun strip() = dialog.findViewById<HorizontalScrollView>(R.id.hsv_style).getChildAt(0) as LinearLayout

    @Test
    fun counterShowsCharactersLeftAndTurnsRedPastTheLimit() {
        assertEquals(editor.getString(R.string.my_message), sample.text.toString())
        val input = dialog.findViewById<EditText>(R.id.tiet)
        val counter = dialog.findViewById<TextView>(R.id.tv_length)
        input.setText("x".repeat(104))
        // 104 characters against a limit of 100 leave -4, and a negative count turns the counter
        // red.
        assertEquals("-4", counter.text.toString())
        assertEquals(editor.getColor(R.color.red_bright), counter.currentTextColor)
        // Each emoji is two UTF-16 chars, yet 100 of them leave 0, so the counter counts each
        // emoji once and 200 chars still fit.
        input.setText("\uD83D\uDE00".repeat(100))
        assertEquals("0", counter.text.toString())
        assertEquals(editor.getColor(R.color.grey_medium), counter.currentTextColor)
    }

    @Test
    fun messageDialogSetsTheSampleAndAnEmptyOneKeepsIt() {
        // The empty pass runs second, so "Hello" from the first pass must survive an empty OK, and
        // the message dialog must close either way.
        for (text in listOf("Hello", "")) {
            tap(R.id.iv_message)
            val message = ShadowDialog.getLatestDialog()
            message.findViewById<EditText>(R.id.et_message).setText(text)
            message.findViewById<View>(R.id.btn_ok).performClick()
            assertFalse(message.isShowing)
            assertEquals("Hello", sample.text.toString())
        }
    }

    @Test
    fun fontTextureAndSizeStyleTheSample() {
        tap(R.id.iv_font)
        val fonts = strip()
        assertEquals(4, fonts.childCount)
        val style2 = fonts.getChildAt(1) as TextView
        assertEquals("Style 2", style2.text)
        val before = sample.typeface
        style2.performClick()
        // Only the change of typeface is checked, not which font Style 2 loads.
        assertNotEquals(before, sample.typeface)

        tap(R.id.iv_texture)
        assertEquals(3, strip().childCount)
        // The third texture is tapped, and it shows up as a BitmapShader on the sample's paint.
        strip().getChildAt(2).performClick()
        assertTrue(sample.paint.shader is BitmapShader)

        tap(R.id.iv_size)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.ll_seekbar).visibility)
        val bar = dialog.findViewById<LinearLayout>(R.id.ll_seekbar).getChildAt(0) as SeekBar
        bar.progress = 60
        // textSize is in pixels, so progress 60 is taken as 60 sp, that is 60 times scaledDensity.
        assertEquals(60f * editor.resources.displayMetrics.scaledDensity, sample.textSize, 0.01f)
        bar.progress = 100
        assertEquals(120, bar.progress)
    }

    @Test
    fun pickedColourReachesTheSampleThroughTheEditor() {
        tap(R.id.iv_color)
        // COLOR_DIALOG is the tag the picker is shown under in the editor's fragment manager, and
        // SimpleDialog hands its result to the host under that same tag.
        val picker = editor.supportFragmentManager.findFragmentByTag("COLOR_DIALOG") as DialogFragment
        val swatches = ArrayList<View>()
        // Stub swatches describe themselves as #RRGGBB without alpha: Color.BLUE masked to
        // 0x0000FF formats as #0000FF.
        picker.dialog!!.window!!.decorView.findViewsWithText(swatches, "#0000FF", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        swatches[0].performClick()
        // Opaque blue on the sample means the editor passed the picker's result on to the open
        // text dialog.
        assertEquals(0xFF0000FF.toInt(), sample.currentTextColor)
    }

    @Test
    fun confirmAddsTheStyledTypedTextAsASticker() {
        dialog.findViewById<EditText>(R.id.tiet).setText("Happy day")
        tap(R.id.iv_confirm)
        assertEquals("Happy day", sample.text.toString())
        assertFalse(dialog.isShowing)
        val canvas = editor.findViewById<FrameLayout>(R.id.layout_full_path_holder)
        // Counting StickerView children by type shows the confirmed text was added exactly once to
        // the photo holder.
        assertEquals(1, (0 until canvas.childCount).count { canvas.getChildAt(it) is StickerView })
        assertEquals(1, editor.getSharedPreferences("photo_frames", 0).getInt("sticker_count", 0))
    }
}
