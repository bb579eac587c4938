/*
 * Editor actor for the ball. It is named "ball" so CreateBallCommand can find it with findActor,
 * and it is sized BALL_SIZE square with the glass-ball image in place of BaseObject's default.
 */
package com.albevio.labirinth.screen.editor.screen.object;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.screen.game.GameScreen;

/**
 * Шарик в редакторе
 *
 */
public class Ball extends BaseObject {
	
	public Ball() {
		super();
		setName("ball");
		setSize(GameScreen.BALL_SIZE, GameScreen.BALL_SIZE);
		setDrawable(new TextureRegionDrawable(Images.getInstance().getGlassBall()));
	}

}
