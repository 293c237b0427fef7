/*
 * Shows frame presets from CanvasResources as plain icons; selectedPosition starts at 0, but
 * convert draws only the icon whatever the selection is.
 */
package com.obreto.conversion.diy.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obreto.conversion.diy.entity.CanvasFrameModel;
import com.obreto.conversion.diy.util.CanvasResources;

import format.conversion.diy.R;

public class CanvasFrameAdapter extends SelectableAdapter<CanvasFrameModel, BaseViewHolder> {

    public CanvasFrameAdapter() {

        super(R.layout.item_canvas_frame, CanvasResources.getFrameModels());

        selectedPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, CanvasFrameModel item) {
        helper.setImageResource(R.id.iv_item, item.getIcon());
    }
}
