/*
 * Holds the three mushrooms and passes draw, layout, preference and touch calls on to them.
 * Mushroom 1 is drawn last, so it sits on top. Touches test it first and stop at the first
 * mushroom that starts animating, so one tap animates at most one mushroom.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.animation.Animation;

import java.util.Random;

public class MushroomGroup extends Sprite {
    Mushroom[] mushrooms;
    private int mushroomsAmount;

    public MushroomGroup(Context context, ResourceManager rm, Random gen) {
        super(context, rm, gen);

        mushrooms = new Mushroom[3];
        mushroomsAmount = 3;

        for (int i = 0; i < mushrooms.length; i++)
            mushrooms[i] = new Mushroom(context, rm, gen, i);
    }

    @Override
    public void draw(Canvas c, float offset) {
        // we are hard coding the order of drawing here
        mushrooms[0].draw(c, offset);
        mushrooms[2].draw(c, offset);
        mushrooms[1].draw(c, offset);
    }

    public void resetPosition(float baseLeft, float baseTop) {
        // Every mushroom gets the same base corner and adds its own fixed offsets.
        for (int i = 0; i < mushrooms.length; i++)
            mushrooms[i].resetPosition(baseLeft, baseTop);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public void onPreferenceChanged(String key) {
        mushroomsAmount = Prefs.getDragonflyAmount(context);
        for (int i = 0; i < mushrooms.length; i++)
            mushrooms[i].onPreferenceChanged(key);
    }

    public boolean onTouch(MotionEvent e) {
        // Returns true when a mushroom started animating, which makes the caller blow the grass.
        if (mushrooms[1].onTouch(e))   // center
            return true;
        else if (mushrooms[0].onTouch(e))
            return true;
        else if (mushrooms[2].onTouch(e))
            return true;
        return false;
    }
}
