/*
 * Defines a binder interface for package, component, intent-resolution and permission queries,
 * along with the code that carries it between processes. A caller gets an instance from
 * PackageManagerStub.asInterface. A stub in the same process is returned as is; any other binder
 * is wrapped in a PackageManagerProxy, which flattens each call into a Parcel tagged with a
 * transaction code. On the serving side, onTransact checks the interface token, reads the
 * arguments in the same order, calls the concrete method and writes the reply. ParcelHelper holds
 * the null-marked object and list encoding that both sides share, and DefaultPackageManager
 * answers every call with false, zero, null or nothing.
 */
package com.seltatra.gaia.server;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.seltatra.gaia.os.ParceledListSliceG;
import com.seltatra.gaia.remote.GuestAppInfo;
import com.seltatra.gaia.remote.PermissionGroup;

import java.util.List;

/**
 * Every method declares RemoteException because a call through the proxy can fail in transport or
 * rethrow an error raised on the serving side. Adding a method means adding a transaction code, an
 * onTransact case, a proxy method and a DefaultPackageManager method, and each concrete stub
 * subclass must implement it too.
 */
public
interface PackageManager extends IInterface {

	/**
	 * Every proxy call writes this string as the interface token, and onTransact checks it with
	 * enforceInterface.
	 */
	public static final String DESCRIPTOR = "com.seltatra.gaia.server.IPackageManager";

	/**
	 * The package name is sent as one string. The reply carries an int of 1 or 0, and the proxy
	 * treats any non-zero value as true.
	 */
	public boolean isPackageInstalled(String packageName) throws RemoteException;

	/**
	 * Arguments travel in declaration order: the two strings, then the user id. The int result is
	 * passed back unchanged, with no mapping on either side.
	 */
	public int checkPermission(String permName, String pkgName, int userId) throws  RemoteException;

	/**
	 * On the wire this is the package string, then the user id. The int reply is returned exactly
	 * as it was read.
	 */
	public int getApplicationEnabledSetting(String packageName, int userId) throws RemoteException;

	/**
	 * A boolean has no direct write here, so isRequestWU goes out as an int of 1 or 0 after flags
	 * and userId. A null PackageInfo comes back as null through the zero marker written by
	 * ParcelHelper.
	 */
	public PackageInfo getPackageInfo(String packageName, int flags, int userId, boolean isRequestWU) throws RemoteException;

	/**
	 * The ComponentName is written with a presence marker, so a null className reaches the
	 * implementation as null instead of failing to parcel.
	 */
	public ActivityInfo getActivityInfo(ComponentName className, int flags, int userId) throws RemoteException;

	/**
	 * Uses the same argument layout as getActivityInfo and also returns an ActivityInfo, but under
	 * its own transaction code, so the two calls stay distinct on the wire.
	 */
	public ActivityInfo getReceiverInfo(ComponentName className, int flags, int userId) throws RemoteException;

	/**
	 * Same argument layout as getActivityInfo; the reply is rebuilt with ServiceInfo.CREATOR.
	 */
	public ServiceInfo getServiceInfo(ComponentName className, int flags, int userId) throws RemoteException;

	/**
	 * Same argument layout as getActivityInfo; the reply is rebuilt with ProviderInfo.CREATOR.
	 */
	public ProviderInfo getProviderInfo(ComponentName className, int flags, int userId) throws RemoteException;

	/**
	 * The result is one ParceledListSliceG written as a single marked object. The packageName
	 * string goes out before flags and userId.
	 */
	public ParceledListSliceG getInstalledPackages(String packageName, int flags, int userId) throws RemoteException;

	/**
	 * Same wire layout as getInstalledPackages, under a separate transaction code.
	 */
	public ParceledListSliceG getPackagesHoldingPermissions(String packageName, int flags, int userId) throws RemoteException;

	/**
	 * Same wire layout as getInstalledPackages, under a separate transaction code.
	 */
	public ParceledListSliceG getPreferredPackages(String packageName, int flags, int userId) throws RemoteException;

	/**
	 * Same wire layout as getInstalledPackages, under a separate transaction code.
	 */
	public ParceledListSliceG getPackagesByName(String packageName, int flags, int userId) throws RemoteException;

	/**
	 * componentName and intent each get a presence marker and are written before the plain
	 * resolveType string. The boolean reply is an int of 1 or 0.
	 */
	public boolean matchesIntent(ComponentName componentName, Intent intent, String resolveType) throws RemoteException;

	/**
	 * The Intent is written with a marker, followed by resolvedType, flags and userId. A null
	 * ResolveInfo survives the round trip as null.
	 */
	public ResolveInfo resolveActivity(Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

	/**
	 * Same layout as resolveActivity, under its own code.
	 */
	public ResolveInfo resolveService(Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

	/**
	 * Same layout as resolveActivity, under its own code.
	 */
	public ResolveInfo resolveReceiver(Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

	/**
	 * Only the authority string, flags and userId are sent; no Intent is involved.
	 */
	public ProviderInfo resolveContentProvider(String authority, int flags, int userId) throws RemoteException;

	/**
	 * Same argument layout as resolveService. The matches come back inside one ParceledListSliceG
	 * rather than as a typed list.
	 */
	public  ParceledListSliceG queryIntentServices(Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

	/**
	 * Same layout as queryIntentServices, under its own code.
	 */
	public ParceledListSliceG queryIntentReceivers(Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

	/**
	 * Same layout as queryIntentServices, under its own code.
	 */
	public ParceledListSliceG queryIntentContentProviders(Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

	/**
	 * Same layout as queryIntentServices, under its own code.
	 */
	public ParceledListSliceG queryIntentActivities(Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

	/**
	 * A package string, then flags and user id. The result is one marked ParceledListSliceG.
	 */
	public ParceledListSliceG getInstalledApplications(String packageName, int flags, int userId) throws RemoteException;

	/**
	 * Unlike getInstalledApplications, no package string is sent: only flags, then user id.
	 */
	public ParceledListSliceG getInstalledApplicationsForUser(int flags, int userId) throws RemoteException;

	/**
	 * Sends only flags and user id, like getInstalledApplicationsForUser.
	 */
	public ParceledListSliceG getAllPackages(int flags, int userId) throws RemoteException;

	/**
	 * A package string, flags and user id; the reply is rebuilt with ApplicationInfo.CREATOR, or
	 * is null when the marker is 0.
	 */
	public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) throws RemoteException;

	/**
	 * This is the only void call. The reply holds just the exception header, and the proxy still
	 * waits for it, so a failure on the serving side is rethrown to the caller.
	 */
	public void setComponentEnabledSetting(ComponentName componentName, int newState, int flags, int userId) throws RemoteException;

	/**
	 * The component is written with a marker, followed by the user id. The int result is returned
	 * unchanged.
	 */
	public int getComponentEnabledSetting(ComponentName componentName, int userId) throws RemoteException;

	/**
	 * Same encoding as isPackageInstalled: one string out, and an int of 1 or 0 back.
	 */
	public boolean isPackageAvailable(String packageName) throws RemoteException;

	/**
	 * Only the package string is sent; the reply is one marked GuestAppInfo.
	 */
	public GuestAppInfo getGuestAppInfo(String packageName) throws RemoteException;

	/**
	 * Unlike the ParceledListSliceG calls, the result is sent as a typed list: a size, or -1 for
	 * null, followed by one marked element per entry.
	 */
	public List<GuestAppInfo> getInstalledGuestApps() throws RemoteException;

	/**
	 * A package string and a user id go out; the int reply is returned unchanged.
	 */
	public int getPackageUid(String packageName, int userId) throws RemoteException;

	/**
	 * The uid is the only argument. The reply is a raw string, which Parcel can already carry as
	 * null.
	 */
	public String getNameForUid(int uid) throws RemoteException;

	/**
	 * The reply is a string array, written with its length first.
	 */
	public String[] getNamesForUid(int uid) throws RemoteException;

	/**
	 * Only the name and flags are sent; this call has no user id.
	 */
	public PermissionInfo getPermissionInfo(String name, int flags) throws RemoteException;

	/**
	 * Same layout as getPermissionInfo; the reply is rebuilt with PermissionGroupInfo.CREATOR.
	 */
	public PermissionGroupInfo getPermissionGroupInfo(String name, int flags) throws RemoteException;

	/**
	 * Only flags are sent. The groups return as a typed list, not as a ParceledListSliceG.
	 */
	public List<PermissionGroupInfo> getAllPermissionGroups(int flags) throws RemoteException;

	/**
	 * Only the package string is sent. The result is a typed list of PermissionGroup, and null is
	 * encoded as size -1.
	 */
	public List<PermissionGroup> getGuestPermissionGroups(String packageName) throws RemoteException;


	/**
	 * This is the abstract serving side. A concrete subclass supplies the PackageManager methods,
	 * and onTransact routes incoming transactions to them. Because the class extends Binder, an
	 * instance can be sent to other processes, and asBinder returns the instance itself.
	 */
	abstract
	class PackageManagerStub extends Binder implements PackageManager {

		/**
		 * Binds this object to DESCRIPTOR. queryLocalInterface in asInterface depends on this to
		 * find the stub when the caller is in the same process, and without it same-process
		 * callers would also go through parcels.
		 */
		public PackageManagerStub(){
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder. Otherwise it returns the local stub when one was
		 * registered under DESCRIPTOR, so calls become direct method calls with no parceling. Any
		 * other binder is wrapped in a new proxy, and every call through that proxy becomes a
		 * transaction. Each call to asInterface makes a fresh proxy; none are cached.
		 */
		public static PackageManager asInterface(IBinder iBinder){
			if (iBinder == null) return null;
			IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
			// The instanceof test covers a local object registered under this descriptor that is
			// not a PackageManager. Such an object falls through to the proxy path instead of
			// causing a ClassCastException.
			if (iInterface != null && (iInterface instanceof PackageManager)){
				return (PackageManager) iInterface;
			}
			return (PackageManager) new PackageManagerProxy(iBinder);
		}

		/**
		 * The stub is its own binder, so handing out asBinder sends this object.
		 */
		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Codes are FIRST_CALL_TRANSACTION, which is 1, plus a fixed offset. The proxy sends these
		 * same constants. All values must stay distinct because they are switch labels.
		 */
		static final int TRANSACTION_isPackageInstalled 			= FIRST_CALL_TRANSACTION + 0;
		/**
		 * Each of the 37 interface methods has exactly one code, running without gaps from +0 to
		 * +36. Client and server must agree on every value, so a value can only change on both
		 * sides at once.
		 */
		static final int TRANSACTION_checkPermission 				= FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getApplicationEnabledSetting 	= FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getPackageInfo 				= FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getActivityInfo 				= FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_getReceiverInfo 				= FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_getServiceInfo 				= FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_getProviderInfo 				= FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_getInstalledPackages 			= FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_getPackagesHoldingPermissions	= FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_getPreferredPackages 			= FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_getPackagesByName 				= FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_matchesIntent 					= FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_resolveActivity 				= FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_resolveService 				= FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_resolveReceiver 				= FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_resolveContentProvider 		= FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_queryIntentServices 			= FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_queryIntentReceivers 			= FIRST_CALL_TRANSACTION + 18;
		static final int TRANSACTION_queryIntentContentProviders 	= FIRST_CALL_TRANSACTION + 19;
		static final int TRANSACTION_queryIntentActivities 			= FIRST_CALL_TRANSACTION + 20;
		static final int TRANSACTION_getInstalledApplications 		= FIRST_CALL_TRANSACTION + 21;
		static final int TRANSACTION_setComponentEnabledSetting 	= FIRST_CALL_TRANSACTION + 22;
		static final int TRANSACTION_getComponentEnabledSetting 	= FIRST_CALL_TRANSACTION + 23;
		static final int TRANSACTION_isPackageAvailable 			= FIRST_CALL_TRANSACTION + 24;
		static final int TRANSACTION_getGuestAppInfo 				= FIRST_CALL_TRANSACTION + 25;
		static final int TRANSACTION_getInstalledGuestApps 			= FIRST_CALL_TRANSACTION + 26;
		/**
		 * The codes do not follow declaration order. For example, getInstalledApplicationsForUser
		 * is +27 although it is declared next to getInstalledApplications at +21. Both ends only
		 * compare the constants, so the order itself has no effect.
		 */
		static final int TRANSACTION_getInstalledApplicationsForUser= FIRST_CALL_TRANSACTION + 27;
		static final int TRANSACTION_getApplicationInfo 			= FIRST_CALL_TRANSACTION + 28;
		static final int TRANSACTION_getAllPackages 				= FIRST_CALL_TRANSACTION + 29;
		static final int TRANSACTION_getGuestPermissionGroups 		= FIRST_CALL_TRANSACTION + 30;
		static final int TRANSACTION_getPermissionInfo		 		= FIRST_CALL_TRANSACTION + 31;
		static final int TRANSACTION_getPermissionGroupInfo		 	= FIRST_CALL_TRANSACTION + 32;
		static final int TRANSACTION_getAllPermissionGroups	 		= FIRST_CALL_TRANSACTION + 33;
		static final int TRANSACTION_getPackageUid			 		= FIRST_CALL_TRANSACTION + 34;
		static final int TRANSACTION_getNameForUid 					= FIRST_CALL_TRANSACTION + 35;
		/**
		 * The highest code is FIRST_CALL_TRANSACTION + 36, far below LAST_CALL_TRANSACTION, so
		 * every code here goes through the token check in onTransact.
		 */
		static final int TRANSACTION_getNamesForUid 				= FIRST_CALL_TRANSACTION + 36;

		/**
		 * Handles one incoming call. Each case reads the arguments in exactly the order the
		 * matching proxy method wrote them, calls the implementation, writes the no-exception
		 * header and then the result, and returns true to tell Binder the code was handled. If the
		 * implementation throws, neither writeNoException nor the result is written for that call.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int _flags) throws RemoteException {
			// Only codes in the user range carry an interface token. System codes such as
			// INTERFACE_TRANSACTION arrive without one, so checking them would fail.
			// enforceInterface throws SecurityException when the token differs from DESCRIPTOR. It
			// also moves the read position past the token, so the argument reads that follow start
			// in the right place.
			if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
				 data.enforceInterface(DESCRIPTOR);
			}
			switch (code){
				case TRANSACTION_isPackageInstalled: {
					// Reads the string written by the proxy; it may be null, because writeString
					// encodes null.
					String packageName = data.readString();
					boolean result = isPackageInstalled(packageName);
					// writeNoException must come before the result. The proxy calls readException
					// first and only then reads the value, so swapping the two would misalign
					// every read.
					reply.writeNoException();
					// The boolean becomes an int, since the proxy decodes it with readInt and a
					// test for non-zero.
					reply.writeInt(result ? 1 : 0);

					return true;
				}

				case TRANSACTION_checkPermission: {
					// permName is read first and pkgName second, matching the order in which the
					// proxy writes them.
					String permName = data.readString();
					String pkgName = data.readString();
					int userId = data.readInt();
					int result = checkPermission(permName, pkgName, userId);
					reply.writeNoException();
					reply.writeInt(result);

					return true;
				}

				case TRANSACTION_getApplicationEnabledSetting: {
					String packageName = data.readString();
					int userId = data.readInt();
					int result = getApplicationEnabledSetting(packageName, userId);
					reply.writeNoException();
					reply.writeInt(result);

					return true;
				}

				case TRANSACTION_getPackageInfo: {
					String packageName = data.readString();
					int flags = data.readInt();
					int userId = data.readInt();
					// Turns the int back into a boolean; any non-zero value counts as true, and
					// the proxy sends 1 for true.
					boolean isRequestWU = data.readInt() != 0;
					PackageInfo result = getPackageInfo(packageName, flags, userId, isRequestWU);
					reply.writeNoException();
					// Replies use PARCELABLE_WRITE_RETURN_VALUE, whereas the proxy writes its
					// arguments with flags 0. A null result becomes a lone 0.
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_getActivityInfo: {
					// readTypedObject reads the presence int first and yields null for a zero, so
					// the implementation can receive a null ComponentName.
					ComponentName className = ParcelHelper.readTypedObject(data, ComponentName.CREATOR);
					int flags = data.readInt();
					int userId = data.readInt();
					ActivityInfo result = getActivityInfo(className, flags, userId);
					reply.writeNoException();
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_getReceiverInfo: {
					// The receiver case decodes the same argument layout as getActivityInfo; only
					// the method it calls differs.
					ComponentName className = ParcelHelper.readTypedObject(data, ComponentName.CREATOR);
					int flags = data.readInt();
					int userId = data.readInt();
					ActivityInfo result = getReceiverInfo(className, flags, userId);
					reply.writeNoException();
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_getServiceInfo: {
					ComponentName className = ParcelHelper.readTypedObject(data, ComponentName.CREATOR);
					int flags = data.readInt();
					int userId = data.readInt();
					ServiceInfo result = getServiceInfo(className, flags, userId);
					reply.writeNoException();
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_getProviderInfo: {
					ComponentName className = ParcelHelper.readTypedObject(data, ComponentName.CREATOR);
					int flags = data.readInt();
					int userId = data.readInt();
					ProviderInfo result = getProviderInfo(className, flags, userId);
					reply.writeNoException();
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				// Each ParceledListSliceG result travels as one marked object, unlike the plain
				// List results further down, which use writeTypedList.
				case TRANSACTION_getInstalledPackages: {
					String packageName = data.readString();
					int flags = data.readInt();
					int userId = data.readInt();
					ParceledListSliceG result = getInstalledPackages(packageName, flags, userId);
					reply.writeNoException();
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_getPackagesHoldingPermissions: {
					String packageName = data.readString();
					int flags = data.readInt();
					int userId = data.readInt();
					ParceledListSliceG result = getPackagesHoldingPermissions(packageName, flags, userId);
					reply.writeNoException();
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_getPreferredPackages: {
					String packageName = data.readString();
					int flags = data.readInt();
					int userId = data.readInt();
					ParceledListSliceG result = getPreferredPackages(packageName, flags, userId);
					reply.writeNoException();
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_getPackagesByName: {
					String packageName = data.readString();
					int flags = data.readInt();
					int userId = data.readInt();
					ParceledListSliceG result = getPackagesByName(packageName, flags, userId);
					reply.writeNoException();
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_matchesIntent: {
					// The component is read before the intent, mirroring the proxy. Swapping the
					// two would feed intent bytes into ComponentName.CREATOR.
					ComponentName componentName = ParcelHelper.readTypedObject(data, ComponentName.CREATOR);
					Intent intent = ParcelHelper.readTypedObject(data, Intent.CREATOR);
					// resolveType is read last, after both marked objects.
					String resolveType = data.readString();
					boolean result = matchesIntent(componentName, intent, resolveType);
					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);

					return true;
				}

				case TRANSACTION_resolveActivity: {
					// The Intent is marker-prefixed, so a null intent reaches resolveActivity as
					// null.
					Intent intent = ParcelHelper.readTypedObject(data, Intent.CREATOR);
					String resolvedType = data.readString();
					int flags = data.readInt();
					int userId = data.readInt();
					ResolveInfo result = resolveActivity(intent, resolvedType, flags, userId);
					reply.writeNoException();
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_resolveService: {
					Intent intent = ParcelHelper.readTypedObject(data, Intent.CREATOR);
					String resolvedType = data.readString();
					int flags = data.readInt();
					int userId = data.readInt();
					ResolveInfo result = resolveService(intent, resolvedType, flags, userId);
					reply.writeNoException();
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_resolveReceiver: {
					Intent intent = ParcelHelper.readTypedObject(data, Intent.CREATOR);
					String resolvedType = data.readString();
					int flags = data.readInt();
					int userId = data.readInt();
					ResolveInfo result = resolveReceiver(intent, resolvedType, flags, userId);
					reply.writeNoException();
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_resolveContentProvider: {
					// The authority arrives in a local called name. Only its position in the
					// parcel links it to what the proxy wrote.
					String name = data.readString();
					int flags = data.readInt();
					int userId = data.readInt();
					ProviderInfo result = resolveContentProvider(name, flags, userId);
					reply.writeNoException();
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_queryIntentServices: {
					Intent intent = ParcelHelper.readTypedObject(data, Intent.CREATOR);
					String resolvedType = data.readString();
					int flags = data.readInt();
					int userId = data.readInt();
					ParceledListSliceG result = queryIntentServices(intent, resolvedType, flags, userId);
					reply.writeNoException();
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_queryIntentReceivers: {
					Intent intent = ParcelHelper.readTypedObject(data, Intent.CREATOR);
					String resolvedType = data.readString();
					int flags = data.readInt();
					int userId = data.readInt();
					ParceledListSliceG result = queryIntentReceivers(intent, resolvedType, flags, userId);
					reply.writeNoException();
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_queryIntentContentProviders: {
					Intent intent = ParcelHelper.readTypedObject(data, Intent.CREATOR);
					String resolvedType = data.readString();
					int flags = data.readInt();
					int userId = data.readInt();
					ParceledListSliceG result = queryIntentContentProviders(intent, resolvedType, flags, userId);
					reply.writeNoException();
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_queryIntentActivities: {
					// Every query case reads intent, resolvedType, flags and userId in that order,
					// which is the order the proxy methods write them.
					Intent intent = ParcelHelper.readTypedObject(data, Intent.CREATOR);
					String resolvedType = data.readString();
					int flags = data.readInt();
					int userId = data.readInt();
					ParceledListSliceG result = queryIntentActivities(intent, resolvedType, flags, userId);
					reply.writeNoException();
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_getInstalledApplications: {
					String packageName = data.readString();
					int flags = data.readInt();
					int userId = data.readInt();
					ParceledListSliceG result = getInstalledApplications(packageName, flags, userId);
					reply.writeNoException();
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_setComponentEnabledSetting: {
					ComponentName componentName = ParcelHelper.readTypedObject(data, ComponentName.CREATOR);
					// newState is read before flags. Both are ints, so a mismatched order would go
					// undetected and swap their meanings.
					int newState = data.readInt();
					int flags = data.readInt();
					int userId = data.readInt();
					setComponentEnabledSetting(componentName, newState, flags, userId);
					// Nothing follows the header, and the proxy reads nothing after readException,
					// so the two sides stay in step.
					reply.writeNoException();

					return true;
				}

				case TRANSACTION_getComponentEnabledSetting: {
					ComponentName componentName = ParcelHelper.readTypedObject(data, ComponentName.CREATOR);
					int userId = data.readInt();
					int result = getComponentEnabledSetting(componentName, userId);
					reply.writeNoException();
					reply.writeInt(result);

					return true;
				}

				case TRANSACTION_isPackageAvailable: {
					String packageName = data.readString();
					boolean result = isPackageAvailable(packageName);
					reply.writeNoException();
					reply.writeInt(result ? 1: 0);

					return true;
				}

				case TRANSACTION_getGuestAppInfo: {
					String packageName = data.readString();
					GuestAppInfo result = getGuestAppInfo(packageName);
					reply.writeNoException();
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_getInstalledGuestApps: {
					// No argument follows the token for this call.
					List<GuestAppInfo> result = getInstalledGuestApps();
					reply.writeNoException();
					// writeTypedList writes the size and then each element with its own presence
					// marker, which is the layout Parcel.createTypedArrayList reads on the proxy
					// side.
					ParcelHelper.writeTypedList(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_getInstalledApplicationsForUser: {
					// Only flags and user id are read; there is no package string in this call.
					int flags = data.readInt();
					int userId = data.readInt();
					ParceledListSliceG result = getInstalledApplicationsForUser(flags, userId);
					reply.writeNoException();
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_getApplicationInfo: {
					String packageName = data.readString();
					int flags = data.readInt();
					int userId = data.readInt();
					ApplicationInfo result = getApplicationInfo(packageName, flags, userId);
					reply.writeNoException();
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_getAllPackages: {
					// Like getInstalledApplicationsForUser, this reads flags then user id and
					// nothing else.
					int flags = data.readInt();
					int userId = data.readInt();
					ParceledListSliceG result = getAllPackages(flags, userId);
					reply.writeNoException();
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_getGuestPermissionGroups: {
					String packageName = data.readString();
					List<PermissionGroup> result = getGuestPermissionGroups(packageName);
					reply.writeNoException();
					// The list of PermissionGroup uses the same size-prefixed encoding as
					// getInstalledGuestApps.
					ParcelHelper.writeTypedList(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_getPermissionInfo: {
					String name = data.readString();
					int flags = data.readInt();
					PermissionInfo result = getPermissionInfo(name, flags);
					reply.writeNoException();
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_getPermissionGroupInfo: {
					String name = data.readString();
					int flags = data.readInt();
					PermissionGroupInfo result = getPermissionGroupInfo(name, flags);
					reply.writeNoException();
					ParcelHelper.writeTypedObject(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_getAllPermissionGroups: {
					// Flags are the only argument, and the result goes back as a typed list.
					int flags = data.readInt();
					List<PermissionGroupInfo> result = getAllPermissionGroups(flags);
					reply.writeNoException();
					ParcelHelper.writeTypedList(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

					return true;
				}

				case TRANSACTION_getPackageUid: {
					// Reads the package string, then the user id; the int result is written
					// unchanged.
					String packageName = data.readString();
					int userId = data.readInt();
					int result = getPackageUid(packageName, userId);
					reply.writeNoException();
					reply.writeInt(result);

					return true;
				}
				case TRANSACTION_getNameForUid: {
					int uid = data.readInt();
					String name = getNameForUid(uid);
					reply.writeNoException();
					// Strings are written raw with writeString, which already encodes null, so no
					// presence marker is added.
					reply.writeString(name);

					return true;
				}
				case TRANSACTION_getNamesForUid: {
					int uid = data.readInt();
					String[] result = getNamesForUid(uid);
					reply.writeNoException();
					// writeStringArray writes the length, or -1 for a null array, and
					// createStringArray on the proxy side turns -1 back into null.
					reply.writeStringArray(result);

					return true;
				}

				// Answers the framework's descriptor query. No exception header is written,
				// because the framework reads this reply as a bare string.
				case INTERFACE_TRANSACTION:{
					reply.writeString(DESCRIPTOR);
					return true;
				}
			}
			// Any other code, including an unknown one, goes to Binder.onTransact. That method
			// handles the remaining system codes and returns false for codes it does not know.
			return super.onTransact(code, data, reply, _flags);
		}

		/**
		 * This is the client side: it holds a remote binder and turns each method into one
		 * synchronous transaction. Every method obtains two pooled parcels and writes DESCRIPTOR
		 * and then the arguments in the order onTransact reads them. It then transacts, lets
		 * readException rethrow any failure from the serving side, and reads the result. Finally
		 * it recycles both parcels in finally, so they return to the pool even when an exception
		 * is thrown.
		 */
		private static class PackageManagerProxy implements PackageManager {

			/**
			 * Within this file, asInterface is the only place that creates a proxy, because the
			 * class is private to the stub.
			 */
			PackageManagerProxy(IBinder remote){ this.mRemote = remote; }

			@Override
			public IBinder asBinder() {
				// Returns the wrapped remote binder, so passing this proxy onward sends that
				// binder rather than a new one.
				return mRemote;
			}

			/**
			 * Set once in the constructor and never reassigned. Any call through it may block
			 * while the other process works.
			 */
			private IBinder mRemote;


			@Override
			public boolean isPackageInstalled(String packageName) throws RemoteException {
				// Parcels come from the pool through obtain and must each be recycled exactly
				// once, which the finally block ensures.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The package name follows directly after the token, which is where the
					// isPackageInstalled case in onTransact reads it.
					data.writeString(packageName);

					// Flags of 0 make this a two-way call: transact blocks until onTransact on the
					// serving side has written the reply.
					mRemote.transact(TRANSACTION_isPackageInstalled, data, reply, 0);
					// Reads the header that writeNoException wrote. If the serving side recorded
					// an exception instead, it is rethrown here and the result read below is
					// skipped.
					reply.readException();
					// Any non-zero int counts as true; the stub only ever writes 1 or 0.
					boolean result = reply.readInt() != 0;

					return result;
				} finally {
					// Recycling happens after the result is copied into a local, so the returned
					// value does not depend on a recycled parcel.
					reply.recycle();
					data.recycle();
				}

			}

			@Override
			public int checkPermission(String permName, String pkgName, int userId) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// permName must be written before pkgName. Both are strings, so a swapped
					// order would compile and pass silently with the meanings exchanged.
					data.writeString(permName);
					data.writeString(pkgName);
					data.writeInt(userId);

					mRemote.transact(TRANSACTION_checkPermission, data, reply, 0);
					reply.readException();
					int result = reply.readInt();

					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}

			}

			@Override
			public int getApplicationEnabledSetting(String packageName, int userId) throws RemoteException {
				// From here on, each method declares its result before try and returns it after
				// finally. The effect is the same as returning inside try.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_data.writeInt(userId);
					mRemote.transact(TRANSACTION_getApplicationEnabledSetting, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public PackageInfo getPackageInfo(String packageName, int flags, int userId, boolean isRequestWU) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				PackageInfo _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_data.writeInt(flags);
					_data.writeInt(userId);
					// Encodes the boolean as 1 or 0; the stub decodes it as non-zero.
					_data.writeInt(isRequestWU ? 1 : 0);
					mRemote.transact(TRANSACTION_getPackageInfo, _data, _reply, 0);
					_reply.readException();
					// A 0 marker in the reply makes this null rather than an empty PackageInfo.
					_result = ParcelHelper.readTypedObject(_reply, PackageInfo.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public ActivityInfo getActivityInfo(ComponentName className, int flags, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ActivityInfo _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Arguments are written with flags 0, unlike the return-value flag used for
					// replies. A null className becomes a single 0 int.
					ParcelHelper.writeTypedObject(_data, className, 0);
					_data.writeInt(flags);
					_data.writeInt(userId);
					mRemote.transact(TRANSACTION_getActivityInfo, _data, _reply, 0);
					_reply.readException();
					// The reply is rebuilt with ActivityInfo.CREATOR after the presence marker is
					// checked.
					_result = ParcelHelper.readTypedObject(_reply, ActivityInfo.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public ActivityInfo getReceiverInfo(ComponentName className, int flags, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ActivityInfo _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					ParcelHelper.writeTypedObject(_data, className, 0);
					_data.writeInt(flags);
					_data.writeInt(userId);
					// Sends the receiver code; the payload is identical to getActivityInfo.
					mRemote.transact(TRANSACTION_getReceiverInfo, _data, _reply, 0);
					_reply.readException();
					_result = ParcelHelper.readTypedObject(_reply, ActivityInfo.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public ServiceInfo getServiceInfo(ComponentName className, int flags, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ServiceInfo _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					ParcelHelper.writeTypedObject(_data, className, 0);
					_data.writeInt(flags);
					_data.writeInt(userId);
					mRemote.transact(TRANSACTION_getServiceInfo, _data, _reply, 0);
					_reply.readException();
					// ServiceInfo.CREATOR rebuilds the reply; a 0 marker gives null.
					_result = ParcelHelper.readTypedObject(_reply, ServiceInfo.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public ProviderInfo getProviderInfo(ComponentName className, int flags, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ProviderInfo _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					ParcelHelper.writeTypedObject(_data, className, 0);
					_data.writeInt(flags);
					_data.writeInt(userId);
					mRemote.transact(TRANSACTION_getProviderInfo, _data, _reply, 0);
					_reply.readException();
					// ProviderInfo.CREATOR rebuilds the reply; a 0 marker gives null.
					_result = ParcelHelper.readTypedObject(_reply, ProviderInfo.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public ParceledListSliceG getInstalledPackages(String packageName, int flags, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ParceledListSliceG _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_data.writeInt(flags);
					_data.writeInt(userId);
					mRemote.transact(TRANSACTION_getInstalledPackages, _data, _reply, 0);
					_reply.readException();
					// The slice is rebuilt with ParceledListSliceG.CREATOR, and a 0 marker returns
					// null rather than an empty slice.
					_result = ParcelHelper.readTypedObject(_reply, ParceledListSliceG.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public ParceledListSliceG getPackagesHoldingPermissions(String packageName, int flags, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ParceledListSliceG _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_data.writeInt(flags);
					_data.writeInt(userId);
					// Uses its own code with the same payload as getInstalledPackages.
					mRemote.transact(TRANSACTION_getPackagesHoldingPermissions, _data, _reply, 0);
					_reply.readException();
					_result = ParcelHelper.readTypedObject(_reply, ParceledListSliceG.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public ParceledListSliceG getPreferredPackages(String packageName, int flags, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ParceledListSliceG _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_data.writeInt(flags);
					_data.writeInt(userId);
					// Uses its own code with the same payload as getInstalledPackages.
					mRemote.transact(TRANSACTION_getPreferredPackages, _data, _reply, 0);
					_reply.readException();
					_result = ParcelHelper.readTypedObject(_reply, ParceledListSliceG.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public ParceledListSliceG getPackagesByName(String packageName, int flags, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ParceledListSliceG _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_data.writeInt(flags);
					_data.writeInt(userId);
					// Uses its own code with the same payload as getInstalledPackages.
					mRemote.transact(TRANSACTION_getPackagesByName, _data, _reply, 0);
					_reply.readException();
					_result = ParcelHelper.readTypedObject(_reply, ParceledListSliceG.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean matchesIntent(ComponentName componentName, Intent intent, String resolveType) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The component is written first and the intent second; the matchesIntent case
					// in onTransact reads them in that order.
					ParcelHelper.writeTypedObject(_data, componentName, 0);
					ParcelHelper.writeTypedObject(_data, intent, 0);
					_data.writeString(resolveType);
					mRemote.transact(TRANSACTION_matchesIntent, _data, _reply, 0);
					_reply.readException();
					// Decodes the int reply; any non-zero value means true.
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public ResolveInfo resolveActivity(Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ResolveInfo _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The Intent gets a presence marker and is followed by resolvedType, flags and
					// userId.
					ParcelHelper.writeTypedObject(_data, intent, 0);
					_data.writeString(resolvedType);
					_data.writeInt(flags);
					_data.writeInt(userId);
					mRemote.transact(TRANSACTION_resolveActivity, _data, _reply, 0);
					_reply.readException();
					// ResolveInfo.CREATOR rebuilds the reply, or the result is null for a 0
					// marker.
					_result = ParcelHelper.readTypedObject(_reply, ResolveInfo.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public ResolveInfo resolveService(Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ResolveInfo _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					ParcelHelper.writeTypedObject(_data, intent, 0);
					_data.writeString(resolvedType);
					_data.writeInt(flags);
					_data.writeInt(userId);
					// Uses the service code with the same payload as resolveActivity.
					mRemote.transact(TRANSACTION_resolveService, _data, _reply, 0);
					_reply.readException();
					_result = ParcelHelper.readTypedObject(_reply, ResolveInfo.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public ResolveInfo resolveReceiver(Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ResolveInfo _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					ParcelHelper.writeTypedObject(_data, intent, 0);
					_data.writeString(resolvedType);
					_data.writeInt(flags);
					_data.writeInt(userId);
					// Uses the receiver code with the same payload as resolveActivity.
					mRemote.transact(TRANSACTION_resolveReceiver, _data, _reply, 0);
					_reply.readException();
					_result = ParcelHelper.readTypedObject(_reply, ResolveInfo.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public ProviderInfo resolveContentProvider(String name, int flags, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ProviderInfo _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only the authority string goes out here, with no Intent.
					_data.writeString(name);
					_data.writeInt(flags);
					_data.writeInt(userId);
					mRemote.transact(TRANSACTION_resolveContentProvider, _data, _reply, 0);
					_reply.readException();
					_result = ParcelHelper.readTypedObject(_reply, ProviderInfo.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public ParceledListSliceG queryIntentServices(Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ParceledListSliceG _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					ParcelHelper.writeTypedObject(_data, intent, 0);
					_data.writeString(resolvedType);
					_data.writeInt(flags);
					_data.writeInt(userId);
					// The reply is one ParceledListSliceG, not a typed list.
					mRemote.transact(TRANSACTION_queryIntentServices, _data, _reply, 0);
					_reply.readException();
					_result = ParcelHelper.readTypedObject(_reply, ParceledListSliceG.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public ParceledListSliceG queryIntentReceivers(Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ParceledListSliceG _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					ParcelHelper.writeTypedObject(_data, intent, 0);
					_data.writeString(resolvedType);
					_data.writeInt(flags);
					_data.writeInt(userId);
					// Uses its own code with the same payload as queryIntentServices.
					mRemote.transact(TRANSACTION_queryIntentReceivers, _data, _reply, 0);
					_reply.readException();
					_result = ParcelHelper.readTypedObject(_reply, ParceledListSliceG.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public ParceledListSliceG queryIntentContentProviders(Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ParceledListSliceG _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					ParcelHelper.writeTypedObject(_data, intent, 0);
					_data.writeString(resolvedType);
					_data.writeInt(flags);
					_data.writeInt(userId);
					// Uses its own code with the same payload as queryIntentServices.
					mRemote.transact(TRANSACTION_queryIntentContentProviders, _data, _reply, 0);
					_reply.readException();
					_result = ParcelHelper.readTypedObject(_reply, ParceledListSliceG.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public ParceledListSliceG queryIntentActivities(Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ParceledListSliceG _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					ParcelHelper.writeTypedObject(_data, intent, 0);
					_data.writeString(resolvedType);
					_data.writeInt(flags);
					_data.writeInt(userId);
					// Uses its own code with the same payload as queryIntentServices.
					mRemote.transact(TRANSACTION_queryIntentActivities, _data, _reply, 0);
					_reply.readException();
					_result = ParcelHelper.readTypedObject(_reply, ParceledListSliceG.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public ParceledListSliceG getInstalledApplications(String packageName, int flags, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ParceledListSliceG _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The package string is written before flags and userId, matching the
					// getInstalledApplications case.
					_data.writeString(packageName);
					_data.writeInt(flags);
					_data.writeInt(userId);
					mRemote.transact(TRANSACTION_getInstalledApplications, _data, _reply, 0);
					_reply.readException();
					_result = ParcelHelper.readTypedObject(_reply, ParceledListSliceG.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void setComponentEnabledSetting(ComponentName componentName, int newState, int flags, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					ParcelHelper.writeTypedObject(_data, componentName, 0);
					// newState precedes flags, in the order the stub reads them.
					_data.writeInt(newState);
					_data.writeInt(flags);
					_data.writeInt(userId);
					mRemote.transact(TRANSACTION_setComponentEnabledSetting, _data, _reply, 0);
					// No result is read. The call still waits for the reply, because readException
					// is the only way a failure on the serving side reaches this caller.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public int getComponentEnabledSetting(ComponentName componentName, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A marked component, then the user id.
					ParcelHelper.writeTypedObject(_data, componentName, 0);
					_data.writeInt(userId);
					mRemote.transact(TRANSACTION_getComponentEnabledSetting, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean isPackageAvailable(String packageName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Same encoding as isPackageInstalled, under the isPackageAvailable code.
					_data.writeString(packageName);
					mRemote.transact(TRANSACTION_isPackageAvailable, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public GuestAppInfo getGuestAppInfo(String packageName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				GuestAppInfo _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					mRemote.transact(TRANSACTION_getGuestAppInfo, _data, _reply, 0);
					_reply.readException();
					// GuestAppInfo.CREATOR rebuilds the reply after its marker is checked.
					_result = ParcelHelper.readTypedObject(_reply, GuestAppInfo.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public List<GuestAppInfo> getInstalledGuestApps() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<GuestAppInfo> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only the token is written, since this call has no arguments.
					mRemote.transact(TRANSACTION_getInstalledGuestApps, _data, _reply, 0);
					_reply.readException();
					// createTypedArrayList reads the size written by writeTypedList. A size of -1
					// gives null; otherwise it builds a new list with one entry per element, and
					// an entry is null where its marker is 0.
					_result = _reply.createTypedArrayList(GuestAppInfo.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public ParceledListSliceG getInstalledApplicationsForUser(int flags, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ParceledListSliceG _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// No package string is sent, only flags and then user id.
					_data.writeInt(flags);
					_data.writeInt(userId);
					mRemote.transact(TRANSACTION_getInstalledApplicationsForUser, _data, _reply, 0);
					_reply.readException();
					_result = ParcelHelper.readTypedObject(_reply, ParceledListSliceG.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ApplicationInfo _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_data.writeInt(flags);
					_data.writeInt(userId);
					mRemote.transact(TRANSACTION_getApplicationInfo, _data, _reply, 0);
					_reply.readException();
					// ApplicationInfo.CREATOR rebuilds the reply, or the result is null for a 0
					// marker.
					_result = ParcelHelper.readTypedObject(_reply, ApplicationInfo.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public ParceledListSliceG getAllPackages(int flags, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ParceledListSliceG _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only flags and user id are sent, matching the getAllPackages case.
					_data.writeInt(flags);
					_data.writeInt(userId);
					mRemote.transact(TRANSACTION_getAllPackages, _data, _reply, 0);
					_reply.readException();
					_result = ParcelHelper.readTypedObject(_reply, ParceledListSliceG.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public List<PermissionGroup> getGuestPermissionGroups(String packageName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<PermissionGroup> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					mRemote.transact(TRANSACTION_getGuestPermissionGroups, _data, _reply, 0);
					_reply.readException();
					// Reads the size-prefixed list written by writeTypedList for PermissionGroup.
					_result = _reply.createTypedArrayList(PermissionGroup.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public PermissionInfo getPermissionInfo(String name, int flags) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				PermissionInfo _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(name);
					// Only name and flags are sent, with no user id.
					_data.writeInt(flags);
					mRemote.transact(TRANSACTION_getPermissionInfo, _data, _reply, 0);
					_reply.readException();
					_result = ParcelHelper.readTypedObject(_reply, PermissionInfo.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public PermissionGroupInfo getPermissionGroupInfo(String name, int flags) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				PermissionGroupInfo _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(name);
					_data.writeInt(flags);
					mRemote.transact(TRANSACTION_getPermissionGroupInfo, _data, _reply, 0);
					_reply.readException();
					// PermissionGroupInfo.CREATOR rebuilds the reply.
					_result = ParcelHelper.readTypedObject(_reply, PermissionGroupInfo.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public List<PermissionGroupInfo> getAllPermissionGroups(int flags) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<PermissionGroupInfo> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(flags);
					mRemote.transact(TRANSACTION_getAllPermissionGroups, _data, _reply, 0);
					_reply.readException();
					// The groups come back as a typed list, and size -1 yields null.
					_result = _reply.createTypedArrayList(PermissionGroupInfo.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int getPackageUid(String packageName, int userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_data.writeInt(userId);
					mRemote.transact(TRANSACTION_getPackageUid, _data, _reply, 0);
					_reply.readException();
					// The int result is returned as read.
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String getNameForUid(int uid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(uid);
					mRemote.transact(TRANSACTION_getNameForUid, _data, _reply, 0);
					_reply.readException();
					// readString returns null when the stub wrote a null name.
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String[] getNamesForUid(int uid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String[] _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(uid);
					mRemote.transact(TRANSACTION_getNamesForUid, _data, _reply, 0);
					_reply.readException();
					// createStringArray turns a length of -1 back into null.
					_result = _reply.createStringArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Returns the constant directly, without a transaction.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
		}
	}


	/**
	 * Implements every method with a fixed answer and keeps no state. Booleans are false, ints are
	 * 0, objects and lists are null, and setComponentEnabledSetting does nothing. Callers holding
	 * this object must handle null results. Because asBinder returns null, there is no binder to
	 * send to another process.
	 */
	class DefaultPackageManager implements PackageManager {

		@Override
		public boolean isPackageInstalled(String packageName) throws RemoteException {
			// Reports false without looking at the name, so every package looks not installed.
			return false;
		}

		@Override
		public int checkPermission(String permName, String pkgName, int userId) throws RemoteException {
			// Returns 0 for every permission, package and user.
			return 0;
		}

		@Override
		public int getApplicationEnabledSetting(String packageName, int userId) throws RemoteException {
			return 0;
		}

		@Override
		public PackageInfo getPackageInfo(String packageName, int flags, int userId, boolean isRequestWU) throws RemoteException {
			// Returns null for every input, so callers must check the result before reading its
			// fields.
			return null;
		}

		@Override
		public ActivityInfo getActivityInfo(ComponentName className, int flags, int userId) throws RemoteException {
			return null;
		}

		@Override
		public ActivityInfo getReceiverInfo(ComponentName className, int flags, int userId) throws RemoteException {
			return null;
		}

		@Override
		public ServiceInfo getServiceInfo(ComponentName className, int flags, int userId) throws RemoteException {
			return null;
		}

		@Override
		public ProviderInfo getProviderInfo(ComponentName className, int flags, int userId) throws RemoteException {
			return null;
		}

		@Override
		public ParceledListSliceG getInstalledPackages(String packageName, int flags, int userId) throws RemoteException {
			// Returns null, not an empty slice.
			return null;
		}

		@Override
		public ParceledListSliceG getPackagesHoldingPermissions(String packageName, int flags, int userId) throws RemoteException {
			return null;
		}

		@Override
		public ParceledListSliceG getPreferredPackages(String packageName, int flags, int userId) throws RemoteException {
			return null;
		}

		@Override
		public ParceledListSliceG getPackagesByName(String packageName, int flags, int userId) throws RemoteException {
			return null;
		}

		@Override
		public boolean matchesIntent(ComponentName componentName, Intent intent, String resolveType) throws RemoteException {
			return false;
		}

		@Override
		public ResolveInfo resolveActivity(Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
			// Returns null for every intent.
			return null;
		}

		@Override
		public ResolveInfo resolveService(Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
			return null;
		}

		@Override
		public ResolveInfo resolveReceiver(Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
			return null;
		}

		@Override
		public ProviderInfo resolveContentProvider(String authority, int flags, int userId) throws RemoteException {
			return null;
		}

		@Override
		public ParceledListSliceG queryIntentServices(Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
			return null;
		}

		@Override
		public ParceledListSliceG queryIntentReceivers(Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
			return null;
		}

		@Override
		public ParceledListSliceG queryIntentContentProviders(Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
			return null;
		}

		@Override
		public ParceledListSliceG queryIntentActivities(Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
			return null;
		}

		@Override
		public ParceledListSliceG getInstalledApplications(String packageName, int flags, int userId) throws RemoteException {
			return null;
		}

		@Override
		public ParceledListSliceG getInstalledApplicationsForUser(int flags, int userId) throws RemoteException {
			return null;
		}

		@Override
		public ParceledListSliceG getAllPackages(int flags, int userId) throws RemoteException {
			return null;
		}

		@Override
		public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) throws RemoteException {
			return null;
		}

		/**
		 * Ignores all arguments and stores nothing, so getComponentEnabledSetting still returns 0
		 * afterwards.
		 */
		@Override
		public void setComponentEnabledSetting(ComponentName componentName, int newState, int flags, int userId) throws RemoteException {

		}

		@Override
		public int getComponentEnabledSetting(ComponentName componentName, int userId) throws RemoteException {
			return 0;
		}

		@Override
		public boolean isPackageAvailable(String packageName) throws RemoteException {
			// Always false, like isPackageInstalled here.
			return false;
		}

		@Override
		public GuestAppInfo getGuestAppInfo(String packageName) throws RemoteException {
			return null;
		}

		@Override
		public List<GuestAppInfo> getInstalledGuestApps() throws RemoteException {
			// Returns null rather than an empty list, so iterating the result without a check
			// throws NullPointerException.
			return null;
		}

		@Override
		public int getPackageUid(String packageName, int userId) throws RemoteException {
			// Returns 0 for every package name and user id.
			return 0;
		}

		@Override
		public String getNameForUid(int uid) throws RemoteException {
			return null;
		}

		@Override
		public String[] getNamesForUid(int uid) throws RemoteException {
			return null;
		}

		@Override
		public PermissionInfo getPermissionInfo(String name, int flags) throws RemoteException {
			return null;
		}

		@Override
		public PermissionGroupInfo getPermissionGroupInfo(String name, int flags) throws RemoteException {
			return null;
		}

		@Override
		public List<PermissionGroupInfo> getAllPermissionGroups(int flags) throws RemoteException {
			// Returns null, not an empty list.
			return null;
		}

		@Override
		public List<PermissionGroup> getGuestPermissionGroups(String packageName) throws RemoteException {
			return null;
		}

		@Override
		public IBinder asBinder() {
			// No binder backs this object.
			return null;
		}
	}

	/**
	 * Shared encoding helpers for the stub and the proxy. The methods are private, but Java lets
	 * any code inside the enclosing PackageManager interface reach them, so both nested classes
	 * can call them while code outside cannot. The writing and reading sides must use the same
	 * format: an int marker, then the object's own fields.
	 */
	public class ParcelHelper {
		// A leading non-zero int marks a present object, zero marks null.
		private static <T> T readTypedObject(Parcel in, Parcelable.Creator<T> c) {
			// Reads exactly one int before the object. The writer must have produced that marker
			// with writeTypedObject, or the creator would start reading at the wrong offset.
			if (in.readInt() != 0) {
				return c.createFromParcel(in);
			} else {
				return null;
			}
		}

		/**
		 * A null value costs one int. A present value is the marker 1 followed by whatever
		 * writeToParcel emits with the given flags.
		 */
		private static <T extends Parcelable> void writeTypedObject(Parcel out, T val, int parcelableFlags) {
			if (val != null) {
				out.writeInt(1);
				val.writeToParcel(out, parcelableFlags);
			} else {
				out.writeInt(0);
			}
		}

		// A null list is written as a size of -1.
		private static <T extends Parcelable> void writeTypedList(Parcel out, List<T> val, int parcelableFlags) {
			if (val == null) {
				out.writeInt(-1);
			} else {
				// The size comes before the elements, so a reader knows how many marked objects
				// follow. With N of 3, the layout is 3, then marker and fields three times, and a
				// null element in the list shows up as a lone 0.
				int N = val.size();
				out.writeInt(N);
				for (int i=0; i<N; i++) {
					// Each element goes through writeTypedObject, so a null entry is written as 0
					// rather than skipped, and the count stays accurate.
					writeTypedObject(out, val.get(i), parcelableFlags);
				}
			}
		}
	}
}
