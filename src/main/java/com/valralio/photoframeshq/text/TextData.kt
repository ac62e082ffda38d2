/*
 * Serves as one process-wide store of constant resource ids and asset names, plus a camera URI
 * kept between starting the camera and its result. frames and imageList are read with the same
 * position, so they must stay equal in length and order. countChars counts code points: two
 * letters and one emoji made of a surrogate pair give 3, where length gives 4. The helpers let
 * screens check a permission, send the user to this app's settings page, and show alerts and
 * toasts the same way.
 */
package com.valralio.photoframeshq.text

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.widget.Toast
import com.valralio.photoframeshq.R

/**
 * The app's fixed data (frames, their thumbnails, fonts and textures) and the small helpers the
 * screens share.
 */
object TextData {
    /** Font files under assets/font/, offered as "Style 1", "Style 2", ... in the text dialog. */
    @JvmField
    val FONTS = arrayOf("DejaVuSans.ttf", "DejaVuSerif.ttf", "DejaVuSansMono.ttf", "DejaVuSans-Bold.ttf")

    @JvmField
    val TEXTURES = intArrayOf(R.drawable.texture1, R.drawable.texture2, R.drawable.texture3)

    /** Frame overlays; a frame entry's position indexes this array and imageList alike. */
    val frames = intArrayOf(R.drawable.frame1, R.drawable.frame2, R.drawable.frame3, R.drawable.frame4, R.drawable.frame5)

    /** The frames' thumbnails, in the order of frames. */
    val imageList = intArrayOf(R.drawable.thumb1, R.drawable.thumb2, R.drawable.thumb3, R.drawable.thumb4, R.drawable.thumb5)

    /** The file the camera writes into, kept until its result comes back. */
    var cameraImageUri: Uri? = null

    /** Characters in the text, counting a surrogate pair as one. */
    @JvmStatic
    fun countChars(text: CharSequence): Long = Character.codePointCount(text, 0, text.length).toLong()

    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun openAppSettings(activity: Activity) {
        // The package URI opens this app's own details page, where the user can grant a permission
        // that was refused.
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
    }

    /**
     * Cancel has no listener and just closes the dialog; only the positive button runs onOpen.
     */
    fun showAlertDialog(context: Context, title: String, message: String, onOpen: DialogInterface.OnClickListener) {
        AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(R.string.open_settings, onOpen)
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    fun showToast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
