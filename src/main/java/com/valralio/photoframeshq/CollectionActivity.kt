/*
 * Reads the image files in the save folder on external storage once, in onCreate, newest first,
 * and shows them through an anonymous grid adapter. A tapped file is decoded and shown in a
 * zoomable view laid over the grid. While that view is showing, back hides it instead of leaving.
 * Pictures saved later appear only when the screen is created again.
 */
package com.valralio.photoframeshq

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.valralio.photoframeshq.helper.ImageFormats
import com.valralio.photoframeshq.helper.TouchImageView
import java.io.File

/** The pictures the editor saved, as a grid of thumbnails; a tap shows one full screen to zoom and pan. */
class CollectionActivity : BaseActivity() {
    private lateinit var fullImage: TouchImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collection)
        fullImage = findViewById(R.id.fullImage)
        val folder = File(Environment.getExternalStorageDirectory(), getString(R.string.app_save_folder))
        // listFiles returns null when the folder is missing or unreadable, and orEmpty turns that
        // into an empty grid.
        val pictures = folder.listFiles { file -> file.extension.lowercase() in ImageFormats.INSTANCE.supportedExtensions }
            .orEmpty().sortedByDescending { it.lastModified() }
        val metrics = resources.displayMetrics
        // 120 dp in pixels; at density 2.0 each thumbnail is 240 px tall.
        val thumbSize = (120 * metrics.density).toInt()
        val grid = findViewById<RecyclerView>(R.id.recyclerView)
        // Fits as many 120 dp cells across as the width allows, within ImageFormats' bounds. A
        // 1080 px screen at density 3.0 gives 1080 / 360 = 3 columns.
        grid.layoutManager = GridLayoutManager(this, (metrics.widthPixels / thumbSize).coerceIn(ImageFormats.INSTANCE.minSpan, ImageFormats.INSTANCE.maxSpan))
        grid.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = pictures.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val thumb = ImageView(this@CollectionActivity)
                thumb.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, thumbSize)
                thumb.scaleType = ImageView.ScaleType.CENTER_CROP
                return object : RecyclerView.ViewHolder(thumb) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val thumb = holder.itemView as ImageView
                Glide.with(this@CollectionActivity).load(pictures[position]).into(thumb)
                thumb.setOnClickListener { showPicture(pictures[position]) }
            }
        }
    }

    private fun showPicture(picture: File) {
        fullImage.setImageBitmap(BitmapFactory.decodeFile(picture.path))
        fullImage.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        // Only hides the full view, so its bitmap stays until the next tap replaces it.
        if (fullImage.visibility == View.VISIBLE) fullImage.visibility = View.GONE else super.onBackPressed()
    }
}
