// Replacement of the doris media picker's MediaPickerResult (library not served): what the picker
// screen handed back - whether anything was picked, the caller's request code and the picked items.
package com.doris.media.picker.result;

import com.doris.media.picker.model.MediaModel;

import java.util.ArrayList;

public class MediaPickerResult {

    private final boolean picker;
    private final int requestCode;
    private final ArrayList<MediaModel> resultData;

    public MediaPickerResult(boolean picker, int requestCode, ArrayList<MediaModel> resultData) {
        this.picker = picker;
        this.requestCode = requestCode;
        this.resultData = resultData;
    }

    /** true when the picker screen returned a pick (not cancelled). */
    public boolean isPicker() {
        return picker;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getFirstPath() {
        return resultData.isEmpty() ? "" : resultData.get(0).getPath();
    }

    public int size() {
        return resultData.size();
    }
}
