/*
 * Base class for gallery entries, holding a file path and a thumbnail path and parceling both as
 * strings in that order. Its non-parcel constructor is protected, so instances come from
 * subclasses, which reuse this format unchanged.
 */
package ru.nortezo.ag.agallery.data.item;

import android.os.Parcel;
import android.os.Parcelable;

public class AGItem implements Parcelable {

    private String path;
    private String thumbnailPath;

    public static final Creator<AGItem> CREATOR = new Creator<AGItem>() {
        @Override
        public AGItem createFromParcel(Parcel in) {
            return new AGItem(in);
        }

        @Override
        public AGItem[] newArray(int size) {
            return new AGItem[size];
        }
    };

    protected AGItem(String path, String thumbnailPath) {
        this.path = path;
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Reads the two strings in the order writeToParcel writes them; changing one side alone swaps
     * or shifts the fields read back.
     */
    protected AGItem(Parcel in) {
        path = in.readString();
        thumbnailPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(thumbnailPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
