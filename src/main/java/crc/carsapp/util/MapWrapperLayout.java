package crc.carsapp.util;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * This class is a simple wrapper layout for GoogleMaps that allows us to detect
 * map drags.
 */
public class MapWrapperLayout extends FrameLayout {

    //////////////////////////////////////////
    // Nested Types
    //////////////////////////////////////////

    public interface OnDragListener {
        /**
         * Called when the user is dragging the layout
         *
         * @param motionEvent The motion event that we are sharing.
         */
        void onDrag( MotionEvent motionEvent );
    }


    //////////////////////////////////////////
    // Member Variables
    //////////////////////////////////////////

    private OnDragListener m_onDragListener;


    //////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////

    public MapWrapperLayout( Context context ) {
        super(context);
    }


    //////////////////////////////////////////
    // Layout Interaction Handling
    //////////////////////////////////////////

    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
        // Only ACTION_MOVE is forwarded. The listener sees it before the child map does.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if ( m_onDragListener != null ) {
                m_onDragListener.onDrag(ev);
            }
        }

        // The event is always passed on, so the map still pans. The listener only observes.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Passing null stops drag notifications.
     */
    public void setOnDragListener( OnDragListener onDragListener ) {
        m_onDragListener = onDragListener;
    }

}
