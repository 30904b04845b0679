/*
 * Answers package queries by forwarding each one to the host's PackageManager, and keeps its own
 * table of installed packages as GuestAppInfo records. The table is filled from every installed
 * package in the constructor and then kept current one package at a time through refreshPackage.
 * isPackageInstalled, isPackageAvailable and the guest queries read this table, while every other
 * query goes straight to the host. A host NameNotFoundException comes back as null, or as -1 for a
 * uid, so callers must test for those values instead of catching. Every list result is wrapped by
 * slice into a ParceledListSliceG.
 */
package com.seltatra.gaia.server.pm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Parcelable;

import com.seltatra.gaia.os.ParceledListSliceG;
import com.seltatra.gaia.remote.GuestAppInfo;
import com.seltatra.gaia.remote.PermissionGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The package service. Android-typed queries are answered by the host's package manager (this app
 * runs for a single user, so userId is not used); guest-app queries by the GuestAppInfo kept for
 * each installed package. Other processes reach it through GaiaServerProvider.
 */
public class PackageManagerService extends com.seltatra.gaia.server.PackageManager.PackageManagerStub {

    /**
     * Taken once from the context; every Android-typed query below forwards to it.
     */
    private final PackageManager pm;
    /**
     * Maps package name to GuestAppInfo in insertion order, so getInstalledGuestApps lists
     * packages in the order they were first seen. A replaced package keeps its place, because put
     * on an existing key does not move it. Every access after the constructor locks on this map.
     */
    private final Map<String, GuestAppInfo> guestApps = new LinkedHashMap<>();

    public PackageManagerService(Context context) {
        pm = context.getPackageManager();
        // The constructor fills the map without the lock that later accesses take. GET_PERMISSIONS
        // makes the host fill in the requested permissions of each PackageInfo handed to
        // GuestAppInfo, and refreshPackage asks for the same flag, so both paths build records
        // from equal input.
        for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            guestApps.put(info.packageName, new GuestAppInfo(info));
        }
    }

    /** Re-reads a package that was added, replaced, changed or removed. */
    public void refreshPackage(String packageName) {
        // The host is asked first, outside the lock, so the lock is held only for the map change.
        // A null answer means the package is gone, because getPackageInfo turns
        // NameNotFoundException into null, and it becomes a removal.
        PackageInfo info = getPackageInfo(packageName, PackageManager.GET_PERMISSIONS, 0, false);
        synchronized (guestApps) {
            if (info != null) {
                guestApps.put(packageName, new GuestAppInfo(info));
            } else {
                guestApps.remove(packageName);
            }
        }
    }

    /**
     * Every query that returns a list wraps the host's list here.
     */
    private static ParceledListSliceG slice(List<? extends Parcelable> list) {
        return new ParceledListSliceG(list);
    }

    @Override
    public boolean isPackageInstalled(String packageName) {
        // Answers from the guest table, not from the host. A package installed on the host after
        // its last refreshPackage reads as not installed until it is refreshed.
        return getGuestAppInfo(packageName) != null;
    }

    @Override
    public int checkPermission(String permName, String pkgName, int userId) {
        // userId is dropped. The result is the host's PERMISSION_GRANTED or PERMISSION_DENIED.
        return pm.checkPermission(permName, pkgName);
    }

    @Override
    public int getApplicationEnabledSetting(String packageName, int userId) {
        return pm.getApplicationEnabledSetting(packageName);
    }

    @Override
    public PackageInfo getPackageInfo(String packageName, int flags, int userId, boolean isRequestWU) {
        try {
            // flags go to the host unchanged, and userId and isRequestWU are not read. A missing
            // package gives null rather than the exception, and refreshPackage relies on that to
            // tell a removal from a change.
            return pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public ActivityInfo getActivityInfo(ComponentName className, int flags, int userId) {
        try {
            // The four component lookups work alike: a missing package or component gives null,
            // and userId is not read.
            return pm.getActivityInfo(className, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public ActivityInfo getReceiverInfo(ComponentName className, int flags, int userId) {
        try {
            return pm.getReceiverInfo(className, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public ServiceInfo getServiceInfo(ComponentName className, int flags, int userId) {
        try {
            return pm.getServiceInfo(className, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public ProviderInfo getProviderInfo(ComponentName className, int flags, int userId) {
        try {
            return pm.getProviderInfo(className, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public ParceledListSliceG getInstalledPackages(String packageName, int flags, int userId) {
        // packageName and userId are not read, so every host package is returned with the given
        // flags, the same as getAllPackages.
        return slice(pm.getInstalledPackages(flags));
    }

    /** packageName names the permission that the packages hold. */
    @Override
    public ParceledListSliceG getPackagesHoldingPermissions(String packageName, int flags, int userId) {
        // The one permission is wrapped in a one-element array, so a package is listed exactly
        // when it holds that permission.
        return slice(pm.getPackagesHoldingPermissions(new String[]{packageName}, flags));
    }

    @Override
    public ParceledListSliceG getPreferredPackages(String packageName, int flags, int userId) {
        // packageName and userId are not read.
        return slice(pm.getPreferredPackages(flags));
    }

    @Override
    public ParceledListSliceG getPackagesByName(String packageName, int flags, int userId) {
        List<PackageInfo> result = new ArrayList<>();
        // Scans every host package and keeps those whose name equals packageName exactly, so the
        // result has zero or one entry. A null packageName matches nothing, because equals is
        // called on the host's name.
        for (PackageInfo info : pm.getInstalledPackages(flags)) {
            if (info.packageName.equals(packageName)) {
                result.add(info);
            }
        }
        return slice(result);
    }

    @Override
    public boolean matchesIntent(ComponentName componentName, Intent intent, String resolveType) {
        // Works on a copy, so the caller's intent is left unchanged.
        Intent typed = new Intent(intent);
        if (resolveType != null) {
            // Sets data and type together, because setType alone would clear the data. The data is
            // read from the original intent.
            typed.setDataAndType(intent.getData(), resolveType);
        }
        // Pools the activities, services and receivers that match with flags 0. Providers are not
        // queried, so a provider component never matches.
        List<ResolveInfo> all = new ArrayList<>(pm.queryIntentActivities(typed, 0));
        all.addAll(pm.queryIntentServices(typed, 0));
        all.addAll(pm.queryBroadcastReceivers(typed, 0));
        for (ResolveInfo info : all) {
            // Activity and receiver results carry activityInfo, and service results carry
            // serviceInfo. Example: componentName (com.a, com.a.Recv) matches when the receiver
            // query lists an activityInfo with packageName com.a and name com.a.Recv.
            ComponentInfo ci = info.activityInfo != null ? info.activityInfo : info.serviceInfo;
            if (ci != null && new ComponentName(ci.packageName, ci.name).equals(componentName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ResolveInfo resolveActivity(Intent intent, String resolvedType, int flags, int userId) {
        // resolvedType and userId are not passed on, so the host resolves from the intent's own
        // type.
        return pm.resolveActivity(intent, flags);
    }

    @Override
    public ResolveInfo resolveService(Intent intent, String resolvedType, int flags, int userId) {
        return pm.resolveService(intent, flags);
    }

    @Override
    public ResolveInfo resolveReceiver(Intent intent, String resolvedType, int flags, int userId) {
        // The answer is the first receiver in the host's list, and an empty list gives null.
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, flags);
        return receivers.isEmpty() ? null : receivers.get(0);
    }

    @Override
    public ProviderInfo resolveContentProvider(String authority, int flags, int userId) {
        return pm.resolveContentProvider(authority, flags);
    }

    @Override
    public ParceledListSliceG queryIntentServices(Intent intent, String resolvedType, int flags, int userId) {
        return slice(pm.queryIntentServices(intent, flags));
    }

    @Override
    public ParceledListSliceG queryIntentReceivers(Intent intent, String resolvedType, int flags, int userId) {
        return slice(pm.queryBroadcastReceivers(intent, flags));
    }

    @Override
    public ParceledListSliceG queryIntentContentProviders(Intent intent, String resolvedType, int flags, int userId) {
        return slice(pm.queryIntentContentProviders(intent, flags));
    }

    @Override
    public ParceledListSliceG queryIntentActivities(Intent intent, String resolvedType, int flags, int userId) {
        return slice(pm.queryIntentActivities(intent, flags));
    }

    @Override
    public ParceledListSliceG getInstalledApplications(String packageName, int flags, int userId) {
        // packageName and userId are not read, so the result is the same as
        // getInstalledApplicationsForUser.
        return slice(pm.getInstalledApplications(flags));
    }

    @Override
    public ParceledListSliceG getInstalledApplicationsForUser(int flags, int userId) {
        return slice(pm.getInstalledApplications(flags));
    }

    @Override
    public ParceledListSliceG getAllPackages(int flags, int userId) {
        return slice(pm.getInstalledPackages(flags));
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) {
        try {
            return pm.getApplicationInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public void setComponentEnabledSetting(ComponentName componentName, int newState, int flags, int userId) {
        // Changes the host's setting for the component. flags are passed through, for example
        // PackageManager.DONT_KILL_APP.
        pm.setComponentEnabledSetting(componentName, newState, flags);
    }

    @Override
    public int getComponentEnabledSetting(ComponentName componentName, int userId) {
        return pm.getComponentEnabledSetting(componentName);
    }

    /** An installed guest package that is not disabled. */
    @Override
    public boolean isPackageAvailable(String packageName) {
        // The guest table is checked first, and only then the host's enabled flag. A package that
        // is missing from either one is reported unavailable.
        ApplicationInfo info = isPackageInstalled(packageName) ? getApplicationInfo(packageName, 0, 0) : null;
        return info != null && info.enabled;
    }

    @Override
    public GuestAppInfo getGuestAppInfo(String packageName) {
        // Takes the same lock as refreshPackage, so a read never sees the map in the middle of a
        // change.
        synchronized (guestApps) {
            return guestApps.get(packageName);
        }
    }

    @Override
    public List<GuestAppInfo> getInstalledGuestApps() {
        synchronized (guestApps) {
            // Returns a copy taken under the lock, so the caller can iterate it while
            // refreshPackage changes the table.
            return new ArrayList<>(guestApps.values());
        }
    }

    @Override
    public int getPackageUid(String packageName, int userId) {
        try {
            // Asks with flags 0. -1 marks a missing package, and callers must test for it.
            return pm.getPackageUid(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    @Override
    public String getNameForUid(int uid) {
        return pm.getNameForUid(uid);
    }

    @Override
    public String[] getNamesForUid(int uid) {
        // The host's list of package names that share the uid.
        return pm.getPackagesForUid(uid);
    }

    @Override
    public PermissionInfo getPermissionInfo(String name, int flags) {
        try {
            return pm.getPermissionInfo(name, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public PermissionGroupInfo getPermissionGroupInfo(String name, int flags) {
        try {
            return pm.getPermissionGroupInfo(name, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public List<PermissionGroupInfo> getAllPermissionGroups(int flags) {
        return pm.getAllPermissionGroups(flags);
    }

    /**
     * The package's requested runtime (dangerous) permissions, one PermissionGroup for each
     * permission group they belong to; null for a package that is not installed.
     */
    @Override
    public List<PermissionGroup> getGuestPermissionGroups(String packageName) {
        // Reads the guest table, so a package unknown there gives null even when the host has it.
        GuestAppInfo app = getGuestAppInfo(packageName);
        if (app == null) {
            return null;
        }
        // Maps group name to its permissions in the order first met, so groups come out in the
        // order the package requested them.
        Map<String, List<String>> byGroup = new LinkedHashMap<>();
        for (String permission : app.requestedPermissions) {
            PermissionInfo info = getPermissionInfo(permission, 0);
            // The mask keeps only the base protection level, so flag bits added to a dangerous
            // permission do not hide it. A permission the host does not know comes back null and
            // is skipped.
            if (info == null || (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) != PermissionInfo.PROTECTION_DANGEROUS) {
                continue;
            }
            // String.valueOf turns a null group into the key "null", so all ungrouped dangerous
            // permissions share one entry. Example: requested A (dangerous, G1), B (normal), C
            // (dangerous, G2) and D (dangerous, G1) give [A, D] for G1, then [C] for G2, and B is
            // dropped.
            String group = String.valueOf(info.group);
            if (!byGroup.containsKey(group)) {
                byGroup.put(group, new ArrayList<>());
            }
            byGroup.get(group).add(permission);
        }
        List<PermissionGroup> result = new ArrayList<>();
        for (List<String> permissions : byGroup.values()) {
            // Each entry becomes one PermissionGroup with the package name and its permissions;
            // the group name itself is not passed on.
            result.add(new PermissionGroup(packageName, permissions.toArray(new String[0])));
        }
        // An installed package with no dangerous permissions gives an empty list, not null.
        return result;
    }
}
