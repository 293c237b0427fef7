// Replacement of magicshow's CropImageView (library not served): shows a bitmap (fit centre) with
// a crop window that can be moved and resized by touch, optionally held to a fixed aspect ratio;
// the window edges are published in Edge, and getCroppedImage() cuts the bitmap to the window.
package com.zero.magicshow.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zero.magicshow.crop.cropwindow.edge.Edge;

public class CropImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageRect = new RectF();
    private final RectF window = new RectF();
    private Bitmap bitmap;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    /** The edge being dragged, or null while the whole window is moved. */
    private Edge dragEdge;
    private boolean dragging;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        initCropWindow();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        initCropWindow();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        initCropWindow();
    }

    /** The set bitmap cut to the crop window. */
    public Bitmap getCroppedImage() {
        float scale = bitmap.getWidth() / imageRect.width();
        int x = Math.max(0, Math.round((window.left - imageRect.left) * scale));
        int y = Math.max(0, Math.round((window.top - imageRect.top) * scale));
        int w = Math.min(bitmap.getWidth() - x, Math.round(window.width() * scale));
        int h = Math.min(bitmap.getHeight() - y, Math.round(window.height() * scale));
        return Bitmap.createBitmap(bitmap, x, y, Math.max(1, w), Math.max(1, h));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        initCropWindow();
    }

    private void initCropWindow() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        window.set(imageRect);
        if (fixedAspectRatio && aspectRatioX > 0 && aspectRatioY > 0) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (w / h > ratio) {
                float ww = h * ratio;
                window.left = imageRect.centerX() - ww / 2;
                window.right = imageRect.centerX() + ww / 2;
            } else {
                float hh = w / ratio;
                window.top = imageRect.centerY() - hh / 2;
                window.bottom = imageRect.centerY() + hh / 2;
            }
        }
        publishEdges();
        invalidate();
    }

    private void publishEdges() {
        Edge.LEFT.setCoordinate(window.left);
        Edge.TOP.setCoordinate(window.top);
        Edge.RIGHT.setCoordinate(window.right);
        Edge.BOTTOM.setCoordinate(window.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, window.top, paint);
        canvas.drawRect(imageRect.left, window.bottom, imageRect.right, imageRect.bottom, paint);
        canvas.drawRect(imageRect.left, window.top, window.left, window.bottom, paint);
        canvas.drawRect(window.right, window.top, imageRect.right, window.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        canvas.drawRect(window, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float slop = 24 * getResources().getDisplayMetrics().density;
                dragEdge = null;
                if (Math.abs(x - window.left) < slop) {
                    dragEdge = Edge.LEFT;
                } else if (Math.abs(x - window.right) < slop) {
                    dragEdge = Edge.RIGHT;
                } else if (Math.abs(y - window.top) < slop) {
                    dragEdge = Edge.TOP;
                } else if (Math.abs(y - window.bottom) < slop) {
                    dragEdge = Edge.BOTTOM;
                }
                dragging = dragEdge != null || window.contains(x, y);
                lastX = x;
                lastY = y;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    drag(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    publishEdges();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void drag(float dx, float dy) {
        float min = 32 * getResources().getDisplayMetrics().density;
        if (dragEdge == null) {
            dx = Math.max(imageRect.left - window.left, Math.min(dx, imageRect.right - window.right));
            dy = Math.max(imageRect.top - window.top, Math.min(dy, imageRect.bottom - window.bottom));
            window.offset(dx, dy);
            return;
        }
        RectF next = new RectF(window);
        switch (dragEdge) {
            case LEFT:
                next.left = Math.max(imageRect.left, Math.min(window.left + dx, window.right - min));
                break;
            case RIGHT:
                next.right = Math.min(imageRect.right, Math.max(window.right + dx, window.left + min));
                break;
            case TOP:
                next.top = Math.max(imageRect.top, Math.min(window.top + dy, window.bottom - min));
                break;
            case BOTTOM:
                next.bottom = Math.min(imageRect.bottom, Math.max(window.bottom + dy, window.top + min));
                break;
        }
        if (fixedAspectRatio && aspectRatioX > 0 && aspectRatioY > 0) {
            // The dragged edge sets the size; the window keeps its ratio and its top-left corner
            // (or the opposite corner for the left and top edges), within the image.
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (dragEdge == Edge.LEFT || dragEdge == Edge.RIGHT) {
                float h = next.width() / ratio;
                if (next.top + h > imageRect.bottom) {
                    return;
                }
                next.bottom = next.top + h;
            } else {
                float w = next.height() * ratio;
                if (next.left + w > imageRect.right) {
                    return;
                }
                next.right = next.left + w;
            }
        }
        window.set(next);
    }
}
