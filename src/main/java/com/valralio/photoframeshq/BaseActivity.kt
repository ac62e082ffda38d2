/*
 * Gives every screen one base for shared work: banners in named containers, background fetches of
 * the promotion and frame JSON into AppPreferences, store links, the rate dialogs, permission
 * requests, a timed saving dialog and toasts. Subclasses hook in through the empty open methods
 * onDataReady, onPermissionGranted and onSaveComplete. This class calls them on the UI thread
 * after a fetch, a granted permission or the saving delay. The rate dialog reads the promotion
 * JSON that loadCrossPromotion stored, not the network.
 */
package com.valralio.photoframeshq

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.startapp.android.publish.ads.banner.Banner
import com.valralio.photoframeshq.adapter.SectionAdapter
import com.valralio.photoframeshq.model.PromotionModel
import com.valralio.photoframeshq.model.SectionDataModel
import com.valralio.photoframeshq.text.AppPreferences
import com.valralio.photoframeshq.text.TextData
import java.io.IOException
import java.net.URL

/**
 * What every screen shares: ad containers, the promotion and frame downloads, the store, the rate
 * dialogs, permission requests, the saving dialog and toasts.
 */
open class BaseActivity : AppCompatActivity() {

    companion object {
        /**
         * The request code to pass to requestPermission; onPermissionGranted receives it back
         * unchanged as requestCode.
         */
        val permissionRequestCode: Int = 100

        /** The frame list is fetched again once its stored load time is older than this. */
        private const val framesMaxAge = 24 * 60 * 60 * 1000L
    }

    /** The store page of this app, sent along with shared pictures. */
    protected val shareUrl: String
        get() = "https://play.google.com/store/apps/details?id=$packageName"

    fun bindAdLayout(id: Int) = showBanner(findViewById<ViewGroup>(id))

    fun bindAdLayoutInDialog(id: Int, dialog: Dialog) = showBanner(dialog.findViewById<ViewGroup>(id))

    /**
     * A GONE container takes no layout space, so screens without an ad close the gap it would
     * leave.
     */
    fun bindEmptyAdLayout(id: Int) {
        val container = findViewById<ViewGroup>(id)
        container.removeAllViews()
        container.visibility = View.GONE
    }

    /**
     * Removes whatever the container held first, so binding the same container twice still leaves
     * a single banner.
     */
    private fun showBanner(container: ViewGroup) {
        container.removeAllViews()
        container.addView(Banner(this))
        container.visibility = View.VISIBLE
    }

    /** Fetches the promotion JSON, keeps it, then calls onDataReady; a failed fetch leaves what is cached. */
    fun loadCrossPromotion() = fetch(R.string.promotion_url) { json ->
        if (json != null) AppPreferences.putString(this, AppPreferences.promotionKey, json)
        // Called whether or not the fetch worked, so the screen can fall back on the JSON cached
        // by an earlier run.
        onDataReady()
    }

    /** Called on the UI thread once the promotion JSON is fetched or has failed to be. */
    open fun onDataReady() {}

    /** Fetches the frame JSON when its stored load time is 0 or too old, and keeps it with the time. */
    fun loadFrames() {
        // framesMaxAge is 24 × 60 × 60 × 1000 = 86,400,000 ms. A stored time of 0, the default
        // when none was kept, makes the difference huge, so a first call fetches. A load 10 hours
        // ago gives 36,000,000, which is below the limit, so the call returns early.
        if (System.currentTimeMillis() - AppPreferences.getLong(this, AppPreferences.framesLoadTimeKey) < framesMaxAge) return
        fetch(R.string.frames_url) { json ->
            if (json != null) {
                AppPreferences.putString(this, AppPreferences.framesJsonKey, json)
                AppPreferences.putLong(this, AppPreferences.framesLoadTimeKey, System.currentTimeMillis())
            }
        }
    }

    /** Reads the text at the URL setting on a background thread and hands it, or null, to the UI thread. */
    private fun fetch(urlId: Int, done: (String?) -> Unit) {
        val url = getString(urlId)
        Thread {
            val text = try {
                // Runs on the worker thread because network reads are not allowed on the main
                // thread; readText reads the whole body as UTF-8.
                URL(url).readText()
            } catch (e: IOException) {
                // Unreachable hosts, bad URLs and failed reads are all IOExceptions here and reach
                // done as null.
                null
            }
            // Hands the result back to the main thread so done can touch views and preferences
            // like other UI code.
            runOnUiThread { done(text) }
        }.start()
    }

    fun openActivity(cls: Class<*>) = startActivity(Intent(this, cls))

    /**
     * The market scheme needs an app that handles it; when none does, startActivity throws
     * ActivityNotFoundException.
     */
    fun openStore(packageName: String) =
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))

    /** The cached promotion's sections with a rate and an exit button. */
    fun showRateDialog() {
        // Gson fills PromotionModel by field name, so the JSON keys are promotion, name,
        // customApps, packagename and icon.
        val promotion = Gson().fromJson(AppPreferences.getString(this, AppPreferences.promotionKey), PromotionModel::class.java)
        // Missing sections or app lists become empty lists and a missing name becomes an empty
        // header, so SectionDataModel always gets non-null values.
        val sections = promotion.promotion.orEmpty().map { SectionDataModel(it.name.orEmpty(), it.customApps.orEmpty()) }
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_rate)
        val sectionList = dialog.findViewById<RecyclerView>(R.id.sectionList)
        sectionList.layoutManager = LinearLayoutManager(this)
        sectionList.adapter = SectionAdapter(this, sections)
        dialog.findViewById<View>(R.id.btnRate).setOnClickListener { openStore(packageName) }
        // Closes the dialog before finishing, so its window is not left on an activity that is
        // going away.
        dialog.findViewById<View>(R.id.btnExit).setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

    /**
     * Offers the same choice as showRateDialog without the promoted sections. Rating opens this
     * app's store page and leaves the activity open; exit finishes it.
     */
    fun showRateAlert() {
        AlertDialog.Builder(this).setTitle(R.string.rate_title).setMessage(R.string.rate_message)
            .setPositiveButton(R.string.rate_us) { _, _ -> openStore(packageName) }
            .setNegativeButton(R.string.exit) { _, _ -> finish() }
            .show()
    }

    /**
     * Asks for one permission per call. The answer comes back in onRequestPermissionsResult with
     * the same code.
     */
    fun requestPermission(requestCode: Int, permission: String) =
        ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Reports each granted permission on its own. Denied ones call nothing, and neither do
        // entries without a result, as when a cancelled request brings empty arrays; getOrNull
        // guards that case.
        permissions.forEachIndexed { i, permission ->
            if (grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED) onPermissionGranted(requestCode, permission)
        }
    }

    open fun onPermissionGranted(requestCode: Int, permission: String) {}

    /** Shows a progress dialog for the given time, then calls onSaveComplete. */
    fun showSavingDialog(millis: Long) {
        val dialog = ProgressDialog.show(this, null, getString(R.string.saving))
        // Handler() uses the calling thread's looper, the main one here, so the callback runs on
        // the UI thread. The wait is fixed: showSavingDialog(1500) dismisses after 1.5 s and then
        // calls onSaveComplete.
        Handler().postDelayed({
            dialog.dismiss()
            onSaveComplete()
        }, millis)
    }

    open fun onSaveComplete() {}

    fun showToast(text: String) = TextData.showToast(this, text)
}
