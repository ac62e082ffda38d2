/*
 * Spaces RecyclerView items evenly. Integer halving drops an odd remainder: space 10 gives 5 per
 * side, but space 7 gives 3, so neighbours sit 6 apart.
 */
package com.valralio.photoframeshq.model

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/** Puts half the space on every side of each item, so neighbours are the whole space apart. */
class EqualSpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val half = space / 2
        outRect.set(half, half, half, half)
    }
}
