package lib.media.picker.core

import format.conversion.diy.R

/**
 * How the picker adapter lays out its items, with the item layout of each mode
 */
enum class MediaAdapterMode(val layoutId: Int) {
    grid(R.layout.item_media_grid)
}
