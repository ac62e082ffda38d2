/*
 * Shows the apps handed over in the starting intent as a three-column grid and opens a tapped
 * app's store page. CustomAppAdapter casts its context to CustomAppClickListener, so this activity
 * is the listener and its onAppClick gets the taps.
 */
package com.valralio.photoframeshq

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.valralio.photoframeshq.adapter.CustomAppAdapter
import com.valralio.photoframeshq.listener.CustomAppClickListener
import com.valralio.photoframeshq.model.AppModel
import com.valralio.photoframeshq.model.EqualSpaceItemDecoration

/** All the apps of one promoted category ("app_list"), titled with its name ("category"). */
class AppsActivity : BaseActivity(), CustomAppClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("category")
        // The starter must put a serializable list under this key; without the extra the cast
        // throws when the activity starts.
        @Suppress("UNCHECKED_CAST")
        val apps = intent.getSerializableExtra("app_list") as List<AppModel>
        val grid = RecyclerView(this)
        grid.layoutManager = GridLayoutManager(this, 3)
        grid.addItemDecoration(EqualSpaceItemDecoration(10))
        grid.adapter = CustomAppAdapter(this, apps, R.layout.raw_custom_app)
        setContentView(grid)
    }

    override fun onAppClick(app: AppModel) = openStore(app.packagename)
}
