package lib.media.picker.core.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import lib.media.picker.core.MediaAdapterMode

/**
 * Base of the picker adapters: the parameter, the screen's listener and the picked items in the
 * order they were picked
 */
abstract class BaseMediaAdapter(
    val pickerParameter: MediaPickerParameter,
    val itemListener: MediaItemListener,
    mode: MediaAdapterMode
) : BaseQuickAdapter<MediaModel, BaseViewHolder>(mode.layoutId) {

    val selectedList = ArrayList<MediaModel>()

    /** Position of the audio item being played, -1 when none. */
    var playingPosition = -1
}
