// Replacement of magicshow's GraffitiView (library not served): finger drawing with a pen or an
// eraser on a transparent layer of the view's size; getPaintBit() returns that layer.
package com.zero.magicshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GraffitiView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap layer;
    private Canvas layerCanvas;
    private int color = Color.WHITE;
    private float graffitiWidth = 10f;
    private float eraserWidth = 30f;
    private boolean eraser;
    private boolean drawn;

    public GraffitiView(Context context) {
        this(context, null);
    }

    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setGraffitiWidth(float graffitiWidth) {
        this.graffitiWidth = graffitiWidth;
    }

    public void setEraserWidth(float eraserWidth) {
        this.eraserWidth = eraserWidth;
    }

    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    public float getGraffitiWidth() {
        return graffitiWidth;
    }

    public float getEraserWidth() {
        return eraserWidth;
    }

    /** Whether anything was drawn since the last clear. */
    public boolean hasGraffiti() {
        return drawn;
    }

    public void clear() {
        if (layer != null) {
            layer.eraseColor(Color.TRANSPARENT);
        }
        drawn = false;
        invalidate();
    }

    /** The drawn strokes on a transparent bitmap of the view's size. */
    public Bitmap getPaintBit() {
        ensureLayer();
        return layer.copy(Bitmap.Config.ARGB_8888, false);
    }

    private void ensureLayer() {
        if (layer == null || layer.getWidth() != getWidth() || layer.getHeight() != getHeight()) {
            layer = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layer);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layer != null) {
            canvas.drawBitmap(layer, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ensureLayer();
                path.reset();
                path.moveTo(x, y);
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            default:
                return super.onTouchEvent(event);
        }
        paint.setColor(color);
        paint.setStrokeWidth(eraser ? eraserWidth : graffitiWidth);
        paint.setXfermode(eraser ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        layerCanvas.drawPath(path, paint);
        if (!eraser) {
            drawn = true;
        }
        invalidate();
        return true;
    }
}
