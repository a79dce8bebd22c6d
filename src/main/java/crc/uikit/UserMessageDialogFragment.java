package crc.uikit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import crc.apikit.CrcLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A modal message dialog with an OK button and an optional Cancel button. The button pressed is
 * reported to the listener along with the configured callback ID.
 */
public class UserMessageDialogFragment extends AbsPreservedDialogFragment {
    public static final String FRAGMENT_TAG = "UserMessageDialogFragment";

    // Static Constants
    private static final String LOG_TAG = "UserMessageDialogFragment";
    /**
     * Argument key written by newInstance and read back by onCreateDialog; both must use the same
     * key.
     */
    private static final String USER_MESSAGE_DIALOG_CONFIGURATION_KEY = "configuration";

    /**
     * The caller of this dialog must implement this to get the dialog result.
     */
    public interface UserMessageDialogFragmentListener {

        /**
         * When the user selects OK or Cancel this event is fired.  If the user's dialog
         * was configured to only show the OK option then it always declines the cancel action.
         *
         * @param callbackId   the callback ID.
         * @param cancelAction a flag indicating if the callback should be canceled.
         */
        void onUserMessageDialogResult(int callbackId, boolean cancelAction);
    }

    // Member Variables
    /**
     * This class must retain an instance of the listener so that way we can call result
     * back on the callback.  This is set via setListener.
     */
    @Nullable
    private UserMessageDialogFragmentListener m_listener;

    /**
     * Static instance creation method.
     * @param messageData The {@code DialogMessageData} configuration to use.
     * @return a newly created UserMessageDialogFragment instance.
     */
    public static UserMessageDialogFragment newInstance(@NotNull DialogMessageData messageData) {
        UserMessageDialogFragment fragment = new UserMessageDialogFragment();
        // The listener is not stored in the arguments. The retained instance keeps m_listener
        // across configuration changes.
        fragment.setRetainInstance(true);
        // Back presses and outside touches do not dismiss it, so the dialog closes only through
        // its buttons.
        fragment.setCancelable(false);

        // Put arguments
        final int numberOfKeys = 1;
        // Capacity hint for the single entry put below.
        Bundle bundle = new Bundle(numberOfKeys);
        bundle.putParcelable(USER_MESSAGE_DIALOG_CONFIGURATION_KEY, messageData);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Sets the listener for the events.
     * @param listener the caller that implements the {@code UserMessageDialogFragmentListener} interface.
     * For regular activities use {@code setListener((UserMessageDialogFragmentListener) getActivity())}
     * to set the listener to the activity which should implement the {@code UserMessageDialogFragmentListener}.
     */
    public void setListener(UserMessageDialogFragmentListener listener) {
        m_listener = listener;
    }

    /**
     * Creates the dialog.
     */
    @Override
    @NotNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fetch the arguments
        Bundle bundle = getArguments();
        DialogMessageData configuration = bundle.getParcelable(USER_MESSAGE_DIALOG_CONFIGURATION_KEY);
        // A missing configuration is logged and replaced by a default one, so a dialog is still
        // built.
        if (configuration == null) {
            // The configuration should be set, just in case create a new one with defaults
            CrcLogger.LOG_ERROR(LOG_TAG, "Dialog Message Data is null");
            configuration = new DialogMessageData();
        }

        // Extract all of the fields
        final int id = configuration.getCallbackId();
        final String title = configuration.getTitle();
        final String message = configuration.getDetailMessage();
        final String okTitle = configuration.getOKTitle();
        final boolean shouldHaveCancel = configuration.shouldHaveCancelOption();

        AlertDialog dialog;
        // Without a Cancel option, the only result ever reported is false.
        if (!shouldHaveCancel) {
            dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(okTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With no listener set, a click only dismisses the dialog and no
                            // result is delivered.
                            if (m_listener != null) {
                                m_listener.onUserMessageDialogResult(id, false);
                            }
                        }
                    })
                    .create();
        } else {
            // Show dialog with OK and Cancel
            dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(okTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (m_listener != null) {
                                m_listener.onUserMessageDialogResult(id, false);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        // Cancel uses the platform label rather than a configured title. It is the
                        // only button that reports true.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (m_listener != null) {
                                m_listener.onUserMessageDialogResult(id, true);
                            }
                        }
                    })
                    .create();
        }

        return dialog;
    }
}
