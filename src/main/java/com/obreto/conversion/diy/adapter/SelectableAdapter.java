/*
 * Base for lists with one highlighted row: subclasses read selectedPosition in convert, and
 * setSelectedPosition moves the highlight and redraws only the old and new rows. replaceSelected
 * swaps the item at the highlighted row.
 */
package com.obreto.conversion.diy.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class SelectableAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    /**
     * Subclasses set it in their constructors; otherwise it is 0, the int default.
     */
    protected int selectedPosition;

    public SelectableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);

    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void replaceSelected(T selected) {

        // Skipped for negative positions; setData replaces the item and refreshes that row.
        if (selectedPosition >= 0)
            setData(selectedPosition, selected);
    }

    public boolean setSelectedPosition(int position) {

        // 点击当前项不改变
        if (selectedPosition == position)
            return false;

        // 点击当前项之外的项，刷新之前一项和之后一项
        if (position > getItemCount() - 1) return false;//position越界

        // Moving from 2 to 5 redraws rows 2 and 5. The method returns false, and redraws nothing,
        // when the position is unchanged or past the last row.
        int lastSelectedPosition = selectedPosition;
        selectedPosition = position;

        notifyItemChanged(lastSelectedPosition);//刷新之前选中项
        notifyItemChanged(selectedPosition);//刷新当前选中项
        return true;
    }
}
