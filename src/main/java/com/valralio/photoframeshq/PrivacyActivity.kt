/*
 * Opens home at once when consent is already stored; otherwise shows the terms and stores consent
 * when Accept is tapped. Both paths finish this screen, so back from home does not come here.
 */
package com.valralio.photoframeshq

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.valralio.photoframeshq.text.AppPreferences

/** The launcher: asks once for consent to the privacy terms, then hands on to home. */
class PrivacyActivity : BaseActivity() {

    companion object {
        /** Set when home is opened right after consent, so the splash is skipped. */
        const val EXTRA_KEY = "privacy_accepted"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AppPreferences.getBoolean(this, AppPreferences.privacyAcceptedKey)) {
            openActivity(MainActivity::class.java)
            finish()
            return
        }
        setContentView(R.layout.activity_privacy)
        findViewById<View>(R.id.btnAccept).setOnClickListener {
            AppPreferences.putBoolean(this, AppPreferences.privacyAcceptedKey, true)
            // Only this path sets the extra; the stored-consent path opens home without it.
            startActivity(Intent(this, MainActivity::class.java).putExtra(EXTRA_KEY, true))
            finish()
        }
    }
}
