/*
 * Models one feedback answer for a situation and sends it to the event feedback service. The
 * situation id forms the request path, and the chosen node id, optional free text and optional
 * recorded audio file supply the rest. save picks one of two routes: with no audio path it uses
 * the inherited Saveable save, and with an audio path it uploads the file on a worker thread and
 * reports back on the thread that called save. isNew always returns true, so each instance counts
 * as a new record rather than an update.
 */
package crc.carsapp.modules.feedback.models;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.fasterxml.jackson.annotation.JsonIgnore;

import crc.apikit.ApiResponseWrapper;
import crc.apikit.NetworkingHelper;
import crc.apikit.Saveable;
import crc.carsapp.R;

import java.io.File;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FeedbackSubmission extends Saveable {

    private static final String FEEDBACK_SUBMISSION_SITUATION_ID_KEY = "situationId";
    private static final String FEEDBACK_SUBMISSION_FEEDBACK_NODE_ID_KEY = "responseId";
    private static final String FEEDBACK_SUBMISSION_USER_TEXT_KEY = "userFreeText";
    private static final String FEEDBACK_SUBMISSION_AUDIO_FILE_PATH_KEY = "audioFilePat";

    @NotNull
    private String m_situationId = "";

    @NotNull
    private String m_feedbackNodeId = "";

    @Nullable
    private String m_userText;

    /**
     * When this is non-null, save takes the upload route, and the file at this path is deleted
     * once the upload call returns.
     */
    @Nullable
    private String m_audioFilePath;

    public FeedbackSubmission() {
        super();
    }

    public FeedbackSubmission(@NotNull String situationId) {
        m_situationId = situationId;
    }

    @NotNull
    public String getFeedbackNodeId() {
        return m_feedbackNodeId;
    }

    public void setFeedbackNodeId(@NotNull String feedbackNodeId) {
        m_feedbackNodeId = feedbackNodeId;
    }

    @Nullable
    public String getUserText() {
        return m_userText;
    }

    public void setUserText(@Nullable String userText) {
        m_userText = userText;
    }

    /**
     * Marked for Jackson to ignore, so the local device path stays out of the serialized
     * properties.
     */
    @JsonIgnore
    public void setAudioFilePath(@Nullable String audioFilePath) {
        m_audioFilePath = audioFilePath;
    }

    @Override
    public boolean isNew() {
        return true;
    }

    @Override
    @Nullable
    public String getURL(@NotNull Context context) {
        String result = context.getString(R.string.eventfeedback_api_base) +
                "/eventReports/" + Uri.encode(m_situationId) + "/feedback";

        if (m_audioFilePath != null) {
            result += "?" + FEEDBACK_SUBMISSION_FEEDBACK_NODE_ID_KEY + "=" +
                    Uri.encode(m_feedbackNodeId);
        }

        return result;
    }

    @Override
    public void fetch(@NotNull Context context) {
        fetch(context, Object.class);
    }

    @Override
    public void fetch(@NotNull Context context, @Nullable Map<String, String> headers) {
        fetch(context, Object.class, headers);
    }

    @Override
    @Nullable
    public Object processJSONResponse(@NotNull ApiResponseWrapper response) {
        return null;
    }

    @Override
    public void save(@NotNull Context context, @Nullable SaveableListener listener) {
        if (m_audioFilePath == null) {
            super.save(context, listener);
        } else {
            saveAudio(context, listener);
        }
    }

    /**
     * Call this only when m_audioFilePath is non-null. The no-argument Handler binds to the
     * calling thread's Looper, so the caller must be on a thread that has one. If getURL returns
     * null, nothing is sent and the listener is never called.
     */
    private void saveAudio(@NotNull Context context, @Nullable final SaveableListener listener) {
        assert (m_audioFilePath != null);

        final String requestString = getURL(context);
        if (requestString != null) {
            final Handler handler = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The path is read when the worker thread runs, not when save was called.
                    final File file = new File(m_audioFilePath);
                    final ApiResponseWrapper response = NetworkingHelper.postFileRequest(
                            requestString, "audio/mp4", file, FeedbackSubmission.class);

                    // Hops back to the caller's thread so listeners run where save was invoked.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyListenersOfUpdate();
                            if (listener != null) {
                                listener.onSave(FeedbackSubmission.this, response);
                            }
                        }
                    });

                    // Runs whatever the response was, and it may finish before or after the posted
                    // listeners run.
                    file.delete();
                }
            }).start();
        }
    }
}
