/*
 * Wraps NativeVideoDialog in an AndroidX DialogFragment. newInstance stores the suggestion in a
 * field, and onSaveInstanceState writes it under "adSuggestion". onCreateDialog reads it back from
 * that key before building the dialog, using the hosting activity as context.
 */
package ir.tapsell.sdk.nativeads;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import ir.tapsell.sdk.network.remotemodels.submodels.NativeVideoAdSuggestion;

/**
 * AndroidX version of VideoDialogFragment. Like it, it carries the suggestion across recreation
 * in the saved-state Bundle.
 */
public class SupportVideoDialogFragment extends DialogFragment {
    private NativeVideoAdSuggestion suggestion;

    public static SupportVideoDialogFragment newInstance(NativeVideoAdSuggestion suggestion) {
        SupportVideoDialogFragment result = new SupportVideoDialogFragment();
        result.setSuggestion(suggestion);
        return result;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fresh instance has no saved state, so it keeps the suggestion given to newInstance;
        // after recreation the field starts null and only this restore fills it.
        if (savedInstanceState != null && savedInstanceState.containsKey("adSuggestion"))
            suggestion = (NativeVideoAdSuggestion) savedInstanceState.getSerializable("adSuggestion");
        return new NativeVideoDialog(getActivity(), suggestion);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("adSuggestion", suggestion);
    }

    public void setSuggestion(NativeVideoAdSuggestion suggestion) {
        this.suggestion = suggestion;
    }

}
