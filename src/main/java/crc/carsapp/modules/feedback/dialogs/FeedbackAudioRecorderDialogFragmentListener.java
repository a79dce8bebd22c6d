package crc.carsapp.modules.feedback.dialogs;

import org.jetbrains.annotations.NotNull;

/** Listener for notifying when an audio feedback is submitted or canceled */
public interface FeedbackAudioRecorderDialogFragmentListener {

    /** Called when the user clicks submit on the
     * audio recorder dialog */
    void onFeedbackAudioRecorderDialogFragmentSubmit(@NotNull final FeedbackAudioRecorderDialogFragment fragment);

    /** Called when the user clicks 'X' or 'Cancel'
     * in the dialog */
    void onFeedbackAudioRecorderDialogFragmentCancel(@NotNull final FeedbackAudioRecorderDialogFragment fragment);
}
