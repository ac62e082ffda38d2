/*
 * All three methods have empty defaults, so an implementer overrides only the taps it handles.
 */
package com.valralio.photoframeshq.listener

import com.valralio.photoframeshq.model.NaiveUser

/** Taps on frames: onItemClick in the frame list, onFrameSelected in the editor's frame chooser. */
interface ImageClickListener {
    fun onItemClick(clickedPlace: NaiveUser, position: Int) {}

    fun onFrameSelected(clickedPlace: NaiveUser, position: Int) {}

    fun onPageSelected(position: Int) {}
}
