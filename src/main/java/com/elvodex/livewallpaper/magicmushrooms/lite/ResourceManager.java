/*
 * Loads, resizes and releases the wallpaper's sprite bitmaps, and works out screen metrics that
 * other code reads through static fields. The constructor stores the Context's Resources and calls
 * setDimensions, which fills the static size, density, orientation, scroll and scale values.
 * loadResources then decodes every sprite, and the private loadBitmap reads isXoom and scaleDownTo
 * to decide whether to shrink each image. Because the metrics and Resources are static, the most
 * recent constructor or setDimensions call sets them for every reader. unloadResources recycles
 * the sprite arrays so that a later loadResources can rebuild them.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class ResourceManager {
	public static int screenWidth, screenHeight, orientation; // orientation
	private static Resources resources;
	/**
	 * scale starts as the display density and is forced to 1.5 on screens at least 800 pixels on
	 * both sides. scaleDownTo is the long screen side over 1280, and the private loader resizes
	 * every sprite by it, e.g. 0.625 on an 800-pixel long side.
	 */
	public static float scale, scaleDownTo;
	/**
	 * The short screen side over MDPI_WIDTH, so a 480-pixel short side gives 1.5; it comes from
	 * pixels, not from the reported density.
	 */
	public static float trueScale;
	/**
	 * Set in setDimensions from the long-to-short aspect ratio, always between 0.2 and 0.5.
	 */
	public static float scrollFactor;
	
	public final static float MDPI_WIDTH = 320f;
	
	/**
	 * Static, so it reflects whichever instance ran loadBackground last; it is also false after an
	 * out-of-memory error while loading the grass frames.
	 */
	public static boolean foregroundBitmapsLoaded = false;
	
	/**
	 * Cleared at the start of each load and unload and set only when loadBackground finishes, so a
	 * renderer can test it before touching the bitmap fields.
	 */
	public boolean bitmapsLoaded;
	private Context context;

	// bitmap config
	public static final Bitmap.Config BITMAP_CONFIG_LOW = Bitmap.Config.ARGB_4444;
	public static final Bitmap.Config BITMAP_CONFIG_DEFAULT = Bitmap.Config.ARGB_8888;
	public static final Bitmap.Config FAST_BITMAP_CONFIG = Bitmap.Config.RGB_565;
	static BitmapFactory.Options options = new BitmapFactory.Options();
	
	public Bitmap backgroundBitmap, glowBitmap, rainbowSporesBitmap, sparkleBitmap;
	public Bitmap[] foregroundGrassBitmaps = new Bitmap[4];
	public Bitmap[] dragonflyBitmaps = new Bitmap[6];
	public Bitmap[] lizardBitmaps = new Bitmap[18];
	/**
	 * The first index follows the cap resource order cyan, orange, pink, purple; the second is the
	 * tap1 to tap7 frame.
	 */
	public Bitmap[][] mushroomBitmaps = new Bitmap[4][7];
	public Bitmap mushroomBase;
	
	/**
	 * Running estimate from addToBitmapMemory; unloadResources leaves it as is, so each reload
	 * adds on top.
	 */
	int bitmapMemoryInBytes = 0;

	public ResourceManager (Context context){
		this.context = context;
		// Stored statically, so every instance and the static helpers use the Resources of the
		// newest constructor call.
		resources = context.getResources();
		bitmapsLoaded = false;
		// Must run before any load, because loadBitmap reads isXoom and scaleDownTo from these
		// statics.
		setDimensions();
	}

	public void setDimensions () {
		screenWidth = resources.getDisplayMetrics().widthPixels;
		screenHeight = resources.getDisplayMetrics().heightPixels;
		
		scale = resources.getDisplayMetrics().density;
		trueScale = (Math.min(screenWidth, screenHeight)/MDPI_WIDTH);
		
		orientation = resources.getConfiguration().orientation;
		
		// Every later isTablet call sees 1.5 on these screens, not the real density.
		if (isXoom())
			scale = 1.5f;

		float shortSide = Math.min(screenWidth, screenHeight);
		float longSide = Math.max(screenWidth, screenHeight);
		
		// Example: 480x800 gives 1.667, which falls in the 1.6 band and yields 0.4; 320x480 gives
		// exactly 1.5 and yields 0.3.
		float aspectRatio = longSide/shortSide;
		
		if (aspectRatio >= 1.75f)			scrollFactor = .5f;
		else if (aspectRatio >= 1.6f)		scrollFactor = .4f;
		else if (aspectRatio >= 1.5f)		scrollFactor = .3f;
		else								scrollFactor = .2f;
		
		// 720x1280 gives exactly 1.0, so sprites are scaled up on longer screens and down on
		// shorter ones.
		scaleDownTo = longSide/1280f;

	}
	
	public static boolean isPortrait() {
		// Any other value, including undefined, counts as portrait.
		return !(orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_SQUARE);
	}
	
	public static boolean isTablet () {
		// Compares raw pixel counts and needs exactly density 1.5, so a 600x1024 screen at density
		// 1.0 is not a tablet.
		return (screenWidth >= 600 && screenHeight >= 600 && scale == 1.5f);
	}

	public static boolean isXoom () {
		// Only meaningful after setDimensions has filled the sizes. 1280x800 qualifies, while
		// 1280x720 does not.
		return (screenWidth >= 800 && screenHeight >= 800);
	}
	
	public void loadResources () {
		// loadBackground sets the flag itself in its finally block; these outer assignments keep
		// it false for the whole call.
		bitmapsLoaded = false;
		loadBackground();		
		bitmapsLoaded = true;		
	}

	public void loadBackground () {
		bitmapsLoaded = false;		
		
		// Only the background is decoded in RGB_565, and it skips the scaleDownTo resize.
		backgroundBitmap = loadBitmapBackground(R.drawable.bg);
		
		// An out-of-memory error from here through the mushroom caps is not caught, so it leaves
		// the method with bitmapsLoaded still false.
		glowBitmap = loadBitmap(R.drawable.firefly_glow, BITMAP_CONFIG_DEFAULT, true);
		rainbowSporesBitmap = loadBitmap(R.drawable.rainbowspores, BITMAP_CONFIG_LOW, true);
		sparkleBitmap = loadBitmap(R.drawable.sparkle, BITMAP_CONFIG_LOW, true);
		
		dragonflyBitmaps[0] = loadBitmap(R.drawable.dragonfly_01, BITMAP_CONFIG_LOW, true);
		dragonflyBitmaps[1] = loadBitmap(R.drawable.dragonfly_02, BITMAP_CONFIG_LOW, true);
		dragonflyBitmaps[2] = loadBitmap(R.drawable.dragonfly_03, BITMAP_CONFIG_LOW, true);
		dragonflyBitmaps[3] = loadBitmap(R.drawable.dragonfly_04, BITMAP_CONFIG_LOW, true);
		dragonflyBitmaps[4] = loadBitmap(R.drawable.dragonfly_05, BITMAP_CONFIG_LOW, true);
		dragonflyBitmaps[5] = loadBitmap(R.drawable.dragonfly_06, BITMAP_CONFIG_LOW, true);
		
		lizardBitmaps[0] = loadBitmap(R.drawable.tree_lizard_01, BITMAP_CONFIG_LOW, true);
		lizardBitmaps[1] = loadBitmap(R.drawable.tree_lizard_02, BITMAP_CONFIG_LOW, true);
		lizardBitmaps[2] = loadBitmap(R.drawable.tree_lizard_03, BITMAP_CONFIG_LOW, true);
		lizardBitmaps[3] = loadBitmap(R.drawable.tree_lizard_04, BITMAP_CONFIG_LOW, true);
		lizardBitmaps[4] = loadBitmap(R.drawable.tree_lizard_05, BITMAP_CONFIG_LOW, true);
		lizardBitmaps[5] = loadBitmap(R.drawable.tree_lizard_06, BITMAP_CONFIG_LOW, true);
		lizardBitmaps[6] = loadBitmap(R.drawable.tree_lizard_07, BITMAP_CONFIG_LOW, true);
		lizardBitmaps[7] = loadBitmap(R.drawable.tree_lizard_08, BITMAP_CONFIG_LOW, true);
		lizardBitmaps[8] = loadBitmap(R.drawable.tree_lizard_09, BITMAP_CONFIG_LOW, true);
		lizardBitmaps[9] = loadBitmap(R.drawable.tree_lizard_10, BITMAP_CONFIG_LOW, true);
		lizardBitmaps[10] = loadBitmap(R.drawable.tree_lizard_11, BITMAP_CONFIG_LOW, true);
		lizardBitmaps[11] = loadBitmap(R.drawable.tree_lizard_12, BITMAP_CONFIG_LOW, true);
		lizardBitmaps[12] = loadBitmap(R.drawable.tree_lizard_13, BITMAP_CONFIG_LOW, true);
		lizardBitmaps[13] = loadBitmap(R.drawable.tree_lizard_14, BITMAP_CONFIG_LOW, true);
		lizardBitmaps[14] = loadBitmap(R.drawable.tree_lizard_15, BITMAP_CONFIG_LOW, true);
		lizardBitmaps[15] = loadBitmap(R.drawable.tree_lizard_16, BITMAP_CONFIG_LOW, true);
		lizardBitmaps[16] = loadBitmap(R.drawable.tree_lizard_17, BITMAP_CONFIG_LOW, true);
		lizardBitmaps[17] = loadBitmap(R.drawable.tree_lizard_18, BITMAP_CONFIG_LOW, true);

		mushroomBase = loadBitmap(R.drawable.mushroom_cyan_base_normal, BITMAP_CONFIG_LOW, true);

		
		mushroomBitmaps[0][0] = loadBitmap(R.drawable.mushroom_cyan_cap_tap1, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[0][1] = loadBitmap(R.drawable.mushroom_cyan_cap_tap2, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[0][2] = loadBitmap(R.drawable.mushroom_cyan_cap_tap3, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[0][3] = loadBitmap(R.drawable.mushroom_cyan_cap_tap4, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[0][4] = loadBitmap(R.drawable.mushroom_cyan_cap_tap5, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[0][5] = loadBitmap(R.drawable.mushroom_cyan_cap_tap6, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[0][6] = loadBitmap(R.drawable.mushroom_cyan_cap_tap7, BITMAP_CONFIG_LOW, true);
		
		mushroomBitmaps[1][0] = loadBitmap(R.drawable.mushroom_orange_cap_tap1, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[1][1] = loadBitmap(R.drawable.mushroom_orange_cap_tap2, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[1][2] = loadBitmap(R.drawable.mushroom_orange_cap_tap3, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[1][3] = loadBitmap(R.drawable.mushroom_orange_cap_tap4, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[1][4] = loadBitmap(R.drawable.mushroom_orange_cap_tap5, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[1][5] = loadBitmap(R.drawable.mushroom_orange_cap_tap6, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[1][6] = loadBitmap(R.drawable.mushroom_orange_cap_tap7, BITMAP_CONFIG_LOW, true);

		mushroomBitmaps[2][0] = loadBitmap(R.drawable.mushroom_pink_cap_tap1, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[2][1] = loadBitmap(R.drawable.mushroom_pink_cap_tap2, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[2][2] = loadBitmap(R.drawable.mushroom_pink_cap_tap3, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[2][3] = loadBitmap(R.drawable.mushroom_pink_cap_tap4, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[2][4] = loadBitmap(R.drawable.mushroom_pink_cap_tap5, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[2][5] = loadBitmap(R.drawable.mushroom_pink_cap_tap6, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[2][6] = loadBitmap(R.drawable.mushroom_pink_cap_tap7, BITMAP_CONFIG_LOW, true);
		

		mushroomBitmaps[3][0] = loadBitmap(R.drawable.mushroom_purple_cap_tap1, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[3][1] = loadBitmap(R.drawable.mushroom_purple_cap_tap2, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[3][2] = loadBitmap(R.drawable.mushroom_purple_cap_tap3, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[3][3] = loadBitmap(R.drawable.mushroom_purple_cap_tap4, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[3][4] = loadBitmap(R.drawable.mushroom_purple_cap_tap5, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[3][5] = loadBitmap(R.drawable.mushroom_purple_cap_tap6, BITMAP_CONFIG_LOW, true);
		mushroomBitmaps[3][6] = loadBitmap(R.drawable.mushroom_purple_cap_tap7, BITMAP_CONFIG_LOW, true);
		
		// foreground grass is optional; running out of memory here only disables it
		try {
			foregroundGrassBitmaps[0] = loadBitmap(R.drawable.foregroundgrass_01, BITMAP_CONFIG_LOW, true);
			foregroundGrassBitmaps[1] = loadBitmap(R.drawable.foregroundgrass_02, BITMAP_CONFIG_LOW, true);
			foregroundGrassBitmaps[2] = loadBitmap(R.drawable.foregroundgrass_03, BITMAP_CONFIG_LOW, true);
			foregroundGrassBitmaps[3] = loadBitmap(R.drawable.foregroundgrass_04, BITMAP_CONFIG_LOW, true);
			foregroundBitmapsLoaded = true;
		} catch (OutOfMemoryError e) {
			foregroundBitmapsLoaded = false;
		}
		finally {
			bitmapsLoaded = true;
		}
	}
	
	/**
	 * Decodes at the file's pixel size. Except on screens at least 800 pixels on both sides, it
	 * resizes to scaleDownTo times that size, truncating and without filtering: a 200x100 sprite
	 * at 0.625 becomes 125x62. On those large screens it makes an immutable copy in the requested
	 * config instead.
	 */
	private Bitmap loadBitmap (int resourceID, Bitmap.Config bitmapConfig, boolean isComplexObject) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = bitmapConfig;
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceID, options);
		Bitmap retBitmap;
		if (!isXoom()) {
			// This bounds-only decode uses the same inScaled setting, so its dimensions match the
			// bitmap just decoded.
			int[] bitmapSizeArray = getBitmapSize(resourceID);
			int newBitmapWidth = (int)(scaleDownTo * bitmapSizeArray[0]);
			int newBitmapHeight = (int)(scaleDownTo * bitmapSizeArray[1]);
			retBitmap = Bitmap.createScaledBitmap(bitmap, newBitmapWidth, newBitmapHeight, false);
			
		}
		else
			retBitmap = bitmap.copy(bitmapConfig, false);
		// createScaledBitmap may hand back the source itself when the size is unchanged
		if (retBitmap != bitmap)
			bitmap.recycle();
        System.gc();
		// Counted after resizing, so the estimate follows the bitmap that is actually kept.
		addToBitmapMemory(retBitmap);
		return retBitmap;
	}

	private Bitmap loadBitmapBackground (int resourceID) {
		// inScaled is left at its default, so this decode may follow the resource's density.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = FAST_BITMAP_CONFIG;
		Bitmap bg = BitmapFactory.decodeResource(resources, resourceID, options);
		addToBitmapMemory(bg);
		return bg;
	}
	
	// rough estimate at two bytes per pixel
	private void addToBitmapMemory (Bitmap b) {
		int bitmapWidth = b.getWidth();
		int bitmapHeight = b.getHeight();
		// Example: the 125x62 sprite adds 15,500 bytes, although an ARGB_8888 bitmap really takes
		// four bytes per pixel.
		int newBitmapMemory = bitmapWidth * bitmapHeight * 2;
		bitmapMemoryInBytes += newBitmapMemory;
	}

	/**
	 * Defaults to ARGB_8888. Bitmaps from either public overload are not counted in
	 * bitmapMemoryInBytes.
	 */
	public Bitmap loadBitmap (int resourceID) {
		return loadBitmap(resourceID, BITMAP_CONFIG_DEFAULT);
	}
	
	public Bitmap loadBitmap (int resourceID, Bitmap.Config bitmapConfig) {
		Bitmap theBitmap = null;

		if (isXoom()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = bitmapConfig;
			options.inScaled = false;
			theBitmap = BitmapFactory.decodeResource(resources, resourceID, options);
		}
		else {
			// On smaller screens the drawable is drawn into a new mutable bitmap at its intrinsic
			// width and height, ignoring scaleDownTo. A drawable without an intrinsic size reports
			// -1, which createBitmap rejects.
			Drawable sprite = resources.getDrawable(resourceID);
			int width = sprite.getIntrinsicWidth();
			int height = sprite.getIntrinsicHeight();
			
			theBitmap = Bitmap.createBitmap(width, height, bitmapConfig);
			Canvas canvas = new Canvas(theBitmap);
			sprite.setBounds(0,0,width,height);
			sprite.draw(canvas);
		}
		return theBitmap;
	}

	public void unloadResources () {
		// Cleared first, so a renderer that checks the flag stops using the bitmaps before they
		// are recycled.
		bitmapsLoaded = false;

		// These four and mushroomBase are dropped without recycle, which leaves their pixel memory
		// to the garbage collector; the array entries below are recycled first.
		backgroundBitmap = null;
		glowBitmap = null;
		rainbowSporesBitmap = null;
		sparkleBitmap = null;

		for (int i = 0; i < foregroundGrassBitmaps.length; i++) {
			// The null checks let a second unload, or one after a partial load, skip empty slots.
			if (foregroundGrassBitmaps[i] != null) {
				foregroundGrassBitmaps[i].recycle();
				foregroundGrassBitmaps[i] = null;
			}
		}
		for (int i = 0; i < dragonflyBitmaps.length; i++) {
			if (dragonflyBitmaps[i] != null) {
				dragonflyBitmaps[i].recycle();
				dragonflyBitmaps[i] = null;
			}
		}
		for (int i = 0; i < lizardBitmaps.length; i++) {
			if (lizardBitmaps[i] != null) {
				lizardBitmaps[i].recycle();
				lizardBitmaps[i] = null;
			}
		}
		// The bounds are fixed at 4 and 7 to match the mushroomBitmaps allocation.
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 7; j++) {
				if (mushroomBitmaps[i][j] != null) {
					mushroomBitmaps[i][j].recycle();
					mushroomBitmaps[i][j] = null;
				}
			}

		mushroomBase = null;
		System.gc();
	}
	
	/**
	 * Returns {width, height} in file pixels. With inJustDecodeBounds set, no pixels are
	 * allocated; the decode returns null and only fills outWidth and outHeight.
	 */
	public int[] getBitmapSize(int resourceID) {
		int[] size = new int[2];
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inScaled = false;
		BitmapFactory.decodeResource(resources, resourceID, options);
		size[0] = options.outWidth;
		size[1] = options.outHeight;
		return size;
	}
}
