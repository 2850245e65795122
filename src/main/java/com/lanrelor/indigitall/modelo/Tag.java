/*
 * Carries one server tag's id, name and parent as read-only strings, and rebuilds the tag from a
 * Parcel through CREATOR.
 */
package com.lanrelor.indigitall.modelo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag of the push server. It is Parcelable so that it can travel in the "content" list of
 * GET_ALL_TAGS_RESPONSE.
 */
public class Tag implements Parcelable {

    private String id;
    private String name;
    private String parent;

    public Tag(String id, String name, String parent) {
        this.id = id;
        this.name = name;
        this.parent = parent;
    }

    /**
     * Reads in the same order that writeToParcel writes: id, name, parent. Changing one order
     * without the other swaps fields.
     */
    private Tag(Parcel in) {
        id = in.readString();
        name = in.readString();
        parent = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParent() {
        return parent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(parent);
    }

    /**
     * Android looks up this static field by the name CREATOR to unparcel a Tag or an array of
     * them.
     */
    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
