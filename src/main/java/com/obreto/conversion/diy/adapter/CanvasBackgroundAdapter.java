/*
 * Lists preset colours from CanvasResources as tinted swatches and shows an overlay on the swatch
 * at selectedPosition; SelectableAdapter holds the selection and triggers the redraws.
 */
package com.obreto.conversion.diy.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obreto.conversion.diy.util.CanvasResources;

import format.conversion.diy.R;

public class CanvasBackgroundAdapter extends SelectableAdapter<Integer, BaseViewHolder> {

    public CanvasBackgroundAdapter() {
        // With no argument, the first swatch starts selected.
        this(0);
    }

    public CanvasBackgroundAdapter(int selectedPosition) {

        super(R.layout.item_canvas_bg, CanvasResources.getColorPresets());

        this.selectedPosition = selectedPosition;
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {

        ImageView ivPic = helper.getView(R.id.iv_item2);

        ivPic.setColorFilter(item);

        // The position is found by looking the colour up in the data, which gives the first
        // matching index.
        helper.setVisible(R.id.iv_item1, getItemPosition(item) == selectedPosition);
    }

}
