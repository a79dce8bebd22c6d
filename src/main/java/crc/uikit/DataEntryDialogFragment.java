/*
 * Shows a retained, non-cancelable alert dialog with one text field, built from the
 * DataEntryDialogData that newInstance puts in the arguments. onCreateDialog seeds m_response with
 * the default value and updates it on each text change, also copying it into the arguments. The
 * button handlers hide the keyboard and pass a canceled flag, the current text and the data's
 * Intent to the listener set by setListener. With no listener a click just closes the dialog and
 * nothing is reported. A cancel button appears only when the data's cancel flag is set.
 */
package crc.uikit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import crc.apikit.CrcLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataEntryDialogFragment extends AbsPreservedDialogFragment
{
    // Keys
    private static final String DATA_ENTRY_DIALOG_DATA_KEY = "dialogData";
    /**
     * Arguments key under which the latest typed text is copied.
     */
    private static final String DATA_ENTRY_DIALOG_RESPONSE_KEY = "response";

    // Fragment tag
    public static final String FRAGMENT_TAG = "DataEntryDialogFragment";

    // Log Tag
    private static final String LOG_TAG = "DataEntryDialogFragment";

    // ---------------------------
    // Private member variables
    // ---------------------------
    @NotNull
    private String m_response = "";

    /**
     * Set only through setListener and kept in this field, not in the arguments.
     */
    @Nullable
    private DataEntryDialogFragmentListener m_listener;

    // ---------------------------
    // Public methods
    // ---------------------------

    public interface DataEntryDialogFragmentListener
    {
        /**
         * canceled is true only from the cancel button; response is the text at click time; data
         * is the Intent from the dialog data and may be null.
         */
        public void onDataEntryDialogResult(final boolean canceled, @NotNull String response, @Nullable Intent data);
    }

    /**
     * Create a new DataEntryDialogFragment with the information kept in DataEntryDialogData
     *
     * @param dialogData the parcelable containing the information to show in the dialog
     * @return The created DataEntryDialogFragment
     */
    public static DataEntryDialogFragment newInstance(@NotNull final DataEntryDialogData dialogData) {
        final DataEntryDialogFragment fragment = new DataEntryDialogFragment();
        // A retained instance keeps m_response and m_listener across configuration changes.
        fragment.setRetainInstance(true);
        // Back presses and outside touches do not close the dialog; only its buttons do.
        fragment.setCancelable(false);

        final Bundle arguments = new Bundle(1);
        // Stored as a Parcelable, so it goes through DataEntryDialogData.writeToParcel.
        arguments.putParcelable(DATA_ENTRY_DIALOG_DATA_KEY, dialogData);
        fragment.setArguments(arguments);

        return fragment;
    }

    public void setListener(final DataEntryDialogFragmentListener listener) {
        m_listener = listener;
    }

    /**
     * Create the dialog from the data passed in the arguments
     */
    @Override
    @NotNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Extract the bundle parameters that were set with newInstance
        DataEntryDialogData dialogData = getArguments().getParcelable(DATA_ENTRY_DIALOG_DATA_KEY);
        // Missing data is logged and replaced by a fresh default object, giving an empty title, an
        // "OK" button and no cancel button.
        if (dialogData == null) {
            CrcLogger.LOG_ERROR(LOG_TAG, "Data Entry Dialog data is null");
            dialogData = new DataEntryDialogData();
        }

        // Each dialog creation starts from the default value; the text watcher updates it
        // afterwards.
        m_response = dialogData.getDefaultValue();
        final Intent data = dialogData.getData();

        // Inflate the view
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View           view     = inflater.inflate(R.layout.data_entry_dialog_fragment, null);

        // Grab the detailed message view, if there is a detailed message,
        // then enter text into it
        if (dialogData.getDetailMessage() != null) {
            final TextView detailTextView = (TextView) view.findViewById(R.id.data_entry_dialog_fragment_detail_message);
            detailTextView.setText(dialogData.getDetailMessage());
        }

        // Grab the edit text view and enter text into it
        final EditText editText = (EditText) view.findViewById(R.id.data_entry_dialog_fragment_edit_text);
        if (dialogData.isSecureText()) {
            // The password variation masks the typed characters.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // The text is set before the watcher is added, so this initial text does not fire
        // onTextChanged.
        editText.setText(m_response);
        editText.addTextChangedListener(new OnTextChangedTextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                m_response = s.toString();
                // Keep the response in the arguments as well
                getArguments().putString(DATA_ENTRY_DIALOG_RESPONSE_KEY, m_response);
            }
        });

        // Calls this class's own showKeyboard, which toggles the keyboard unconditionally and
        // focuses the field.
        showKeyboard(editText);

        // Create and return the AlertDialog
        if (!dialogData.getShouldHaveCancelOption()) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(dialogData.getTitle())
                    .setView(view)
                    .setPositiveButton(dialogData.getPositiveMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // With no listener the keyboard is not hidden either; the dialog still
                            // closes.
                            if (m_listener != null) {
                                dismissKeyboard(editText);
                                m_listener.onDataEntryDialogResult(false, m_response, data);
                            }
                        }
                    })
                    .create();
        } else {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(dialogData.getTitle())
                    .setView(view)
                    .setPositiveButton(dialogData.getPositiveMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            if (m_listener != null) {
                                dismissKeyboard(editText);
                                m_listener.onDataEntryDialogResult(false, m_response, data);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            if (m_listener != null) {
                                dismissKeyboard(editText);
                                // Cancel still reports the current text, with canceled set to
                                // true.
                                m_listener.onDataEntryDialogResult(true, m_response, data);
                            }
                        }
                    })
                    .create();
        }

    }

    /**
     * Hides the base class version and skips its m_keyboardShown check, so it toggles even if the
     * keyboard is already up.
     */
    protected void showKeyboard(@NotNull final EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        editText.requestFocus();
    }

    protected void dismissKeyboard(@NotNull final EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's own window token rather than a fragment view.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
