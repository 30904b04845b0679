/*
 * Keeps a package's name, version name, uid and requested permissions, taken from a PackageInfo,
 * and carries them across a Parcel. The public constructor fills the gaps: uid is -1 when there is
 * no application info, and the permissions array is empty rather than null when the package
 * declares none.
 */
package com.seltatra.gaia.remote;

import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the package service keeps of one installed package.
 */
public class GuestAppInfo implements Parcelable {

    public final String packageName;
    public final String versionName;
    public final int uid;
    /** The permissions the package asks for, never null. */
    public final String[] requestedPermissions;

    public GuestAppInfo(PackageInfo info) {
        this(info.packageName, info.versionName,
                info.applicationInfo != null ? info.applicationInfo.uid : -1,
                info.requestedPermissions != null ? info.requestedPermissions : new String[0]);
    }

    /**
     * Private, so that instances come only from the two paths here, both of which keep the array
     * non-null.
     */
    private GuestAppInfo(String packageName, String versionName, int uid, String[] requestedPermissions) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.uid = uid;
        this.requestedPermissions = requestedPermissions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in createFromParcel: name, version, uid, then
        // permissions.
        dest.writeString(packageName);
        dest.writeString(versionName);
        dest.writeInt(uid);
        dest.writeStringArray(requestedPermissions);
    }

    public static final Creator<GuestAppInfo> CREATOR = new Creator<GuestAppInfo>() {
        @Override
        public GuestAppInfo createFromParcel(Parcel source) {
            // Java evaluates these arguments left to right, which is what lines the reads up with
            // the writes.
            return new GuestAppInfo(source.readString(), source.readString(), source.readInt(),
                    source.createStringArray());
        }

        @Override
        public GuestAppInfo[] newArray(int size) {
            return new GuestAppInfo[size];
        }
    };
}
