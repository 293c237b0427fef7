package lib.media.picker.core

import format.conversion.diy.R

/**
 * Drawables of the picker items
 */
object MediaDrawables {
    val audioPlaying = R.drawable.media_audio_playing
    val audioIdle = R.drawable.media_audio_idle
}
