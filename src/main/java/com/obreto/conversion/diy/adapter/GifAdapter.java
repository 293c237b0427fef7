/*
 * Shows picked GIF media as thumbnails loaded with Glide. The entry at selectedPosition, which
 * starts at the first, gets a primary-colour border, a dark overlay and a visible mark icon.
 */
package com.obreto.conversion.diy.adapter;

import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.doris.media.picker.model.MediaModel;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import format.conversion.diy.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.List;

public class GifAdapter extends SelectableAdapter<MediaModel, BaseViewHolder> {

    public GifAdapter(List<MediaModel> data) {

        super(R.layout.item_gif, data);

        selectedPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {

        QMUIRadiusImageView2 qivPic = helper.getView(R.id.qiv2_item);

        Glide.with(getContext())
                .load(item.getPath())
                .into(qivPic);

        // Each branch resets every style the other branch sets, because recycled views carry over
        // border width, filter and mark visibility from their last row.
        if (selectedPosition == getItemPosition(item)) {

            // One density-independent pixel, converted to pixels for the current screen.
            qivPic.setBorderWidth(QMUIDisplayHelper.dp2px(getContext(), 1));
            qivPic.setBorderColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            qivPic.setColorFilter(Color.parseColor("#80000000"));//滤镜

            helper.setVisible(R.id.iv_item, true);

        } else {

            qivPic.setBorderWidth(0);
            // Colour 0 is fully transparent, so the tint no longer shows.
            qivPic.setColorFilter(0);

            helper.setVisible(R.id.iv_item, false);
        }
    }
}
