/*
 * Each engine redraws the shared bitmap whenever its surface is created, resized or shown again.
 * Nothing animates and no drawing loop runs, so a new AppState.mainBitmap appears only at the next
 * such event.
 */
package com.alnonix.nametattoo.artphotoeditor.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * The live wallpaper. Its picture is AppState.mainBitmap, set by the home screen and My Works
 * before they open the system preview; it is drawn over the whole surface.
 */
public class MyWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new BitmapEngine();
    }

    private class BitmapEngine extends Engine {

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            draw(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            draw(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible)
                draw(getSurfaceHolder());
        }

        private void draw(SurfaceHolder holder) {
            Bitmap bitmap = AppState.mainBitmap;
            if (bitmap == null)
                return;
            Canvas canvas = holder.lockCanvas();
            // lockCanvas returns null when the surface is not ready, and then there is nothing to
            // draw or unlock.
            if (canvas == null)
                return;
            try {
                // Stretched to the surface without keeping its aspect ratio, and scaled anew on
                // every draw: a 1000 by 1000 bitmap on a 1080 by 1920 surface comes out taller
                // than wide.
                canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, canvas.getWidth(), canvas.getHeight(), true), 0, 0, null);
            } finally {
                // Posted in finally, so the surface is not left locked if drawing throws.
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
