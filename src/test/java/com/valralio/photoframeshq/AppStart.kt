/*
 * Boots the app's launcher screen under Robolectric and dumps what it shows. The launcher comes
 * from the package's launch intent, not a named class, so changing the launcher in the manifest
 * needs no edit here. The server is started before launch and stopped at the end.
 */
package com.valralio.photoframeshq

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubserver.PromotionServer
import java.io.File

/**
 * The README's start command, not a test (Surefire's name patterns leave it out): starts the
 * stand-in server, launches the manifest's launcher activity under Robolectric as the host does,
 * writes the screen to target/screen.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        PromotionServer.start()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        // Runs tasks already posted to the main looper, such as fetch results handed back with
        // runOnUiThread, before the screen is drawn.
        ShadowLooper.idleMainLooper()
        val screen = activity.window.decorView
        // The PNG takes the decor view's own laid-out size.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val png = File("target/screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen of ${cls.simpleName} written to ${png.absolutePath}")
        printTexts(screen)
        PromotionServer.stop()
    }

    private fun printTexts(view: View) {
        // Skips hidden subtrees, so only texts on screen are printed, in depth-first order.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
