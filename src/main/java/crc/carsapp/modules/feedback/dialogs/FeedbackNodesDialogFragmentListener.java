package crc.carsapp.modules.feedback.dialogs;

import org.jetbrains.annotations.NotNull;

/** Listener for an event when the user selects a feedback module
 * in the {@link FeedbackNodesDialogFragment} alert dialog */
public interface FeedbackNodesDialogFragmentListener {

    /** Notification of a feedback node selection
     *
     * @param fragment The fragment that is reporting the event
     * @param index The index of the item that was selected
     */
    void onFeedbackNodeSelected(@NotNull final FeedbackNodesDialogFragment fragment, final int index);

}
