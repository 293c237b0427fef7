/*
 * Binds each media item of a picker grid: it loads the thumbnail or tints the type 3 icon, shows a
 * duration for types 2 and 3, and presents the selection state as a checkbox or a number. The
 * selection lives in selectedList from BaseMediaAdapter, which every row shares, and its order
 * gives each item's displayed number. Click handlers created here change that list directly and
 * call notifyItemChanged for rows whose number or check state moved, so each rebind works out its
 * appearance again from the list. The needPreview and showNum parameters decide whether the image
 * previews or selects, and which view does the selecting.
 */
package lib.media.picker.core.adapter

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import lib.media.picker.core.MediaAdapterMode
import lib.media.picker.core.MediaColors
import lib.media.picker.core.MediaDrawables
import lib.media.picker.core.MediaIds

/**
 * Adapter showing the media items of the picker with their selection state
 */
class MediaGridAdapter(
    parameter: MediaPickerParameter,
    listener: MediaItemListener
) :
    BaseMediaAdapter(parameter, listener, MediaAdapterMode.grid) {

    /**
     * Holders are reused across items, so every visibility, check state and text that a later
     * branch may change is set again on each bind.
     */
    override fun convert(holder: BaseViewHolder, item: MediaModel) {
        // The item's adapter position is compared with playingPosition further down to choose the
        // type 3 icon.
        val itemIndex = getItemPosition(item)

        val imageView = holder.getView<QMUIRadiusImageView2>(MediaIds.image)

        // Type 3 items get no Glide load. Their image view is only tinted, and only when a color
        // other than the default audio icon color is configured.
        if (item.type == 3) {
            if (pickerParameter.audioIconColorRes != MediaColors.audioIconDefault) {
                imageView.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        pickerParameter.audioIconColorRes
                    )
                )
            }
        } else {
            Glide.with(context)
                .load(item.path)
                .into(imageView)
        }

        // For other types the duration is cleared, so a reused row does not keep text from an
        // earlier item.
        if (item.type == 2 || item.type == 3) {
            holder.setText(MediaIds.duration, item.durationTransform)
        } else {
            holder.setText(MediaIds.duration, "")
        }

        val checkBox = holder.getView<CheckBox>(MediaIds.checkBox)
        val checkArea = holder.getView<View>(MediaIds.checkArea)
        val numBadge = holder.getView<TextView>(MediaIds.numBadge)
        val numText = holder.getView<TextView>(MediaIds.numText)
        val iconType = holder.getView<ImageView>(MediaIds.iconType)

        checkBox.visibility = View.GONE
        checkArea.visibility = View.GONE

        checkBox.isChecked = selectedList.contains(item)
        numBadge.visibility = View.GONE
        numText.visibility = View.GONE

        // The displayed number is the item's 1-based place in selectedList. With [A, B, C],
        // binding B finds index 1 and both number views show 2; an unselected item finds -1 and
        // gets empty text.
        val selectedIndex = selectedList.indexOf(item)
        numBadge.text = if (selectedIndex < 0) "" else (selectedIndex + 1).toString()
        numText.text = if (selectedIndex < 0) "" else (selectedIndex + 1).toString()

        // The cast requires the badge background to be a GradientDrawable. It then gets a 1 dp
        // stroke in numBorderColorRes.
        val drawable = numBadge.background
        val badgeBackground = drawable as GradientDrawable

        badgeBackground.setStroke(
            QMUIDisplayHelper.dp2px(context, 1),
            ContextCompat.getColor(
                context,
                pickerParameter.numBorderColorRes
            )
        )

        numBadge.background = badgeBackground

        // Type 3 items show the playing icon only when this row's position equals playingPosition,
        // and the idle icon otherwise.
        if (item.type == 3) {
            iconType.visibility = View.VISIBLE
            iconType.setImageResource(if (playingPosition == itemIndex) MediaDrawables.audioPlaying else MediaDrawables.audioIdle)
        }


        // With preview on, a tap on the image opens a preview, so selection moves to another view:
        // numText when showNum is set, otherwise the checkbox area.
        if (pickerParameter.needPreview) {
            imageView.setOnClickListener {
                itemListener.onPreview(imageView, item)
            }
            if (pickerParameter.showNum) {
                numText.visibility = View.VISIBLE

                numText.setOnClickListener {

                    if (selectedList.contains(item)) {
                        // Removing an item shifts every later selection down by one, so each of
                        // those rows is re-bound to redraw its number. Removing A from [A, B, C]
                        // leaves [B, C], notifies B and C, and they then show 1 and 2.
                        val index = selectedList.indexOf(item)
                        selectedList.removeAt(index)
                        for (j in index until selectedList.size) {
                            notifyItemChanged(getItemPosition(selectedList[j]))
                        }
                        numText.text = ""
                    } else {
                        // Below the limit the item is appended, so its number equals the new list
                        // size; with max 3 and two selected, the new item shows 3.
                        if (selectedList.size < pickerParameter.max) {
                            selectedList.add(item)
                            numText.text = selectedList.size.toString()
                        } else {
                            // At the limit with max 1, the earlier selection is replaced and its
                            // row is notified so that it clears. With a larger max the list stays
                            // as it is and onSelectLimit is reported instead.
                            if (pickerParameter.max == 1) {
                                val position = getItemPosition(selectedList[0])
                                selectedList.clear()
                                selectedList.add(item)
                                notifyItemChanged(position)
                                numText.text = selectedList.size.toString()
                            } else {
                                itemListener.onSelectLimit()
                                return@setOnClickListener
                            }
                        }
                    }
                }
            } else {
                // Checkbox mode follows the same add, remove and replace rules as numText, but
                // through the separate check area, so a tap on the image still previews.
                checkBox.visibility = View.VISIBLE
                checkArea.visibility = View.VISIBLE
                checkArea.setOnClickListener {
                    if (selectedList.contains(item)) {
                        val index = selectedList.indexOf(item)
                        selectedList.removeAt(index)
                        for (j in index until selectedList.size) {
                            notifyItemChanged(getItemPosition(selectedList[j]))
                        }
                        checkBox.isChecked = false
                    } else {
                        if (selectedList.size < pickerParameter.max) {
                            selectedList.add(item)
                            checkBox.isChecked = true
                        } else {
                            if (pickerParameter.max == 1) {
                                val position = getItemPosition(selectedList[0])
                                selectedList.clear()
                                selectedList.add(item)
                                notifyItemChanged(position)
                                checkBox.isChecked = true
                            } else {
                                itemListener.onSelectLimit()
                                return@setOnClickListener
                            }
                        }
                    }
                }
            }

        } else {
            // Without preview, the badge is visible only for selected items when showNum is set;
            // otherwise the checkbox shows for every item.
            if (pickerParameter.showNum) {
                if (selectedList.contains(item)) {
                    numBadge.visibility = View.VISIBLE
                } else {
                    numBadge.visibility = View.GONE
                }

            } else {
                checkBox.visibility = View.VISIBLE

            }

            // The whole image toggles selection here, using the same remove, add and max-1 replace
            // rules as above. It also updates the checkbox, badge text and badge visibility of
            // this holder directly, so the row changes before any rebind.
            imageView.setOnClickListener {
                if (selectedList.contains(item)) {
                    val index = selectedList.indexOf(item)
                    selectedList.removeAt(index)
                    for (j in index until selectedList.size) {
                        notifyItemChanged(getItemPosition(selectedList[j]))
                    }
                    checkBox.isChecked = false
                    numBadge.visibility = View.GONE
                } else {
                    if (selectedList.size < pickerParameter.max) {
                        selectedList.add(item)
                        checkBox.isChecked = true
                        numBadge.text = selectedList.size.toString()
                        if (pickerParameter.showNum) {
                            numBadge.visibility = View.VISIBLE
                        }
                    } else {
                        if (pickerParameter.max == 1) {
                            val position = getItemPosition(selectedList[0])
                            selectedList.clear()
                            selectedList.add(item)
                            notifyItemChanged(position)
                            checkBox.isChecked = true
                            numBadge.text = selectedList.size.toString()
                            if (pickerParameter.showNum) {
                                numBadge.visibility = View.VISIBLE
                            }
                        } else {
                            itemListener.onSelectLimit()
                        }
                    }
                }
            }
        }
    }
}
