/*
 * Custom dislike dialog for banner ads. The constructor flattens the ad's filter words so that
 * every word with second-level options is replaced by those options. The adapter lists the
 * resulting words in the layout's list view. A tap dismisses the dialog and hands the chosen word
 * to the registered listener, which AdManager uses to clear the banner container.
 */
package com.obreto.conversion.diy.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;

import format.conversion.diy.R;

import java.util.ArrayList;
import java.util.List;

public class FilterDialog extends TTDislikeDialogAbstract {
    final DislikeInfo dislikeInfo;
    /**
     * Filled by flattenFilterWords, which always returns a list, so it holds only leaf words and
     * is empty when the ad gave none.
     */
    final List<FilterWord> filterWords;
    final PersonalizationPrompt personalizationPrompt;
    private OnFilterSelectListener listener;

    class FilterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterWord word = (FilterWord) getItem(position);
            // A new TextView is built for every row, and convertView is not reused.
            TextView textView = new TextView(getContext());
            textView.setPadding(40, 40, 40, 40);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setText(word.getName());
            return textView;
        }
    }

    public FilterDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
        // dislikeInfo is dereferenced here, so it must not be null.
        filterWords = flattenFilterWords(dislikeInfo.getFilterWords());
        personalizationPrompt = dislikeInfo.getPersonalizationPrompt();
    }

    /**
     * It works depth first in source order. For example, [A, B with options B1 and B2] becomes [A,
     * B1, B2], and a null source gives an empty list.
     */
    private List<FilterWord> flattenFilterWords(List<FilterWord> source) {
        List<FilterWord> result = new ArrayList<>();
        if (source != null) {
            for (FilterWord word : source) {
                if (word.hasSecondOptions()) {
                    result.addAll(flattenFilterWords(word.getOptions()));
                } else {
                    result.add(word);
                }
            }
        }
        return result;
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_dialog_dislike;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        // This id is the same list view that onCreate finds and fills.
        return new int[]{R.id.lv_dislike_custom};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTDislikeListView listView = findViewById(R.id.lv_dislike_custom);
        listView.setAdapter(new FilterAdapter());
        listView.setOnItemClickListener((parent, view, position, id) ->
                onFilterItemClick(parent, view, position, id));
    }

    private void onFilterItemClick(AdapterView parent, View view, int position, long id) {
        // The dialog closes before the listener runs, so the listener can change the banner
        // container freely.
        dismiss();
        if (listener != null) {
            FilterWord word = null;
            try {
                // If reading the item throws, word stays null and the listener is still called
                // with null.
                word = (FilterWord) parent.getAdapter().getItem(position);
            } catch (Throwable ignored) {}
            listener.onFilterSelected(word);
        }
    }

    public void setOnFilterSelectListener(OnFilterSelectListener listener) {
        this.listener = listener;
    }

    public interface OnFilterSelectListener {
        void onFilterSelected(FilterWord word);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }
}
