/*
 * Holds one media file's path and its checked flag, and carries both across a Parcel so a grid's
 * selection survives being passed between components.
 */
package com.lanrelor.ngallery.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltatra.lib.pfs.file.exchange.ExchangeFile;

import java.io.File;

/** An image or video file of an album, and whether it is checked in the album's grid. */
public class MediaFile implements Parcelable, ExchangeFile {

    private final String path;
    /**
     * Starts false; only setChecked and the Parcel creator change it.
     */
    private boolean checked;

    public MediaFile(String path) {
        this.path = path;
    }

    @Override
    public String getName() {
        return new File(path).getName();
    }

    @Override
    public String getPath() {
        return path;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel: the path first, then the flag as 1 or 0.
        dest.writeString(path);
        dest.writeInt(checked ? 1 : 0);
    }

    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel source) {
            MediaFile file = new MediaFile(source.readString());
            // Any nonzero int reads back as checked.
            file.setChecked(source.readInt() != 0);
            return file;
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };
}
