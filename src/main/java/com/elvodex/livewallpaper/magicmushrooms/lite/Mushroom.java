/*
 * Draws one of three mushrooms, chosen by positionIndex, which sits on a base bitmap and fires a
 * rainbow spore when tapped. A tap inside its bounds starts a frame animation in the configured
 * colour. Frame index 4 launches the spore, and onAnimationEnd returns it to frame 0 and makes it
 * tappable again.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.animation.Animation;

import java.util.Random;

public class Mushroom extends Sprite {
    RainbowSpore rainbowSpore;
    int color = 0;
    boolean animating = false;
    /**
     * 0, 1 or 2; it selects both the fixed layout spot and which mushroom colour preference is
     * read.
     */
    int positionIndex;

    float mushroomBaseLeft;
    float mushroomBaseTop;

    public Mushroom(Context context, ResourceManager rm, Random gen, int positionIndex) {
        super(context, rm, gen);

        this.positionIndex = positionIndex;

        rainbowSpore = new RainbowSpore(context, rm, gen);

        width = rm.mushroomBitmaps[0][0].getWidth();
        height = rm.mushroomBitmaps[0][0].getHeight();
        numFrames = rm.mushroomBitmaps[0].length;
    }

    @Override
    public void draw(Canvas c, float offset) {
        // The base is drawn first and the spore before the cap, so the cap paints over both.
        c.drawBitmap(rm.mushroomBase, mushroomBaseLeft + offset, mushroomBaseTop, null);

        rainbowSpore.draw(c, offset);

        if (animating) {
            c.drawBitmap(rm.mushroomBitmaps[color][index], left + offset, top, null);
            // launch is called on every frame drawn while index is 4.
            if (index == 4)
                rainbowSpore.launch();
            update(offset);
        } else {
            // Stored so the sprite keeps the current scroll offset while idle.
            this.offset = offset;
            c.drawBitmap(rm.mushroomBitmaps[color][0], left + offset, top, null);
        }
    }

    public void update(float offset) {
        super.update(offset);
    }

    public void resetPosition(float baseLeft, float baseTop) {
        switch (positionIndex) {
            case 0:
                // Coordinates are unscaled units times scaleDownTo, measured from the background's
                // corner; an index outside 0..2 leaves left and top unchanged.
                left = baseLeft + ResourceManager.scaleDownTo * 110;
                top = baseTop + ResourceManager.scaleDownTo * 395;
                break;
            case 1:
                left = baseLeft + ResourceManager.scaleDownTo * 410;
                top = baseTop + ResourceManager.scaleDownTo * 500;
                break;
            case 2:
                left = baseLeft + ResourceManager.scaleDownTo * 700;
                top = baseTop + ResourceManager.scaleDownTo * 380;
                break;
        }

        // The base sits 15 scaled units left of the cap and 300 below its top.
        mushroomBaseLeft = left - 15 * ResourceManager.scaleDownTo;
        mushroomBaseTop = top + 300 * ResourceManager.scaleDownTo;

        // The spore starts from the cap's top-left corner.
        rainbowSpore.resetPosition(left, top);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        index = 0;
        animating = false;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public boolean onTouch(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();

        if (isWithinBounds(x, y)) {
            // A tap during an animation is ignored and reports false, so the grass blows only when
            // a new animation starts.
            if (!animating) {
                index = 0;
                animating = true;
                return true;
            }
        }
        return false;
    }

    public void onPreferenceChanged(String key) {
        switch (positionIndex) {
            case 0:
                color = Prefs.getMushroom1Color(context);
                break;
            case 1:
                color = Prefs.getMushroom2Color(context);
                break;
            case 2:
                color = Prefs.getMushroom3Color(context);
                break;
        }
        // MUSHROOM_RANDOM means a random colour among 0..3, picked again on every preference
        // change.
        if (color == Prefs.MUSHROOM_RANDOM)
            color = gen.nextInt(4);
    }
}
