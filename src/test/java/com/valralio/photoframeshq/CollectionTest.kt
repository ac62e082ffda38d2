/*
 * Checks the saved-pictures screen reached from home: it must list only the picture files in the
 * PhotoFrames folder, newest first in two columns, and tapping one must open a full-screen view
 * that can be zoomed and panned. openFirstPicture seeds the folder, grants the permissions, opens
 * the screen and taps the first cell, and both tests start from the pair it returns. fingers
 * places one or two touch points on the line y = 200, mirrored around x = 200, so the spread of a
 * pinch is simply a + b.
 */
package com.valralio.photoframeshq

import android.Manifest.permission.*
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent.*
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import com.valralio.photoframeshq.helper.TouchImageView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CollectionTest {
    @Test
    fun collectionShowsTheSavedPicturesAndATapShowsOneFullScreenUntilBack() {
        // The first cell is 2.jpg, which is 40 pixels wide, because its last-modified time of 2000
        // is later than the 1000 of 1.jpeg. The width check therefore also proves the newest-first
        // order.
        val (collection, full) = openFirstPicture()
        assertEquals(View.VISIBLE, full.visibility)
        assertEquals(40, (full.drawable as BitmapDrawable).bitmap.width)
        // The first back press only closes the full view, and the activity finishes on the second.
        collection.onBackPressed()
        assertEquals(View.GONE, full.visibility)
        assertFalse(collection.isFinishing)
        collection.onBackPressed()
        assertTrue(collection.isFinishing)
    }

    @Test
    fun fullPictureZoomsWithAPinchUpToThreeTimesAndPansWithADrag() {
        val full = openFirstPicture().second
        full.measure(makeMeasureSpec(400, EXACTLY), makeMeasureSpec(400, EXACTLY))
        full.layout(0, 0, 400, 400)
        // Index 0 of the matrix values is the x scale and index 2 is the x translation; fit is the
        // scale after layout, before any gesture.
        val fit = matrix(full)[0]
        fingers(full, ACTION_DOWN, 50f)
        // The second finger goes at 350, so the fingers start 200 apart. The moves spread them to
        // 300, 600, 1200 and 2400, a twelvefold pinch whose scale must still stop at three times
        // fit.
        fingers(full, ACTION_POINTER_DOWN or (1 shl ACTION_POINTER_INDEX_SHIFT), 50f, 150f)
        for (half in listOf(150f, 300f, 600f, 1200f)) fingers(full, ACTION_MOVE, half, half)
        fingers(full, ACTION_POINTER_UP or (1 shl ACTION_POINTER_INDEX_SHIFT), 1200f, 1200f)
        fingers(full, ACTION_UP, 1200f)
        assertEquals(3 * fit, matrix(full)[0], 0.01f)
        val x = matrix(full)[2]
        // A one-finger drag from x 200 to 150 must move the image 50 pixels to the left, within
        // half a pixel.
        fingers(full, ACTION_DOWN, 0f)
        fingers(full, ACTION_MOVE, 50f)
        assertEquals(x - 50, matrix(full)[2], 0.5f)
    }

    private fun openFirstPicture(): Pair<CollectionActivity, TouchImageView> {
        val dir = File(Environment.getExternalStorageDirectory(), "PhotoFrames").apply { mkdirs() }
        jpeg(File(dir, "2.jpg"), 40, 2000L)
        jpeg(File(dir, "1.jpeg"), 20, 1000L)
        // The grid must skip this non-picture file, which is why itemCount is 2 rather than 3.
        File(dir, "notes.txt").writeText("not a picture")
        val home = launchHome()
        shadowOf(home.application).grantPermissions(READ_EXTERNAL_STORAGE, CAMERA, WRITE_EXTERNAL_STORAGE)
        home.findViewById<View>(R.id.btnCollection).performClick()
        val collection = follow(home, CollectionActivity::class.java)
        val grid = collection.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, grid.adapter!!.itemCount)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        grid.item(0).performClick()
        return collection to collection.findViewById(R.id.fullImage)
    }

    private fun jpeg(file: File, width: Int, time: Long) {
        // The height is fixed at 30, so only the width tells the two files apart.
        file.outputStream().use { Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        file.setLastModified(time)
    }

    private fun matrix(view: TouchImageView) = FloatArray(9).also { view.imageMatrix.getValues(it) }

    /** Fingers at x = 200 - a and, given b, 200 + b. */
    private fun fingers(view: View, action: Int, a: Float, b: Float? = null) =
        touch(view, action, *listOfNotNull(200f - a to 200f, b?.let { 200f + it to 200f }).toTypedArray())
}
