/*
 * Covers the two ways a picture enters the app from home, camera and gallery, and the frame
 * screens they lead to. A taken or picked picture is expected in BitmapHolder before
 * ImagesActivity, the frame list, is started. A tap there, or in the GalleryActivity grid, starts
 * FrameEditingActivity with the frame index in the imgframe extra, which editorFrame reads.
 * pickFromGallery grants every permission, taps the gallery button and writes p.png into the
 * cache. answer returns a result for that pick that points at a named cache file.
 */
package com.valralio.photoframeshq

import android.Manifest.permission.*
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.View.*
import android.widget.GridView
import com.valralio.photoframeshq.text.TextData
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.PromotionServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoInTest {
    /**
     * Order matters, because the camera button must request exactly these three permissions in
     * this order.
     */
    private val perms = arrayOf(READ_EXTERNAL_STORAGE, CAMERA, WRITE_EXTERNAL_STORAGE)

    @Test
    fun cameraAsksForPermissionsAndARefusalOffersTheAppSettings() {
        val home = launchHome()
        home.findViewById<View>(R.id.btnCamera).performClick()
        val asked = shadowOf(home).lastRequestedPermission
        assertArrayEquals(perms, asked.requestedPermissions)
        // -1 is PERMISSION_DENIED for all three, which must lead to the Permission Required
        // prompt.
        home.onRequestPermissionsResult(asked.requestCode, perms, IntArray(3) { -1 })
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Permission Required", shadowOf(alert).title)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val settings = shadowOf(home).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The positive button opens this app's details page in system settings.
        assertEquals("package:${home.packageName}", settings.dataString)
    }

    @Test
    fun grantedCameraCapturesIntoTheProviderFileAndOpensTheFrameList() {
        val home = launchHome()
        home.findViewById<View>(R.id.btnCamera).performClick()
        shadowOf(home.application).grantPermissions(*perms)
        // IntArray(3) is all zeros, and zero is PERMISSION_GRANTED.
        home.onRequestPermissionsResult(shadowOf(home).lastRequestedPermission.requestCode, perms, IntArray(3))
        val capture = shadowOf(home).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val out = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.waterfall.new.modern.waterfallphotoframes.provider", out.authority)
        // The capture lands in this file, which is written before the result arrives. Since the
        // result data is null, the held bitmap can only come from reading this file.
        val shot = png(File(Environment.getExternalStorageDirectory(), "Photo Frames/IMG.tmp"))
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null)
        assertTrue(shot.sameAs(BitmapHolder.getBitmap()))
        follow(home, ImagesActivity::class.java)
    }

    @Test
    fun galleryPickOpensTheFrameListWithThePicture() {
        val (home, pick) = pickFromGallery()
        assertEquals(Intent.ACTION_PICK, pick.action)
        answer(home, pick, Activity.RESULT_OK, "p.png")
        // png writes an identical 8 by 6 blue bitmap, and sameAs compares pixels, so the held
        // bitmap must match what p.png contains.
        assertTrue(png(File(home.cacheDir, "same.png")).sameAs(BitmapHolder.getBitmap()))
        follow(home, ImagesActivity::class.java)
    }

    @Test
    fun aCancelledPickOrAMissingOrNonPictureFileChangesNothing() {
        val (home, pick) = pickFromGallery()
        // The holder is cleared first, so the final null check depends only on the three answers
        // below.
        BitmapHolder.setBitmap(null)
        answer(home, pick, Activity.RESULT_CANCELED, "p.png")
        // gone.png was never written and t.txt holds text; neither may set a bitmap or start the
        // frame list.
        answer(home, pick, Activity.RESULT_OK, "gone.png")
        File(home.cacheDir, "t.txt").writeText("no picture")
        answer(home, pick, Activity.RESULT_OK, "t.txt")
        assertNull(BitmapHolder.getBitmap())
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun frameListOverlaysLockedFramesAndATapOpensTheEditorAtThatFrame() {
        val (home, pick) = pickFromGallery()
        answer(home, pick, Activity.RESULT_OK, "p.png")
        val list = follow(home, ImagesActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(5, rv.adapter!!.itemCount)
        val items = (0 until 5).map { rv.item(it) }
        // The overlay marks locked frames, and only the last two of the five are locked.
        assertEquals(listOf(GONE, GONE, GONE, VISIBLE, VISIBLE), items.map { it.findViewById<View>(R.id.container_photo_collage).visibility })
        items[2].findViewById<View>(R.id.imageForPhotoCollage).performClick()
        assertEquals(2, editorFrame(list))
        // The list finishes itself after starting the editor.
        assertTrue(list.isFinishing)
    }

    @Test
    fun withNothingCachedTheFrameListAndTheEditorOpenEmpty() {
        // With the server stopped and nothing cached, both the frame list and the editor's frame
        // chooser must open with no items.
        PromotionServer.stop()
        try {
            acceptPrivacy()
            val list = Robolectric.buildActivity(ImagesActivity::class.java).setup().get()
            assertEquals(0, list.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
            val editor = Robolectric.buildActivity(FrameEditingActivity::class.java).setup().get()
            editor.findViewById<View>(R.id.frameimageView).performClick()
            assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().findViewById<RecyclerView>(R.id.frame_list).adapter!!.itemCount)
        } finally {
            PromotionServer.start()
        }
    }

    @Test
    fun frameGridShowsTheThumbnailsAndATapOpensTheEditorAtThatIndex() {
        val intent = Intent(RuntimeEnvironment.getApplication(), GalleryActivity::class.java)
        // Checks that the activity is declared before building it.
        assertNotNull(intent.resolveActivityInfo(RuntimeEnvironment.getApplication().packageManager, 0))
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, intent.putExtra("imgpath", "p")).setup().get()
        val grid = gallery.findViewById<GridView>(R.id.gridView)
        assertEquals(TextData.imageList.toList(), (0 until grid.adapter.count).map { grid.adapter.getItem(it) })
        // A click at position 3 must start the editor at frame index 3.
        grid.performItemClick(null, 3, 3)
        assertEquals(3, editorFrame(gallery))
    }

    /**
     * -1 comes back when imgframe is absent, so a missing extra fails the index assertion.
     */
    private fun editorFrame(from: Activity) = shadowOf(from).nextStartedActivity.let {
        assertEquals(FrameEditingActivity::class.java.name, it.component!!.className)
        it.getIntExtra("imgframe", -1)
    }

    private fun pickFromGallery(): Pair<MainActivity, Intent> {
        val home = launchHome()
        shadowOf(home.application).grantPermissions(*perms)
        home.findViewById<View>(R.id.btnGallery).performClick()
        png(File(home.cacheDir, "p.png"))
        return home to shadowOf(home).nextStartedActivity
    }

    private fun answer(home: MainActivity, pick: Intent, code: Int, name: String) =
        shadowOf(home).receiveResult(pick, code, Intent().setData(Uri.fromFile(File(home.cacheDir, name))))

    /**
     * Returns the bitmap it wrote, since apply yields the receiver. Parent folders are created
     * first, so nested paths such as Photo Frames/IMG.tmp can be written.
     */
    private fun png(file: File) = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.BLUE)
        file.parentFile!!.mkdirs()
        file.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
