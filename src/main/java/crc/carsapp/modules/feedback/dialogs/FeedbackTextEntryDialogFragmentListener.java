package crc.carsapp.modules.feedback.dialogs;

import org.jetbrains.annotations.NotNull;

/**
 * Receives events from FeedbackTextEntryDialogFragment. A cancel is reported for the cancel button
 * and also for dismissing by back press or touching outside.
 */
public interface FeedbackTextEntryDialogFragmentListener {

    /** Handles the submit click in the dialog
     * @param fragment The dialog fragment that was the source of the event
     * @param text The text that the user entered */
    void onFeedbackTextEntrySubmit(@NotNull final FeedbackTextEntryDialogFragment fragment,
                                   @NotNull final String text);

    /** Handles the cancel click, the user clicking off the dialog or hitting back button */
    void onFeedbackTextEntryCancel(@NotNull final FeedbackTextEntryDialogFragment fragment);

    /** Handles the user clicking the mic button or label */
    void onFeedbackTextEntryAudioButtonClick(@NotNull final FeedbackTextEntryDialogFragment fragment);

}
