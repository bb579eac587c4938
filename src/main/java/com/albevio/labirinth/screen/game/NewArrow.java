/*
 * Button-like group with an arrow image sized against a 1280-wide base. It sits near the right
 * edge, vertically centred, and shrinks to 80% while pressed.
 */
package com.albevio.labirinth.screen.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.albevio.labirinth.Images;

public class NewArrow extends Group {

	private Image arrow;
	private Image title;

	public NewArrow() {
		// 114x66 at 1280 pixels wide, scaled by the actual screen width.
		setSize(Gdx.graphics.getWidth()* 114f/1280, Gdx.graphics.getWidth()* 66f/1280);

		arrow = new Image(Images.getInstance().getImage("game", "arrow"));
		arrow.setSize(getHeight(), getHeight());
		// The arrow is a square as tall as the group, flush with its right side.
		arrow.setX(getWidth() - arrow.getWidth());

		title = new Image(Images.getInstance().getImage("game", "new-label"));
		title.setSize(getWidth() / 2, getWidth() / 2 / 2.5f);
		title.setY((getHeight() - title.getHeight()) / 2);

		addActor(arrow);

		// The group and the arrow share one height, so this y centres the arrow vertically.
		setPosition(Gdx.graphics.getWidth() * 0.95f - arrow.getWidth(), (Gdx.graphics.getHeight() - arrow.getHeight()) / 2);
		
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// The origin is left at its default, so the shrink pulls toward the bottom-left
				// corner; returning true makes touchUp arrive.
				setScale(0.8f, 0.8f);
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				setScale(1f, 1f);
			}
		});
	}
}
