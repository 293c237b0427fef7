/*
 * Parcelable value holding a path and a long flag. writeToParcel writes the path and then the
 * flag, and the Parcel constructor reads them back in that same order. A null path read from a
 * parcel becomes an empty string. Only the path has a getter.
 */
package com.obreto.conversion.diy.entity;

import android.os.Parcel;
import android.os.Parcelable;

public final class GifPicModel implements Parcelable {
    private final long flag;
    private final String path;
    /**
     * Android finds this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final GifPicModel.CREATOR CREATOR = new GifPicModel.CREATOR();

    // 读取路径，为空时返回空字符串
    private static String readPath(Parcel parcel) {
        String path = parcel.readString();
        if (path == null) {
            path = "";
        }

        return path;
    }

    public final String getPath() {
        return this.path;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.path);
        parcel.writeLong(this.flag);
    }

    public GifPicModel(String path, long flag) {
        this.path = path;
        this.flag = flag;
    }

    public GifPicModel(Parcel parcel) {
        // Java evaluates the arguments left to right, so readPath consumes the string before
        // readLong reads the flag, which matches the write order.
        this(readPath(parcel), parcel.readLong());
    }

    public static final class CREATOR implements Creator<GifPicModel> {
        private CREATOR() {
        }

        public GifPicModel createFromParcel(Parcel parcel) {
            return new GifPicModel(parcel);
        }

        public GifPicModel[] newArray(int size) {
            return new GifPicModel[size];
        }
    }
}
