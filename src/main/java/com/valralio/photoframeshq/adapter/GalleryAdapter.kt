/*
 * Shows drawable thumbnails in a GridView as 100 dp squares, reusing the recycled ImageView when
 * the grid passes one in.
 */
package com.valralio.photoframeshq.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView

/** The frame thumbnails as square image views for a GridView. */
class GalleryAdapter(private val context: Context, private val imageIds: IntArray) : BaseAdapter() {
    override fun getCount() = imageIds.size

    override fun getItem(position: Int) = imageIds[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view keeps its size and scale type, so only the image is set again. At
        // density 2.0 a new cell is 200 × 200 px.
        val imageView = convertView as ImageView? ?: ImageView(context).apply {
            val size = (100 * context.resources.displayMetrics.density).toInt()
            layoutParams = AbsListView.LayoutParams(size, size)
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        imageView.setImageResource(imageIds[position])
        return imageView
    }
}
