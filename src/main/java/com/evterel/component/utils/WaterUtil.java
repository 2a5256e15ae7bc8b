/*
 * Stamps photos with the current time and the stored driver's number plate on a background thread,
 * writing JPEG copies to the app cache. The listener runs on that background thread, not the main
 * thread, so callers must switch threads before they touch views.
 */
package com.evterel.component.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.evterel.component.app.XApp;
import com.evterel.component.entity.Employ;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Watermarks photos with the time and the driver's plate.
 */
public class WaterUtil {

    public interface OnMergeListener {
        void onMerged(List<String> paths);
    }

    /**
     * Off the main thread, writes a stamped JPEG copy of each photo to the cache folder and hands
     * back the new paths in the same order.
     */
    public static void merge(List<String> paths, OnMergeListener listener) {
        // All decoding, drawing and writing happen on this new thread.
        new Thread(() -> {
            Employ employ = EmUtil.getEmployInfo();
            // One timestamp for the whole batch, so every photo shows the same time.
            String stamp = TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
            List<String> result = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                // decodeFile returns an immutable bitmap; the mutable ARGB_8888 copy lets a Canvas
                // draw on it.
                Bitmap bitmap = BitmapFactory.decodeFile(paths.get(i)).copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                paint.setShadowLayer(2, 1, 1, Color.BLACK);
                // Text size follows the width. A 1080 px wide photo gets 54 px text, a 27 px
                // indent, the time baseline 97.2 px above the bottom and the plate baseline 32.4
                // px above it.
                paint.setTextSize(bitmap.getWidth() / 20f);
                float x = paint.getTextSize() / 2;
                canvas.drawText(stamp, x, bitmap.getHeight() - paint.getTextSize() * 1.8f, paint);
                canvas.drawText(employ.numberPlate, x, bitmap.getHeight() - paint.getTextSize() * 0.6f, paint);
                // The time and the index in the name keep files from one batch distinct.
                File file = new File(XApp.getInstance().getCacheDir(), "water_" + System.currentTimeMillis() + "_" + i + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    // A failed write is logged, and the path is still added to the result.
                    Log.e("WaterUtil", "" + e);
                }
                // Frees this copy's pixels before the next photo is decoded.
                bitmap.recycle();
                result.add(file.getPath());
            }
            listener.onMerged(result);
        }).start();
    }
}
