package ir.tapsell.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PermissionUtils {

	/**
	 * Checks if the given permission exists in the manifest file.
	 * @param context calling context
	 * @param permission permission name to look for
	 * @return true if the permission exists in the manifest
	 */
	public static boolean hasPermission(Context context, String permission) {
		if (permission == null || context == null) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] requestedPermissions = packageInfo.requestedPermissions;
			if (requestedPermissions == null || requestedPermissions.length <= 0)
				return false;
			for (int i=0; i<packageInfo.requestedPermissions.length; i++) {
				if (permission.equalsIgnoreCase(packageInfo.requestedPermissions[i]))
					return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * Checks if payment via bazaar feature is available.
	 * @return true if payment via bazaar feature is available.
	 * @param context Calling context
	 */
	public static boolean hasBazaarPaymentPermission(Context context) {
		// The permission must be both declared and granted. Short-circuiting means a null context
		// returns false before checkCallingOrSelfPermission is called.
		return hasPermission(context, "com.farsitel.bazaar.permission.PAY_THROUGH_BAZAAR")
				&& context.checkCallingOrSelfPermission("com.farsitel.bazaar.permission.PAY_THROUGH_BAZAAR")
						== PackageManager.PERMISSION_GRANTED;
	}
}
