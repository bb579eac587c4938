/*
 * A group that layers a DistanceFieldLabel, held in a table, over a background image, with scale
 * and click-sound listeners on the whole group. setSize keeps the image and the table the same
 * size, centres the origin and lowers the table by a tenth of the height. setText and setFontScale
 * set bottom padding relative to the label's preferred height to nudge the text vertically.
 */
package com.albevio.labirinth.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.screen.menu.ScaleListener;

public class TextScaleButton extends Group {
	private Image scaleButton;
	private DistanceFieldLabel label;
	private Table labelTable;
	
	public TextScaleButton(String pack, String image, float scalePercent){
		scaleButton = new Image(Images.getInstance().getImage(pack, image));
		addActor(scaleButton);
				
		// The font is chosen from the game's locale.
		label = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
		labelTable = new Table();
		labelTable.add(label);
		addActor(labelTable);
		
		addListener(new ScaleListener(0.1f, scalePercent));
		addListener(Lab.getInstance().sounds().getClickSoundListener());
	}

    public TextScaleButton(String pack, String image, float scalePercent, boolean originalLanguage) {
        scaleButton = new Image(Images.getInstance().getImage(pack, image));
        addActor(scaleButton);

        // This constructor always uses the "main" font and passes the originalLanguage flag on to
        // the font lookup.
        label = new DistanceFieldLabel("main", originalLanguage);
        labelTable = new Table();
        labelTable.add(label);
        addActor(labelTable);

        addListener(new ScaleListener(0.1f, scalePercent));
        addListener(Lab.getInstance().sounds().getClickSoundListener());
    }
	
	public TextScaleButton(String pack, String image){
		this(pack, image, -0.1f);
	}
	
	@Override
	public void setSize(float width, float height){
		super.setSize(width, height);
		scaleButton.setSize(width, height);
		labelTable.setSize(width, height);
		
		// For example, a height of 200 moves the table to y = -20, which lowers the text against
		// the image.
		labelTable.setY(-getHeight()*0.1f);
		
		setOrigin(width/2, height/2);
	}
	
	public void setText(String text){
		label.setText(text);
		
		centerLabel();
	}
	
	public DistanceFieldLabel getLabel(){
		return label;
	}
	
	public void setFontScale(float scale){
		label.setFontScale(scale);
        // The padding follows the scaled preferred height; a height of 50 gives a padding of 11.
        labelTable.getCell(label).padBottom(label.getPrefHeight()*0.22f);
	}
	
	public void scaleToZero(){
		// Only the image shrinks, over 5 seconds, and the label stays visible.
		scaleButton.addAction(Actions.scaleTo(0, 0, 5));
	}
	
	public void centerLabel(){
		labelTable.getCell(label).getActorWidth();
        // setText calls this method and replaces any padding from setFontScale with the 0.44
        // factor. Calling setFontScale after setText restores 0.22.
        labelTable.getCell(label).padBottom(label.getPrefHeight()*0.44f);
	}

    public void centerLabelTitle() {
        labelTable.getCell(label).getActorWidth();
        // Same as centerLabel but with a factor of 0.35, so the text sits lower.
        labelTable.getCell(label).padBottom(label.getPrefHeight()*0.35f);
    }
}
