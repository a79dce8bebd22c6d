package crc.carsapp.modules.floodgates;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.modules.floodgates.models.TickerTapeItem;
import crc.uikit.DialogMessageData;
import crc.uikit.UserMessageDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Horizontally auto-scrolling ticker. Once the first view has scrolled out
 * of sight it is moved to the end of the ticker so the items loop.
 */
public class Tickertape extends HorizontalScrollView
{
    //keep tabs on the views and the scroll position.
    private LinearLayout m_tickertape;
    /**
     * Offset in pixels into the current first view. It wraps back to 0 each time that view is
     * moved to the end.
     */
    private int m_scrollPos;
    private int m_scrollMax;
    /**
     * Pixels per tick. At 2 every 30 ms the ticker moves about 67 pixels a second.
     */
    private double m_speed = 2;
    private Handler m_handler;
    private boolean m_tickerIsActive = false;
    private float m_screenWidth;
    /**
     * Holds the same views as m_tickertape, in the same order. moveScrollView relies on index 0
     * being the leftmost child.
     */
    ArrayList<View> m_itemsList = new ArrayList<>();
    private FragmentManager m_supportFragmentManager;

    private List<? extends TickerTapeItem> m_items = new ArrayList<>(0);
    private static final String LOG_TAG = "Tickertape";

    /**
     * Basic constructor for the ticker
     *
     * @param context The current application context for the view
     */
    public Tickertape(Context context)
    {
        super(context);
        init(context);
    }


    /**
     * Constructor used when inflating the view from a layout
     *
     * @param context The context to use when creating prebuilt resources
     * @param attrs   Any attributes passed along by the system's inflater
     */
    public Tickertape(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }


    /**
     * Basic initialization which layouts the items for the user.
     *
     * @param context The current application context
     */
    private void init(@NotNull Context context)
    {
        //set this view to be the whole area
        LayoutParams viewSize = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(viewSize);

        //create the container for the ticker items
        m_tickertape = new LinearLayout(context);
        m_tickertape.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.addView(m_tickertape);
        this.setHorizontalScrollBarEnabled(false);

        //Remember the width of the phone for scrolling
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width in pixels, used directly as the spacer padding.
        m_screenWidth = metrics.widthPixels;
    }


    /**
     * Remember the fragment manager for the ticker. We need this so that
     * we can allow the user to view details.
     *
     * @param supportFragmentManager Support fragment manager from the hosting activity
     */
    public void setFragmentManager(@NotNull FragmentManager supportFragmentManager)
    {
        m_supportFragmentManager = supportFragmentManager;
    }


    /**
     * We have a list of items that we need to add to the ticker. This does just that.
     * It will be added in the order of the list provided.
     *
     * @param context The context we use to inflate the ticker item
     */
    private void addItemsToTicker(@NotNull Context context)
    {
        // A spacer before and after the items lets the first item enter from the right and the
        // last one scroll fully out before looping.
        addTickerPadding(context);

        if (m_items.size() > 0)
        {
            for (int count = 0; count < m_items.size(); count++)
            {
                // The index is captured by the button's click listener and looked up in m_items at
                // click time. setItems rebuilds both together, so the index stays valid.
                addTickerItem(count, m_items.get(count).getTitle(), true, context);
            }
        } else
        {
            // An empty list shows one placeholder with no button, so the click handler never
            // indexes an empty m_items.
            addTickerItem(0, "No Messages", false, context);
        }

        addTickerPadding(context);
    }


    /**
     * Add an item to the ticker for the specified context.
     *
     * @param position      The position of the item in the list of items
     * @param title         String of the item title we're displaying
     * @param showButton    Whether to show this items button for more details
     * @param context       The display context used to inflate the ticker item
     */
    private void addTickerItem(final int position, @NotNull String title, Boolean showButton, @NotNull Context context)
    {
        //get our ticker item view
        View tickerItem = inflate(context, R.layout.tickertape_item, null);

        TextView tickerTitle = (TextView) tickerItem.findViewById(R.id.tickertape_title);
        tickerTitle.setText(title);

        //Show the user's option button if desired.
        ImageButton tickerMessageButton = (ImageButton) tickerItem.findViewById(R.id.tickertape_message_button);
        if (showButton)
        {
            //give the user the option to view the detailed message
            tickerMessageButton.setVisibility(View.VISIBLE);
            tickerMessageButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    CrcLogger.LOG_INFO(LOG_TAG, "User clicked on ticker item " + position);

                    if (m_supportFragmentManager != null)
                    {
                        //display the user message dialog
                        DialogMessageData config = new DialogMessageData();
                        // m_items is read when the button is tapped, not when the item is built.
                        config.setTitle(m_items.get(position).getTitle());
                        config.setDetailMessage(m_items.get(position).getMessage());

                        UserMessageDialogFragment dialogFragment = UserMessageDialogFragment.newInstance(config);
                        dialogFragment.show(m_supportFragmentManager, "UserMessageDialogFragment");
                    }
                    else
                    {
                        CrcLogger.LOG_ERROR(LOG_TAG, "No support fragment manager set. Cannot display ticker details!");
                    }


                }
            });
        }
        else
        {
            //Hide the button. We want no information here.
            tickerMessageButton.setVisibility(View.GONE);
        }

        // Adding to both the layout and the list keeps their order identical.
        m_tickertape.addView(tickerItem);
        m_itemsList.add(tickerItem);
    }


    /**
     * Provide basic padding which is the size of the users screen.
     *
     * @param context The context to use when drawing the padding items
     */
    private void addTickerPadding(@NotNull Context context)
    {
        TextView txt = new TextView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        txt.setLayoutParams(params);
        // The spacer's width comes from its left padding, truncated to a whole number, e.g. 360.0
        // gives 360.
        txt.setPadding((int) m_screenWidth, 0, 0, 0);
        m_tickertape.addView(txt);
        m_itemsList.add(txt);
    }


    /**
     * Remember the size of things in order to scroll the view correctly. Note that for this to
     * work the widths MUST already be set by this point (whether it be explicit or the base view
     * already had it set).
     */
    private void setScrollMaxAmount()
    {
        // Width is 0 until layout has run. m_itemsList always has at least three views here, two
        // spacers and one item, so index 0 exists.
        m_scrollMax = m_itemsList.get(0).getWidth();
    }


    /**
     * Resume scrolling of the ticker
     */
    public void startAutoScrolling()
    {
        m_tickerIsActive = true;

        //Ensure we get the full right side of the screen
        setScrollMaxAmount();
        // Right after setItems nothing is laid out yet. A maximum of 0 would rotate a view on
        // every tick, so the screen width is used for the first pass.
        if (m_scrollMax == 0)
            m_scrollMax = (int) m_screenWidth;

        autoScroll();
    }


    /**
     * Stop the ticker's active scrolling
     */
    public void stopAutoScrolling()
    {
        // Clearing the flag stops the runnable from posting itself again, and any tick that is
        // already queued is removed.
        m_tickerIsActive = false;
        if (m_handler != null)
            m_handler.removeCallbacksAndMessages(null);
        m_handler = null;
    }


    /**
     * Move the scroll view every 30 ms for as long as the ticker is active.
     */
    private void autoScroll()
    {
        if (m_tickerIsActive)
        {
            // The handler binds to the calling thread's looper, so scrolling must be started from
            // a thread that has one, such as the UI thread.
            m_handler = new Handler();
            Runnable r = new Runnable()
            {
                @Override
                public void run()
                {
                    moveScrollView();
                    // The flag is checked after each move, so stopAutoScrolling ends the loop
                    // within one tick.
                    if (m_tickerIsActive)
                    {
                        m_handler.postDelayed(this, 30);
                    }
                }
            };

            m_handler.postDelayed(r, 30);
        }
    }


    /**
     * Move the scroll view by the scroll amount. Once the first view has
     * scrolled out of sight it is moved to the end of the ticker.
     *
     * @post Scroll view has been moved and all items are in their list positions.
     */
    public void moveScrollView()
    {
        // The compound assignment converts the sum back to int, so a fractional speed is truncated
        // each tick. For example, 1.5 gives 1.
        m_scrollPos += m_speed;

        //See if we've reach the right hand side of the screen. If we have, then
        //pop one off the left side and put it on the right. Resize everything
        //accordingly.
        if (m_scrollPos >= m_scrollMax)
        {
            CrcLogger.LOG_ERROR(LOG_TAG, "Removing item at position 0");

            //remove the item from the head of the list and put it at the
            //end of the list
            m_tickertape.removeView(m_itemsList.get(0));
            // Removing and re-adding moves the first view to the end of the layout. The list then
            // gets the same rotation, appending before it removes index 0.
            m_tickertape.addView(m_itemsList.get(0));
            m_itemsList.add(m_itemsList.get(0));
            m_itemsList.remove(0);

            //Move everything back to the 0 position and recalculate
            //the max of the screen.
            setScrollMaxAmount();
            // Moving the first view to the end shifts the content left by its width, which is
            // about m_scrollPos. Resetting to 0 keeps the visible position nearly unchanged.
            m_scrollPos = 0;
        }

        //tell the scroll view to move to the scrolled position
        scrollTo(m_scrollPos, 0);
    }


    /**
     * Set the list of items for our ticker
     *
     * @param items    The items to use when making up the ticker
     * @param activity The host activity that this ticker is being used in
     */
    public void setItems(@NotNull List<? extends TickerTapeItem> items, @NotNull Context activity)
    {
        //Basic clean up of the ticker. Scrolling and removing everything.
        stopAutoScrolling();
        // Scrolling is stopped first so a pending tick does not rotate views while both
        // collections are being rebuilt.
        m_tickertape.removeAllViews();
        m_itemsList.clear();

        //Set up our items
        m_items = items;
        // m_items must be set before building, since both the titles and the click lookups read
        // from it.
        addItemsToTicker(activity);

        //and start the ticker when we're done
        startAutoScrolling();
    }
}
