/*
 * Lists frame entries in a two-column grid, reading them as a JSON list of NaiveUser from
 * AppPreferences. When the cached JSON is missing or empty, it clears the stored load time, calls
 * loadFrames and shows an empty grid for now. Tapping an entry starts FrameEditingActivity with
 * the companion imagePath and the tapped position as the frame index, then closes this screen.
 */
package com.valralio.photoframeshq

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valralio.photoframeshq.adapter.ImagesAdapter
import com.valralio.photoframeshq.listener.ImageClickListener
import com.valralio.photoframeshq.model.NaiveUser
import com.valralio.photoframeshq.text.AppPreferences

class ImagesActivity : BaseActivity(), ImageClickListener {

    companion object {
        var imagePath: String? = null

        val TAG = "ImagesActivity"

    }

    private var layoutManager: GridLayoutManager? = null
    /**
     * Set once in setupRecyclerView from loadImages, which never returns null, so the `!!` below
     * cannot fail.
     */
    private var images: List<NaiveUser>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_images)
        bindAdLayout(R.id.adaptiveAdContainer)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        layoutManager = GridLayoutManager(this, 2)
        setupRecyclerView()
    }
    private fun setupRecyclerView() {
        val recyclerView = findViewById<View>(R.id.recyclerView) as RecyclerView
        images = loadImages()
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = ImagesAdapter(this, images!!.toMutableList())

    }

    private fun loadImages(): List<NaiveUser> {
        // The anonymous TypeToken subclass keeps the generic type List<NaiveUser> at runtime,
        // which Gson needs to build typed elements despite type erasure.
        val collectionType = object : TypeToken<List<NaiveUser>>() {}.type
        val imagesListJson = AppPreferences.getString(this, AppPreferences.framesJsonKey)
        // Gson returns null when the stored string is null or empty, which the check below
        // handles.
        val imagesList = Gson().fromJson<List<NaiveUser>>(imagesListJson, collectionType)
        if (imagesList == null || imagesList.isEmpty()) {
            // Reset the stored timestamp so the frames are fetched again
            AppPreferences.putLong(this, AppPreferences.framesLoadTimeKey, 0L)
            Log.e(TAG, "Images Json is empty,So Load Again")
            loadFrames()
        }

        // An empty list keeps the adapter valid until a later visit finds the frames cached.
        return imagesList ?: emptyList()
    }



    /**
     * The position becomes the "imgframe" extra, so frame indices follow the order of the cached
     * list.
     */
    override fun onItemClick(clickedPlace: NaiveUser, position: Int) {
        startActivity(Intent(this, FrameEditingActivity::class.java)
                .putExtra("imgpath", imagePath)
                .putExtra("imgframe", position))
        // Finishing removes this screen from the back stack, so Back from the editor skips it.
        finish()
    }

    override fun onPageSelected(position: Int) {

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

    }
}
