/*
 * Gives short names to the R.id values of a picker item's views, read as MediaIds.image and so on.
 */
package lib.media.picker.core

import format.conversion.diy.R

/**
 * View ids of a picker item
 */
object MediaIds {
    val image = R.id.mediaImage
    val duration = R.id.mediaDuration
    val checkBox = R.id.mediaCheckBox
    val checkArea = R.id.mediaCheckArea
    val numBadge = R.id.mediaNumBadge
    val numText = R.id.mediaNumText
    val iconType = R.id.mediaIconType
}
