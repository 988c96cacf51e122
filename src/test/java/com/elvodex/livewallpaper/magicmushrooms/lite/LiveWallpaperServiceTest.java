/*
 * Exercises LiveWallpaperService and its engine on a simulated 720 by 1280 screen, moving the
 * frame loop forward by advancing the main looper clock. Reflection reads the service's private
 * scene objects and fills framework fields Robolectric leaves unset, and attach() plays the host's
 * part before each scenario. The tests cover panning and its freeze while hidden, the centred
 * preview, taps on mushrooms, dragonflies and the lizard, loading and releasing bitmaps, and the
 * rule that stored settings reach the scene only once the upgrade is recorded.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.elvodex.billing.ResponseHandler;
import com.elvodex.billing.Consts;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The scene, touching it, and the settings that reach it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-mdpi", instrumentedPackages = "com.elvodex.livewallpaper.magicmushrooms.lite")
public class LiveWallpaperServiceTest {

    /**
     * A fresh service for each test, from setUp.
     */
    private LiveWallpaperService service;

    /**
     * getDeclaredField finds only fields declared on exactly type, not inherited ones, so callers
     * pass the declaring class, such as WallpaperService.Engine for mIWallpaperEngine; a null
     * owner reads a static field, as with Dragonfly.BASE_SPEED.
     */
    static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Same lookup rule as field: type must be the class that declares name.
     */
    static void setField(Object owner, Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    private Object scene(String name) throws Exception {
        return field(service, LiveWallpaperService.class, name);
    }

    /**
     * The host's part, which Robolectric leaves out: the engine gets its wrapper (allocated
     * without its constructor, which fails here) and may draw; then the system's calls follow.
     */
    private LiveWallpaperService.LiveWallpaperEngine attach(boolean preview) throws Exception {
        // The cast requires onCreateEngine to return the LiveWallpaperEngine subclass.
        LiveWallpaperService.LiveWallpaperEngine engine = (LiveWallpaperService.LiveWallpaperEngine) service.onCreateEngine();
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Class<?> wrapperClass = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
        Object wrapper = ((sun.misc.Unsafe) theUnsafe.get(null)).allocateInstance(wrapperClass);
        // The engine's isPreview() reads this flag from its wrapper; true pins the pan, as
        // previewIsPinnedToTheMiddle checks.
        setField(wrapper, wrapperClass, "mIsPreview", preview);
        setField(engine, WallpaperService.Engine.class, "mIWallpaperEngine", wrapper);
        setField(engine, WallpaperService.Engine.class, "mDrawingAllowed", true);
        // Calls follow the system's order: create, then the surface size of 720 by 1280 that the
        // pan numbers below are computed from, then visible.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 720, 1280);
        engine.onVisibilityChanged(true);
        return engine;
    }

    /**
     * idleFor advances the paused main looper's clock and runs every task that falls due, so
     * frames scheduled 33 ms apart run about once per 33 ms of simulated time.
     */
    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Only ACTION_DOWN is ever sent, with down and event times of 0, so these tests rely on a down
     * alone counting as a tap.
     */
    private static MotionEvent down(float x, float y) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    @Before
    public void setUp() {
        // setupService runs onCreate, which has loaded the bitmaps checked by the first test.
        service = Robolectric.setupService(LiveWallpaperService.class);
    }

    @Test
    public void drawsFramesWhileVisibleAndPansWithTheLauncher() throws Exception {
        ResourceManager rm = (ResourceManager) scene("mResManager");
        assertTrue(rm.bitmapsLoaded);
        assertNotNull(rm.mushroomBitmaps[3][6]);
        LiveWallpaperService.LiveWallpaperEngine engine = attach(false);
        Mushroom mushroom = ((MushroomGroup) scene("mMushroomGroup")).mushrooms[0];

        // xOffset 1 is the last page; the mushrooms pick it up on the next frame, hence the 33 ms
        // run.
        engine.onOffsetsChanged(1f, 0, 0.25f, 0, 0, 0);
        run(33);
        // h 1280, w 720: a full scroll pans by -(h - w)
        assertEquals(-560f, mushroom.offset, 0.01f);
        // The next frame is already queued 33 ms ahead, so the loop keeps scheduling while
        // visible.
        assertEquals(SystemClock.uptimeMillis() + 33, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());

        // Once hidden, an offset change to 0 and 100 ms of time leave the offset at -560: nothing
        // is updated.
        engine.onVisibilityChanged(false);
        engine.onOffsetsChanged(0f, 0, 0.25f, 0, 0, 0);
        run(100);
        assertEquals(-560f, mushroom.offset, 0.01f);

        // onDestroy releases the bitmaps: the loaded flag drops and the arrays are emptied.
        service.onDestroy();
        assertFalse(rm.bitmapsLoaded);
        assertNull(rm.lizardBitmaps[0]);
    }

    @Test
    public void previewIsPinnedToTheMiddle() throws Exception {
        LiveWallpaperService.LiveWallpaperEngine engine = attach(true);
        // The preview ignores xOffset 0 and sits at half the full pan: 0.5 × -560 = -280.
        engine.onOffsetsChanged(0f, 0, 0.25f, 0, 0, 0);
        run(33);
        assertEquals(-280f, ((MushroomGroup) scene("mMushroomGroup")).mushrooms[0].offset, 0.01f);
    }

    @Test
    public void tappedMushroomLaunchesASporeAndBlowsTheGrass() throws Exception {
        LiveWallpaperService.LiveWallpaperEngine engine = attach(false);
        Mushroom middle = ((MushroomGroup) scene("mMushroomGroup")).mushrooms[1];
        Background background = (Background) scene("mBackground");

        // Tapping the mushroom's centre starts its animation at once; after 300 ms the spore is
        // out and the grass blows, and 1000 ms later both have stopped.
        engine.onTouchEvent(down(middle.getCenterX(), middle.getCenterY()));
        assertTrue(middle.animating);
        run(300);
        assertTrue(middle.rainbowSpore.active);
        assertTrue(background.animating);
        run(1000);
        assertFalse(middle.animating);
        assertFalse(background.animating);
    }

    @Test
    public void tappedDragonflySpinsAndFalls() throws Exception {
        LiveWallpaperService.LiveWallpaperEngine engine = attach(false);
        Dragonfly[] dragonflies = ((DragonflyGroup) scene("mDragonFlyGroup")).dragonFlies;
        Dragonfly flying = null;
        // Dragonflies enter on their own timing, so the search waits up to 40 × 500 ms = 20 s of
        // simulated time for one that is active and centred within the 720-pixel width; none found
        // leaves flying null and the test fails below.
        for (int tries = 0; flying == null && tries < 40; tries++) {
            run(500);
            for (int i = 0; i < 6; i++)
                if (dragonflies[i].active && dragonflies[i].getCenterX() > 0 && dragonflies[i].getCenterX() < 720)
                    flying = dragonflies[i];
        }
        // Screen y grows downward, so a larger top after 100 ms means the tapped dragonfly is
        // falling.
        float top = flying.getTop();
        engine.onTouchEvent(down(flying.getCenterX(), flying.getCenterY()));
        assertTrue(flying.tapped);
        run(100);
        assertTrue(flying.getTop() > top);
        assertTrue(flying.rotation > 0);
    }

    @Test
    public void shownLizardAnimatesWhenTappedThenFadesAndMoves() throws Exception {
        LiveWallpaperService.LiveWallpaperEngine engine = attach(false);
        Lizard lizard = (Lizard) scene("mLizard");
        // A tap before the lizard has shown starts nothing.
        engine.onTouchEvent(down(lizard.getCenterX(), lizard.getCenterY()));
        assertFalse(lizard.animating);

        // By 3700 ms the lizard is fully opaque and a tap animates it; the animation ends within
        // 1300 ms, and 700 ms later it has faded to 0 and sits at a different left edge.
        run(3700);
        assertEquals(255, lizard.alpha);
        float left = lizard.getLeft();
        engine.onTouchEvent(down(lizard.getCenterX(), lizard.getCenterY()));
        assertTrue(lizard.animating);
        run(1300);
        assertFalse(lizard.animating);
        run(700);
        assertEquals(0, lizard.alpha);
        assertNotEquals(left, lizard.getLeft(), 0.001f);
    }

    @Test
    public void storedSettingsReachTheSceneOnlyOnceUpgraded() throws Exception {
        // The application context shares the default preferences the service reads.
        Context context = RuntimeEnvironment.getApplication();
        LiveWallpaperService.LiveWallpaperEngine engine = attach(false);
        // Written after attach; the assertions that follow show none of them apply while no
        // upgrade is recorded.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("dragonfly_amount", "2").putString("dragonfly_speed", "25")
                .putString("glow_amount", "60").putString("glow_behavior", "1")
                .putString("mushroom_1_color", "0").putString("mushroom_2_color", "1")
                .putString("mushroom_3_color", "3").putString("light_color", String.valueOf(Color.RED))
                .commit();
        DragonflyGroup dragonflies = (DragonflyGroup) scene("mDragonFlyGroup");
        GlowGroup glows = (GlowGroup) scene("mGlowGroup");
        // The defaults hold despite the stored values: 6 dragonflies not 2, 30 glows not 60,
        // floating glows, no tint.
        assertEquals(6, field(dragonflies, DragonflyGroup.class, "dragonflyAmount"));
        assertEquals(30, field(glows, GlowGroup.class, "glowAmount"));
        assertEquals(Prefs.GLOW_FLOATING, glows.glowSpots[0].behavior);
        assertEquals(Color.TRANSPARENT, field(service, LiveWallpaperService.class, "mTintColor"));

        // Records the upgrade through the same path the billing service uses; no observer is
        // registered, so only the stored record changes.
        ResponseHandler.purchaseResponse(context, Consts.PurchaseState.PURCHASED, "app_upgrade", "order-1", 0L, null);
        // After this one change the earlier stored values apply as well, as the assertions below
        // show.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("light_color", String.valueOf(Color.BLUE)).commit();

        assertEquals(2, field(dragonflies, DragonflyGroup.class, "dragonflyAmount"));
        // A static field, hence the null owner; the stored "25" arrives as 25f.
        assertEquals(25f, field(null, Dragonfly.class, "BASE_SPEED"));
        assertEquals(60, field(glows, GlowGroup.class, "glowAmount"));
        assertEquals(Prefs.GLOW_FALLING, glows.glowSpots[0].behavior);
        Mushroom[] mushrooms = ((MushroomGroup) scene("mMushroomGroup")).mushrooms;
        // Stored colours "0", "1" and "3" give cyan, orange and purple for mushrooms one to three.
        assertEquals(Prefs.MUSHROOM_CYAN, mushrooms[0].color);
        assertEquals(Prefs.MUSHROOM_ORANGE, mushrooms[1].color);
        assertEquals(Prefs.MUSHROOM_PURPLE, mushrooms[2].color);
        // The light colour was red before the upgrade but blue now; the tint uses alpha 70 with
        // blue 255.
        assertEquals(Color.argb(70, 0, 0, 255), field(service, LiveWallpaperService.class, "mTintColor"));
    }
}
