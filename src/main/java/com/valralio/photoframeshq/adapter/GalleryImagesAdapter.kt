/*
 * Feeds a list of NaiveUser items into a RecyclerView of gallery cells, each showing one picture
 * from TextData.imageList that is chosen by the item's own position field. onCreateViewHolder
 * inflates a cell, and its holder wires the image click. onBindViewHolder then sets the cell
 * container's visibility and starts a Glide load for that cell. A tap goes to the hosting
 * context's onFrameSelected with the item and the holder's current adapter position, so the
 * context passed in must implement ImageClickListener or construction throws a ClassCastException.
 */
package com.valralio.photoframeshq.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.valralio.photoframeshq.R
import com.valralio.photoframeshq.listener.ImageClickListener
import com.valralio.photoframeshq.model.NaiveUser
import com.valralio.photoframeshq.text.TextData

class GalleryImagesAdapter(private val mContext: Context, images: MutableList<NaiveUser>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Keeps the very list object passed in; nothing here copies or changes it.
     */
    private var images: MutableList<NaiveUser>? = images

    // The hosting context receives the image clicks.
    private val listener: ImageClickListener = mContext as ImageClickListener

    companion object {
        private val TAG = "ImagesAdapter"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(mContext)
        return GalleryImageViewHolder(inflater.inflate(R.layout.gallery_collage_layout, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item: NaiveUser? = images!![position]
        val viewHolder = holder as GalleryImageViewHolder
        Log.e(TAG, "Morgan Images Pos : ${item!!.position}")
        if (item != null) {
            // The container is hidden for items that report visibility.
            if (item.getVisibility()) {
                viewHolder.container.visibility = View.GONE
            } else {
                viewHolder.container.visibility = View.VISIBLE
            }
            // The picture index comes from item.position, not the adapter position: if
            // images[3].position is 7, cell 3 shows TextData.imageList[7]. Memory and disk caching
            // are both switched off, so every bind loads the picture again and cross-fades it in.
            Glide.with(mContext).load(TextData.imageList[item.position])
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(viewHolder.image)
        }
    }

    override fun getItemCount(): Int {
        return images!!.size
    }

    inner class GalleryImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val image: ImageView = itemView.findViewById(R.id.imageForPhotoCollage) as ImageView
        val container: RelativeLayout = itemView.findViewById(R.id.container_photo_collage) as RelativeLayout
        init {
            image.setOnClickListener(this)
        }

        /**
         * adapterPosition is read at tap time, so the item and index sent match the holder's
         * current place in the list, not the one it had when it was first bound.
         */
        override fun onClick(view: View) {
            Log.e(TAG, "onClick: $adapterPosition")
            listener.onFrameSelected(images!![adapterPosition], adapterPosition)
        }
    }
}
