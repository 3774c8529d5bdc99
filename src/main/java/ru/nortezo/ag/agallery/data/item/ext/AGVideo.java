/*
 * Marks a gallery entry as a video while keeping AGItem's path and thumbnail fields and parcel
 * format unchanged.
 */
package ru.nortezo.ag.agallery.data.item.ext;

import android.os.Parcel;

import ru.nortezo.ag.agallery.data.item.AGItem;

public class AGVideo extends AGItem {
    /**
     * Its own CREATOR lets class-recording parceling, such as the item array in AGAlbum, rebuild
     * an AGVideo instead of a plain AGItem.
     */
    public static final Creator<AGVideo> CREATOR = new Creator<AGVideo>() {
        @Override
        public AGVideo createFromParcel(Parcel in) {
            return new AGVideo(in);
        }

        @Override
        public AGVideo[] newArray(int size) {
            return new AGVideo[size];
        }
    };

    public AGVideo() {
        this(null, null);
    }

    public AGVideo(String path) {
        this(path, null);
    }

    public AGVideo(String path, String thumbnailPath) {
        super(path, thumbnailPath);
    }

    protected AGVideo(Parcel source) {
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
