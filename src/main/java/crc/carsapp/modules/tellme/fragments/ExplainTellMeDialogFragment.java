/*
 * Builds the first-run dialog that explains TellMe before it starts, offering a cancel button and
 * a start button. Because the dialog is not cancelable, the user must pick one of the two buttons.
 * Only the start button records, in the app's private preferences, that TellMe has run before.
 */
package crc.carsapp.modules.tellme.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import crc.carsapp.R;
import crc.uikit.AbsPreservedDialogFragment;

import org.jetbrains.annotations.NotNull;

public class ExplainTellMeDialogFragment extends AbsPreservedDialogFragment {

    /**
     * Returns an instance of this dialog fragment.
     *
     * @return The dialog fragment.
     */
    public static ExplainTellMeDialogFragment newInstance() {
        ExplainTellMeDialogFragment dialogFragment = new ExplainTellMeDialogFragment();
        // The fragment instance is kept across configuration changes rather than being recreated.
        dialogFragment.setRetainInstance(true);
        dialogFragment.setCancelable(false);
        return dialogFragment;
    }


    @Override
    @NotNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tellme_first_run_title)
                .setMessage(R.string.tellme_first_run_text)
                .setNegativeButton(R.string.tellme_first_run_button_cancel, null)
                .setPositiveButton(R.string.tellme_first_run_button_start, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Remembers that TellMe has been started before.
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("CARSAPPPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("HasTellMeRunPreviously", true);
                        // apply writes the flag to disk asynchronously, so the click handler does
                        // not block on storage.
                        editor.apply();
                    }
                }).create();

        return dialog;
    }
}
