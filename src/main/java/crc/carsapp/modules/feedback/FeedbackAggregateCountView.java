/*
 * Renders an integer as black text on a fixed background drawable and stores it as a PNG in a
 * cache subdirectory, returning the file path for use as an icon. pathForIconWithInteger reuses an
 * existing file for that integer and only builds, measures, lays out and draws a view when the
 * file is missing. The first call in the process wipes the directory, tracked by a static flag, so
 * images from an earlier run are regenerated. The view is never attached to a window; it is
 * measured unbounded so it wraps its text.
 */
package crc.carsapp.modules.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import crc.apikit.CrcLogger;
import crc.carsapp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * TextView that contains an aggregate count-related image. These objects can be saved to the
 * cache directory as a .png file and used as local icons.
 */
public class FeedbackAggregateCountView extends TextView {
    private static final String LOG_TAG = "FeedbackAggregateCountView";

    /**
     * Paddings are in scaled pixels, converted with scaledDensity in the constructor; e.g. at
     * scaledDensity 2.0 the side padding becomes 10 px.
     */
    private static final int TOP_BOTTOM_PADDING = 1;
    private static final int LEFT_RIGHT_PADDING = 5;
    private static final int FONT_SIZE = 18;

    @NotNull
    public static String pathForIconWithInteger(@NotNull Context context, int integer) {
        File cacheDir = getImageCacheDirectory(context);

        // The file name is just the number, e.g. 42 gives "42.png" and -3 gives "-3.png", so each
        // integer maps to one cached file.
        File imageFile = new File(cacheDir, String.format("%d.png", integer));

        if (imageFile.exists() == false) {
            FeedbackAggregateCountView view = new FeedbackAggregateCountView(context, integer);
            // An unspecified spec lets the view take its natural size, text plus padding.
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);

            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            // Layout gives the view bounds matching the bitmap; drawing without it would render
            // nothing useful.
            view.layout(0, 0, width, height);

            // ARGB_8888 keeps an alpha channel, so areas the background leaves uncovered stay
            // transparent in the PNG.
            Bitmap bitmap = Bitmap .createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(imageFile);
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            }
            catch(FileNotFoundException e) {
                String errorStr = "Error saving icon image\n";
                errorStr += e;
                CrcLogger.LOG_ERROR(LOG_TAG, errorStr);
            }
            finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    }
                    catch(IOException e) {
                        String errorStr = "Error closing outputStream\n";
                        errorStr += e;
                        CrcLogger.LOG_ERROR(LOG_TAG, errorStr);
                    }
                }
            }
        }

        return imageFile.getAbsolutePath();
    }

    @NotNull
    private static File getImageCacheDirectory(@NotNull Context context) {
        File cacheDir = new File(context.getCacheDir() + File.separator + "feedbackAggregateIcons");

        // Clear this directory the first time it is used in this process
        if (SHOULD_CLEAR_CACHE == true) {
            SHOULD_CLEAR_CACHE = false;
            deleteFileOrDirectory(cacheDir);
        }

        if (cacheDir.exists() == false) {
            boolean dirCreated = cacheDir.mkdirs();

            // Unlike a failed save, a directory that cannot be created throws
            // IllegalStateException out of pathForIconWithInteger.
            if (dirCreated == false) {
                throw new IllegalStateException("Can not create caches directory");
            }
        }

        return cacheDir;
    }

    /**
     * Deletes depth first, children before parent, because File.delete refuses a non-empty
     * directory; it stops with false at the first child that fails. When the path does not exist
     * yet, delete just returns false, which the caller ignores.
     */
    private static boolean deleteFileOrDirectory(@NotNull File file) {
        if (file.isDirectory() == true) {
            for (String next : file.list()) {
                File child = new File(file, next);

                boolean deleteSucceeded = deleteFileOrDirectory(child);
                if (deleteSucceeded == false) {
                    return false;
                }
            }
        }

        return file.delete();
    }

    @SuppressLint("NewApi")
    private FeedbackAggregateCountView(@NotNull Context context, int integer) {
        super(context);

        setText(Integer.toString(integer));
        setTextColor(Color.BLACK);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE);
        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        setGravity(Gravity.CENTER_HORIZONTAL);

        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();

        // The cast truncates, e.g. scaledDensity 1.5 gives 1 px vertically and 7 px horizontally
        // (5 × 1.5 = 7.5).
        int verticalPadding = (int)(TOP_BOTTOM_PADDING * metrics.scaledDensity);
        int horizontalPadding = (int)(LEFT_RIGHT_PADDING * metrics.scaledDensity);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        Drawable background = res.getDrawable(R.drawable.feedback_aggregate_bkgd);

        // setBackground is missing on older API levels
        try {
            setBackground(background);
        }
        catch(NoSuchMethodError e) {
            setBackgroundDrawable(background);
        }

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Starts true so the first getImageCacheDirectory call clears old icons.
     */
    private static boolean SHOULD_CLEAR_CACHE = true;
}
