/*
 * Live wallpaper that draws one of two images, scaled to the screen height and scrolled
 * horizontally with the home-screen offset. Each engine loads its bitmap on the first surface
 * change, redraws on offset and visibility changes, and switches images on a double tap. The image
 * index is kept in AppPrefs, so an engine that becomes visible reloads if another engine
 * changed it.
 */
package org.garvivo.android.rururorobattery;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.Date;

public class LiveWallpaperService extends WallpaperService {

    /**
     * Scales uniformly so the result is newHeight tall; for example, 1000x800 scaled to 1600 gives
     * a scale of 2.0 and a 2000x1600 bitmap. Null input returns null.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newHeight) {

        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    public class WallpaperEngine extends Engine {

        private Bitmap wallpaperBitmap = null;

        private int offsetX = 0;
        private int offsetY = 0;

        private int surfaceWidth = 0;
        private int surfaceHeight = 0;

        private float parallaxFactor = 0.5f;

        private Rect visibleRect = null;

        private int bitmapIndex = 0;

        private long lastTapTime = 0;

        public WallpaperEngine() {
            super();
        }

        private Bitmap loadBitmap(Context context, int index) {
            int resId = (index == 0) ? R.drawable.livewall01 : R.drawable.livewall02;
            Bitmap rawBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            Bitmap bitmap = scaleBitmap(rawBitmap, surfaceHeight);
            // The decoded original is recycled only when scaling produced a different bitmap, as
            // judged by differing hash codes.
            if (bitmap.hashCode() != rawBitmap.hashCode()) {
                rawBitmap.recycle();
            }
            return bitmap;
        }

        private void cycleBitmap(Context context) {
            // Toggles between 0 and 1 and saves the result, so other engines pick it up on their
            // next visibility change.
            int index = AppPrefs.getInstance().getWallpaperIndex();
            index++;
            if (index > 1) {
                index = 0;
            }
            AppPrefs.getInstance().setWallpaperIndex(index);
            bitmapIndex = index;
            wallpaperBitmap.recycle();
            wallpaperBitmap = loadBitmap(context, index);
            fitOffsets();
        }

        /**
         * offsetX is how much wider the bitmap is than the screen, for example 2000 - 1080 = 920.
         * offsetY centres the bitmap vertically and is 0 when it was just scaled to this height.
         */
        private void fitOffsets() {
            offsetX = wallpaperBitmap.getWidth() - surfaceWidth;
            offsetY = (surfaceHeight - wallpaperBitmap.getHeight()) / 2;
        }

        private boolean isDoubleTap() {
            long now = (new Date()).getTime();
            // A tap counts as a double tap when it comes under 200 ms after the previous one. The
            // stamp is updated on every call, so three quick taps give two double taps.
            boolean ret = (now - lastTapTime) < 200;
            lastTapTime = now;
            return ret;
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            // Touch events are off; taps still arrive through onCommand as COMMAND_TAP.
            setTouchEventsEnabled(false);

            bitmapIndex = AppPrefs.getInstance().getWallpaperIndex();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            if (wallpaperBitmap != null) {
                wallpaperBitmap.recycle();
                wallpaperBitmap = null;
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
            super.onDesiredSizeChanged(desiredWidth, desiredHeight);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            surfaceWidth = width;
            surfaceHeight = height;

            visibleRect = new Rect(0, 0, width, height);

            // The bitmap is loaded only on the first call, because its size depends on
            // surfaceHeight, which is first known here.
            if (wallpaperBitmap == null) {
                wallpaperBitmap = loadBitmap(LiveWallpaperService.this, bitmapIndex);
            }

            fitOffsets();
        }

        private void drawFrame() {

            SurfaceHolder surfaceHolder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    Paint paint = new Paint();
                    paint.setARGB(0xff, 0x00, 0x00, 0x00);
                    canvas.drawRect(visibleRect, paint);

                    // Landscape keeps the image fixed at the middle of its overflow. Portrait
                    // scrolls from x=0 at parallaxFactor 0 to x=-920 at 1 in the example above.
                    if (surfaceWidth > surfaceHeight) {
                        canvas.drawBitmap(wallpaperBitmap, offsetX * -0.5f, offsetY, null);
                    } else {
                        canvas.drawBitmap(wallpaperBitmap, -(offsetX * parallaxFactor), offsetY, null);
                    }
                }

            } finally {
                // 描画終了
                if (canvas != null) {
                    // Runs in finally, so a locked canvas is always posted, even when drawing
                    // throws.
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);

            // The preview pins the view to the centre; otherwise the launcher's xOffset, from 0 to
            // 1, drives the scroll.
            parallaxFactor = isPreview() ? 0.5f : xOffset;

            drawFrame();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {

            if (visible) {
                int id = AppPrefs.getInstance().getWallpaperIndex();
                // Reloads when the saved index no longer matches what this engine shows, for
                // example after another engine handled a double tap.
                if (bitmapIndex != id) {

                    bitmapIndex = id;
                    wallpaperBitmap.recycle();
                    wallpaperBitmap = loadBitmap(LiveWallpaperService.this, bitmapIndex);
                    if (wallpaperBitmap != null) {
                        fitOffsets();
                    }
                }

                drawFrame();
            }
        }

        @Override
        public Bundle onCommand(String action,
                                int x,
                                int y,
                                int z,
                                Bundle extras,
                                boolean resultRequested) {

            if (action.equals(WallpaperManager.COMMAND_TAP)) {

                if (isDoubleTap()) {
                    cycleBitmap(LiveWallpaperService.this);
                    drawFrame();
                }
            }

            // The tap is still passed on to the default handling, whose result is returned.
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }
    }

    @Override
    public Engine onCreateEngine() {
        // Every engine gets its own bitmap and offsets; only the image index is shared, through
        // AppPrefs.
        return new WallpaperEngine();
    }
}
