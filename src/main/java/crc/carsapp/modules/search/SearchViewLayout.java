/*
 * A LinearLayout for the search view that consumes every touch event reaching it, so taps on empty
 * areas of the search panel do not fall through. Its three constructors only pass their arguments
 * to LinearLayout.
 */
package crc.carsapp.modules.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import org.jetbrains.annotations.NotNull;

public class SearchViewLayout extends LinearLayout
{
    @Override
    public boolean onTouchEvent(@NotNull MotionEvent ev)
    {
        return true; // consume the event so it is not forwarded to the views underneath
    }

    public SearchViewLayout(Context context)
    {
        super(context);
    }

    public SearchViewLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SearchViewLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
