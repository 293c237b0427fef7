/*
 * Binds audio media entries to rows showing name, size and duration, each with a tap-to-toggle
 * select mark. The picked entries live in selectedItems, and getSelectedItems hands out that same
 * list, so callers read the live picks.
 */
package com.obreto.conversion.diy.adapter;

import android.view.View;
import android.widget.ImageButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.doris.media.picker.model.MediaModel;

import format.conversion.diy.R;

import java.util.ArrayList;

public class AudioFileAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    /**
     * Kept in tap order; contains and remove go through MediaModel's equals, so two equal models
     * count as one pick.
     */
    private ArrayList<MediaModel> selectedItems = new ArrayList<>();

    public ArrayList<MediaModel> getSelectedItems() {
        return selectedItems;
    }

    public AudioFileAdapter() {
        super(R.layout.item_audio_file);
    }

    @Override
    protected void convert(BaseViewHolder helper, final MediaModel item) {

        helper.setText(R.id.id_text_audio_name, item.getName());
        helper.setText(R.id.id_text_audio_size, item.getSizeTransform());
        helper.setText(R.id.id_text_audio_date, item.getDurationTransform());

        final ImageButton selectMark = helper.getView(R.id.iv_select_mark);
        selectMark.setVisibility(View.VISIBLE);
        // Level 2 draws the picked state and level 1 the unpicked one. It is set on every bind
        // because a reused row may still show the mark of its previous entry.
        selectMark.setImageLevel(selectedItems.contains(item) ? 2 : 1);
        selectMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The level is read before it is flipped, and it decides the action: level 1 means
                // the entry was unpicked, so it is added.
                final int level = selectMark.getDrawable().getLevel();
                selectMark.setImageLevel(level == 1 ? 2 : 1);
                if (level == 1)
                    selectedItems.add(item);
                else
                    selectedItems.remove(item);
            }
        });

    }

}
