/*
 * Shows format names as text chips: the chip at selectedPosition gets white text on the filled
 * background, and every other chip gets black text on the plain one.
 */
package com.obreto.conversion.diy.adapter;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import format.conversion.diy.R;

import java.util.List;

public class FormatTextAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * The adapter position of the highlighted chip, starting with the first.
     */
    private int selectedPosition = 0;

    public FormatTextAdapter(List<String> data) {

        super(R.layout.item_format_text, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView ivText = helper.getView(R.id.iv_text);

        ivText.setText(item);

        // The check compares against the holder's adapter position, not the text, so two chips
        // with the same name are still told apart.
        if (getSelectedPosition() == helper.getAdapterPosition()) {
            applyTextStyle(ivText, R.color.white, R.mipmap.ic_format_text_y_bg);
        } else {
            applyTextStyle(ivText, R.color.black, R.mipmap.ic_format_text_n_bg);
        }
    }
    /**
     * Both colour and background are set on every bind because a recycled view keeps the style of
     * its previous row.
     */
    private void applyTextStyle(TextView textView, int textColorResId, int backgroundDrawableId) {
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), textColorResId));
        textView.setBackground(textView.getContext().getResources().getDrawable(backgroundDrawableId));
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    // Setter for selectedPosition
    public void setSelectedPosition(int selectedPosition) {
        // This only stores the value; rows keep their old style until the adapter is notified to
        // rebind them.
        this.selectedPosition = selectedPosition;
    }
}
