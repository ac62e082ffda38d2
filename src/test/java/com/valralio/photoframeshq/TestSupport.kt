/*
 * Drives the app under Robolectric from the privacy screen to home and on to the frame editor,
 * following the intent each screen starts and pumping the main looper while background fetches
 * finish. launchHome starts PromotionServer before accepting privacy, then waits for the frame
 * download time and the promotion layout. openEditor builds on launchHome and puts the photo in
 * the static BitmapHolder before the frame list opens. State shared with the app, such as
 * BitmapHolder and the FileProvider root cache, means these steps must run in this order.
 */
package com.valralio.photoframeshq

import android.app.Activity
import android.graphics.Bitmap
import android.support.v4.content.FileProvider
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.PromotionServer

/** Runs the main looper until the condition holds: the app fetches on background threads. */
fun waitFor(condition: () -> Boolean) {
    // The ten-second limit makes a condition that never holds fail through check's
    // IllegalStateException instead of hanging; each pass runs queued main-looper tasks and sleeps
    // 20 ms so background threads can post their results.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

/** Starts the activity that the last one started, checking that it is the expected one. */
fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    // Comparing class names fails on a move to the wrong screen before it is built; if nothing was
    // started, the null intent throws a NullPointerException here.
    assertEquals(cls.name, intent.component!!.className)
    // setup() takes the new activity through create, start and resume with the captured intent, so
    // it sees whatever extras the previous screen put in.
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** Accepts the privacy screen of the launcher and opens home. */
fun acceptPrivacy(): MainActivity {
    // FileProvider caches its roots, but each test has new external storage.
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    val privacy = Robolectric.buildActivity(PrivacyActivity::class.java).setup().get()
    privacy.findViewById<Button>(R.id.btnAccept).performClick()
    return follow(privacy, MainActivity::class.java)
}

/** From the launcher to home, once its promotion and frame downloads from the stand-in server are in. */
fun launchHome(): MainActivity {
    PromotionServer.start()
    val home = acceptPrivacy()
    // The first wait holds until frames_load_time in the photo_frames preferences rises above its
    // default of 0; the second holds until the promotion layout is shown.
    waitFor { home.getSharedPreferences("photo_frames", 0).getLong("frames_load_time", 0L) > 0L }
    waitFor { home.findViewById<View>(R.id.customAppLayout).visibility == View.VISIBLE }
    return home
}

/** From the launcher to the editor: the photo is held and the third frame of the frame list is tapped. */
fun openEditor(photo: Bitmap = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888)): FrameEditingActivity {
    launchHome()
    BitmapHolder.setBitmap(photo)
    val list = Robolectric.buildActivity(ImagesActivity::class.java).setup().get()
    // Position 2 is the third item; the click goes to its imageForPhotoCollage view rather than
    // the row itself.
    list.findViewById<RecyclerView>(R.id.recyclerView).item(2).findViewById<View>(R.id.imageForPhotoCollage).performClick()
    return follow(list, FrameEditingActivity::class.java)
}

/** The item view at the position, once the list is laid out large enough to hold it. */
fun RecyclerView.item(position: Int): View {
    measure(0, 0)
    // The 3000 by 3000 pixel layout makes the list bind enough rows for the requested position to
    // have a view holder; without the layout pass the lookup returns null and the !! throws.
    layout(0, 0, 3000, 3000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Sends the view a touch event with a finger at each point. */
fun touch(view: View, action: Int, vararg points: Pair<Float, Float>) = view.dispatchTouchEvent(
    MotionEvent.obtain(0, 0, action, points.size, Array(points.size) { MotionEvent.PointerProperties().apply { id = it } },
        Array(points.size) { MotionEvent.PointerCoords().apply { x = points[it].first; y = points[it].second; pressure = 1f; size = 1f } },
        0, 0, 1f, 1f, 0, 0, 0, 0)
)
