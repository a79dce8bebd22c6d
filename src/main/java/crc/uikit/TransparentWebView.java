/*
 * A WebView whose every constructor forwards to the matching WebView constructor and then sets a
 * transparent background, so views behind it show through wherever page content does not paint.
 */
package crc.uikit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

public class TransparentWebView extends WebView {
    public TransparentWebView(Context context) {
        super(context);
        // Runs after the superclass constructor, so it overrides whatever background that
        // constructor set.
        setBackgroundColor(Color.TRANSPARENT);
    }

    public TransparentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public TransparentWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The privateBrowsing flag is passed through unchanged.
     */
    public TransparentWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        setBackgroundColor(Color.TRANSPARENT);
    }
}
