/*
 * Pairs a package name with the permissions to request for it, and carries both across a Parcel.
 */
package com.seltatra.gaia.remote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Runtime permissions of one package that are asked for together (PermissionActivity).
 */
public class PermissionGroup implements Parcelable {

    public String pkgName;
    /**
     * May be null; writeStringArray and createStringArray carry a null array through as null.
     */
    public String[] permissions;

    public PermissionGroup(String pkgName, String[] permissions) {
        this.pkgName = pkgName;
        this.permissions = permissions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeStringArray(permissions);
    }

    public static final Creator<PermissionGroup> CREATOR = new Creator<PermissionGroup>() {
        @Override
        public PermissionGroup createFromParcel(Parcel source) {
            // Reads in write order: the package name, then the permissions.
            return new PermissionGroup(source.readString(), source.createStringArray());
        }

        @Override
        public PermissionGroup[] newArray(int size) {
            return new PermissionGroup[size];
        }
    };
}
