/*
 * Shows stickers whose items are raw resource names, looking each name up in the app's package
 * when its row is bound.
 */
package com.obreto.conversion.diy.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import format.conversion.diy.R;

import java.util.List;

public class StickerAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public StickerAdapter(List<String> data) {

        super(R.layout.item_sticker, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {

        try {
            // getIdentifier returns 0 when no raw resource has that name. Any exception from the
            // lookup or from setting the image is printed, and the row is left unchanged.
            int drawableId = getContext().getResources().getIdentifier(item, "raw", getContext().getPackageName());
            helper.setImageResource(R.id.iv_item, drawableId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
