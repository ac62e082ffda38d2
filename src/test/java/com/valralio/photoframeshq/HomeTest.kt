/*
 * Checks the home screen's promotion area against the stub promotion server. Served apps must fill
 * the grid and open their store page. With the server stopped and nothing cached, the promotion
 * area and the ad area must be hidden.
 */
package com.valralio.photoframeshq

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.PromotionServer

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun homeListsServedAppsAndATapOpensTheStoreForIt() {
        val home = launchHome()
        val ad = home.findViewById<ViewGroup>(R.id.adaptiveAdContainer)
        assertEquals(View.VISIBLE, ad.visibility)
        // The ad container holds a single text view that reads Ad.
        assertEquals("Ad", (ad.getChildAt(0) as TextView).text)
        val grid = home.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, grid.adapter!!.itemCount)
        val second = grid.item(1)
        assertEquals("Beauty Camera", second.findViewById<TextView>(R.id.appName).text)
        // The click must start a view intent for the store details page of that app's package.
        second.performClick()
        val store = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.example.beautycam", store.dataString)
    }

    @Test
    fun withoutServerOrCacheHomeHidesPromotionAndAdAndRateUsOpensOwnStorePage() {
        PromotionServer.stop()
        // The server is restarted in finally, so later tests still find it even when an assertion
        // here fails.
        try {
            val home = acceptPrivacy()
            val ad = home.findViewById<ViewGroup>(R.id.adaptiveAdContainer)
            // The hiding is asserted only once the list has an adapter, so the checks see the
            // state after loading has finished.
            waitFor { home.findViewById<RecyclerView>(R.id.recyclerView).adapter != null }
            assertEquals(View.GONE, home.findViewById<View>(R.id.customAppLayout).visibility)
            assertEquals(View.GONE, ad.visibility)
            assertEquals(0, ad.childCount)
            val rate = home.findViewById<Button>(R.id.btnRateUs)
            assertEquals("Rate Us", rate.text)
            rate.performClick()
            val store = shadowOf(home).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            // With nothing served, Rate Us points at this app's own package.
            assertEquals("market://details?id=${home.packageName}", store.dataString)
        } finally {
            PromotionServer.start()
        }
    }
}
