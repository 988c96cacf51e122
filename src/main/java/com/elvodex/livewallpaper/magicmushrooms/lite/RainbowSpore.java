/*
 * Draws a rainbow spore burst together with a SparkleGroup: launch() starts it at full alpha and
 * scale 1, and each draw while it is active fades and grows it. Each frame draws the bitmap scaled
 * about its centre, then the sparkles, and then calls update. update lowers alpha and raises
 * scale, and when alpha reaches 0 it deactivates the burst and stops the sparkles. resetPosition
 * places both the spore and the sparkles relative to a given point.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.animation.Animation;

import java.util.Random;

public class RainbowSpore extends Sprite {
	// Glow states
	private static final int ALPHA_RISING = 0;
	private static final int ALPHA_FALLING = 1;
	
	/** Instance variables **/
	private SparkleGroup sparkleGroup;
	Matrix matrix = new Matrix();
	Paint paint = new Paint();
	Handler handler = new Handler();
	int alpha = 0;
	float scale = 1.0f;
	boolean active = false;
	int alphaState = ALPHA_RISING;
	
	public RainbowSpore(Context c, ResourceManager rm, Random gen) {
		super(c, rm, gen);
		sparkleGroup = new SparkleGroup(c, rm, gen);
		// The size comes from the shared bitmap, and resetPosition uses the width to centre the
		// sparkles.
		width = rm.rainbowSporesBitmap.getWidth();
		height = rm.rainbowSporesBitmap.getHeight();
	}
	
	@Override
	public void draw(Canvas c, float xOffset) {
		// update is called from draw, so the fade advances once for each frame drawn and stops
		// while inactive.
		if (active) {
        	matrix.setTranslate(left + xOffset, top);
        	// The scale is applied after the translate and pivots on the sprite centre, so the
        	// burst grows in place.
        	matrix.postScale(scale, scale, getCenterX(), getCenterY());
        	c.drawBitmap(rm.rainbowSporesBitmap, matrix, paint);
        	sparkleGroup.draw(c, xOffset);
        	update(xOffset);
        }
	}
	
	@Override
	public void update(float xOffset) {
		super.update(xOffset);
		// Starting from 255 and dropping by 15, alpha reaches 0 after 17 frames, by which point
		// scale has grown to 1.85.
		alpha -= 15;
		scale += 0.05f;
		if (alpha <= 0) {
			active = false;
			sparkleGroup.stop();
		}
		paint.setAlpha(alpha);
	}
	
	@Override
	public void resetPosition(float desiredLeft, float desiredTop) {
		// The offsets are multiplied by ResourceManager.scaleDownTo so they follow the bitmap
		// scaling.
		left = desiredLeft - (50 * ResourceManager.scaleDownTo);
		top = desiredTop + (280 * ResourceManager.scaleDownTo);
		// The sparkles start at the horizontal centre of the spore's top edge.
		sparkleGroup.resetPosition(left + (width / 2), top);
	}
	
	Runnable startGlowingRunnable = new Runnable() {
		public void run() {
		}
	};
	private void rescheduleGlow() {
		handler.removeCallbacks(startGlowingRunnable);
		handler.postDelayed(startGlowingRunnable,(gen.nextInt(1500) + 500));
	}
	
	public void launch() {
		// A launch while the burst is active is ignored, so a running fade is never restarted
		// midway.
		if (!active) {
			sparkleGroup.launch();
			active = true;
			alpha = 255;
			scale = 1.0f;
			paint.setAlpha(alpha);
		}
	}
	
	public void onAnimationEnd(Animation a) {
	
	}
	
	public void onAnimationRepeat(Animation a) {
		
	}
	
	public void onAnimationStart(Animation a) {
	
	}
	
}
