package crc.carsapp.modules.feedback.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.uikit.AbsPreservedDialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialogfragment for recording audio within the {@link android.app.AlertDialog}
 * interface
 */
public class FeedbackAudioRecorderDialogFragment extends AbsPreservedDialogFragment
{
    private static final String LOG_TAG = "FeedbackAudioRecorderFragment";
    /** Handler for updating the UI components while recording/playing back */
    @NotNull private Handler m_uiThreadHandler;

    @NotNull private TextView m_topLabel;
    @NotNull private SeekBar m_seekBar;
    @NotNull private ImageView m_playRecordButton;
    @NotNull private TextView m_buttonLabel;
    @NotNull private Button m_submitButton;
    @NotNull private TextView m_minTimeTextView;
    @NotNull private TextView m_maxTimeTextView;

    /** Audio recorder media object */
    @Nullable private MediaRecorder m_mediaRecorder;
    /** Audio player media object */
    @Nullable private MediaPlayer m_mediaPlayer;
    /** The time at which the user began recording (for updating the UI) */
    private long m_recordingStartTime = -1;
    /** Flag that indicates whether or not audio has been recorded.
     *  It remains true if audio was recorded and has not been
     *  deleted. */
    private boolean m_mediaRecorded;
    /** This is set to true by default so that the recorded audio file
     *  is deleted when the dialog is destroyed. However it is set to
     *  false when submit is clicked so that the exported audio file is
     *  still present */
    private boolean m_shouldDeleteAudio = true;
    /** Full path where the recorded audio file is located. The location is obtained
     * using getActivity().getCacheDir(), which returns a path that is specific
     * to this app */
    @NotNull private String m_recordingFilePath;

    /** The state of the recorder (whether it is playing, recording, etc) */
    @NotNull private FeedbackRecorderState m_state = FeedbackRecorderState.IDLE;
    /** The interval (in milliseconds) for how often the timer fires to
     *  update the UI components while playing/recording */
    private static final int RECORDING_TIMER_INTERVAL_MILLIS = 200;
    /** Max audio recording time in milliseconds */
    private static final int MAX_RECORDING_MILLIS = 60 * 1000;

    /** Scheduled Executor for executing runnables at fixed delay to
     * update the seek bar progress and textfields as long as the user
     * is recording or listening to an audio recording */
    @NotNull private final ScheduledThreadPoolExecutor m_threadPoolExecutor = new ScheduledThreadPoolExecutor(1);
    /** {@link java.util.concurrent.ScheduledFuture} object that will fire each time the
     * scheduled recording or playback timer fires */
    @Nullable private ScheduledFuture m_timerFuture;

    /** Listener for notifying callers when a user selected submit/cancel */
    @Nullable private FeedbackAudioRecorderDialogFragmentListener m_listener;

    /** Name of the file where the recording is stored */
    private static final String RECORDING_FILENAME = "audioFeedback.m4a";

    /**
     * Enumeration for specifying the different states of the recorder.
     * The names are pretty self explanatory.
     * Note: Its important to know that the two possible forms of the UI are either
     * (A) recording audio or (B) having a recording
     */
    private enum FeedbackRecorderState {
        /**
         * Transitions come only from the play/record button, the recorder info listener,
         * playback completion and onPause: IDLE to RECORDING to DONE_RECORDING, then
         * DONE_RECORDING and PLAYING alternate. IDLE is the starting value, and comes back only
         * when a recording is stopped before any audio arrived.
         */
        IDLE,
        RECORDING,
        DONE_RECORDING,
        PLAYING
    }

    /** Returns a new instance of {@link crc.carsapp.modules.feedback.dialogs.FeedbackAudioRecorderDialogFragment} */
    @NotNull
    public static FeedbackAudioRecorderDialogFragment newInstance() {
        FeedbackAudioRecorderDialogFragment f = new FeedbackAudioRecorderDialogFragment();
        // A retained instance keeps the recorder state, file path and executor across
        // configuration changes. onCreate and onDestroy do not run again for it, so the recording
        // file survives a rotation.
        f.setRetainInstance(true);
        return f;
    }

    /** Generates a string in the format "m:ss" for the specified number of milliseconds */
    @NotNull
    private static String getTimeStringFromMillis(final long millis) {
        // Integer division drops the fraction. For example, 75,500 ms gives 75 s, which prints as
        // "1:15", and 60,000 ms prints as "1:00".
        long seconds = millis / 1000;
        final long minutes = seconds / 60;
        seconds %= 60;

        // format the string like m:ss
        return (String.format("%d:%02d", minutes, seconds));
    }

    /** Listener for when the user presses 'play', 'record', 'stop' or 'pause' */
    private class OnPlayRecordClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // One button cycles through record, stop, play and pause, depending on the current
            // state.
            switch(m_state) {
                case IDLE:            recordAudio();        break;
                case RECORDING:       stopRecordingAudio(); break;
                case DONE_RECORDING:  playAudio();          break;
                case PLAYING:         pauseAudio();         break;
            }
        }
    }

    /** Lazy inits and configures the {@link android.media.MediaRecorder} object */
    @NotNull
    private MediaRecorder getMediaRecorder() {
        // MediaRecorder needs the source set before the output format, and the format before the
        // encoder and the other settings. The output file must be set before prepare(). A new
        // recorder is built for every recording, because stopRecordingAudio and onPause release it
        // and set it to null.
        if (m_mediaRecorder == null) {
            m_mediaRecorder = new MediaRecorder();
            m_mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            m_mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            m_mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            m_mediaRecorder.setAudioChannels(1);
            m_mediaRecorder.setAudioEncodingBitRate(64000);
            m_mediaRecorder.setAudioSamplingRate(44100);

            // Setup the max recording time. If the max is reached,
            // the audio recorder will stop recording and the onInfo listener
            // will be called
            m_mediaRecorder.setOutputFile(m_recordingFilePath);
            // The limit is 60,000 ms. When it is reached, the recorder stops itself and reports it
            // through onInfo.
            m_mediaRecorder.setMaxDuration(MAX_RECORDING_MILLIS);
            m_mediaRecorder.setOnInfoListener(new AudioRecorderInfoListener());
        }

        return m_mediaRecorder;
    }

    /** Private class for listening to a callback that is fired when the
     * audio recorder reports info, such as reaching the max duration */
    private class AudioRecorderInfoListener implements MediaRecorder.OnInfoListener {
        @Override
        public void onInfo(@NotNull final MediaRecorder recorder, final int what, final int extra) {
            // Every info event is treated as the end of the recording; `what` is not examined.
            stopRecordingAudio();
        }
    }

    /**
     * Gets the media player, creates it if is null
     *
     * @return The current media player
     */
    @NotNull
    private MediaPlayer getMediaPlayer() {
        // The player reads the file the recorder wrote, so call this only once a recording exists.
        // prepare() runs synchronously on the calling thread.
        if (m_mediaPlayer == null) {
            try {
                m_mediaPlayer = new MediaPlayer();
                m_mediaPlayer.setDataSource(m_recordingFilePath);
                m_mediaPlayer.prepare();
                m_mediaPlayer.setOnCompletionListener(new OnMediaPlayerCompleteListener());
            } catch (IOException ex) {
                CrcLogger.LOG_ERROR(LOG_TAG, "Error setting media player data source\n" + ex);
                // An IOException is rethrown unchecked, so callers always get a prepared player or
                // an exception, never null.
                throw new IllegalStateException("Error setting media player data source", ex);
            }
        }

        return m_mediaPlayer;
    }

    /** Returns the full file path to the audio recording */
    @NotNull
    public String getRecordingFilePath() {
        return m_recordingFilePath;
    }

    /** Sets the listener */
    public void setListener(@Nullable FeedbackAudioRecorderDialogFragmentListener listener) {
        m_listener = listener;
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every instance uses this one fixed path in the app cache, so only one recording exists
        // at a time.
        m_recordingFilePath   = getActivity().getCacheDir().getAbsolutePath()
            + File.separator + RECORDING_FILENAME;
        // m_shouldDeleteAudio is still true here, so a file left by an earlier instance, including
        // a submitted one, is removed.
        deleteAudioFile();
        // The handler binds to the looper of the thread running onCreate, the main thread. Timer
        // ticks posted to it therefore run on the UI thread.
        m_uiThreadHandler = new Handler();
    }

    /** {@inheritDoc} */
    @NotNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Context context = getActivity();
        final View view = View.inflate(context, R.layout.feedback_record_play_view, null);

        // Views are looked up again on every onCreateDialog, so the fields always point at the
        // current dialog's layout.
        m_topLabel              = (TextView)view.findViewById(R.id.feedback_header_label);
        m_seekBar               = (SeekBar)view.findViewById(R.id.feedback_seekbar);
        m_playRecordButton      = (ImageView)view.findViewById(R.id.feedback_record_play_btn);
        m_buttonLabel           = (TextView)view.findViewById(R.id.feedback_record_play_label);
        m_submitButton          = (Button)view.findViewById(R.id.feedback_submit_button);
        m_minTimeTextView       = (TextView)view.findViewById(R.id.feedback_mintime_label);
        m_maxTimeTextView       = (TextView)view.findViewById(R.id.feedback_maxtime_label);

        m_seekBar.setOnSeekBarChangeListener(new SeekBarListener());
        m_playRecordButton.setOnClickListener(new OnPlayRecordClickListener());
        m_submitButton.setOnClickListener(new OnSubmitClick());
        view.findViewById(R.id.feedback_cancel_button).setOnClickListener(new OnCancelClick());

        final AlertDialog dialog = new AlertDialog.Builder(context)
            .setView(view).create();
        dialog.setOnShowListener(new android.content.DialogInterface.OnShowListener() {
            @Override
            public void onShow(final android.content.DialogInterface di) {
                // Set dialog to match parent
                final Window window = dialog.getWindow();
                final WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                wlp.copyFrom(window.getAttributes());
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(wlp);

                // Reapplying the current state shows the retained state, not the layout defaults,
                // when the dialog is rebuilt after a configuration change.
                setState(m_state);
            }
        });

        return dialog;
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();

        // A recording in progress is stopped and kept, and playback is paused where it stands,
        // as the button would, before both media objects are released. Their getters rebuild them
        // lazily on next use.
        if (m_state == FeedbackRecorderState.RECORDING) {
            stopRecordingAudio();
        } else if (m_state == FeedbackRecorderState.PLAYING) {
            pauseAudio();
        }

        if (m_mediaRecorder != null) {
            m_mediaRecorder.release();
            m_mediaRecorder = null;
        }

        if (m_mediaPlayer != null) {
            m_mediaPlayer.release();
            m_mediaPlayer = null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The file is kept only if submit was pressed.
        deleteAudioFile();

        // Shutting down the executor keeps its single thread from outliving the fragment.
        // cancel(true) also interrupts a tick that is already running.
        m_threadPoolExecutor.shutdown();
        if (m_timerFuture != null) {
            m_timerFuture.cancel(true);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCancel(final DialogInterface dialog) {
        // Back press or touching outside the dialog reports cancel the same way as the cancel
        // button.
        super.onCancel(dialog);

        if(m_listener != null) {
            m_listener.onFeedbackAudioRecorderDialogFragmentCancel(FeedbackAudioRecorderDialogFragment.this);
        }
    }

    /** Sets the current state of the 'recorder' or 'player' */
    private void setState(@NotNull FeedbackRecorderState state) {
        // Each case only changes what differs from the previous state. RECORDING keeps IDLE's
        // image and top label, and PLAYING keeps DONE_RECORDING's. The seek bar max is 60,000
        // while recording and the recording's length after that.
        final Resources resources = getResources();
        m_state = state;
        switch(state) {
            case IDLE:
                m_topLabel.setText(R.string.feedback_record_prompt);
                m_playRecordButton.setImageResource(R.drawable.record_btn);
                m_playRecordButton.setColorFilter(resources.getColor(R.color.darkGray));
                m_buttonLabel.setText(R.string.feedback_record);
                m_submitButton.setVisibility(View.INVISIBLE);
                m_seekBar.setMax(MAX_RECORDING_MILLIS);
                m_seekBar.setEnabled(false);
                break;
            case RECORDING:
                m_playRecordButton.setColorFilter(Color.RED);
                m_seekBar.setEnabled(false);
                m_buttonLabel.setText(R.string.feedback_stop);
                break;
            case DONE_RECORDING:
                m_topLabel.setText(R.string.feedback_playback_prompt);
                m_playRecordButton.setImageResource(R.drawable.play_btn);
                m_playRecordButton.setColorFilter(resources.getColor(R.color.darkGray));
                m_buttonLabel.setText(R.string.feedback_play);
                m_submitButton.setVisibility(View.VISIBLE);
                m_seekBar.setEnabled(true);

                // Creating the player here prepares the freshly stopped file. Using its duration
                // as the max makes seek bar progress and seekTo share the same millisecond units.
                final MediaPlayer player = getMediaPlayer();
                m_seekBar.setMax(player.getDuration());
                break;
            case PLAYING:
                m_playRecordButton.setImageResource(R.drawable.pause_btn);
                m_seekBar.setEnabled(false);
                m_buttonLabel.setText(R.string.feedback_pause);
                break;
        }

        updatePlaybackTimeLabelText();
    }

    /** Updates the text in the playback time labels (min/max recording length) */
    private void updatePlaybackTimeLabelText() {
        // Despite its name, `seconds` holds milliseconds in both branches.
        final long seconds;
        final String minText;
        final String maxText;

        // If we have a recording, use the media player to get the duration.
        if (m_mediaRecorded) {
            final MediaPlayer player = getMediaPlayer();
            final int duration       = player.getDuration();
            seconds                  = player.getCurrentPosition();
            minText                  = getTimeStringFromMillis(seconds);
            maxText                  = getTimeStringFromMillis(duration);
        }
        else {
            // If its not playing back, use a simple time calculation starting
            // from the time when the user began recording
            if (m_recordingStartTime > 0) {
                // Here -1 and 0 both mean not recording. For example, 12,400 ms after start the
                // labels read "0:12" and "1:00".
                seconds = (new Date().getTime() - m_recordingStartTime);
            }
            else {
                seconds = 0;
            }

            minText = getTimeStringFromMillis(seconds);
            maxText = getTimeStringFromMillis(MAX_RECORDING_MILLIS);
        }

        m_minTimeTextView.setText(minText);
        m_maxTimeTextView.setText(maxText);
    }

    /** Starts recording audio from the device mic */
    private void recordAudio() {
        final MediaRecorder recorder = getMediaRecorder();
        try {
            // prepare() must come after all the setters and before start().
            recorder.prepare();
        } catch (IOException e) {
            CrcLogger.LOG_ERROR(LOG_TAG, "Error preparing to record\n" + e);
        }

        // No recording is available until this one is stopped
        m_mediaRecorded = false;

        recorder.start();
        // The start time also drives the seek bar progress in onRecordingTimerFire.
        m_recordingStartTime = new Date().getTime();

        startRecordingPlaybackTimer();

        setState(FeedbackRecorderState.RECORDING);
    }

    /** Stops recording audio and shows the user an option to play it back */
    private void stopRecordingAudio() {
        boolean recorded = true;
        if (m_mediaRecorder != null) {
            // stop() must come before release(). A released recorder cannot be reused, hence the
            // reset to null. stop() throws when no audio has arrived yet, as on a stop right after
            // record; the file then holds nothing to play, and the recorder starts over.
            try {
                m_mediaRecorder.stop();
            } catch (RuntimeException e) {
                CrcLogger.LOG_ERROR(LOG_TAG, "Error stopping the recording\n" + e);
                recorded = false;
            }
            m_mediaRecorder.release();
            m_mediaRecorder = null;
        }

        // Kill the timer
        if (m_timerFuture != null) {
            // cancel(false) lets a tick that is already running finish. A UI update it has already
            // posted still runs, and by then it reads the player position.
            m_timerFuture.cancel(false);
        }

        m_mediaRecorded = recorded;
        // Resetting the start time to -1 makes the timer and labels switch from elapsed time to
        // the player position.
        m_recordingStartTime = -1;

        // Reset the seek bar
        m_seekBar.setProgress(0);

        setState(recorded ? FeedbackRecorderState.DONE_RECORDING : FeedbackRecorderState.IDLE);
    }

    /** Starts playing the recording from the seek bar position */
    private void playAudio() {
        final MediaPlayer player = getMediaPlayer();
        // Playback resumes from the seek bar position in ms. After completion that position is 0,
        // so playback restarts from the beginning.
        player.seekTo(m_seekBar.getProgress());
        player.start();

        // The same timer serves recording and playback; starting it cancels any previous future.
        startRecordingPlaybackTimer();

        setState(FeedbackRecorderState.PLAYING);
    }

    /** Stops playback but doesn't clear the playback time, so that the
     * user can resume playback from where we left off */
    private void pauseAudio() {
        // The player can be null here because onPause may have released it.
        if (m_mediaPlayer != null) {
            m_mediaPlayer.pause();
        }

        // Kill the timer
        if (m_timerFuture != null) {
            m_timerFuture.cancel(false);
        }

        // We stopped, but we should be able to go back to the
        // done recording (and allowing the user to hit play again)
        setState(FeedbackRecorderState.DONE_RECORDING);
    }

    /** Starts the audio playback/recording timer */
    private void startRecordingPlaybackTimer() {
        // Only one timer is ever scheduled at a time.
        if(m_timerFuture != null) {
            m_timerFuture.cancel(false);
        }

        // timer fires every RECORDING_TIMER_INTERVAL_MILLIS milliseconds on the executor thread;
        // the UI update is posted to the UI thread
        final Runnable onFire = new Runnable() {
            @Override
            public void run() {
                m_uiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRecordingTimerFire();
                    }
                });
            }
        };

        // The first tick comes after 200 ms, then one every 200 ms after the previous tick ends,
        // which is about five UI updates per second.
        m_timerFuture = m_threadPoolExecutor.scheduleWithFixedDelay(onFire, RECORDING_TIMER_INTERVAL_MILLIS,
                RECORDING_TIMER_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
    }

    /** Listener invoked when the playback finishes */
    private class OnMediaPlayerCompleteListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(@NotNull final MediaPlayer mediaPlayer) {
            // Completion reuses the pause path to return to DONE_RECORDING. The progress is reset
            // afterwards so the next play starts at 0.
            pauseAudio();

            // reset the progress
            m_seekBar.setProgress(0);
        }
    }

    /** Private class listener for handling user interaction with the seek bar */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(@NotNull final SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek the player. The timer's own setProgress calls would otherwise
            // seek on every tick. The bar is enabled only in DONE_RECORDING.
            if (fromUser) {
                // When the user adjusts the seek bar while on the done recording
                // screen, seek the media player
                final MediaPlayer player = getMediaPlayer();
                player.seekTo(seekBar.getProgress());
            }
        }

        @Override
        public void onStartTrackingTouch(@NotNull final SeekBar seekBar) { /* do nothing */ }

        @Override
        public void onStopTrackingTouch(@NotNull final SeekBar seekBar) { /* do nothing */ }
    }

    /** Updates UI when the playback timer fires  */
    private void onRecordingTimerFire() {
        updatePlaybackTimeLabelText();
        final int progress;

        // If we are recording, simply use the time diff for the update
        // Otherwise, use the player position.
        if (m_recordingStartTime > 0) {
            progress = (int)(new Date().getTime() - m_recordingStartTime);
        }
        else {
           // The player position is in ms, matching the seek bar max set from the duration.
           progress = getMediaPlayer().getCurrentPosition();
        }

        m_seekBar.setProgress(progress);
    }

    /** Executes when the user clicks submit */
    private void onSubmitClick() {
        // Don't delete the audio file when we are done
        m_shouldDeleteAudio = false;

        // The file stays at getRecordingFilePath until another instance's onCreate deletes it,
        // since all instances share the path.
        if(m_listener != null) {
            m_listener.onFeedbackAudioRecorderDialogFragmentSubmit(FeedbackAudioRecorderDialogFragment.this);
        }
    }

    /** Executes when the user clicks cancel */
    private void onCancelClick() {
        if(m_listener != null) {
            m_listener.onFeedbackAudioRecorderDialogFragmentCancel(FeedbackAudioRecorderDialogFragment.this);
        }
    }

    /** Deletes the audio file if it exists and we should delete it */
    private void deleteAudioFile() {
        final File audioFile = new File(m_recordingFilePath);
        // The result of delete() is not checked.
        if(m_shouldDeleteAudio && audioFile.exists()) {
            audioFile.delete();
        }
    }

    /** OnClick listener for submit button */
    private class OnSubmitClick implements View.OnClickListener {
        @Override
        public void onClick(@NotNull final View view) {
            onSubmitClick();
        }
    }

    /** OnClick listener for cancel button */
    private class OnCancelClick implements View.OnClickListener {
        @Override
        public void onClick(@NotNull final View view) {
            onCancelClick();
        }
    }
}
