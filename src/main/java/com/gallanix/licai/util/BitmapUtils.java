/*
 * Static bitmap helpers with no shared state. One compresses a bitmap by re-encoding it as JPEG,
 * one draws a view into a new bitmap, and one writes a bitmap to a JPEG file.
 */
package com.gallanix.licai.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩、截图、保存
 */
public class BitmapUtils {
    // 分享缩略图的上限 32KB
    private static final int MAX_BYTES = 32 * 1024;

    /**
     * 按JPEG质量逐步压缩，直到不超过32KB（或质量降到10）
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps 100, 90, ... down to 10, so there are at most ten encodings; at 10 the
        // result is kept even if it is still over the limit.
        while (out.size() > MAX_BYTES && quality > 10) {
            // Clears the previous attempt so the buffer holds only the latest encoding.
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        // Decoding yields a fresh Bitmap that carries the JPEG loss; the 32KB bound applies to the
        // encoded bytes, not to its memory size.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 把View画到Bitmap上；没有尺寸（未挂在窗口上）时先测量、布局
     */
    public static Bitmap captureView(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            // UNSPECIFIED lets the view take its own wanted size.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling first makes transparent areas come out white.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 保存为JPEG到应用的外部图片目录，返回文件；失败返回null
     */
    public static File saveBitmap(Context context, Bitmap bitmap) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
