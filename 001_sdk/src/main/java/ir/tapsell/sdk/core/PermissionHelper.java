/*
 * Entry point for asking the user for permissions. It drops calls with a missing activity,
 * permission array or code, or with a finishing or destroyed activity. It fills any null dialog
 * text with a built-in default and shows a PermissionDialog registered with PermissionBus under
 * the given code.
 */
package ir.tapsell.sdk.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

@SuppressLint("NewApi")
public class PermissionHelper {
    /**
     * Default texts used when the caller passes null for the matching dialog string.
     */
    private final static String default_dialog_text = "جهت نمایش تبلیغات باید دسترسی به شناسه و اطلاعات گوشی شما فعال باشد";
    private final static String default_dialog_positive = "باشه";
    private final static String default_dialog_negative = "بیخیال";
    private final static String default_dialog_dont_show_again = "جهت نمایش تبلیغات باید دسترسی به شناسه و اطلاعات گوشی شما فعال باشد. " +
            "برای فعال‌سازی باید به بخش تنظیمات اپلیکیشن در گوشی خود بروید.";
    private final static String default_dialog_settings = "برو به تنظیمات";

    public static void RequestPermissions(Activity activity, String[] permissions, Integer requestCode, String dialogText, String dialogPositiveButton, String dialogNegativeButton, String dialogDoNotShowAgainTitle, String dialogSettingsButton, PermissionListener callback) {
        if (activity == null || permissions == null || requestCode == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Only the first caller for a code opens a dialog; later callers with the same code just
        // join its listener list. For example, two calls with code 5 share one dialog and both
        // hear its result, after which the entry is cleared.
        if (!PermissionBus.getInstance().isRequestingPermissions(requestCode)) {
            PermissionBus.getInstance().subscribe(requestCode, callback);
            FragmentManager fm = activity.getFragmentManager();
            PermissionDialog dialog = PermissionDialog.getInstance(
                    permissions,
                    requestCode,
                    dialogText != null ? dialogText : default_dialog_text,
                    dialogPositiveButton != null ? dialogPositiveButton : default_dialog_positive,
                    dialogNegativeButton != null ? dialogNegativeButton : default_dialog_negative,
                    dialogDoNotShowAgainTitle != null ? dialogDoNotShowAgainTitle : default_dialog_dont_show_again,
                    dialogSettingsButton != null ? dialogSettingsButton : default_dialog_settings
            );
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, "TapsellPermissionFragment");
            // Allows the commit even after the activity has saved its state, where commit() would
            // throw.
            ft.commitAllowingStateLoss();
        } else {
            PermissionBus.getInstance().subscribe(requestCode, callback);
        }
    }
}
