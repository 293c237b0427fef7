/*
 * Shows crop presets from CanvasResources as icons, using the model's check icon for the row at
 * selectedPosition, which starts at the first preset.
 */
package com.obreto.conversion.diy.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obreto.conversion.diy.entity.CanvasCropModel;
import com.obreto.conversion.diy.util.CanvasResources;

import format.conversion.diy.R;

public class CanvasCropAdapter extends SelectableAdapter<CanvasCropModel, BaseViewHolder> {

    public CanvasCropAdapter() {

        super(R.layout.item_canvas_crop, CanvasResources.getCropModels());

        selectedPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, CanvasCropModel item) {

        // SelectableAdapter.setSelectedPosition redraws the old and new rows, so the icon swap
        // follows the selection with no other state.
        helper.setImageResource(R.id.iv_item, getItemPosition(item) == selectedPosition ? item.getCheckIcon() : item.getIcon());
    }
}
