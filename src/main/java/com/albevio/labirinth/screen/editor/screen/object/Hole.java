/*
 * Editor actor for an ordinary hole: named "hole", HOLE_SIZE square like the finish hole, and
 * drawn with the hole image instead of BaseObject's default.
 */
package com.albevio.labirinth.screen.editor.screen.object;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.screen.game.GameScreen;

/**
 * Дырка в редакторе
 *
 */
public class Hole extends BaseObject {
	
	public Hole() {
		super();
		setName("hole");
		setSize(GameScreen.HOLE_SIZE, GameScreen.HOLE_SIZE);
		setDrawable(new TextureRegionDrawable(Images.getInstance().getImage("hole")));
	}

}
