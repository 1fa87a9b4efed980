package com.tellalix.thermometer.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Captures a whole scroll view, its hidden part included, to an image file for sharing.
 */
public class ScreenShotUtils {

    /**
     * Draws the scroll view's content on white, with extraPx of blank space below it, into a PNG
     * in the app's cache; gives the file's path, or "" when the capture fails.
     */
    public static String capture(Context context, Activity activity, ScrollView scrollView, int extraPx) {
        if (activity == null || activity.isFinishing() || scrollView.getChildCount() == 0) return "";
        int height = extraPx;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        // A view not yet laid out has width or height 0, which createBitmap rejects.
        if (scrollView.getWidth() <= 0 || height <= 0) return "";
        try {
            // RGB_565 halves the memory of ARGB_8888; the white fill needs no alpha.
            Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            scrollView.getChildAt(0).draw(canvas);
            // Prefers the external cache and falls back to the internal one; the timestamp keeps
            // file names apart.
            File file = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir()
                    : context.getCacheDir(), "share_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            bitmap.recycle();
            return file.getAbsolutePath();
        } catch (Exception | OutOfMemoryError e) {
            return "";
        }
    }
}
