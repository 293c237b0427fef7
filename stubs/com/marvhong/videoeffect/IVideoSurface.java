// Stand-in for the GL video-effect library's IVideoSurface (library not served): told when the
// preview's SurfaceTexture exists.
package com.marvhong.videoeffect;

import android.graphics.SurfaceTexture;

public interface IVideoSurface {

    void onCreated(SurfaceTexture surfaceTexture);
}
