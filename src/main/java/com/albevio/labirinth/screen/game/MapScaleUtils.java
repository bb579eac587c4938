/*
 * Maps coordinates from a 1280x800 design space onto the current screen. It scales uniformly so
 * the whole design area fits, then centres it with dx/dy offsets. The scale is recomputed, and
 * logged, on every call.
 */
package com.albevio.labirinth.screen.game;

import com.badlogic.gdx.Gdx;

public class MapScaleUtils {
	
	public static final float BASE_WIDTH = 1280;
	public static final float BASE_HEIGHT = 800;
	
	private static float scale;
	
	public static float getScale() {
		updateScale();
		return scale;
	}
	
	public static void updateScale() {
            Gdx.app.log("MyLog", "update scale!!!!!!!!!!!!!!!!!!!!!!!");
		float wScale = BASE_WIDTH / Gdx.graphics.getWidth();
                float hScale = BASE_HEIGHT / Gdx.graphics.getHeight();
		// The larger ratio is chosen so both dimensions fit. For 1920x1080: wScale 0.667, hScale
		// 0.741, scale 0.741, scaled size 1728x1080, dx 96, dy 0.
		if (wScale > hScale) {
			scale = wScale;
		} else {
			scale = hScale;
		}
	}
	
	public static float getScaledWidth() {
		return getScaled(BASE_WIDTH);
	}
	
	public static float getScaledHeight() {
		return getScaled(BASE_HEIGHT);
	}
	
	public static float getDx() {
		return (Gdx.graphics.getWidth() - getScaledWidth()) / 2;
	}
	
	public static float getDy() {
		return (Gdx.graphics.getHeight() - getScaledHeight()) / 2;
	}
	
	public static float getScaled(float coord) {
		return coord / getScale();
	}
	
	/**
	 * In the example above, design x 640 becomes 864 + 96 = 960, the screen centre.
	 */
	public static float convertWithDx(float coord) {
		return getScaled(coord) + getDx();
	}
	
	public static float convertWithDy(float coord) {
		return getScaled(coord) + getDy();
	}
}
