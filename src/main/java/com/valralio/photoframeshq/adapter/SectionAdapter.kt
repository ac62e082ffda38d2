/*
 * Builds a vertical list of sections where each row shows a title, a sideways-scrolling grid of
 * that section's items and a "more" button. bindRow does all the per-row work: it reads the
 * SectionDataModel at the position, gives the row's inner RecyclerView a fresh SectionItemsAdapter
 * and a two-row GridLayoutManager, and adds the spacing decoration once. The "more" button sends
 * the section's items and title to the hosting context's onSectionClick, so that context must
 * implement CustomAppClickListener. Only one row type exists, so viewType is ignored.
 */
package com.valralio.photoframeshq.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.valralio.photoframeshq.R
import com.valralio.photoframeshq.listener.CustomAppClickListener
import com.valralio.photoframeshq.model.EqualSpaceItemDecoration
import com.valralio.photoframeshq.model.SectionDataModel

class SectionAdapter(private val mContext: Context, private val mSectionDataModels: List<SectionDataModel>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // The hosting context receives the "more" button clicks.
    private val listener: CustomAppClickListener = mContext as CustomAppClickListener

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindRow(holder as SectionRowHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createRowHolder(parent, viewType)
    }

    /**
     * Inflates section_row_item against the parent without attaching it, leaving RecyclerView to
     * add the view itself.
     */
    fun createRowHolder(viewGroup: ViewGroup, viewType: Int): SectionAdapter.SectionRowHolder {
        val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.section_row_item, viewGroup, false)

        return SectionRowHolder(v)
    }

    fun bindRow(itemRowHolder: SectionRowHolder, position: Int) {
        val mSectionDataModel: SectionDataModel = mSectionDataModels!![position]

        val sectionName = mSectionDataModel.headerTitle
        val singleSectionItems = mSectionDataModel.allItemsInSection

        itemRowHolder.titleHeader.text = sectionName

        // A new adapter and layout manager are made on every bind, so a recycled row keeps none of
        // the previous section's items.
        val itemListDataAdapter = SectionItemsAdapter(mContext, singleSectionItems)
        // A span count of 2 with horizontal orientation gives two rows filled column by column:
        // five items take three columns, with item 4 alone in the last one.
        val layoutManager = GridLayoutManager(mContext, 2, GridLayoutManager.HORIZONTAL, false)

        itemRowHolder.recyclerViewList.setHasFixedSize(true)
        itemRowHolder.recyclerViewList.layoutManager = layoutManager
        itemRowHolder.recyclerViewList.adapter = itemListDataAdapter

        val itemDecoration = EqualSpaceItemDecoration(10)
        // A recycled row already has its decoration.
        if (itemRowHolder.recyclerViewList.itemDecorationCount == 0)
            itemRowHolder.recyclerViewList.addItemDecoration(itemDecoration)
        // With nested scrolling off, the inner grid does not take part in nested scrolling with
        // the outer vertical list.
        itemRowHolder.recyclerViewList.isNestedScrollingEnabled = false
        // The lambda captures this bind's items and title. Binding the row again replaces it, so a
        // recycled row never reports its former section.
        itemRowHolder.buttonViewOption.setOnClickListener { _ -> listener.onSectionClick(singleSectionItems, sectionName) }
    }

    override fun getItemCount(): Int {
        // A null section list counts as zero rows.
        return mSectionDataModels?.size ?: 0
    }

    inner class SectionRowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleHeader: TextView = view.findViewById(R.id.slider_heding) as TextView
        val recyclerViewList: RecyclerView = view.findViewById(R.id.cardViewRecyclerView_two) as RecyclerView
        val buttonViewOption: Button = view.findViewById(R.id.btn_more) as Button
    }
}
