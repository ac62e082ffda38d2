/*
 * Binds promoted apps to rows of any layout with appIcon and appName views, loading icons from
 * their URLs with Glide and passing taps on. The host is the context cast to
 * CustomAppClickListener, so building the adapter on a context that does not implement it fails at
 * once.
 */
package com.valralio.photoframeshq.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.valralio.photoframeshq.R
import com.valralio.photoframeshq.listener.CustomAppClickListener
import com.valralio.photoframeshq.model.AppModel

/**
 * Shows each promoted app's icon and name in the given row layout; a tap goes to the host's
 * onAppClick. The context must implement CustomAppClickListener.
 */
open class CustomAppAdapter(private val context: Context, private val apps: List<AppModel>?, private val layoutId: Int) :
    RecyclerView.Adapter<CustomAppAdapter.AppHolder>() {
    private val listener = context as CustomAppClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AppHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: AppHolder, position: Int) {
        // Binding happens only when getItemCount is above 0, and a null list counts 0, so the !!
        // holds.
        val app = apps!![position]
        holder.name.text = app.name
        Glide.with(context).load(app.icon).into(holder.icon)
        holder.itemView.setOnClickListener { listener.onAppClick(app) }
    }

    override fun getItemCount() = apps?.size ?: 0

    class AppHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.appIcon)
        val name: TextView = view.findViewById(R.id.appName)
    }
}
