package crc.carsapp.modules.cameras;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.carsapp.R;
import crc.carsapp.fragments.AlbumItemFragmentWithAsyncImage;
import crc.carsapp.fragments.AlbumItemFragmentWithCyclingContent;
import crc.carsapp.modules.cameras.models.Camera;
import crc.carsapp.modules.cameras.models.CameraView;
import crc.carsapp.modules.cameras.models.CameraViewImageDownloadResult;
import crc.carsapp.util.tasks.GetCameraImageAsyncTask;
import crc.uikit.ChangeVisibilityOnCompleteAnimationListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/***************************************************************************
 *  The view controller for an individual camera displayed in a scrolling
 *  album.
 **************************************************************************/

public class CameraAlbumItemFragment extends AlbumItemFragmentWithAsyncImage
                                     implements AlbumItemFragmentWithCyclingContent,
                                                Fetchable.FetchableListener
{
    private static final String LOG_TAG = "CameraAlbumItemFragment";
    private static final String CAMERA_ALBUM_ITEM_FRAGMENT_CAMERA_KEY = "camera";

    @Nullable
    private Camera m_camera;

    private int m_currentImageIndex;
    private boolean m_isHeaderVisible = true;

    @Nullable
    private Timer m_cycleImageTimer;

    @Nullable
    private ArrayList<CameraViewImageDownloadResult> m_imageDownloads;

    /***********************************************************************
     * Creates a new instance of the fragment.
     **********************************************************************/

    public static CameraAlbumItemFragment newInstance(@NotNull Camera camera)
    {
        CameraAlbumItemFragment fragment = new CameraAlbumItemFragment();

        // Retained so the downloaded images, the current index, the header state and the timer
        // survive activity recreation.
        fragment.setRetainInstance(true);

        Bundle arguments = new Bundle(1);

        arguments.putParcelable(CAMERA_ALBUM_ITEM_FRAGMENT_CAMERA_KEY, camera);
        fragment.setArguments(arguments);

        return fragment;
    }

    /***********************************************************************
     * Called when the fragment is being created.
     **********************************************************************/

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        m_camera = getArguments().getParcelable(CAMERA_ALBUM_ITEM_FRAGMENT_CAMERA_KEY);

        // Skipped when downloads already exist, so a retained instance does not fetch again. This
        // fragment is passed as the listener, so results arrive in onFetchableUpdate or
        // onFetchableFailure.
        if (m_camera != null && m_imageDownloads == null)
            m_camera.updateNonCurrentViews(getActivity(), this);

        // The cast requires that this fragment is only hosted by CameraAlbumActivity.
        CameraAlbumActivity parentActivity = (CameraAlbumActivity)getActivity();

        // Only the page on screen starts cycling when it is created.
        if (this == parentActivity.getCurrentItemFragment())
            startCycleTimer();
    }

    /**********************************************************************
     * Get the view to display in the fragment. If there are multiple
     * images, they are cycled through at a fixed time interval. Tapping
     * the image toggles the header; the cycle button toggles cycling.
     **********************************************************************/

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.camera_album_item, container, false);

        View header = view.findViewById(R.id.album_header);

        // Restores the header state the user last chose, because the view can be rebuilt while the
        // fields are kept.
        header.setVisibility(m_isHeaderVisible ? View.VISIBLE : View.GONE);

        ImageView headerIcon = (ImageView)view.findViewById(R.id.header_icon);

        headerIcon.setImageResource(R.drawable.menu_cameras);

        TextView titleTextView = (TextView)view.findViewById(R.id.album_view_title);

        titleTextView.setText(getTitleText());

        ImageView cameraImageView = (ImageView)view.findViewById(R.id.camera_image_view);

        // The button is hidden unless there is more than one image.

        ImageButton cycleImageButton = (ImageButton)view.findViewById(R.id.cycle_image_button);

        int imageDownloadCount = getImageDownloadCount();

        // Keeps the index in range 0 to count - 1 after the view is rebuilt. It stays 0 when there
        // are no downloads.
        if (m_currentImageIndex >= imageDownloadCount)
            m_currentImageIndex = 0;

        cycleImageButton.setVisibility(imageDownloadCount > 1 ? View.VISIBLE : View.GONE);

        cameraImageView.setOnClickListener(new View.OnClickListener()
        {
            /***************************************************************
             * Handler called when the user taps on the image.
             **************************************************************/

            @Override
            public void onClick(View v)
            {
                setHeaderVisible(!m_isHeaderVisible, true);
            }
        });

        cycleImageButton.setOnClickListener(new View.OnClickListener()
        {
            /***************************************************************
             * Handler for when the user taps on the cycle button. This
             * toggles the cycling of the camera images.
             **************************************************************/

            @Override
            public void onClick(View view)
            {
                toggleCycleTimer();
            }
        });

        return view;
    }

    /***********************************************************************
     * Called when the fragment is starting.
     **********************************************************************/

    @Override
    public void onStart()
    {
        super.onStart();
        // cycleImage advances the index before drawing. With 3 downloads and index 0, image 1 is
        // shown. With one download or none, the index wraps to 0.
        cycleImage();
    }

    /***********************************************************************
     * Handler called when the fragment is destroyed.
     **********************************************************************/

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Stops the timer thread, which would otherwise keep posting cycleImage after the fragment
        // is gone.
        if (m_cycleImageTimer != null)
            m_cycleImageTimer.cancel();
    }

    /***********************************************************************
     * Handler called when the fragment is hidden in the parent album view.
     **********************************************************************/

    @Override
    public void onHideInAlbum()
    {
        super.onHideInAlbum();
        // Resets the header without animation, so a page that is scrolled back into view shows its
        // header.
        setHeaderVisible(true, false);
    }

    /**********************************************************************
     * Used to add a camera image from an asynchronous task.
     **********************************************************************/

    @Override
    public void addImage(@Nullable Bitmap bitmap, @NotNull String viewName)
    {
        // Precondition: m_imageDownloads must already exist, created in onFetchableUpdate or
        // onFetchableFailure. Java assertions are off by default, so the next line would throw
        // NullPointerException instead.
        assert (m_imageDownloads != null);

        m_imageDownloads.add(new CameraViewImageDownloadResult(bitmap, viewName));

        int count = m_imageDownloads.size();

        // Draws the first entry at once. cycleImage moves the index from 0 to 1, and with a count
        // of 1 it wraps back to 0.
        if (count == 1)
            cycleImage();

        ImageButton cycleImageButton = getCycleImagesButton();

        if (cycleImageButton != null)
            cycleImageButton.setVisibility(count < 2 ? View.GONE : View.VISIBLE);
    }

    /***********************************************************************
     * Toggles the timer used to cycle the camera images.
     **********************************************************************/

    public void toggleCycleTimer()
    {
        // A null timer means cycling is off; the field also serves as the running flag.
        if (m_cycleImageTimer == null)
            startCycleTimer();
        else
            stopCycleTimer();
    }

    /***********************************************************************
     * Starts the timer used to cycle the camera images.
     **********************************************************************/

    @Override
    public void startCycleTimer()
    {
        // Does nothing if the timer is already running, so repeated calls never create a second
        // timer.
        if (m_cycleImageTimer == null)
        {
            Resources resources = getResources();
            int durationInMills = resources.getInteger(R.integer.camera_cycle_duration);
            // The Handler binds to the calling thread's looper, so the ticks posted from the Timer
            // thread run cycleImage there.
            Handler handler = new Handler();

            m_cycleImageTimer = new Timer();
            // The first tick comes after one full period and then one comes every period, in
            // milliseconds from the resource.
            m_cycleImageTimer.schedule(new CycleImageTimerTask(handler),
                                       durationInMills,
                                       durationInMills);

            // While cycling, the button shows the stop image.
            Drawable startCyclingDrawable = resources.getDrawable(R.drawable.cycle_phase_stop);
            ImageButton cycleImageButton = getCycleImagesButton();

            if (cycleImageButton != null)
                cycleImageButton.setImageDrawable(startCyclingDrawable);
        }
    }

    /***********************************************************************
     * Stops the timer used to cycle the camera images.
     **********************************************************************/

    @Override
    public void stopCycleTimer()
    {
        if (m_cycleImageTimer != null)
        {
            m_cycleImageTimer.cancel();
            m_cycleImageTimer = null;
        }

        // The button image is reset even when no timer was running.
        Drawable startCyclingDrawable = getResources().getDrawable(R.drawable.cycle_phase_start);
        ImageButton cycleImageButton = getCycleImagesButton();

        if (cycleImageButton != null)
            cycleImageButton.setImageDrawable(startCyclingDrawable);
    }

    /***********************************************************************
     * Called to change the current camera image.
     **********************************************************************/

    public void cycleImage()
    {
        // Example: with count 3 and index 2, the index goes to 3 and wraps to 0. With count 0, the
        // index is 0 and the image is cleared to null.
        int count = getImageDownloadCount();

        // Increment and wrap the current image index.

        ++m_currentImageIndex;

        if (m_currentImageIndex >= count)
            m_currentImageIndex = 0;

        // Change the fragment's image to match the image index.

        Bitmap bitmap = null;
        // The view getters return null before onCreateView or after the view is destroyed. Timer
        // ticks and downloads can arrive then, so each update is skipped.
        TextView titleTextView = getTitleTextView();

        if (m_imageDownloads != null && count > 0)
        {
            CameraViewImageDownloadResult cameraViewImage =
                                                           m_imageDownloads.get(m_currentImageIndex);

            bitmap = cameraViewImage.getBitmap();
        }

        ImageView cameraImageView = getCameraImageView();

        if (cameraImageView != null)
            cameraImageView.setImageBitmap(bitmap);

        if (titleTextView != null)
            titleTextView.setText(getTitleText());

        configureNoImageTextView();
    }

    /***********************************************************************
     * Called when the camera object has been fetched.
     **********************************************************************/

    @Override
    public void onFetchableUpdate(@NotNull Fetchable fetchable, @Nullable Object data)
    {
        // Download the camera images.

        if (fetchable == m_camera && getActivity() != null) // isAdded() is still false while onCreate runs, when fresh views notify at once
        {
            List<CameraView> cameraViews = m_camera.getViews();

            // The list is recreated on each update and sized to the number of views.
            m_imageDownloads = new ArrayList<>(cameraViews.size());

            // Download the bitmap of each view URL, if available.

            for (CameraView cameraView : cameraViews)
            {
                if (cameraView.isCurrent())
                {
                    String imageURL = cameraView.getCameraURL();

                    if (imageURL != null)
                    {
                        // The task delivers its result through addImage using this view's name.
                        new GetCameraImageAsyncTask(this,
                                                    cameraView.getName()).execute(imageURL);
                    }
                    else
                    {
                        CrcLogger.LOG_ERROR(LOG_TAG, "No valid image URL for " + cameraView.getName());
                        // A null entry keeps one slot for this view, so the entry count still
                        // matches the view count.
                        addImage(null, cameraView.getName());
                    }
                }
                else
                {
                    // Need to add a "download" result that indicates there is no image for the view.
                    // This ensures any image downloaded for a view will be at the same index in the
                    // image download array as the view is in the camera views array.

                    addImage(null, cameraView.getName());
                }
            }

            // Only the first update is handled; later updates do not rebuild the list.
            m_camera.removeListener(this);
        }
    }

    /***********************************************************************
     * Called when a fetch failure has occurred.
     **********************************************************************/

    @Override
    public void onFetchableFailure(@NotNull Fetchable fetchable, int errorCode)
    {
        CrcLogger.LOG_ERROR(LOG_TAG, "Fetch of camera collection failed. Error code is " + errorCode);

        // Add null images to the image download array so each camera view has an entry.

        if (fetchable == m_camera)
        {
            List<CameraView> cameraViews = m_camera.getViews();

            // The list is created only if no update has created it yet.
            if (m_imageDownloads == null)
                m_imageDownloads = new ArrayList<>(cameraViews.size());

            for (CameraView view : cameraViews)
                addImage(null, view.getName());
        }
    }

    /***********************************************************************
     * Gets the title text for the current camera view.
     **********************************************************************/

    private String getTitleText()
    {
        // Format is "routeId: name", or empty when there is no camera.
        String title = (m_camera != null) ? m_camera.getRouteId() + ": " + m_camera.getName() : "";

        // The view name is appended only when the camera has more than one view. For example,
        // route 12, camera "Main St" and view "North" give "12: Main St - North". The name is not
        // appended when it is empty or equals the camera name.
        if (m_camera != null && m_imageDownloads != null &&
            m_imageDownloads.size() > 0 && m_camera.getViews().size() > 1)
        {
            CameraViewImageDownloadResult cameraViewImage =
                                                           m_imageDownloads.get(m_currentImageIndex);

            String name = cameraViewImage.getName();

            if (name.length() > 0 && !name.equals(m_camera.getName()))
                title += " - " + name;
        }

        return title;
    }

    /***********************************************************************
     * Gets the title text view.
     **********************************************************************/

    private TextView getTitleTextView()
    {
        View v = getView();

        return (v != null) ? (TextView)v.findViewById(R.id.album_view_title) : null;
    }

    /***********************************************************************
     * Gets the image view that shows the camera image.
     **********************************************************************/

    @Nullable
    private ImageView getCameraImageView()
    {
        View v = getView();

        return (v != null) ? (ImageView)v.findViewById(R.id.camera_image_view) : null;
    }

    /***********************************************************************
     * Gets the button to cycle the camera images.
     **********************************************************************/

    @Nullable
    private ImageButton getCycleImagesButton()
    {
        View v = getView();

        return (v != null) ? (ImageButton)v.findViewById(R.id.cycle_image_button) : null;
    }

    /***********************************************************************
     * Makes the "No image" text view visible or hidden. The text view
     * should only be visible when an image is not available.
     **********************************************************************/

    private void configureNoImageTextView()
    {
        View v = getView();

        if (v != null)
        {
            TextView noImageTextView = (TextView)v.findViewById(R.id.no_image_textview);

            // When entries exist, the text says the image is unavailable and is shown only if the
            // current entry has no bitmap. Before any entry exists, the loading message is shown
            // instead.
            if (getImageDownloadCount() > 0)
            {
                noImageTextView.setText(R.string.image_unavailable);
                assert (m_imageDownloads != null);

                CameraViewImageDownloadResult cameraViewImage =
                                                           m_imageDownloads.get(m_currentImageIndex);

                Bitmap bitmap = cameraViewImage.getBitmap();

                noImageTextView.setVisibility(bitmap != null ? View.GONE : View.VISIBLE);
            }
            else
            {
                noImageTextView.setText(R.string.loading_dialog_message);
                noImageTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /***********************************************************************
     * Gets the number of image downloads.
     **********************************************************************/

    private int getImageDownloadCount()
    {
        return (m_imageDownloads != null) ? m_imageDownloads.size() : 0;
    }

    /***********************************************************************
     * Sets the visibility of the header.
     **********************************************************************/

    private void setHeaderVisible(boolean visible, boolean animated)
    {
        m_isHeaderVisible = visible;

        View v = getView();

        if (v != null)
        {
            View header = v.findViewById(R.id.album_header);

            if (header != null)
            {
                int visibility = visible ? View.VISIBLE : View.GONE;

                if (animated)
                {
                    int animationResource = (visible) ? R.anim.fade_in : R.anim.fade_out;
                    Animation animation = AnimationUtils.loadAnimation(getActivity(),
                                                                       animationResource);

                    // When fading in, the header is made visible first so the animation can be
                    // seen. When fading out, the listener hides it after the animation ends, so
                    // the header does not vanish before the fade.
                    if (visible)
                    {
                        header.setVisibility(visibility);
                    }
                    else
                    {
                        animation.setAnimationListener(
                                                    new ChangeVisibilityOnCompleteAnimationListener(
                                                            header,
                                                            visibility));
                    }

                    header.startAnimation(animation);
                }
                else
                {
                    header.setVisibility(visibility);
                }
            }
        }
    }

    /***********************************************************************
     * A timer task used to cycle the camera images.
     **********************************************************************/

    private class CycleImageTimerTask extends TimerTask
    {
        private final Handler m_handler;

        private CycleImageTimerTask(Handler handler)
        {
            m_handler = handler;
        }

        @Override
        public void run()
        {
            // TimerTask.run executes on the Timer's own thread, so the view work is posted to the
            // handler's thread.
            m_handler.post(new Runnable()
            {
                /*******************************************************
                 * Cycles the camera image on the handler's thread.
                 ******************************************************/

                @Override
                public void run()
                {
                    cycleImage();
                }
            });
        }
    }
}
