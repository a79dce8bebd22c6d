/*
 * Callbacks by which FeedbackControllerFragment reports a cancelled text entry or a finished
 * submission and whether it succeeded.
 */
package crc.carsapp.modules.feedback;

import org.jetbrains.annotations.NotNull;

/**
 * Listener for {@link FeedbackControllerFragment} events.
 */
public interface FeedbackControllerListener {
    void onFeedbackControllerCancel(@NotNull FeedbackControllerFragment fragment);
    void onFeedbackControllerSubmission(@NotNull FeedbackControllerFragment fragment, boolean wasSuccessful);
}
