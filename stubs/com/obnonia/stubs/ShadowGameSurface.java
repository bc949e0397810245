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
    private final FakeSurfaceHolder mHolder = new FakeSurfaceHolder() {
        private final Canvas mCanvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

        @Override
        public Canvas lockCanvas() {
            return mCanvas;
        }
    };

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return mHolder;
    }
}
