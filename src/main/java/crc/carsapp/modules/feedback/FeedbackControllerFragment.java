/*
 * Drives feedback for one event report: it walks the feedback tree through a chain of choice
 * dialogs, optionally collects typed text or an audio recording, then saves a FeedbackSubmission
 * and reports the outcome. start shows the root nodes; each selection records the node id and then
 * descends into children, opens text entry, or submits at once. Text entry can hand over to the
 * audio recorder, whose submit also saves. m_currentNodes maps a dialog's selection index back to
 * a node, and one lazily created submission gathers node id, text and audio path.
 */
package crc.carsapp.modules.feedback;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.Toast;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.Saveable;
import crc.carsapp.R;
import crc.carsapp.modules.feedback.dialogs.FeedbackAudioRecorderDialogFragment;
import crc.carsapp.modules.feedback.dialogs.FeedbackAudioRecorderDialogFragmentListener;
import crc.carsapp.modules.feedback.dialogs.FeedbackNodesDialogFragment;
import crc.carsapp.modules.feedback.dialogs.FeedbackNodesDialogFragmentListener;
import crc.carsapp.modules.feedback.dialogs.FeedbackTextEntryDialogFragment;
import crc.carsapp.modules.feedback.dialogs.FeedbackTextEntryDialogFragmentListener;
import crc.carsapp.modules.feedback.models.FeedbackSubmission;
import crc.carsapp.modules.feedback.models.FeedbackTree;
import crc.carsapp.modules.feedback.models.FeedbackTreeNode;
import crc.eventreportskit.models.EventReport;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fragment for controlling feedback submissions. This object can handle scenarios where
 * users provide typed text, recorded audio or a selection from the feedback tree. The
 * fragment is retained across configuration changes.
 */
public class FeedbackControllerFragment extends Fragment implements FeedbackNodesDialogFragmentListener,
                                                                    FeedbackTextEntryDialogFragmentListener,
                                                                    FeedbackAudioRecorderDialogFragmentListener {
    private static final String LOG_TAG = "FeedbackController";

    /**
     * Every dialog uses this one tag in the child fragment manager.
     */
    private static final String DIALOG_FRAGMENT_TAG = "feedback";
    private static final String FEEDBACK_CONTROLLER_FRAGMENT_FEEDBACK_TREE_KEY = "feedbackTree";
    private static final String FEEDBACK_CONTROLLER_FRAGMENT_EVENT_REPORT_KEY = "eventReport";

    @NotNull
    public static FeedbackControllerFragment newInstance(@NotNull EventReport eventReport, @NotNull FeedbackTree feedbackTree) {
        FeedbackControllerFragment fragment = new FeedbackControllerFragment();
        fragment.setRetainInstance(true);

        Bundle args = new Bundle(2);
        args.putParcelable(FEEDBACK_CONTROLLER_FRAGMENT_EVENT_REPORT_KEY, eventReport);
        args.putParcelable(FEEDBACK_CONTROLLER_FRAGMENT_FEEDBACK_TREE_KEY, feedbackTree);
        fragment.setArguments(args);

        return fragment;
    }

    @NotNull
    private FeedbackTree m_feedbackTree;
    @NotNull
    private EventReport m_eventReport;
    @Nullable
    private FeedbackSubmission m_submission;
    /**
     * The nodes behind the choice dialog last shown; onFeedbackNodeSelected's index refers to this
     * list.
     */
    @Nullable
    private List<FeedbackTreeNode> m_currentNodes;
    /**
     * Optional; when null, cancel and submission results go unreported apart from the toast.
     */
    @Nullable
    private FeedbackControllerListener m_listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        m_eventReport = args.getParcelable(FEEDBACK_CONTROLLER_FRAGMENT_EVENT_REPORT_KEY);
        m_feedbackTree = args.getParcelable(FEEDBACK_CONTROLLER_FRAGMENT_FEEDBACK_TREE_KEY);
    }

    @NotNull
    public FeedbackSubmission getSubmission() {
        // Created on first use with the report id and then reused, so later steps add to the same
        // submission; each tree selection overwrites the node id, so the deepest selected node is
        // the one saved.
        if (m_submission == null) {
            String eventReportId = m_eventReport.getId();
            m_submission = new FeedbackSubmission(eventReportId);
        }

        return m_submission;
    }

    public void setListener(@Nullable FeedbackControllerListener listener) {
        m_listener = listener;
    }

    /**
     * Needs onCreate to have run, since the tree comes from the fragment arguments.
     */
    public void start() {
        displayDialogForNodes(m_feedbackTree.getNodes());
    }

    @Override
    public void onFeedbackNodeSelected(@NotNull FeedbackNodesDialogFragment fragment, int which) {
        // Holds because the choice dialog is only shown by displayDialogForNodes, which sets this
        // list first.
        assert m_currentNodes != null;

        // which is the position in the prompt array built from this same list, e.g. which 1 picks
        // the second node.
        FeedbackTreeNode selectedNode = m_currentNodes.get(which);
        List<FeedbackTreeNode> childNodes = selectedNode.getChildNodes();

        FeedbackSubmission submission = getSubmission();
        submission.setFeedbackNodeId(selectedNode.getId());

        // Children take precedence over the text flag; a leaf that allows no text submits at once.
        if (childNodes != null && childNodes.size() > 0) {
            displayDialogForNodes(childNodes);
        }
        else if (selectedNode.getAllowUserText() == true) {
            showTextEntryDialog();
        }
        else {
            submitEventFeedback();
        }
    }

    @Override
    public void onFeedbackTextEntrySubmit(@NotNull FeedbackTextEntryDialogFragment fragment, @NotNull String text) {
        FeedbackSubmission submission = getSubmission();
        submission.setUserText(text);
        submitEventFeedback();
    }

    @Override
    public void onFeedbackTextEntryCancel(@NotNull FeedbackTextEntryDialogFragment fragment) {
        // Cancelling text entry tells the listener, while cancelling the recorder does not.
        if (m_listener != null) {
            m_listener.onFeedbackControllerCancel(this);
        }
    }

    @Override
    public void onFeedbackTextEntryAudioButtonClick(@NotNull FeedbackTextEntryDialogFragment fragment) {
        fragment.dismiss();

        FeedbackAudioRecorderDialogFragment audioRecorderFragment = FeedbackAudioRecorderDialogFragment.newInstance();
        audioRecorderFragment.show(getChildFragmentManager(), DIALOG_FRAGMENT_TAG);
        audioRecorderFragment.setListener(this);
    }

    @Override
    public void onFeedbackAudioRecorderDialogFragmentSubmit(@NotNull FeedbackAudioRecorderDialogFragment fragment) {
        fragment.dismiss();

        FeedbackSubmission submission = getSubmission();
        submission.setAudioFilePath(fragment.getRecordingFilePath());
        submitEventFeedback();
    }

    @Override
    public void onFeedbackAudioRecorderDialogFragmentCancel(@NotNull FeedbackAudioRecorderDialogFragment fragment) {
        // Only the recorder closes; nothing is saved and the listener is not told.
        fragment.dismiss();
    }

    private void displayDialogForNodes(@NotNull List<FeedbackTreeNode> nodes) {
        m_currentNodes = nodes;

        int numNodes = nodes.size();
        // Prompts keep node order so a selected index maps straight back to its node.
        String[] textNodeNames = new String[numNodes];
        for (int i = 0; i < numNodes; i += 1) {
            FeedbackTreeNode thisNode = nodes.get(i);
            textNodeNames[i] = thisNode.getPrompt();
        }

        FeedbackNodesDialogFragment dialogFragment = FeedbackNodesDialogFragment.newInstance(textNodeNames);
        dialogFragment.show(getChildFragmentManager(), DIALOG_FRAGMENT_TAG);
        dialogFragment.setListener(this);
    }

    private void submitEventFeedback() {

        // Captured for the asynchronous save callback, which uses it for the toast.
        final Context context = getActivity();

        FeedbackSubmission submission = getSubmission();
        submission.save(context, new Saveable.SaveableListener() {
            @Override
            public void onSave(@NotNull Saveable item, @NotNull ApiResponseWrapper apiResponse) {
                boolean requestSucceeded = apiResponse.wasRequestSuccessful();

                // Both the toast text and the listener's flag come from wasRequestSuccessful.
                int messageResourceId = requestSucceeded ? R.string.feedback_submitted_msg : R.string.feedback_submit_failed_msg;
                Toast toast = Toast.makeText(context, messageResourceId, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                if (m_listener != null) {
                    m_listener.onFeedbackControllerSubmission(FeedbackControllerFragment.this, requestSucceeded);
                }
            }
        });
    }

    private void showTextEntryDialog(){
        String description = m_eventReport.getDescriptionHeader();
        // A missing header becomes an empty string for the text dialog.
        if (description == null) {
            description = "";
        }
        FeedbackTextEntryDialogFragment textFragment = FeedbackTextEntryDialogFragment.newInstance(description);
        textFragment.show(getChildFragmentManager(), DIALOG_FRAGMENT_TAG);
        textFragment.setListener(this);
    }
}
