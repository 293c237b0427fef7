/*
 * Shows video filter models with their icon and name, and shows a mark view on the row at
 * selectedPosition, which starts at the first filter.
 */
package com.obreto.conversion.diy.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obreto.conversion.diy.entity.VideoFilterModel;

import format.conversion.diy.R;

public class VideoFilterAdapter extends SelectableAdapter<VideoFilterModel, BaseViewHolder> {

    public VideoFilterAdapter() {

        super(R.layout.item_filter, VideoFilterModel.getModels());

        selectedPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoFilterModel item) {

        // Set on every bind so a reused row hides the mark when it is not the selected one.
        helper.setVisible(R.id.iv_item, getItemPosition(item) == selectedPosition);

        helper.setImageResource(R.id.qiv2_item, item.getIcon());

        helper.setText(R.id.tv_item, item.getName());
    }
}
