package crc.carsapp.modules.signs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import crc.carsapp.R;
import crc.carsapp.fragments.AlbumItemFragment;
import crc.carsapp.fragments.AlbumItemFragmentWithCyclingContent;
import crc.carsapp.modules.signs.models.RoadSign;
import crc.carsapp.modules.signs.models.json.TGRoadSignDisplayPage;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The <code>SignsAlbumItemFragment</code> class shows a single road sign in the
 * signs album and cycles through its message pages.
 */
public class SignsAlbumItemFragment extends AlbumItemFragment implements AlbumItemFragmentWithCyclingContent {
    private static final String SIGNS_ALBUM_ITEM_FRAGMENT_SIGN_KEY = "sign";
    @Nullable
    private Timer m_cycleMessageTimer;
    private int m_currentMessageIndex;
    @NotNull
    private RoadSign m_roadSign;

    /**
     * This method vends a newly created <code>SignsAlbumItemFragment</code> for
     * the given <code>RoadSign</code>.
     *
     * @return
     */
    public static Fragment newInstance(RoadSign roadSign) {
        SignsAlbumItemFragment signsAlbumItemFragment = new SignsAlbumItemFragment();
        // Ensure that the fragment stays alive when the screen is rotated.
        signsAlbumItemFragment.setRetainInstance(true);
        Bundle arguments = new Bundle(1);
        // Pass the road sign to the fragment.
        arguments.putParcelable(SIGNS_ALBUM_ITEM_FRAGMENT_SIGN_KEY, roadSign);
        signsAlbumItemFragment.setArguments(arguments);
        return signsAlbumItemFragment;
    }

    /**
     * This method retrieves the <code>RoadSign</code> from the argument
     * bundle sent to this <code>SignsAlbumItemFragment</code>. Also, starts the
     * timer to cycle messages if this is the current album item.
     *
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = this.getArguments();
        // m_roadSign must be set here, before onCreateView reads it.
        m_roadSign = arguments.getParcelable(SIGNS_ALBUM_ITEM_FRAGMENT_SIGN_KEY);

        SignsAlbumActivity signsAlbumActivity = (SignsAlbumActivity) getActivity();
        // If given album is currently on the screen, then enable the timer to cycle messages.
        if (this == signsAlbumActivity.getCurrentItemFragment()) {
            startCycleTimer();
        }
    }

    /**
     * This method inflates the view of this album item with the sign's
     * name and first message page. Also, sets the font of the sign
     * text to <code>Courier_Prime.ttf</code>.
     *
     */
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.signs_album_item, container, false);

        // Add the sign name.
        TextView headerTitleTextView = (TextView) view.findViewById(R.id.album_view_title);
        headerTitleTextView.setText(m_roadSign.getName());

        ImageView iconImageView = (ImageView) view.findViewById(R.id.header_icon);
        iconImageView.setImageResource(R.drawable.sign_active);

        List<TGRoadSignDisplayPage> roadSignPages = m_roadSign.getPages();

        // Add the sign text.
        if (!roadSignPages.isEmpty()) {
            TGRoadSignDisplayPage page = roadSignPages.get(0);
            String text = getTextForPage(page);

            TextView signDisplayView = (TextView) view.findViewById(R.id.sign_text);
            signDisplayView.setText(text);
            // The custom font is applied only when there is a container to take a context from.
            if (container != null) {
                Context context = container.getContext();
                Typeface font = Typeface.createFromAsset(context.getAssets(), "Courier_Prime.ttf");
                signDisplayView.setTypeface(font);
            }
        }
        return view;
    }

    /**
     * Starts the timer that cycles the sign messages.
     *
     * Note: The signs_message_cycle_interval integer defines the interval to cycle
     * sign messages, in milliseconds.
     */

    // AlbumItemFragmentWithCyclingContent methods
    @Override
    public void startCycleTimer() {
        // Only create a new timer if one isn't already running.
        if (m_cycleMessageTimer == null)
        {
            // For example, an interval of 5000 means the first change comes 5 s after start and
            // then every 5 s.
            int durationInMills = getResources().getInteger(R.integer.signs_message_cycle_interval);
            // Handler() binds to the calling thread's looper, so this must be called on the UI
            // thread for the posted cycling to run there.
            Handler handler = new Handler();
            m_cycleMessageTimer = new Timer();
            m_cycleMessageTimer.schedule(new CycleMessageTimerTask(handler), durationInMills, durationInMills);
        }
    }

    @Override
    public void stopCycleTimer() {
        if (m_cycleMessageTimer != null) {
            // A page change already posted to the handler may still run after cancel. cycleMessage
            // tolerates a missing view.
            m_cycleMessageTimer.cancel();
            m_cycleMessageTimer = null;
        }
    }

    /**
     * This method shows the next message page.
     */
    private void cycleMessage() {
        List<TGRoadSignDisplayPage> roadSignPages = m_roadSign.getPages();

        int messageCount = roadSignPages.size();
        // Increment the message index and wrap it if necessary.
        ++m_currentMessageIndex;
        if (m_currentMessageIndex >= messageCount) {
            m_currentMessageIndex = 0;
        }

        if (messageCount > 0) {
            // Display the next page of the sign.
            TGRoadSignDisplayPage page = roadSignPages.get(m_currentMessageIndex);
            String text = getTextForPage(page);
            View v = getView();
            if (v != null) {
                TextView textView = (TextView) v.findViewById(R.id.sign_text);
                if (textView != null) {
                    textView.setText(text);
                }
            }
        }
    }

    /**
     * Returns the text to display for the lines of the given page.
     */
    @NotNull
    private String getTextForPage(@NotNull TGRoadSignDisplayPage page) {
        List<String> roadSignPageLines = page.getLines();

        // remove any extra spaces.
        String text = TextUtils.join("\n", roadSignPageLines).trim().replaceAll(" +", " ");

        return text;
    }

    /**
     * The <code>SignsAlbumItemFragment.CycleMessageTimerTask</code> class is a
     * private class which enables a timer based way to cycle the messages of
     * the road sign.
     *
     */
    private class CycleMessageTimerTask extends TimerTask {
        private Handler m_handler;

        private CycleMessageTimerTask(Handler handler) {
            m_handler = handler;
        }

        /**
         * This runs on the Timer's background thread.
         */
        @Override
        public void run() {
            // Using a handler so that the message cycling runs on the UI thread.
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    cycleMessage();
                }
            });
        }
    }
}
