/*
 * Builds a text view that shows a camera count in bold black text, centred horizontally over a
 * cluster background image. It is given fixed pixel bounds at construction, and its top padding
 * pushes the number to a density-scaled height just above the middle.
 */
package crc.carsapp.modules.cameras;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import crc.carsapp.R;

import org.jetbrains.annotations.NotNull;

public class CameraClusterIconView extends TextView
{
    private static final int CLUSTER_ICON_FONT_SIZE = 12;
    /**
     * Offset in sp, converted to pixels with scaledDensity when the top padding is computed.
     */
    private static final int CLUSTER_LABEL_OFFSET = 9;

    /***********************************************************************
     * View for a camera cluster icon.
     **********************************************************************/

    @SuppressWarnings("deprecation")
    public CameraClusterIconView(@NotNull Context context, int cameraCount, int width, int height)
    {
        super(context);

        setText(Integer.toString(cameraCount));
        setTextColor(Color.BLACK);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, CLUSTER_ICON_FONT_SIZE); // Font size in sp
        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        setGravity(Gravity.CENTER_HORIZONTAL);

        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // Top padding is half the height minus the scaled offset. For example, height 60 px with
        // scaledDensity 2 gives 30 − 18 = 12 px.
        setPadding(0, height / 2 - (int)(CLUSTER_LABEL_OFFSET * metrics.scaledDensity), 0, 0);

        Drawable background = res.getDrawable(R.drawable.camera_cluster_bkgd);

        // Fall back to the deprecated method where setBackground is unavailable.

        try
        {
            setBackground(background);
        }
        catch (NoSuchMethodError e)
        {
            setBackgroundDrawable(background);
        }

        // Assigns the given bounds directly, instead of waiting for a layout pass from a parent.
        layout(0, 0, width, height);
    }
}
