/*
 * Hands one bitmap between screens in memory rather than through an intent.
 */
package com.valralio.photoframeshq

import android.graphics.Bitmap

/** The picture taken or picked on one screen and framed on the next. */
object BitmapHolder {
    private var bitmap: Bitmap? = null

    fun getBitmap(): Bitmap? = bitmap

    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
    }
}
