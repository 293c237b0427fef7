package lib.media.picker.core

import format.conversion.diy.R

/**
 * Colour resources of the picker items
 */
object MediaColors {
    /** The audio icon's own colour; a parameter with this value leaves the icon untinted. */
    val audioIconDefault = R.color.media_audio_icon_default
}
