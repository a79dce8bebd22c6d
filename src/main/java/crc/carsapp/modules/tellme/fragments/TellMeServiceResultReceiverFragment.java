package crc.carsapp.modules.tellme.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;

import org.jetbrains.annotations.NotNull;

/**
 * Retained fragment that owns the ResultReceiver handed to TellMeSessionService, so the same
 * receiver outlives activity recreation.
 */
public class TellMeServiceResultReceiverFragment extends Fragment {
    /**
     * Interface class responsible for receiving notifications from the TellMeSessionService
     */
    public interface TellMeServiceResultReceiverFragmentListener {
        /**
         * Notification that we are going to speak via text to speech some text
         * @param text the text we are speaking out loud
         */
        void onTellMeServiceWillSpeak(@NotNull String text);

        /**
         * Notification that the text to speech engine is done speaking
         */
        void onTellMeServiceDoneSpeaking();
    }

    /**
     * The receiver of our service's speech notifications
     */
    private class TellMeSessionResultReceiver extends ResultReceiver {
        public TellMeSessionResultReceiver(@NotNull Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, @NotNull Bundle resultData) {
            // Results arriving while detached are dropped, because there is no activity to notify.
            if (!isAdded()) {
                return;
            }
            // The hosting activity must implement TellMeServiceResultReceiverFragmentListener, or
            // this cast throws.
            TellMeServiceResultReceiverFragmentListener listener = (TellMeServiceResultReceiverFragmentListener) getActivity();

            /* Make sure this listener switches on the same values sent by the
             * TellMeSessionService
             */
            switch (resultCode) {
                // Code 1 means speech is about to start. A missing "text" entry gives "". Codes
                // other than 0 and 1 are ignored.
                case 1:
                    String text = resultData.getString("text", "");
                    listener.onTellMeServiceWillSpeak(text);
                    break;
                case 0:
                    listener.onTellMeServiceDoneSpeaking();
                    break;
            }
        }
    }
    
    // View helpers
    @NotNull private ResultReceiver m_resultReceiver;
    
    /**
     * Creates a ResultReceiverFragment that is listening for results from the TellMeService
     */
    public TellMeServiceResultReceiverFragment() {
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler binds to the looper of the thread running onCreate, and onReceiveResult runs
        // there.
        m_resultReceiver = new TellMeSessionResultReceiver(new Handler());
    }

    /**
     * Gets the result receiver
     * @return a ResultReceiver that listens for notifications from the TellMeSessionService
     */
    @NotNull
    public ResultReceiver getResultReceiver() {
        return m_resultReceiver;
    }
}
