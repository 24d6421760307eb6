/*
 * Shows the permission dialog. It rejects missing input, registers the listener under the request
 * code in CallbackRegistry, and fills any null text with a built-in default. It then shows a
 * PermissionDialogFragment tagged PermissionFragment through the activity's fragment manager. The
 * fragment later reports the outcome back by the same request code.
 */
package ir.tapsell.sdk.install;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;

import ir.tapsell.sdk.core.PermissionListener;

/**
 * NewApi is suppressed for the framework fragment calls, getFragmentManager and
 * DialogFragment.show.
 */
@SuppressLint("NewApi")
public class PermissionRequester {
    public static void showPermissionDialog(Activity activity, String[] permissions, Integer requestCode, String title, String positiveLabel, String negativeLabel, String dontShowAgainMessage, String settingsLabel, PermissionListener callback) {

        // A null activity, permission list or request code returns without registering anything or
        // calling the listener. A null callback is still registered.
        if (activity == null || permissions == null || requestCode == null) return;

        // Registration comes before the dialog is shown, so an outcome reported right away, such
        // as all permissions already granted in onCreateDialog, finds the listener.
        CallbackRegistry.getInstance().register(requestCode, callback);

        FragmentManager manager = activity.getFragmentManager();

        // Each null text is replaced on its own, so a caller can override only some of the labels.
        if (title == null) {
            title = "\u062c\u0647\u062a \u0646\u0645\u0627\u06cc\u0634 \u062a\u0628\u0644\u06cc\u063a\u0627\u062a \u0628\u0627\u06cc\u062f \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0634\u0646\u0627\u0633\u0647 \u0648 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u06af\u0648\u0634\u06cc \u0634\u0645\u0627 \u0641\u0639\u0627\u0644 \u0628\u0627\u0634\u062f";
        }

        if (positiveLabel == null) {
            positiveLabel = "\u0628\u0627\u0634\u0647";
        }

        if (negativeLabel == null) {
            negativeLabel = "\u0628\u06cc\u062e\u06cc\u0627\u0644";
        }

        if (dontShowAgainMessage == null) {
            dontShowAgainMessage = "\u062c\u0647\u062a \u0646\u0645\u0627\u06cc\u0634 \u062a\u0628\u0644\u06cc\u063a\u0627\u062a \u0628\u0627\u06cc\u062f \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0634\u0646\u0627\u0633\u0647 \u0648 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u06af\u0648\u0634\u06cc \u0634\u0645\u0627 \u0641\u0639\u0627\u0644 \u0628\u0627\u0634\u062f. \u0628\u0631\u0627\u06cc \u0641\u0639\u0627\u0644\u200c\u0633\u0627\u0632\u06cc \u0628\u0627\u06cc\u062f \u0628\u0647 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u062f\u0631 \u06af\u0648\u0634\u06cc \u062e\u0648\u062f \u0628\u0631\u0648\u06cc\u062f.";
        }

        if (settingsLabel == null) {
            settingsLabel = "\u0628\u0631\u0648 \u0628\u0647 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a";
        }

        PermissionDialogFragment.newInstance(permissions, requestCode, title, positiveLabel, negativeLabel, dontShowAgainMessage, settingsLabel).show(manager, "PermissionFragment");
    }
}
