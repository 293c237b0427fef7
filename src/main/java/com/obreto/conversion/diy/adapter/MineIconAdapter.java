/*
 * Shows a list of drawable resource ids as icons, one per row, with no selection logic.
 */
package com.obreto.conversion.diy.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import format.conversion.diy.R;

import java.util.List;

public class MineIconAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public MineIconAdapter(List<Integer> data) {

        super(R.layout.item_mine, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {

        // Each item is used directly as the drawable resource id.
        helper.setImageResource(R.id.iv_item, item);
    }
}
