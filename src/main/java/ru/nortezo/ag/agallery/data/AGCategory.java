/*
 * Models a named category holding a list of albums and makes it Parcelable, writing the name and
 * then the albums as a typed list. The Parcel constructor reads both back in that order through
 * AGAlbum.CREATOR, so each album's items are rebuilt by AGAlbum's own parceling.
 */
package ru.nortezo.ag.agallery.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AGCategory implements Parcelable {

    private String name;
    private ArrayList<AGAlbum> albums;

    public static final Creator<AGCategory> CREATOR = new Creator<AGCategory>() {
        @Override
        public AGCategory createFromParcel(Parcel in) {
            return new AGCategory(in);
        }

        @Override
        public AGCategory[] newArray(int size) {
            return new AGCategory[size];
        }
    };

    public AGCategory() {
        this(new ArrayList<AGAlbum>());
    }

    public AGCategory(ArrayList<AGAlbum> albums) {
        this(null, albums);
    }

    public AGCategory(String name, ArrayList<AGAlbum> albums) {
        this.name = name;
        this.albums = albums;
    }

    protected AGCategory(Parcel in) {
        name = in.readString();
        // A typed list stores no class names, so every element is read back as a plain AGAlbum.
        albums = in.createTypedArrayList(AGAlbum.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(albums);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<AGAlbum> getAlbums() {
        return albums;
    }

    public void setAlbums(ArrayList<AGAlbum> albums) {
        this.albums = albums;
    }

    public void addAlbum(AGAlbum album) {
        albums.add(album);
    }

    /**
     * Appends every album of the given list to the current one, keeping their order and any
     * duplicates; the given list itself is not kept.
     */
    public void addAlbums(ArrayList<AGAlbum> albums) {
        this.albums.addAll(albums);
    }
}
