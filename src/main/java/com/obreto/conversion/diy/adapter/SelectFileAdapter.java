/*
 * Shows media thumbnails in a picker grid, each with a select mark. Picks are capped at maxCount,
 * and the picked list goes to the SelectionListener after every change. An entry with mark 11
 * shows as a camera tile with no mark. With maxCount 1, a new pick replaces the old one, and
 * lastPosition tracks which row to redraw.
 */
package com.obreto.conversion.diy.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.doris.media.picker.model.MediaModel;

import format.conversion.diy.R;

import java.io.File;
import java.util.ArrayList;

public class SelectFileAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    /**
     * setSelectedItems keeps the caller's list, so picks made here land in that list too.
     */
    private ArrayList<MediaModel> selectedItems = new ArrayList<>();
    /**
     * 9 by default. A value of 1 means a single pick that replaces the old one, and -1 turns off
     * the cap.
     */
    private int maxCount = 9;
    private SelectionListener listener;
    /**
     * The adapter position of the last row picked in this adapter, or -1 before any pick.
     */
    private int lastPosition = -1;

    public void setSelectedItems(ArrayList<MediaModel> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public interface SelectionListener {
        void onSelectionChanged(ArrayList<MediaModel> items);
    }

    public SelectFileAdapter() {
        super(R.layout.item_select_file);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MediaModel item) {

        final ImageView ivShowImage = helper.getView(R.id.iv_item_show_image);
        final ImageView ivSelectMark = helper.getView(R.id.iv_select_mark);

        // The error image appears when the path fails to load; for mark 11 it is the camera tile.
        Glide.with(ivShowImage.getContext())
                .load(Uri.fromFile(new File(item.getPath())))
                .error(item.getMark() == 11 ?
                        R.mipmap.ic_add_camera : R.mipmap.ic_img_error)
                .into(ivShowImage);

        ivSelectMark.setVisibility(item.getMark() == 11 ?
                View.GONE : View.VISIBLE);
        // Level 2 is picked and 1 is unpicked; it is set on every bind because rows are reused.
        ivSelectMark.setImageLevel(selectedItems.contains(item) ? 2 : 1);
        ivSelectMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a new pick past the cap is blocked; unpicking is always allowed, and
                // maxCount 1 or -1 skips the check. For example, with maxCount 9 and nine items
                // picked, tapping a tenth shows a toast and changes nothing.
                if (maxCount != 1 && selectedItems.size() >= maxCount
                        && maxCount != -1 && !selectedItems.contains(item)) {
                    Toast.makeText(ivSelectMark.getContext(), (item.getType() == 1 ? "图片" : "视频")
                            + "最多选择数为" + maxCount, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The level before the flip decides the action: 1 means the item was unpicked and
                // is now added.
                final int level = ivSelectMark.getDrawable().getLevel();
                ivSelectMark.setImageLevel(level == 1 ? 2 : 1);

                if (level == 1) {
                    // For a single pick, the old pick is cleared and its row redrawn so its mark
                    // falls back to level 1.
                    if (maxCount == 1) {
                        // A pick set through setSelectedItems has no lastPosition yet.
                        if (lastPosition == -1 && !selectedItems.isEmpty()) {
                            lastPosition = getItemPosition(selectedItems.get(0));
                        }
                        selectedItems.clear();
                        notifyItemChanged(lastPosition);
                    }
                    // Recorded so the next single pick knows which row to redraw.
                    lastPosition = helper.getAdapterPosition();
                    selectedItems.add(item);
                }
                else
                    selectedItems.remove(item);

                // The listener gets the live selectedItems list after each add or remove.
                if (null != listener)
                    listener.onSelectionChanged(selectedItems);
            }
        });
    }

}
