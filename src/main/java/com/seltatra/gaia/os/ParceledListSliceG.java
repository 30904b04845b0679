/*
 * Copies the given list on construction, so later changes to the caller's list do not reach it.
 * getList returns the held list itself, typed to whatever the caller asks for.
 */
package com.seltatra.gaia.os;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of parcelables that crosses a Parcel: the count, then each element with its class name,
 * so one list may hold PackageInfo, ApplicationInfo or ResolveInfo alike.
 */
public class ParceledListSliceG implements Parcelable {

    private final List<Parcelable> list;

    public ParceledListSliceG(List<? extends Parcelable> list) {
        this.list = new ArrayList<>(list);
    }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> List<T> getList() {
        // The cast is unchecked: an element read as the wrong type fails with ClassCastException
        // where it is used, not here.
        return (List<T>) list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count must come before the elements, because createFromParcel reads it to know how
        // many elements follow.
        dest.writeInt(list.size());
        for (Parcelable item : list) {
            dest.writeParcelable(item, flags);
        }
    }

    public static final Creator<ParceledListSliceG> CREATOR = new Creator<ParceledListSliceG>() {
        @Override
        public ParceledListSliceG createFromParcel(Parcel source) {
            int size = source.readInt();
            List<Parcelable> items = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // Each element's class is looked up by name through this class's loader, so an
                // element of a class that loader cannot load makes the read fail.
                items.add(source.readParcelable(ParceledListSliceG.class.getClassLoader()));
            }
            // The constructor copies this list once more.
            return new ParceledListSliceG(items);
        }

        @Override
        public ParceledListSliceG[] newArray(int size) {
            return new ParceledListSliceG[size];
        }
    };
}
