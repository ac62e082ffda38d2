/*
 * Turns a content URI into a decoded bitmap, and turns each way that can fail into an exception
 * for the caller: a null URI, a provider that gives no stream, or data BitmapFactory cannot
 * decode.
 */
package com.valralio.photoframeshq.text

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.FileNotFoundException
import java.io.IOException

object BitmapLoader {
    /** Decodes the picture behind the URI; a missing or unreadable one throws to the caller. */
    @Throws(FileNotFoundException::class, IOException::class)
    fun load(context: Context, uri: Uri?): Bitmap {
        val input = context.contentResolver.openInputStream(uri ?: throw FileNotFoundException("no picture"))
            ?: throw FileNotFoundException(uri.toString())
        // use closes the stream even if decoding throws.
        return input.use { BitmapFactory.decodeStream(it) } ?: throw IOException("not a picture: $uri")
    }
}
