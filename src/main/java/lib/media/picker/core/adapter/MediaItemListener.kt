package lib.media.picker.core.adapter

import android.view.View
import com.doris.media.picker.model.MediaModel

/**
 * What a picker adapter asks of its screen
 */
interface MediaItemListener {
    /** The item's image was tapped while the parameter asks for a preview. */
    fun onPreview(view: View, item: MediaModel)

    /** The user tried to pick more than the parameter's max. */
    fun onSelectLimit()
}
