// Replacement of the doris media picker's MediaPickerParameter (library not served): what the
// picker screen should list (pictures, videos or audio), how many items may be picked, and how
// its grid looks. Parcelable so it travels to the picker screen.
package com.doris.media.picker.model;

import android.os.Parcel;
import android.os.Parcelable;

import format.conversion.diy.R;

public class MediaPickerParameter implements Parcelable {

    private int requestCode;
    /** 1 pictures, 2 videos, 3 audio (as MediaModel.type). */
    private int type = 1;
    private int max = 1;
    private int min = 1;
    private int spanCount = 4;

    public MediaPickerParameter() {
    }

    protected MediaPickerParameter(Parcel in) {
        requestCode = in.readInt();
        type = in.readInt();
        max = in.readInt();
        min = in.readInt();
        spanCount = in.readInt();
    }

    public static final Creator<MediaPickerParameter> CREATOR = new Creator<MediaPickerParameter>() {
        @Override
        public MediaPickerParameter createFromParcel(Parcel in) {
            return new MediaPickerParameter(in);
        }

        @Override
        public MediaPickerParameter[] newArray(int size) {
            return new MediaPickerParameter[size];
        }
    };

    public MediaPickerParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MediaPickerParameter max(int max) {
        this.max = max;
        return this;
    }

    public MediaPickerParameter min(int min) {
        this.min = min;
        return this;
    }

    public MediaPickerParameter video() {
        this.type = 2;
        return this;
    }

    public MediaPickerParameter audio() {
        this.type = 3;
        return this;
    }

    public MediaPickerParameter spanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getType() {
        return type;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public boolean getNeedPreview() {
        return false;
    }

    public boolean getShowNum() {
        return false;
    }

    public int getAudioIconColorRes() {
        return R.color.media_audio_icon_default;
    }

    public int getNumBorderColorRes() {
        return R.color.media_num_border;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestCode);
        dest.writeInt(type);
        dest.writeInt(max);
        dest.writeInt(min);
        dest.writeInt(spanCount);
    }
}
