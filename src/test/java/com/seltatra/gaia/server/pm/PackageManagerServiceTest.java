/*
 * Checks the package service that the app's content provider hands out as a binder, calling it
 * once directly and once through a proxy that marshals every call in Parcels. setUp installs a
 * guest package in Robolectric's shadow package manager with one dangerous and one normal
 * requested permission, then fetches the service binder with a provider call. Each test then asks
 * the service about that guest and about a package that is not installed. remote() wraps the same
 * binder so that it behaves like a client in another process, and both paths must give the same
 * answers; a service exception must also come back to the caller through the reply Parcel.
 */
package com.seltatra.gaia.server.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.seltatra.gaia.os.ParceledListSliceG;
import com.seltatra.gaia.remote.PermissionGroup;
import com.seltatra.gaia.server.GaiaServerProvider;
import com.seltatra.gaia.server.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageManagerServiceTest {

    /**
     * Package name of the only package setUp installs; com.example.missing serves as the package
     * that is not installed.
     */
    private static final String GUEST = "com.example.guest";

    private IBinder binder;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo guest = new PackageInfo();
        guest.packageName = GUEST;
        guest.applicationInfo = new ApplicationInfo();
        guest.applicationInfo.packageName = GUEST;
        // The guest requests CAMERA, registered below as dangerous, and INTERNET, registered as
        // normal, so the permission-group check can tell the two kinds apart.
        guest.requestedPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.INTERNET};
        shadowOf(context.getPackageManager()).installPackage(guest);
        shadowOf(context.getPackageManager()).addPermissionInfo(permission(Manifest.permission.CAMERA, PermissionInfo.PROTECTION_DANGEROUS));
        shadowOf(context.getPackageManager()).addPermissionInfo(permission(Manifest.permission.INTERNET, PermissionInfo.PROTECTION_NORMAL));

        // The provider call returns a Bundle whose KEY_BINDER entry carries the service binder; if
        // the Bundle were null, setUp would end with a NullPointerException.
        binder = context.getContentResolver()
                .call(GaiaServerProvider.URI, GaiaServerProvider.METHOD_GET_SERVICE, GaiaServerProvider.SERVICE_PACKAGE, null)
                .getBinder(GaiaServerProvider.KEY_BINDER);
    }

    private static PermissionInfo permission(String name, int protectionLevel) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.protectionLevel = protectionLevel;
        return info;
    }

    /** A binder of another process: no local interface, every call crosses a Parcel. */
    private PackageManager remote() {
        // A fresh Binder has no attached interface, so queryLocalInterface gives null and
        // asInterface builds its proxy rather than returning this object; onTransact hands each
        // call's data and reply Parcels straight to the service binder's transact.
        return PackageManager.PackageManagerStub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return binder.transact(code, data, reply, flags);
            }
        });
    }

    @Test
    public void clientThroughTheProxyGetsTheServiceAnswers() throws RemoteException {
        PackageManager local = PackageManager.PackageManagerStub.asInterface(binder);
        PackageManager proxy = remote();
        // The service binder is itself the interface, so asInterface returns it unchanged, and
        // calls on local never marshal anything.
        assertSame(binder, local);
        assertNotSame(local, proxy);

        // Both clients run the same assertions, so a field lost in Parcel marshalling makes the
        // test fail only for the proxy.
        for (PackageManager pm : new PackageManager[]{local, proxy}) {
            assertTrue(pm.isPackageInstalled(GUEST));
            assertEquals(GUEST, pm.getPackageInfo(GUEST, 0, 0, false).packageName);
            assertEquals(GUEST, pm.getGuestAppInfo(GUEST).packageName);
            List<PermissionGroup> groups = pm.getGuestPermissionGroups(GUEST);
            assertEquals(1, groups.size());
            assertEquals(GUEST, groups.get(0).pkgName);
            // Only CAMERA is expected in the single group, because INTERNET was registered as a
            // normal permission.
            assertEquals(List.of(Manifest.permission.CAMERA), List.of(groups.get(0).permissions));

            assertFalse(pm.isPackageInstalled("com.example.missing"));
            assertNull(pm.getPackageInfo("com.example.missing", 0, 0, false));
            assertNull(pm.getGuestAppInfo("com.example.missing"));

            List<String> names = new ArrayList<>();
            ParceledListSliceG installed = pm.getInstalledPackages(GUEST, 0, 0);
            for (Object info : installed.getList()) {
                names.add(((PackageInfo) info).packageName);
            }
            assertTrue(names.contains(GUEST));
        }
    }

    @Test
    public void serviceExceptionReachesTheCaller() throws RemoteException {
        try {
            // The test expects the IllegalArgumentException for the missing package to be written
            // into the reply and rethrown by the proxy; fail() throws an AssertionError, which
            // this catch does not take.
            remote().getApplicationEnabledSetting("com.example.missing", 0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
