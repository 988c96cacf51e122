/*
 * Runs a live wallpaper whose scene is a set of sprites: background, lizard, mushrooms,
 * dragonflies and glows. The sprites are built once in the service's onCreate and shared by every
 * engine it creates. Each engine forwards preference changes to the sprites, recomputes a
 * translucent tint, lays the sprites out again when the surface changes, and redraws every 33 ms
 * while visible through a Handler loop. Horizontal launcher scrolling becomes a pixel offset
 * passed to every draw call. Touch-downs are routed to the dragonflies, lizard and mushrooms.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

public class LiveWallpaperService extends WallpaperService {

    public static final String TAG = "Mermaid LiveWallpaperService";
    /**
     * Created when the service is constructed, so it posts to that thread's looper; every engine's
     * redraw loop runs through it.
     */
    private final Handler mHandler = new Handler();
    private Random mGenerator;
    private int mTintColor;
    private Background mBackground;
    private GlowGroup mGlowGroup;
    private MushroomGroup mMushroomGroup;
    private Lizard mLizard;
    private DragonflyGroup mDragonFlyGroup;
    private ResourceManager mResManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // Seeded from the clock and handed to every sprite, so all random placement and colour
        // choices draw from this one sequence.
        mGenerator = new Random(System.currentTimeMillis());
        mResManager = new ResourceManager(getApplicationContext());
        // Resources are loaded before any sprite is built because the sprite constructors read
        // bitmap sizes from the manager.
        mResManager.loadResources();

        mBackground = new Background(getApplicationContext(), mResManager, mGenerator);
        mGlowGroup = new GlowGroup(getApplicationContext(), mResManager, mGenerator);
        mMushroomGroup = new MushroomGroup(getApplicationContext(), mResManager, mGenerator);
        mLizard = new Lizard(getApplicationContext(), mResManager, mGenerator);
        mDragonFlyGroup = new DragonflyGroup(getApplicationContext(), mResManager, mGenerator);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mResManager.unloadResources();
    }

    @Override
    public Engine onCreateEngine() {
        return new LiveWallpaperEngine();
    }

    class LiveWallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Horizontal pixel shift passed to every sprite's draw: zero in landscape, and between
         * zero and -(screenHeight - screenWidth) in portrait.
         */
        private float mXOffset;
        private boolean mVisible;

        LiveWallpaperEngine() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            prefs.registerOnSharedPreferenceChangeListener(this);
            // A null key makes the sprites reload their settings once when the engine starts.
            loadPrefs(null);
        }

        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            loadPrefs(key);
        }

        public void loadPrefs(String key) {
            mBackground.onPreferenceChanged(key);
            mDragonFlyGroup.onPreferenceChanged(key);
            mGlowGroup.onPreferenceChanged(key);
            mMushroomGroup.onPreferenceChanged(key);

            int colorPref = Prefs.getLightColor(getApplicationContext());
            // -1 selects no tint: the colour is fully transparent, so the final drawColor in
            // drawFrame leaves the frame unchanged.
            if (colorPref == -1) {
                mTintColor = Color.argb(0, 0, 0, 0);
            } else {
                float[] color = Utils.colorToRGB(colorPref);
                // Each component is multiplied by 255 and truncated to an int for Color.argb; the
                // alpha of 70 out of 255 keeps the overlay translucent.
                color[0] *= 255.0f;
                color[1] *= 255.0f;
                color[2] *= 255.0f;
                mTintColor = Color.argb(70, (int) color[0], (int) color[1], (int) color[2]);
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
            mHandler.removeCallbacks(mDrawEverything);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;

            if (visible) {
                // Any queued redraw is dropped first because drawFrame reposts itself, and two
                // loops would otherwise run at once.
                mHandler.removeCallbacks(mDrawEverything);
                drawFrame();
            } else {
                mHandler.removeCallbacks(mDrawEverything);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            mHandler.removeCallbacks(mDrawEverything);

            // Dimensions are set before the sprites are repositioned, since their placement uses
            // the static screen size and scale from ResourceManager.
            mResManager.setDimensions();

            mBackground.resetPosition(0, 0);
            mGlowGroup.resetPosition(0, 0);
            // Mushrooms and the lizard are anchored to the background's corner, so the background
            // must be reset first.
            mMushroomGroup.resetPosition(mBackground.left, mBackground.top);
            mLizard.resetPosition(mBackground.left, mBackground.top);
            mDragonFlyGroup.resetPosition(0, 0);

            if (isPreview()) {
                if (ResourceManager.isPortrait()) {
                    // The preview has no launcher scrolling, so it shows the middle: on a 1080 x
                    // 1920 portrait screen the offset is -(1920 - 1080) * 0.5 = -420.
                    mXOffset = -(ResourceManager.screenHeight - ResourceManager.screenWidth) * .5f;
                } else
                    mXOffset = 0;
            }

            drawFrame();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing the flag stops drawFrame from scheduling another frame once the surface is
            // gone.
            mVisible = false;
            mHandler.removeCallbacks(mDrawEverything);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
            // xOffset runs from 0 to 1 across the launcher pages; on a 1080 x 1920 portrait screen
            // that maps to 0 on the first page and -840 on the last.
            if (ResourceManager.isPortrait())
                mXOffset = -(ResourceManager.screenHeight - ResourceManager.screenWidth) * xOffset;
            else
                mXOffset = 0;

            // In preview the scroll position is replaced by the same fixed, centred offset used in
            // onSurfaceChanged.
            if (isPreview()) {
                if (ResourceManager.isPortrait()) {
                    mXOffset = -(ResourceManager.screenHeight - ResourceManager.screenWidth) * .5f;
                } else
                    mXOffset = 0;
            }
        }

        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }

        @Override
        public void onTouchEvent(MotionEvent e) {
            super.onTouchEvent(e);

            // Only the initial press is handled; each sprite tests the touch point against its own
            // bounds.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                mDragonFlyGroup.onTouch(e);
                mLizard.onTouch(e);
                // This is true only when a mushroom starts its animation, and that also makes the
                // background grass blow.
                if (mMushroomGroup.onTouch(e))
                    mBackground.blowGrass();
            }
        }

        private final Runnable mDrawEverything = new Runnable() {
            public void run() {
                drawFrame();
            }
        };

        private void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;

            try {
                c = holder.lockCanvas();
                if (c != null) {
                    c.save();

                    // The frame is first filled with solid red, which is all that shows while
                    // bitmaps are not loaded.
                    c.drawColor(Color.RED);
                    if (mResManager.bitmapsLoaded) {
                        // Draw order sets the layering: later calls paint over earlier ones, with
                        // the glows and then the tint on top.
                        mBackground.draw(c, mXOffset);
                        mLizard.draw(c, mXOffset);
                        mMushroomGroup.draw(c, mXOffset);
                        mDragonFlyGroup.draw(c, mXOffset);
                        mGlowGroup.draw(c, mXOffset);
                        c.drawColor(mTintColor);
                    }

                    c.restore();
                }
            } finally {
                // Posting in finally keeps the surface from staying locked if a sprite's draw
                // throws.
                if (c != null) {
                    try {
                        holder.unlockCanvasAndPost(c);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // At most one redraw is queued, and none once the engine is not visible; 33 ms gives
            // roughly 30 frames per second.
            mHandler.removeCallbacks(mDrawEverything);
            if (mVisible)
                mHandler.postDelayed(mDrawEverything, 33);
        }
    }
}
