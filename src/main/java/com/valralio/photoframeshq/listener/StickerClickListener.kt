/*
 * Implemented by the screen hosting StickerAdapter, which casts its context to this.
 */
package com.valralio.photoframeshq.listener

interface StickerClickListener {
    /** The sticker with this drawable was picked in the chooser. */
    fun onStickerSelected(resId: Int)
}
