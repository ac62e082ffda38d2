/*
 * Checks what pressing back on the home screen shows. Online with promotions cached, a dialog
 * lists the promoted sections. Each section is a horizontal two-row grid of apps with a More
 * button that opens AppsActivity for that section, and the dialog also has Rate and Exit buttons.
 * When offline, with no network at all, or with the promotion_json preference removed, a plain
 * alert asking for a rating appears instead. backAlert presses back and returns the new alert
 * after checking that it is showing with that message.
 */
package com.valralio.photoframeshq

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class RateTest {
    @Test
    fun backOnlineShowsPromotedSectionsWhoseMoreOpensTheCategoryScreen() {
        val home = launchHome()
        home.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        val sections = dialog.findViewById<RecyclerView>(R.id.sectionList)
        assertEquals(2, sections.adapter!!.itemCount)
        // The expected app names for each section, in order.
        val names = listOf(listOf("Collage Maker", "Beauty Camera"), listOf("Photo Editor", "Background Changer", "Text Art"))
        listOf("Photo Apps", "Editors").forEachIndexed { i, title ->
            val row = sections.item(i)
            assertEquals(title, row.findViewById<TextView>(R.id.slider_heding).text)
            val apps = row.findViewById<RecyclerView>(R.id.cardViewRecyclerView_two)
            val grid = apps.layoutManager as GridLayoutManager
            // Two spans in a horizontal grid lay the apps out in two rows that scroll sideways.
            assertEquals(2, grid.spanCount); assertEquals(RecyclerView.HORIZONTAL, grid.orientation)
            assertEquals(names[i], appNames(apps))
        }
        // Rebinding every row must not add a second item decoration or lose the full-width layout
        // params.
        sections.adapter!!.notifyDataSetChanged()
        val rebound = sections.item(0)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, rebound.layoutParams.width)
        assertEquals(1, rebound.findViewById<RecyclerView>(R.id.cardViewRecyclerView_two).itemDecorationCount)
        sections.item(1).findViewById<TextView>(R.id.btn_more).performClick()
        val category = follow(home, AppsActivity::class.java)
        assertEquals("Editors", category.title)
        // The category screen's content view is the RecyclerView itself.
        val grid = category.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        assertEquals(names[1], appNames(grid))
        grid.item(2).performClick()
        // Index 2 of Editors is the third app, whose package the store intent must name.
        assertEquals("market://details?id=com.example.textart", shadowOf(category).nextStartedActivity.dataString)

        dialog.findViewById<TextView>(R.id.btnRate).performClick()
        assertEquals("market://details?id=${home.packageName}", shadowOf(home).nextStartedActivity.dataString)
        // Exit both closes the dialog and finishes home.
        dialog.findViewById<TextView>(R.id.btnExit).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(home.isFinishing)
    }

    @Test
    fun backOfflineOrWithNothingCachedShowsTheRateAlert() {
        val home = launchHome()
        val manager = home.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = manager.activeNetworkInfo
        val cm = shadowOf(manager)
        // A network that exists but is disconnected counts as offline.
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        val offline = backAlert(home, null)
        assertTrue(shadowOf(offline).isCancelable)
        offline.cancel()
        // Having no active network at all is the second offline case. backAlert also checks that a
        // new alert is created rather than the cancelled one being reused.
        cm.setActiveNetworkInfo(null)
        val noNetwork = backAlert(home, offline)
        noNetwork.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("market://details?id=${home.packageName}", shadowOf(home).nextStartedActivity.dataString)
        // Rating from the alert opens the store but keeps home open.
        assertFalse(home.isFinishing)

        cm.setActiveNetworkInfo(online)
        // Online again but without the cached promotion_json, the alert still appears, and its
        // negative button finishes home.
        home.getSharedPreferences("photo_frames", 0).edit().remove("promotion_json").commit()
        backAlert(home, noNetwork).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(home.isFinishing)
    }

    private fun backAlert(home: MainActivity, previous: AlertDialog?): AlertDialog {
        home.onBackPressed()
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertNotSame(previous, alert)
        assertTrue(alert.isShowing)
        assertEquals("Please rate us before you go.", shadowOf(alert).message)
        return alert
    }

    private fun appNames(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        list.item(it).findViewById<TextView>(R.id.appName).text.toString()
    }
}
