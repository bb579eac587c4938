package com.albevio.labirinth.screen.editor.screen.object;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.screen.game.GameScreen;

/**
 * Телепорт в редакторе
 * (placeholder to be completed with its supporter)
 */
public class Teleport extends BaseObject {

	public Teleport() {
		super();
		setName("teleport");
		setSize(GameScreen.TELEPORT_SIZE, GameScreen.TELEPORT_SIZE);
		setTeleportColor("blue");
		setNumber(1);
	}

	public void initTeleportSupporter() {
	}

	public void setTeleportColor(String color) {
		getConfig().setProperty("color", color);
		setDrawable(new TextureRegionDrawable(Images.getInstance().getImage("game", "hole-portal-" + color)));
	}

	public void setNumber(int number) {
		getConfig().setProperty("number", String.valueOf(number));
	}
}
