/*
 * Checks the privacy screen. Accepting starts the home activity with EXTRA_KEY set to true and
 * finishes the privacy screen. Once accepted, a new privacy activity forwards straight to home
 * without that extra, so acceptance must be remembered beyond the first activity instance.
 */
package com.valralio.photoframeshq

import android.content.Intent
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun acceptingPrivacyOpensHomeWithoutSplashAndLaterLaunchesGoStraightHome() {
        val privacy = Robolectric.buildActivity(PrivacyActivity::class.java).setup().get()
        privacy.findViewById<Button>(R.id.btnAccept).performClick()
        val home = shadowOf(privacy).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertTrue(home.getBooleanExtra(PrivacyActivity.EXTRA_KEY, false))
        assertTrue(privacy.isFinishing)

        // There is no click here; the start happens during setup alone.
        val again = Robolectric.buildActivity(PrivacyActivity::class.java).setup().get()
        val next = shadowOf(again).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertFalse(next.hasExtra(PrivacyActivity.EXTRA_KEY))
    }
}
