package crc.uikit;

import android.support.v4.app.DialogFragment;

/**
 * A dialog fragment that, when retained (setRetainInstance), keeps its dialog across configuration
 * changes instead of having it dismissed when the old view is destroyed.
 */
public abstract class AbsPreservedDialogFragment extends DialogFragment {
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
