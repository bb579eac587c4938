package com.albevio.labirinth.screen.editor.screen.object;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.albevio.labirinth.Images;

/**
 * Стена в редакторе
 * (placeholder to be completed with the resize handles)
 */
public class Wall extends BaseObject {
	private boolean border;

	public Wall() {
		super();
		setName("wall");
		setSize(100, 20);
		setDrawable(new TextureRegionDrawable(Images.getInstance().getImage("game", "wall")));
	}

	public void initResizeSupporter() {
	}

	public void border(boolean border) {
		this.border = border;
	}

	public boolean isBorder() {
		return border;
	}

	public void editWall(float x, float y) {
		setPosition(x, y);
	}

	public void wallPerformCancel(float x, float y) {
		setPosition(x, y);
	}

	public void rotateClockWise() {
		setRotation(getRotation() - 1);
	}

	public void rotateNonClockWise() {
		setRotation(getRotation() + 1);
	}
}
