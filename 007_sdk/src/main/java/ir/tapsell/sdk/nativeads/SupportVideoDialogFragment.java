package ir.tapsell.sdk.nativeads;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import ir.tapsell.sdk.network.remotemodels.submodels.NativeVideoAdSuggestion;

/**
 * AndroidX version of VideoDialogFragment. It saves no state, so a fragment the system recreates
 * has a null suggestion.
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
        return new NativeVideoDialog(getActivity(), suggestion);
    }

    public void setSuggestion(NativeVideoAdSuggestion suggestion) {
        this.suggestion = suggestion;
    }

}
