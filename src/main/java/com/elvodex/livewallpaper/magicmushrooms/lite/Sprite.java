/*
 * Holds the position, size, frame counter, context, random generator and resource manager that
 * concrete sprites share. update records the horizontal scroll offset and advances the frame index
 * on a time step. The centre and hit-test methods add that stored offset to left, so they follow
 * the offset passed on the latest update.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import android.content.Context;

import java.util.Random;

public abstract class Sprite implements ISprite {
    static final int ANIMATION_FPS = 40;
    protected Context context;
    protected int type;
    protected float speed;
    protected long drawDelta;
    protected long savedTime = 0;
    protected float offset = 0;
    protected float drawDelay = 1;
    protected int index = 0;
    protected int animationFps = ANIMATION_FPS;
    protected float left;
    protected float top;
    protected int width;
    protected int height;
    protected int numFrames;
    protected long lastDrawnTime;
    protected ResourceManager rm;
    protected boolean visible;
    protected Random gen;

    public Sprite(Context context, ResourceManager rm, Random gen) {
        this.context = context;
        this.rm = rm;
        this.gen = gen;
        visible = true;
    }

    public Sprite(Context context, ResourceManager rm, Random gen, float distanceFactor) {
        this.context = context;
        this.rm = rm;
        this.gen = gen;
        visible = true;
    }

    public void update(float xOffset) {
        offset = xOffset;
        long timeNow = System.currentTimeMillis();
        // animationFps is compared with elapsed milliseconds, so the default of 40 advances index
        // at most once per 40 ms, one step per call. Because savedTime starts at 0, the first call
        // always advances.
        if (timeNow - savedTime >= animationFps) {
            index++;
            savedTime = timeNow;
        }
        // index is not reset here. Once it reaches numFrames, onAnimationEnd(null) is called on
        // every later update unless index is lowered elsewhere.
        if (index >= numFrames) {
            onAnimationEnd(null);
        }
    }

    public float getCenterX() {
        // width / 2 is integer division, so a width of 25 adds 12, not 12.5.
        return left + offset + width / 2;
    }

    public float getCenterY() {
        return top + height / 2;
    }

    public int getType() {
        return type;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isWithinBounds(float x, float y) {
        return x > (left + offset) && x < (left + offset + width) &&
                y > top && y < top + height;
    }

    public void setAnimationFps(int animationFps) {
        this.animationFps = animationFps;
    }
}
