/*
 * Shows chosen media in a list. When built with from set to 1, position 0 becomes an add tile with
 * the add-picture image and no delete button, and the other rows show the file's thumbnail. Rows
 * of type 3 also show a name and duration.
 */
package com.obreto.conversion.diy.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.doris.media.picker.model.MediaModel;

import format.conversion.diy.R;

import java.io.File;

public class SelectFileListAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    /**
     * -1 by default; only the value 1 changes how rows are drawn.
     */
    private int from = -1;

    public SelectFileListAdapter() {

        super(R.layout.item_select_file_list);
    }

    public SelectFileListAdapter(int from) {

        super(R.layout.item_select_file_list);

        this.from = from;
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {

        ImageView ivShowImage = helper.getView(R.id.iv_item_show_image);

        // The add tile never reads the item's path; other rows load from the file and fall back to
        // the audio image if loading fails.
        Glide.with(ivShowImage.getContext())
                .load((from == 1 && helper.getAdapterPosition() == 0) ?
                        Integer.valueOf(R.mipmap.ic_add_pic) :
                        Uri.fromFile(new File(item.getPath())))
                .error(R.mipmap.ic_audio_img)
                .into(ivShowImage);

        helper.getView(R.id.iv_select_delete).setVisibility(
                (from == 1 && helper.getAdapterPosition() == 0) ?
                        View.GONE : View.VISIBLE
        );


        LinearLayout nameDurationLayout = helper.getView(R.id.id_layout_xx);
        // Both branches set visibility because a recycled row keeps the layout state of its
        // previous item.
        if (item.getType() == 3) {
            nameDurationLayout.setVisibility(View.VISIBLE);
            helper.setText(R.id.iv_name,  item.getName());
            helper.setText(R.id.iv_size,item.getDurationTransform());
        } else {
            nameDurationLayout.setVisibility(View.GONE);
        }
    }

}
