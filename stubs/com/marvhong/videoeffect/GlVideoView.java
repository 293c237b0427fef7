// Stand-in for the GL video-effect library's GlVideoView (library not served; the GL renderer is
// not rebuilt): hands a SurfaceTexture to the caller once the view is laid out; filters are not
// drawn, so the preview shows nothing.
package com.marvhong.videoeffect;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.marvhong.videoeffect.filter.base.GlFilter;

public class GlVideoView extends GLSurfaceView {

    public GlVideoView(Context context) {
        this(context, null);
    }

    public GlVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(IVideoSurface videoSurface) {
        post(() -> videoSurface.onCreated(new SurfaceTexture(false)));
    }

    public void setFilter(GlFilter filter) {
        // filters are not drawn
    }

    // No GL renderer runs, so the surface callbacks have nothing to do.
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
        finishDrawing.run();
    }
}
