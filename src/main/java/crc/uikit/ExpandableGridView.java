package crc.uikit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, when expanded, measures tall enough to show all its rows (for use inside a
 * scrolling parent such as a ListView header).
 */
public class ExpandableGridView extends GridView {
    private boolean m_expanded = false;

    public ExpandableGridView(Context context) { super(context); }

    public ExpandableGridView(Context context, AttributeSet attrs) { super(context, attrs); }

    public ExpandableGridView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public boolean isExpanded() { return m_expanded; }

    public void setExpanded(boolean expanded) {
        m_expanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (m_expanded) {
            // The largest AT_MOST size lets the grid take the height of all its rows.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
