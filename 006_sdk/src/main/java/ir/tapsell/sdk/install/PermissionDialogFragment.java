/*
 * Runs a runtime-permission request inside a dialog fragment and reports the outcome by request
 * code through CallbackRegistry. newInstance puts the permissions, request code and texts into
 * fields. onSaveInstanceState writes them to the bundle, and onCreate, onCreateView and
 * onActivityCreated read them back through restoreState after recreation. onCreateDialog picks the
 * path: report granted at once, show a rationale dialog, or ask the system with code 123, whose
 * answer returns in onRequestPermissionsResult. A denial may lead to a second dialog that offers
 * the app settings screen.
 */
package ir.tapsell.sdk.install;

import android.annotation.SuppressLint;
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
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.tapsell.sdk.TapsellSharedPreferences;

/**
 * NewApi is suppressed because checkSelfPermission, requestPermissions and
 * shouldShowRequestPermissionRationale are only reached behind SDK_INT > 22 checks.
 */
@SuppressLint("NewApi")
public class PermissionDialogFragment extends DialogFragment {

    /**
     * Every field starts null and is filled by newInstance or restoreState; onSaveInstanceState
     * saves only the non-null ones.
     */
    private Integer requestCode = null;
    private String dontShowAgainMessage = null;
    private String settingsLabel = null;
    private String negativeLabel = null;
    private String positiveLabel = null;
    private String title = null;
    private String[] permissions = null;

    /**
     * Values go into fields rather than fragment arguments, so they survive recreation only
     * through onSaveInstanceState and restoreState.
     */
    public static PermissionDialogFragment newInstance(String[] permissions, Integer requestCode, String title, String positiveLabel, String negativeLabel, String dontShowAgainMessage, String settingsLabel) {

        PermissionDialogFragment fragment = new PermissionDialogFragment();

        fragment.permissions = permissions;
        fragment.requestCode = requestCode;
        fragment.positiveLabel = positiveLabel;
        fragment.negativeLabel = negativeLabel;
        fragment.title = title;
        fragment.dontShowAgainMessage = dontShowAgainMessage;
        fragment.settingsLabel = settingsLabel;

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            if (requestCode != null) {
                outState.putInt("REQUEST_CODE", requestCode);
            }

            if (negativeLabel != null) {
                outState.putString("DIALOG_NEGATIVE", negativeLabel);
            }

            if (positiveLabel != null) {
                outState.putString("DIALOG_POSITIVE", positiveLabel);
            }

            if (title != null) {
                outState.putString("DIALOG_TITLE", title);
            }

            if (settingsLabel != null) {
                outState.putString("DIALOG_SETTINGS", settingsLabel);
            }

            if (dontShowAgainMessage != null) {
                outState.putString("DIALOG_DONTSHOWAGAIN", dontShowAgainMessage);
            }

            if (permissions != null) {
                outState.putStringArray("PERMISSIONS", permissions);
            }
        }
    }

    /**
     * Copies back only the keys present, so a null bundle or a missing key keeps the current field
     * value. Running it from three lifecycle methods is harmless because each run reads the same
     * values.
     */
    public void restoreState(Bundle state) {
        if (state != null) {
            if (state.containsKey("REQUEST_CODE")) {
                requestCode = state.getInt("REQUEST_CODE");
            }

            if (state.containsKey("DIALOG_TITLE")) {
                title = state.getString("DIALOG_TITLE");
            }

            if (state.containsKey("DIALOG_POSITIVE")) {
                positiveLabel = state.getString("DIALOG_POSITIVE");
            }

            if (state.containsKey("DIALOG_NEGATIVE")) {
                negativeLabel = state.getString("DIALOG_NEGATIVE");
            }

            if (state.containsKey("DIALOG_DONTSHOWAGAIN")) {
                dontShowAgainMessage = state.getString("DIALOG_DONTSHOWAGAIN");
            }

            if (state.containsKey("DIALOG_SETTINGS")) {
                settingsLabel = state.getString("DIALOG_SETTINGS");
            }

            if (state.containsKey("PERMISSIONS")) {
                permissions = state.getStringArray("PERMISSIONS");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        restoreState(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        restoreState(savedInstanceState);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        restoreState(savedInstanceState);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123:
                // Every result must equal PERMISSION_GRANTED. Example: {GRANTED, DENIED} leaves
                // allGranted false and takes the denied path, and a null or empty array is also
                // treated as denial.
                if (grantResults != null && grantResults.length > 0) {
                    boolean allGranted = true;
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            allGranted = false;
                        }
                    }

                    if (allGranted) {
                        onPermissionsGranted(permissions);
                    } else {
                        onPermissionsDenied(permissions);
                    }
                } else {
                    onPermissionsDenied(permissions);
                }
                break;
        }
    }

    /**
     * The permissions argument is unused; only the requestCode field picks the listener.
     */
    private void onPermissionsGranted(String[] permissions) {
        CallbackRegistry.getInstance().notifyGranted(requestCode);
        dismiss();
    }

    /**
     * Denial is reported at once unless the device is on API 23 or higher and the stored
     * auto-handle setting equals 2. Only in that mode can a settings dialog appear instead of an
     * immediate report.
     */
    private void onPermissionsDenied(String[] permissions) {
        if (Build.VERSION.SDK_INT > 22 && TapsellSharedPreferences.getInstance().getAutoHandlePermissions(getContext()) == 2) {
            boolean needRationale = false;
            for (String permission : permissions) {
                // The short-circuit stops querying once any permission returns true.
                needRationale = needRationale || shouldShowRequestPermissionRationale(permission);
            }
            // No rationale can be shown any more, so offer to open the app settings instead
            if (!needRationale) {
                DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // The settings choice opens this app's details page and dismisses the
                            // fragment without calling CallbackRegistry, so no outcome is reported
                            // on this path.
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                if (Build.VERSION.SDK_INT > 8) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                    startActivity(intent);
                                }
                                dismiss();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                CallbackRegistry.getInstance().notifyDenied(requestCode);
                                dismiss();
                                break;
                        }
                    }
                };

                new AlertDialog.Builder(getContext())
                        .setMessage(dontShowAgainMessage)
                        .setPositiveButton(settingsLabel, dialogOnClickListener)
                        .setNegativeButton(negativeLabel, dialogOnClickListener)
                        .create()
                        .show();
            } else {
                CallbackRegistry.getInstance().notifyDenied(requestCode);
                dismiss();
            }
        } else {
            CallbackRegistry.getInstance().notifyDenied(requestCode);
            dismiss();
        }
    }

    /**
     * Reached only when no permission list exists; it reports onInvalidPermissions for the request
     * code and closes.
     */
    private void onDismissed() {
        CallbackRegistry.getInstance().notifyDismissed(requestCode);
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (permissions != null) {
            if (Build.VERSION.SDK_INT > 22) {
                boolean allGranted = true;
                boolean needRationale = false;
                for (String permission : permissions) {
                    // Example: two permissions, one granted and one with a rationale available,
                    // give allGranted false and needRationale true, so the rationale dialog is
                    // returned.
                    if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                    }
                    if (shouldShowRequestPermissionRationale(permission)) {
                        needRationale = true;
                    }
                }

                if (allGranted) {
                    onPermissionsGranted(permissions);
                } else {
                    if (needRationale) {
                        DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        if (Build.VERSION.SDK_INT > 22) {
                                            requestPermissions(permissions, 123);
                                        }
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        onPermissionsDenied(permissions);
                                        break;
                                }
                            }
                        };

                        return new AlertDialog.Builder(getContext())
                                .setMessage(title)
                                .setPositiveButton(positiveLabel, dialogOnClickListener)
                                .setNegativeButton(negativeLabel, dialogOnClickListener)
                                .create();
                    } else {
                        // Without a rationale the system prompt is shown directly, and its answer
                        // arrives in onRequestPermissionsResult.
                        requestPermissions(permissions, 123);
                    }
                }
            } else {
                // Below API 23 permissions are granted at install time, so the current state is
                // reported once and the fragment closes.
                boolean allGranted = true;
                for (String permission : permissions) {
                    if (getActivity().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                    }
                }

                if (allGranted) {
                    onPermissionsGranted(permissions);
                } else {
                    onPermissionsDenied(permissions);
                }

                dismiss();
            }
        } else {
            onDismissed();
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        // Only the rationale path builds an AlertDialog; the base dialog on the other paths skips
        // this block.
        if (dialog != null && dialog instanceof AlertDialog) {
            ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT > 22) {
                        requestPermissions(permissions, 123);
                    }
                }
            });

            ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPermissionsDenied(permissions);
                }
            });
        }
    }
}
