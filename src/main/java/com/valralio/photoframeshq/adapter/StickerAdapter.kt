/*
 * Lays out one category's sticker drawables as 96 dp tall cells and sends the tapped drawable id
 * to the host. The host is the context cast to StickerClickListener, so a context that does not
 * implement it fails when the adapter is built.
 */
package com.valralio.photoframeshq.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import com.valralio.photoframeshq.listener.StickerClickListener

/** The stickers of one category; a tap hands the sticker to the host. The context must implement StickerClickListener. */
class StickerAdapter(private val context: Context, private val stickers: List<Int>, private val style: String) :
    RecyclerView.Adapter<StickerAdapter.StickerHolder>() {
    private val listener = context as StickerClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerHolder {
        val imageView = ImageView(context)
        imageView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (96 * context.resources.displayMetrics.density).toInt())
        return StickerHolder(imageView)
    }

    override fun onBindViewHolder(holder: StickerHolder, position: Int) {
        val resId = stickers[position]
        holder.image.setImageResource(resId)
        // Gives each cell a spoken label numbered from 1: with style "Cute", position 2 reads
        // "Cute sticker 3".
        holder.image.contentDescription = "$style sticker ${position + 1}"
        holder.image.setOnClickListener { listener.onStickerSelected(resId) }
    }

    override fun getItemCount() = stickers.size

    class StickerHolder(val image: ImageView) : RecyclerView.ViewHolder(image)
}
