/*
 * Editor actor for the finish hole. It is named "finish-hole", the name CreateFinishHoleCommand
 * looks up, sized HOLE_SIZE square and drawn with the finish-hole image.
 */
package com.albevio.labirinth.screen.editor.screen.object;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.screen.game.GameScreen;

/**
 * Финишная дырка в редакторе
 *
 */
public class FinishHole extends BaseObject {
	
	public FinishHole() {
		super();
		setName("finish-hole");
		setSize(GameScreen.HOLE_SIZE, GameScreen.HOLE_SIZE);
		setDrawable(new TextureRegionDrawable(Images.getInstance().getImage("finish-hole")));
	}

}
