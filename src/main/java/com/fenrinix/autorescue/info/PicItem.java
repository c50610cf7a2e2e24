/*
 * Parcelable holder for an image URI, a selection flag and a list of strings. The Parcel
 * constructor must read fields in the same order writeToParcel writes them, and CREATOR rebuilds
 * instances through that constructor.
 */
package com.fenrinix.autorescue.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PicItem implements Parcelable {
    public String uri;
    public boolean selected;
    public List<String> list;

    public PicItem() {

    }

    protected PicItem(Parcel in) {
        uri = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false, so any non-zero byte reads
        // back as true.
        selected = in.readByte() != 0;
        list = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeStringList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PicItem> CREATOR = new Creator<PicItem>() {
        @Override
        public PicItem createFromParcel(Parcel in) {
            return new PicItem(in);
        }

        @Override
        public PicItem[] newArray(int size) {
            return new PicItem[size];
        }
    };
}
