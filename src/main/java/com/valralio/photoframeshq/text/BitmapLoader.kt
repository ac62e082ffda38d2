package com.valralio.photoframeshq.text

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import java.io.FileNotFoundException
import java.io.IOException

object BitmapLoader {
    /** Decodes the picture behind the URI; a missing or unreadable one throws to the caller. */
    @Throws(FileNotFoundException::class, IOException::class)
    fun load(context: Context, uri: Uri?): Bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
}
