/*
 * GameScreen variant whose back action returns to the editor screen singleton; everything else is
 * inherited.
 */
package com.albevio.labirinth.screen.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.screen.editor.EditorScreen;

public class EditorGameScreen extends GameScreen {

	@Override
	public void backPressed() {
		Lab.getInstance().setScreen(EditorScreen.getInstance());
	}

	public EditorGameScreen(Batch batch) {
		super(batch);
	}

}
