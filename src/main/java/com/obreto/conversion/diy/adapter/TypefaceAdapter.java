/*
 * Lists font asset paths as preview rows. The first row shows the system font; each other row
 * shows sample text in a font loaded from assets on a background thread and applied on the main
 * thread. Each view's tag holds the path it is bound to, which keeps a late load off a row that
 * has since been rebound.
 */
package com.obreto.conversion.diy.adapter;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import format.conversion.diy.R;

import java.util.List;

public class TypefaceAdapter extends SelectableAdapter<String, BaseViewHolder> {

    public TypefaceAdapter(List<String> data) {

        super(R.layout.item_typeface, data);
    }

    private void loadTypeface(String path, TextView textView) {

        // Runs on the worker thread started in convert, so reading the font file stays off the
        // main thread.
        final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), path);

        // A handler on the main looper brings the typeface back to the UI thread, where views may
        // be changed.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);

                // A row reused for another entry meanwhile keeps the font of that entry.
                if (path.equals(textView.getTag())) {
                    textView.setTypeface(typeface);
                }
            }
        };

        handler.sendEmptyMessage(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {

        TextView tvItem = helper.getView(R.id.tv_item);
        int position = getItemPosition(item);
        // The tag is set before any load starts, so the check in handleMessage compares against
        // the newest binding.
        tvItem.setTag(item);

        if (0 == position) {

            tvItem.setText("系统字体");
            tvItem.setTypeface(Typeface.DEFAULT);

        } else {

            tvItem.setText("示例文字");

            new Thread(() -> loadTypeface(item, tvItem)).start();
        }

        // Set on every bind so a reused row drops the old highlight.
        tvItem.setSelected(position == selectedPosition);
    }

}
