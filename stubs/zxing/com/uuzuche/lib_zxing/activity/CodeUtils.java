// Stand-in for lib_zxing's CodeUtils: the scan result extras, and createImage, which draws a deterministic square pattern from the text's SHA-256 (NOT a readable QR code: no QR encoder is available).
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CodeUtils {
    public static final String RESULT_TYPE = "result_type";
    public static final String RESULT_STRING = "result_string";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;

    private static final int MODULES = 25;

    private CodeUtils() {
    }

    public static Bitmap createImage(String text, int width, int height, Bitmap logo) {
        byte[] bits = digest(text);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        float cellWidth = (float) width / (MODULES + 2);
        float cellHeight = (float) height / (MODULES + 2);
        for (int row = 0; row < MODULES; row++) {
            for (int column = 0; column < MODULES; column++) {
                int bit = row * MODULES + column;
                if ((bits[(bit / 8) % bits.length] >> (bit % 8) & 1) == 1) {
                    float left = (column + 1) * cellWidth;
                    float top = (row + 1) * cellHeight;
                    canvas.drawRect(left, top, left + cellWidth, top + cellHeight, paint);
                }
            }
        }
        if (logo != null) {
            int size = Math.min(width, height) / 5;
            int left = (width - size) / 2;
            int top = (height - size) / 2;
            canvas.drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
        }
        return bitmap;
    }

    // SHA-256 of the text, chained until there are enough bits for every module.
    private static byte[] digest(String text) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] bits = new byte[(MODULES * MODULES + 7) / 8];
            byte[] block = text.getBytes(StandardCharsets.UTF_8);
            for (int offset = 0; offset < bits.length; offset += 32) {
                block = sha.digest(block);
                System.arraycopy(block, 0, bits, offset, Math.min(32, bits.length - offset));
            }
            return bits;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
