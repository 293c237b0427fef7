// Replacement of the doris media picker's MediaModel (library not served): one picked picture,
// video or audio file, Parcelable so it travels in Intent extras.
package com.doris.media.picker.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class MediaModel implements Parcelable {

    private String path = "";
    private String name = "";
    /** 11 = the camera tile of the picture-to-text picker. */
    private int mark;
    /** 1 image, 2 video, 3 audio. */
    private int type;
    /** milliseconds */
    private long duration;
    /** bytes */
    private long size;

    public MediaModel() {
    }

    protected MediaModel(Parcel in) {
        path = in.readString();
        name = in.readString();
        mark = in.readInt();
        type = in.readInt();
        duration = in.readLong();
        size = in.readLong();
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** "mm:ss", or "h:mm:ss" from one hour on. */
    public String getDurationTransform() {
        long seconds = duration / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** "512B", "1.50KB", "2.00MB", "1.00GB". */
    public String getSizeTransform() {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.CHINA, "%.2fKB", size / 1024.0);
        }
        if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.CHINA, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.CHINA, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaModel)) return false;
        return java.util.Objects.equals(path, ((MediaModel) o).path);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(mark);
        dest.writeInt(type);
        dest.writeLong(duration);
        dest.writeLong(size);
    }
}
