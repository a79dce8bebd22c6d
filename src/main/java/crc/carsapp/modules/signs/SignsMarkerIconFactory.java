/*
 * Draws a map-marker bitmap for one road sign: a short black line with a round end cap pointing in
 * the sign's perpendicular direction, beneath a centered sign image chosen by whether the sign is
 * showing a message. The method derives every size from the display's scaled density, so the
 * marker keeps the same apparent size across screens.
 */
package crc.carsapp.modules.signs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import crc.carsapp.R;
import crc.carsapp.modules.signs.models.RoadSign;

import org.jetbrains.annotations.NotNull;

public class SignsMarkerIconFactory
{

    /**
     * Marker size in density-independent units, multiplied by scaledDensity and floored: 50 at
     * density 1.5 gives 75 pixels.
     */
    private static final int MARKER_WIDTH = 50;
    private static final int MARKER_HEIGHT = 50;

    public static Bitmap bitmapDescriptorForRoadSign(@NotNull Context context, @NotNull RoadSign roadSign)
    {
        final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        final int width = (int) Math.floor(MARKER_WIDTH * scaledDensity);
        final int height = (int) Math.floor(MARKER_HEIGHT * scaledDensity);
        final float centerX = width / 2f;
        final float centerY = height / 2f;
        final double offsetCosine = Math.cos(roadSign.getPerpendicularRadiansOffset());
        final double offsetSine = Math.sin(roadSign.getPerpendicularRadiansOffset());
        final float stokeWidth = 2f * scaledDensity;
        final float lineEndCapCenterRadius = 3f * scaledDensity;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(stokeWidth);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // The line runs from the center to the bitmap's edge. On a 100-pixel bitmap, offset 0 (cos
        // 1, sin 0) ends it at (0, 50). Offset pi/2 ends it at (50, 100), straight down, because
        // canvas y grows downward.
        canvas.drawLine(centerX, centerY, (float) (centerX - centerX * offsetCosine), (float) (centerY + centerY * offsetSine), paint);
        // The cap center is pulled in by its radius so the circle stays inside the bitmap. At
        // density 2 with offset 0, it sits at (6, 50) with radius 6.
        canvas.drawCircle((float) (centerX - (centerX - lineEndCapCenterRadius) * offsetCosine), (float) (centerY + (centerY - lineEndCapCenterRadius) * offsetSine), lineEndCapCenterRadius, paint);

        int drawable = roadSign.isActive() ? R.drawable.sign_active : R.drawable.sign_blank;
        Bitmap img = BitmapFactory.decodeResource(context.getResources(), drawable);

        // The image is drawn last so it covers the line's inner end. An image larger than the
        // bitmap gives negative left and top and is clipped evenly on both sides.
        float left = (canvas.getWidth() - img.getWidth()) / 2f;
        float top = (canvas.getHeight() - img.getHeight()) / 2f;
        canvas.drawBitmap(img, left, top, null);

        return bitmap;
    }

}
