/*
 * Models a named album of gallery items with a thumbnail path and lets it pass between components
 * as a Parcelable. Fields are written in the order name, thumbnail path, items and must be read
 * back in that same order by the Parcel constructor. Items go out as a Parcelable array, which
 * records each element's class, so AGImage and AGVideo entries come back as their own subclass.
 */
package ru.nortezo.ag.agallery.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ru.nortezo.ag.agallery.data.item.AGItem;

public class AGAlbum implements Parcelable {

    private String name;
    private String thumbnailPath;
    private ArrayList<AGItem> items;

    public static final Creator<AGAlbum> CREATOR = new Creator<AGAlbum>() {
        @Override
        public AGAlbum createFromParcel(Parcel in) {
            return new AGAlbum(in);
        }

        @Override
        public AGAlbum[] newArray(int size) {
            return new AGAlbum[size];
        }
    };

    public AGAlbum() {
        // The list is created here so addItem works on an album built without items.
        this(null, null, null, new ArrayList<AGItem>());
    }

    public AGAlbum(String name, String category) {
        this(name, category, null, new ArrayList<AGItem>());
    }

    public AGAlbum(String name, String category, String thumbnail, ArrayList<AGItem> items) {
        this.name = name;
        this.thumbnailPath = thumbnail;
        this.items = items;
    }

    /**
     * A null array from the parcel leaves an empty list rather than null, so getItems and addItem
     * still work on the result.
     */
    protected AGAlbum(Parcel in) {
        name = in.readString();
        thumbnailPath = in.readString();
        items = new ArrayList<>();
        Parcelable[] parcelables = in.readParcelableArray(AGItem.class.getClassLoader());
        if (parcelables != null) {
            for (Parcelable p : parcelables) {
                items.add((AGItem) p);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(thumbnailPath);
        Parcelable[] parcelables = new Parcelable[items.size()];
        items.toArray(parcelables);
        dest.writeParcelableArray(parcelables, flags);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Returns the live list, not a copy; changes made through it change the album.
     */
    public ArrayList<AGItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<AGItem> items) {
        this.items = items;
    }

    public void addItem(AGItem item) {
        items.add(item);
    }
}
