/*
 * Fragment that runs one runtime-permission request and reports the outcome to PermissionBus under
 * the caller's request code. onCreateDialog checks the permissions first. If they are already
 * granted it reports at once; if a rationale is needed it shows an explanation dialog whose
 * positive button asks the system; otherwise it asks the system directly. The system answer
 * returns through onRequestPermissionsResult, and a denial may open a second dialog that points to
 * the app settings. The texts, the permissions and the code live in fields that are saved to and
 * restored from the instance-state bundle, so a recreated fragment still has them.
 */
package ir.tapsell.sdk.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ir.tapsell.sdk.TapsellSharedPreferences;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PermissionDialog extends DialogFragment {
    /**
     * Code handed to the platform with every requestPermissions call; onRequestPermissionsResult
     * acts only on this value, while request_code is the separate key used with PermissionBus.
     */
    private final static int permissionsRequestCode = 123;
    private Integer request_code = null;
    private String dialogTitle = null;
    private String positiveButton = null;
    private String negativeButton = null;
    private String settingsButton = null;
    private String dontShowAgainTitle = null;
    private String[] requestedPermissions = null;
    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
     */
    public final static String PERMISSIONS_LIST = "PERMISSIONS";
    public final static String PERMISSIONS_REQUEST_CODE = "REQUEST_CODE";
    public final static String PERMISSIONS_DIALOG_TITLE = "DIALOG_TITLE";
    public final static String PERMISSIONS_DIALOG_POSITIVE = "DIALOG_POSITIVE";
    public final static String PERMISSIONS_DIALOG_NEGATIVE = "DIALOG_NEGATIVE";
    public final static String PERMISSIONS_DIALOG_SETTINGS = "DIALOG_SETTINGS";
    public final static String PERMISSIONS_DIALOG_DONTSHOWAGAIN_TITLE = "DIALOG_DONTSHOWAGAIN";

    /**
     * Fields are set directly rather than through fragment arguments, so after the system
     * recreates the fragment they survive only through the saved instance state handled below.
     */
    public static PermissionDialog getInstance(
            String[] requestedPermissions,
            Integer request_code,
            String dialogTitle,
            String dialogPositiveButton,
            String dialogNegativeButton,
            String dialogDontShowAgainTitle,
            String dialogSettingsButton
    ) {
        PermissionDialog dialog = new PermissionDialog();
        dialog.requestedPermissions = requestedPermissions;
        dialog.request_code = request_code;
        dialog.positiveButton = dialogPositiveButton;
        dialog.negativeButton = dialogNegativeButton;
        dialog.dialogTitle = dialogTitle;
        dialog.dontShowAgainTitle = dialogDontShowAgainTitle;
        dialog.settingsButton = dialogSettingsButton;
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null fields are skipped, so a restore leaves the matching field at its default null.
        if (outState != null) {
            if (request_code != null) {
                outState.putInt(PermissionDialog.PERMISSIONS_REQUEST_CODE, request_code);
            }
            if (negativeButton != null) {
                outState.putString(PermissionDialog.PERMISSIONS_DIALOG_NEGATIVE, negativeButton);
            }
            if (positiveButton != null) {
                outState.putString(PermissionDialog.PERMISSIONS_DIALOG_POSITIVE, positiveButton);
            }
            if (dialogTitle != null) {
                outState.putString(PermissionDialog.PERMISSIONS_DIALOG_TITLE, dialogTitle);
            }
            if (settingsButton != null) {
                outState.putString(PermissionDialog.PERMISSIONS_DIALOG_SETTINGS, settingsButton);
            }
            if (dontShowAgainTitle != null) {
                outState.putString(PermissionDialog.PERMISSIONS_DIALOG_DONTSHOWAGAIN_TITLE, dontShowAgainTitle);
            }
            if (requestedPermissions != null) {
                outState.putStringArray(PermissionDialog.PERMISSIONS_LIST, requestedPermissions);
            }
        }
    }

    /**
     * Called from onCreate, onCreateView and onActivityCreated. onCreate runs before
     * onCreateDialog, so that call lets onCreateDialog see the permissions after recreation
     * instead of reporting them as invalid.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PermissionDialog.PERMISSIONS_REQUEST_CODE)) {
                request_code = savedInstanceState.getInt(PermissionDialog.PERMISSIONS_REQUEST_CODE);
            }
            if (savedInstanceState.containsKey(PermissionDialog.PERMISSIONS_DIALOG_TITLE)) {
                dialogTitle = savedInstanceState.getString(PermissionDialog.PERMISSIONS_DIALOG_TITLE);
            }
            if (savedInstanceState.containsKey(PermissionDialog.PERMISSIONS_DIALOG_POSITIVE)) {
                positiveButton = savedInstanceState.getString(PermissionDialog.PERMISSIONS_DIALOG_POSITIVE);
            }
            if (savedInstanceState.containsKey(PermissionDialog.PERMISSIONS_DIALOG_NEGATIVE)) {
                negativeButton = savedInstanceState.getString(PermissionDialog.PERMISSIONS_DIALOG_NEGATIVE);
            }
            if (savedInstanceState.containsKey(PermissionDialog.PERMISSIONS_DIALOG_DONTSHOWAGAIN_TITLE)) {
                dontShowAgainTitle = savedInstanceState.getString(PermissionDialog.PERMISSIONS_DIALOG_DONTSHOWAGAIN_TITLE);
            }
            if (savedInstanceState.containsKey(PermissionDialog.PERMISSIONS_DIALOG_SETTINGS)) {
                settingsButton = savedInstanceState.getString(PermissionDialog.PERMISSIONS_DIALOG_SETTINGS);
            }
            if (savedInstanceState.containsKey(PermissionDialog.PERMISSIONS_LIST)) {
                requestedPermissions = savedInstanceState.getStringArray(PermissionDialog.PERMISSIONS_LIST);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        onRestoreInstanceState(savedInstanceState);
        return v;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Delivered by the platform for the requestPermissions calls made by this fragment.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Results for any other request code are ignored, leaving the bus entry and the fragment
        // in place.
        switch (requestCode) {
            case permissionsRequestCode: {
                // Every result must be PERMISSION_GRANTED, so for example {GRANTED, DENIED}
                // reports a denial. An empty array, which the platform delivers when the request
                // is interrupted, is also treated as a denial.
                if (grantResults != null && grantResults.length > 0) {
                    boolean granted = true;
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                        }
                    }
                    if (granted) {
                        // permission was granted
                        onPermissionsGranted(permissions);
                    } else {
                        // permission denied
                        onPermissionsDenied(permissions);
                    }
                } else {
                    onPermissionsDenied(permissions);
                }
                return;
            }
        }
    }

    private void onPermissionsGranted(String[] permissions) {
        PermissionBus.getInstance().notifyOnPermissionsGranted(request_code);
        dismiss();
    }

    private void onPermissionsDenied(String[] permissions) {
        // The settings prompt is offered only on API 23 and later and when the stored auto-handle
        // setting equals 2; otherwise the denial is reported straight away.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && TapsellSharedPreferences.getInstance().getAutoHandlePermissions(getContext()) == 2) {
            //smart request
            boolean smart = false;

            // After a denial, shouldShowRequestPermissionRationale returning false for every
            // permission usually means the system will no longer show its prompt, so the app's
            // settings page is the only way left.
            for (String permission : permissions) {
                smart = smart || shouldShowRequestPermissionRationale(permission);
            }
            if (!smart) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button opens system settings; both buttons report
                        // denial, so the waiting request goes on, and dismiss this fragment.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                dialog.dismiss();
                                // Opens this app's details page in system settings, where the user
                                // can grant the permissions by hand; the denial is reported at
                                // once without waiting for the user to return.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                @SuppressLint("NewApi")
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                PermissionBus.getInstance().notifyOnPermissionsDenied(request_code);
                                dismiss();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                dialog.dismiss();
                                PermissionBus.getInstance().notifyOnPermissionsDenied(request_code);
                                dismiss();
                                break;
                        }
                    }
                };
                // A separate AlertDialog, not this fragment's dialog, so the builder's listener
                // runs and the bus is notified only after the user picks a button.
                new AlertDialog.Builder(getContext()).setMessage(dontShowAgainTitle).setPositiveButton(settingsButton, listener).setNegativeButton(negativeButton, listener).create().show();
            } else {
                // At least one permission can still be asked for later, so the denial is reported
                // at once.
                PermissionBus.getInstance().notifyOnPermissionsDenied(request_code);
                dismiss();
            }
        } else {
            PermissionBus.getInstance().notifyOnPermissionsDenied(request_code);
            dismiss();
        }
    }

    /**
     * Reached when no permission array was supplied or restored.
     */
    private void onInvalidPermissions() {
        PermissionBus.getInstance().notifyOnInvalidPermissions(request_code);
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (requestedPermissions != null) {
            // LOLLIPOP_MR1 is API 22, so this branch covers API 23 and later, where runtime
            // permissions exist.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                boolean granted = true;
                boolean smart = false;
                // Every permission is checked, so granted stays true only if all are held, while
                // smart becomes true if any one of them calls for a rationale.
                for (String permission : requestedPermissions) {
                    int resultPermissions = getActivity().checkSelfPermission(permission);
                    if (resultPermissions != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                    if (shouldShowRequestPermissionRationale(permission)) {
                        smart = true;
                    }
                }
                if (granted) {
                    // Nothing is asked: listeners hear of the grant and the fragment dismisses
                    // itself, though the default dialog below is still returned.
                    onPermissionsGranted(requestedPermissions);
                } else {
                    if (smart) {
                        // These listeners are replaced in onStart, which installs handlers with
                        // the same effect directly on the buttons.
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //Yes button clicked
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                            requestPermissions(requestedPermissions, permissionsRequestCode);
                                        }
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        onPermissionsDenied(requestedPermissions);
                                        break;
                                }
                            }
                        };
                        return new AlertDialog.Builder(getContext()).setMessage(dialogTitle).setPositiveButton(positiveButton, listener).setNegativeButton(negativeButton, listener).create();
                    } else {
                        // No rationale is needed, so the system prompt is shown directly and the
                        // outcome arrives in onRequestPermissionsResult.
                        requestPermissions(requestedPermissions, permissionsRequestCode);
                    }
                }
            } else {
                // Before API 23 permissions are granted at install time, so a plain check decides
                // the outcome and no prompt is shown.
                boolean result = true;
                for (String permission : requestedPermissions) {
                    int resultPermissions = getActivity().checkCallingOrSelfPermission(permission);
                    if (resultPermissions != PackageManager.PERMISSION_GRANTED) {
                        result = false;
                    }
                }
                if (result) {
                    onPermissionsGranted(requestedPermissions);
                } else {
                    onPermissionsDenied(requestedPermissions);
                }
                dismiss();
            }
        } else {
            onInvalidPermissions();
        }
        // Returned on every path except the rationale dialog, including after dismiss() has been
        // requested.
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        //super.onStart() is where dialog.show() is actually called on
        // the underlying dialog, so we have to do it after this point
        super.onStart();
        // Only the rationale dialog is an AlertDialog; the plain dialog from super.onCreateDialog
        // is left alone.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            if (dialog instanceof AlertDialog) {
                Button positiveButton = ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
                // Setting a View click listener replaces the handler the builder installed, so
                // clicks no longer close the dialog on their own. It stays on screen until
                // onPermissionsGranted or onPermissionsDenied dismisses the fragment.
                positiveButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    requestPermissions(requestedPermissions, permissionsRequestCode);
                                }
                            }
                        });
                Button negativeButton = ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE);
                negativeButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onPermissionsDenied(requestedPermissions);
                            }
                        });
            }
        }
    }
}
