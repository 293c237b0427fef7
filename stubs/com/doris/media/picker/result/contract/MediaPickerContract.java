// Replacement of the doris media picker's MediaPickerContract (library not served): opens the
// picker screen with a MediaPickerParameter and turns its answer into a MediaPickerResult.
package com.doris.media.picker.result.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;
import com.doris.media.picker.ui.MediaPickerActivity;

import java.util.ArrayList;

public class MediaPickerContract extends ActivityResultContract<MediaPickerParameter, MediaPickerResult> {

    @Override
    public Intent createIntent(Context context, MediaPickerParameter input) {
        return new Intent(context, MediaPickerActivity.class)
                .putExtra(MediaPickerActivity.PARAMETER, input);
    }

    @Override
    public MediaPickerResult parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return new MediaPickerResult(false, -1, new ArrayList<>());
        }
        ArrayList<MediaModel> list = intent.getParcelableArrayListExtra(MediaPickerActivity.RESULT);
        return new MediaPickerResult(true, intent.getIntExtra(MediaPickerActivity.REQUEST_CODE, -1),
                list == null ? new ArrayList<>() : list);
    }
}
