package com.obreto.conversion.diy.view;

/**
 * Called once pending sticker or graffiti edits have been applied or discarded, so the caller can
 * go on.
 */
public interface EditorApplyCallback {
    void onBack();
}
