package com.obnonia.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the phone's window system under Robolectric: its SurfaceView holder hands out a
 * canvas, on a bitmap, as a real surface does (Robolectric's own holder hands out none).
 */
@Implements(SurfaceView.class)
public class ShadowGameSurface extends ShadowSurfaceView {
    /** What the surface shows, at the view's size once it is first drawn. */
    public Bitmap surface;

    private final FakeSurfaceHolder mHolder = new FakeSurfaceHolder() {
        @Override
        public Canvas lockCanvas() {
            if (surface == null) {
                surface = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
            }
            return new Canvas(surface);
        }
    };

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return mHolder;
    }
}
