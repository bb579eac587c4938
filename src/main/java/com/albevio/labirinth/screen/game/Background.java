/*
 * Full-screen backdrop group with one image whose texture region is swapped in place. The standard
 * region is stretched over the whole screen. A level background is sized and offset through
 * MapScaleUtils, so the 1280x800 design area fits inside the screen and is centred. The group
 * ignores touches.
 */
package com.albevio.labirinth.screen.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.albevio.labirinth.Images;

public class Background extends Group {
	
	/**
	 * Computed once, when the class is loaded, as 3% of the screen width at that moment; later
	 * size changes do not update it.
	 */
	public static final float WALL_SIZE = Gdx.graphics.getWidth() * 0.03f;
	private TextureRegion STANDARD_REGION;
	
	private Image backImage;
	
	
	public Background() {	
		STANDARD_REGION = Images.getInstance().getImage("common-jpg", "background");
		setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// The drawable is created only here; setTextureRegion later casts getDrawable back to
		// TextureRegionDrawable and relies on this.
		backImage = new Image(new TextureRegionDrawable(STANDARD_REGION));
		backImage.setSize(getWidth(), getHeight());
		addActor(backImage);
		
		// Disabled, so touch hits skip this group and its image.
		setTouchable(Touchable.disabled);
	}
	
	
	
	/**
	 * The screen size is reapplied on every call; a null name throws on equals.
	 */
	public void setBackground(String imageName) {
		setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		if (imageName.equals("standard")) {
			setStandardBackground();
			backImage.setScaling(Scaling.stretch);
			backImage.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			backImage.setPosition(0, 0);
		} else {
			// A non-standard background keeps the image's current scaling but is letterboxed, for
			// example 1728x1080 at x 96 on a 1920x1080 screen.
			setTextureRegion(Images.getInstance().getOriginalLevelBackground(imageName));
			backImage.setSize(MapScaleUtils.getScaledWidth(), MapScaleUtils.getScaledHeight());
			backImage.setPosition(MapScaleUtils.getDx(), MapScaleUtils.getDy());
		}
	}
	
	private void setStandardBackground() {
		setTextureRegion(STANDARD_REGION);
	}
	
	
	private void setTextureRegion(TextureRegion region) {
	    ((TextureRegionDrawable) backImage.getDrawable()).setRegion(region);
	}
}
