/*
 * An image actor that acts as a button: it adds a ScaleListener for the touch scale effect and the
 * game's click-sound listener. setSize keeps the origin centred, so scaling pivots on the middle.
 * The size helpers derive dimensions from the screen width. A four-argument variant can swap
 * between an original and a selected texture.
 */
package com.albevio.labirinth.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.screen.menu.ScaleListener;

public class ScaleButton extends Image {
	private ScaleListener scaleListener;
	private TextureRegion originalImage;
	private TextureRegion selectedImage;
	
	public ScaleButton(String pack, String image, float scalePercent){
		super(Images.getInstance().getImage(pack, image));
		
		// The listener is kept in a field so the boolean constructor can remove it again.
		scaleListener = new ScaleListener(0.1f, scalePercent);
		
		addListener(scaleListener);
		addListener(Lab.getInstance().sounds().getClickSoundListener());
	}
	
	public ScaleButton(String pack, String image){
		this(pack, image, -0.1f);
	}

    public ScaleButton(String pack, String image, boolean scale) {
        this(pack, image, -0.1f);

        // With scale false, only the click-sound listener remains.
        if (!scale) {
            removeListener(scaleListener);
        }
    }

    public ScaleButton(String pack, String originalImage, String selectedPack, String selectedImage) {
        this(pack, originalImage, -0.1f);

        // setSelected and unselect rely on these fields, which only this constructor assigns.
        this.originalImage = Images.getInstance().getImage(pack, originalImage);
        this.selectedImage = Images.getInstance().getImage(selectedPack, selectedImage);
    }

    @Override
	public void setSize(float width, float height){
		super.setSize(width, height);
		
		// This runs after super.setSize, so the origin uses the new size.
		setOrigin(getWidth()/2, getHeight()/2);
	}
	
	public void smallButtonSize(){
        // This gives a square 9.14% of the screen width, for example about 98.7 px on a screen
        // 1080 px wide.
        float size = Gdx.graphics.getWidth() * .0914f;
        setSize(size, size);
	}
	
	public void editorButtonSize(){
        float size = Gdx.graphics.getWidth() * .06f;
        setSize(size, size);
	}
	
	public void asBackButton(){
        float padding = Gdx.graphics.getWidth() * .02f;
        // Places the button at the top-left corner, so it needs the final height and must be
        // called after sizing.
        setPosition(padding, Gdx.graphics.getHeight() - getHeight() - padding);
	}

    public void setSelected() {
        setDrawable(new TextureRegionDrawable(selectedImage));
    }

    public void unselect() {
        setDrawable(new TextureRegionDrawable(originalImage));
    }
}
