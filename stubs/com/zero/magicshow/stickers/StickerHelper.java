// Replacement of magicshow's sticker helpers (library not served): add a picture sticker from a
// raw resource, or a text sticker, to a StickerView.
package com.zero.magicshow.stickers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class StickerHelper {

    /** Id 0 (no such resource) adds nothing. */
    public static void addImageSticker(StickerView stickerView, int rawId) {
        if (rawId == 0) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(stickerView.getResources(), rawId);
        if (bitmap != null) {
            stickerView.addSticker(bitmap);
        }
    }

    public static void addTextSticker(StickerView stickerView, String text, int color, Typeface typeface) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTypeface(typeface);
        paint.setTextSize(32 * stickerView.getResources().getDisplayMetrics().density);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.bottom - metrics.top));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.top, paint);
        stickerView.addSticker(bitmap);
    }
}
