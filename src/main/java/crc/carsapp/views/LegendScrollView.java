/*
 * Horizontally scrolling legend strip that builds its children from a LegendAdapter into a single
 * horizontal LinearLayout. It reports load, scroll and scroll-end events to an optional listener.
 * Every constructor creates the container through onPostConstruct before any adapter call can
 * reach it. Children are rebuilt when the adapter is set, when the legend manager reports changed
 * groups, and when the view turns visible; hiding the view drops them. The last horizontal scroll
 * position is kept so callers can compare it with getContentWidth.
 */
package crc.carsapp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import crc.carsapp.models.mapLegend.MapLegendManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * View that displays the Map Legend along the bottom of the screen.
 *
 * Manages the position and size of the legend items.
 */
public class LegendScrollView extends HorizontalScrollView implements MapLegendManager.LegendManagerListener
{
    /**
     * Each reload asks for getCount views, by index from 0 to getCount minus one.
     */
    public interface LegendAdapter
    {
        public int getCount();
        public View getView(int index);
    }

    @Nullable
    private LegendAdapter m_adapter;

    @NotNull
    private LinearLayout m_containerLayout;

    /**
     * onLoad fires after every rebuild with an adapter, and once after the first global layout.
     * onScrollEnd fires on each touch release, even when nothing scrolled.
     */
    public interface OnLegendScrollListener
    {
        void onLoad( @NotNull LegendScrollView legendScrollView );
        void onScroll( @NotNull LegendScrollView legendScrollView, int x, int y );
        void onScrollEnd( @NotNull LegendScrollView legendScrollView );
    }

    @Nullable
    private OnLegendScrollListener m_scrollListener;

    /**
     * The current offset (in pixels) at the left of the content of the scroll view. Defaults to zero.
     */
    private int m_contentOffset;

    public LegendScrollView(Context context)
    {
        super(context);
        onPostConstruct( context );
    }

    public LegendScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        onPostConstruct( context );
    }

    public LegendScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        onPostConstruct( context );
    }

    public void setScrollListener( @Nullable OnLegendScrollListener scrollListener )
    {
        m_scrollListener = scrollListener;
    }

    /**
     * Sets the data adapter for this view.
     *
     * @param adapter           The new adapter.
     */
    public void setAdapter( @Nullable LegendAdapter adapter )
    {
        m_adapter = adapter;
        reloadChildren();
    }

    public void reloadChildren()
    {
        // Clearing comes first, so a null adapter leaves the strip empty and sends no onLoad.
        m_containerLayout.removeAllViews();

        if( null != m_adapter )
        {
            final int count = m_adapter.getCount();
            // Each child takes its natural width and the full height of the strip.
            ViewGroup.LayoutParams childLayoutParams = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT );

            for( int i = 0; i < count; i++ )
            {
                View v = m_adapter.getView( i );
                m_containerLayout.addView( v, childLayoutParams );
            }

            if( null != m_scrollListener )
            {
                m_scrollListener.onLoad( this );
            }
        }
    }

    /**
     * Zero until the container has been laid out.
     */
    public int getContentWidth()
    {
        return m_containerLayout.getWidth();
    }

    public int getContentOffset()
    {
        return m_contentOffset;
    }

    @Override
    public void onLegendManagerChangeDisplayedGroups(@NotNull MapLegendManager legendManager)
    {
        reloadChildren();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // l is the new horizontal scroll position in pixels, kept for getContentOffset.
        m_contentOffset = l;
        if( null != m_scrollListener )
        {
            m_scrollListener.onScroll( this, l, t );
        }
    }

    @Override
    public boolean onTouchEvent(@NotNull MotionEvent ev)
    {
        if( null != m_scrollListener )
        {
            // Only ACTION_UP triggers onScrollEnd. Every event still reaches the superclass, so
            // scrolling keeps working.
            if( ev.getAction() == MotionEvent.ACTION_UP )
            {
                m_scrollListener.onScrollEnd(this);
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setVisibility(int visibility)
    {
        final int previousVisibility = getVisibility();
        super.setVisibility(visibility);
        // Acts only on a real change. For example, VISIBLE to VISIBLE does nothing, GONE to
        // VISIBLE rebuilds from the adapter, and VISIBLE to INVISIBLE empties the container.
        if( previousVisibility != visibility )
        {
            if( visibility == View.VISIBLE )
            {
                reloadChildren();
            }
            else
            {
                m_containerLayout.removeAllViews();
            }
        }
    }

    private void onPostConstruct( @NotNull Context context )
    {
        m_containerLayout = new LinearLayout( context );
        m_containerLayout.setOrientation( LinearLayout.HORIZONTAL );
        // One-shot listener: the first global layout seen while a scroll listener is set reports
        // onLoad, when the container has a measured width, and then unregisters. With no listener
        // yet, it stays registered and tries again on the next layout.
        m_containerLayout.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout()
            {
                if( null != m_scrollListener )
                {
                    m_scrollListener.onLoad(LegendScrollView.this);
                    ViewTreeObserver viewTreeObserver = m_containerLayout.getViewTreeObserver();
                    // removeOnGlobalLayoutListener is missing on platform levels below 16, where
                    // calling it throws NoSuchMethodError. The older removeGlobalOnLayoutListener
                    // does the same job there.
                    try
                    {
                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                    }
                    catch (NoSuchMethodError e)
                    {
                        viewTreeObserver.removeGlobalOnLayoutListener( this);
                    }
                }
            }
        } );
        // The container is the scroll view's only direct child, which HorizontalScrollView
        // requires.
        addView( m_containerLayout, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
    }
}
