/*
 * Shows a grid of frame thumbnails from TextData.imageList and opens FrameEditingActivity when one
 * is tapped. The image path arriving as the "imgpath" extra is kept in the companion field and
 * passed on with the tapped position, so the editor gets both the photo and the chosen frame
 * index.
 */
package com.valralio.photoframeshq

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.GridView
import com.valralio.photoframeshq.adapter.GalleryAdapter
import com.valralio.photoframeshq.text.TextData

class GalleryActivity : BaseActivity() {
    private var gridView: GridView? = null

    companion object {
        /**
         * Kept in the companion object, so it is shared by every instance and overwritten on each
         * onCreate; the click listener reads it when a tile is tapped.
         */
        var imagePath: String? = null
        private val imageIDs = TextData.imageList
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires requestWindowFeature to be called before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_gallery)
        imagePath = intent.getStringExtra("imgpath")
        gridView = findViewById<View>(R.id.gridView) as GridView
        gridView?.setAdapter(GalleryAdapter(this, imageIDs))
        gridView?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            Log.e("Morgan", "Item : $position")
            // The clicked grid position is sent as "imgframe", so frame indices follow the
            // order of imageIDs given to the adapter.
            this.startActivity(Intent(this@GalleryActivity, FrameEditingActivity::class.java).putExtra("imgpath", imagePath).putExtra("imgframe", position))
        }
    }
}
