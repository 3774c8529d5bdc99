/*
 * Marks a gallery entry as an image while keeping AGItem's path and thumbnail fields and parcel
 * format unchanged.
 */
package ru.nortezo.ag.agallery.data.item.ext;

import android.os.Parcel;

import ru.nortezo.ag.agallery.data.item.AGItem;

public class AGImage extends AGItem {

    /**
     * Its own CREATOR lets class-recording parceling, such as the item array in AGAlbum, rebuild
     * an AGImage instead of a plain AGItem.
     */
    public static final Creator<AGImage> CREATOR = new Creator<AGImage>() {
        @Override
        public AGImage createFromParcel(Parcel in) {
            return new AGImage(in);
        }

        @Override
        public AGImage[] newArray(int size) {
            return new AGImage[size];
        }
    };

    public AGImage() {
        this(null, null);
    }

    public AGImage(String path) {
        this(path, null);
    }

    public AGImage(String path, String thumbnailPath) {
        super(path, thumbnailPath);
    }

    protected AGImage(Parcel source) {
        super(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }
}
