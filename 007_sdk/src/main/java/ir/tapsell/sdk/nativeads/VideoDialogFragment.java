/*
 * Does the same job on the framework DialogFragment. newInstance sets the suggestion field, and
 * onSaveInstanceState saves it under "adSuggestion". restoreSuggestion reads it back in onCreate,
 * onActivityCreated and onCreateDialog before NativeVideoDialog is built.
 */
package ir.tapsell.sdk.nativeads;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import ir.tapsell.sdk.network.remotemodels.submodels.NativeVideoAdSuggestion;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class VideoDialogFragment extends DialogFragment {
    private NativeVideoAdSuggestion suggestion;

    public static VideoDialogFragment newInstance(NativeVideoAdSuggestion suggestion) {
        VideoDialogFragment result = new VideoDialogFragment();
        result.setSuggestion(suggestion);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreSuggestion(savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreSuggestion(savedInstanceState);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restoring again here covers whichever lifecycle step runs first; every call reads the
        // same key, so a repeat just sets the same value.
        restoreSuggestion(savedInstanceState);

        return new NativeVideoDialog(getActivity(), suggestion);
    }

    public void setSuggestion(NativeVideoAdSuggestion suggestion) {
        this.suggestion = suggestion;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putSerializable("adSuggestion", suggestion);
        }
    }

    /**
     * With a null bundle or no stored key the field is left unchanged, so a fresh fragment keeps
     * the value from newInstance.
     */
    private void restoreSuggestion(Bundle savedInstanceState) {
        // Restores the suggestion stored by onSaveInstanceState, if any

        if (savedInstanceState == null) {
            return;
        }

        if (savedInstanceState.containsKey("adSuggestion")) {
            suggestion = (NativeVideoAdSuggestion) savedInstanceState.getSerializable("adSuggestion");
        }
    }
}
