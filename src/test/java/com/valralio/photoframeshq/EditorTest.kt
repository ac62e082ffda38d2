/*
 * Drives the frame editor opened by openEditor with a 64 by 96 solid red photo. It covers the
 * layout, gestures on the background, the frame chooser with its locked frames, camera and gallery
 * input, and the save, share and wallpaper actions. Most checks read results back through
 * Robolectric shadows: bgOf gives the background bitmap, frameOf gives the resource id the frame
 * layer's background was built from, and ads counts shown alert dialogs whose message is Ad.
 * Because the photo is pure red, hasRed proves that a saved or applied image contains it. Dialog
 * work and delayed work run only once the main looper is idled.
 */
package com.valralio.photoframeshq

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.app.AlertDialog
import android.app.WallpaperManager
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.valralio.photoframeshq.text.TextData
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EditorTest {
    /**
     * This is kept as a field so that assertSame can prove the editor shows this very bitmap until
     * a pick replaces it.
     */
    private val photo = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }

    @Test
    fun opensFromTheFrameListWithThePhotoUnderTheChosenFrame() {
        val editor = openEditor(photo)
        assertSame(photo, bgOf(editor))
        // The editor is expected to open at frame index 2. The background and the frame layer must
        // both be children of one holder, the view whose width the save test compares against.
        assertEquals(TextData.frames[2], frameOf(editor))
        val holder = editor.findViewById<View>(R.id.layout_full_path_holder)
        assertSame(holder, editor.findViewById<View>(R.id.imageView1).parent)
        assertSame(holder, editor.findViewById<View>(R.id.layoutframe).parent)
    }

    @Test
    fun oneFingerMovesTheBackgroundAndTwoFingersScaleIt() {
        val bg = openEditor(photo).findViewById<View>(R.id.imageView1)
        // Down at (10,10) and a move to (30,50) give an offset of (20,40), which must become the
        // view's translation.
        touch(bg, MotionEvent.ACTION_DOWN, 10f to 10f)
        touch(bg, MotionEvent.ACTION_MOVE, 30f to 50f)
        assertEquals(20f, bg.translationX, 0.01f)
        assertEquals(40f, bg.translationY, 0.01f)
        // 1 shl 8 puts pointer index 1 into the action, the same shift CollectionTest names as
        // ACTION_POINTER_INDEX_SHIFT. The fingers start 100 apart and the move stretches them to
        // 200, so the scale becomes 2.
        touch(bg, MotionEvent.ACTION_POINTER_DOWN or (1 shl 8), 0f to 0f, 100f to 0f)
        touch(bg, MotionEvent.ACTION_MOVE, 0f to 0f, 200f to 0f)
        assertEquals(2f, bg.scaleX, 0.01f)
        assertEquals(2f, bg.scaleY, 0.01f)
    }

    @Test
    fun chooserAppliesAnUnlockedFrameAndLeavesALockedOneUnapplied() {
        val editor = openEditor(photo)
        // Frame 0 is unlocked, so picking it closes the chooser and applies the frame at once.
        assertFalse(tapFrameInChooser(editor, 0).isShowing)
        assertEquals(TextData.frames[0], frameOf(editor))
        // Position 3 is locked, so it opens an unlock prompt instead. Confirming closes both
        // dialogs, but the frame stays at index 0.
        val chooser = tapFrameInChooser(editor, 3)
        val unlock = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Unlock Frame?", shadowOf(unlock).title)
        unlock.getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(unlock.isShowing)
        assertFalse(chooser.isShowing)
        assertEquals(TextData.frames[0], frameOf(editor))
    }

    @Test
    fun cameraAsksCameraThenStorageThenCapturesAndAPickReplacesTheBackground() {
        val editor = openEditor(photo)
        val sh = shadowOf(editor)
        tap(editor, R.id.cameraButton)
        // The camera button asks for CAMERA alone first. Only the grant result for it leads to the
        // READ_EXTERNAL_STORAGE request, so the order of the two requests is part of what is
        // checked.
        assertArrayEquals(arrayOf(CAMERA), sh.lastRequestedPermission.requestedPermissions)
        val app = shadowOf(editor.application)
        app.grantPermissions(CAMERA)
        editor.onRequestPermissionsResult(BaseActivity.permissionRequestCode, arrayOf(CAMERA), intArrayOf(PERMISSION_GRANTED))
        assertArrayEquals(arrayOf(READ_EXTERNAL_STORAGE), sh.lastRequestedPermission.requestedPermissions)
        app.grantPermissions(READ_EXTERNAL_STORAGE)
        // With both permissions granted, the same tap launches the capture with an output Uri.
        tap(editor, R.id.cameraButton)
        val capture = sh.nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        assertNotNull(capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))

        tap(editor, R.id.galleryButton)
        val pick = sh.nextStartedActivity
        assertEquals(Intent.ACTION_PICK, pick.action)
        val file = File(editor.cacheDir, "pick.png")
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val data = Intent().setData(Uri.fromFile(file))
        // A cancelled result must leave the original bitmap in place, even though data points at a
        // readable file.
        sh.receiveResult(pick, Activity.RESULT_CANCELED, data)
        assertSame(photo, bgOf(editor))
        sh.receiveResult(pick, Activity.RESULT_OK, data)
        assertNotSame(photo, bgOf(editor))
        // After an OK result the background is the bitmap held by BitmapHolder, a decoded picture
        // rather than photo itself.
        assertSame(BitmapHolder.getBitmap(), bgOf(editor))
    }

    @Test
    fun saveWritesAJpegThenDismissesAndToastsWithTheAdOnFirstSaveOnly() {
        val editor = openEditor(photo)
        val dir = File(Environment.getExternalStorageDirectory(), "PhotoFrames")
        tap(editor, R.id.imageViewsave)
        // single fails unless exactly one jpg exists, so the first save must write one file.
        val saved = dir.listFiles()!!.single { it.name.endsWith(".jpg") }
        val jpeg = saved.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The saved JPEG has the holder's width, so the save captures the whole holder and not
        // just the photo's 64 pixels.
        assertEquals(editor.findViewById<View>(R.id.layout_full_path_holder).width, jpeg.width)
        assertTrue(hasRed(jpeg))
        val saving = ShadowDialog.getLatestDialog()
        assertTrue(saving.isShowing)
        // No ad appears while the saving dialog is up. It appears only after the three-second
        // wait, together with the toast.
        assertEquals(0, ads())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(saving.isShowing)
        assertEquals("Image is Saved in  PhotoFrames", ShadowToast.getTextOfLatestToast())
        assertEquals(1, ads())
        // A second save adds a second file but must not show a second ad.
        tap(editor, R.id.imageViewsave)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(2, dir.listFiles()!!.size)
        assertEquals(1, ads())
    }

    @Test
    fun aSaveThatCannotWriteSaysSoInsteadOfSaved() {
        val editor = openEditor(photo)
        // A plain file sitting where the folder should be makes the write fail.
        File(Environment.getExternalStorageDirectory(), "PhotoFrames").writeText("a file, not a folder")
        tap(editor, R.id.imageViewsave)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("Unable to save Image,Try Again...", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareStartsAChooserForTheCaptureAsAProviderUri() {
        val editor = openEditor(photo)
        tap(editor, R.id.shareimageview)
        val chooser = shadowOf(editor).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString()
        // The shared stream must be a content Uri from the app's provider authority, not a file
        // Uri. The capture itself is written to temp.jpg at the external storage root.
        assertTrue(uri, uri.startsWith("content://com.waterfall.new.modern.waterfallphotoframes.provider/"))
        assertTrue(File(Environment.getExternalStorageDirectory(), "temp.jpg").length() > 0)
    }

    @Test
    fun wallpaperYesSetsTheCaptureAndToasts() {
        val editor = openEditor(photo)
        tap(editor, R.id.wallpaperimageview)
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        confirm.getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(confirm.isShowing)
        // After confirmation, the system wallpaper must contain the red photo.
        assertTrue(hasRed(shadowOf(WallpaperManager.getInstance(editor)).getBitmap(WallpaperManager.FLAG_SYSTEM)!!))
        assertEquals("WallPaper Applied Successfully...", ShadowToast.getTextOfLatestToast())
    }

    private fun tapFrameInChooser(editor: FrameEditingActivity, position: Int): AlertDialog {
        tap(editor, R.id.frameimageView)
        val chooser = ShadowAlertDialog.getLatestAlertDialog()
        // The tap goes to the cell's imageForPhotoCollage view, not to the row itself.
        chooser.findViewById<RecyclerView>(R.id.frame_list).item(position).findViewById<View>(R.id.imageForPhotoCollage).performClick()
        idle()
        return chooser
    }

    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    private fun bgOf(a: Activity) = (a.findViewById<ImageView>(R.id.imageView1).drawable as BitmapDrawable).bitmap

    private fun frameOf(editor: Activity) = shadowOf(editor.findViewById<View>(R.id.layoutframe).background).createdFromResId

    /**
     * Samples every fourth pixel in both directions. The bounds of red above 200 and green below
     * 60 leave room for colour shifts from JPEG compression.
     */
    private fun hasRed(b: Bitmap) = (0 until b.width step 4).any { x -> (0 until b.height step 4).any { y ->
        b.getPixel(x, y).let { Color.red(it) > 200 && Color.green(it) < 60 } } }

    /**
     * Counts every alert dialog shown so far whose message is Ad, so a repeated ad would show up
     * as a higher count.
     */
    private fun ads() = ShadowDialog.getShownDialogs().count { it is AlertDialog && shadowOf(it).message == "Ad" }

    /**
     * Runs all work already posted to the main looper, without advancing the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
