/*
 * Common contract for scene elements: draw with a horizontal scroll offset, advance state with
 * update, and reposition with resetPosition; elements also receive Animation callbacks.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import android.graphics.Canvas;
import android.view.animation.Animation;

public interface ISprite extends Animation.AnimationListener {

    public void draw(Canvas c, float xOffset);

    public void update(float xOffset);

    public void resetPosition(float baseLeft, float baseTop);
    
}
