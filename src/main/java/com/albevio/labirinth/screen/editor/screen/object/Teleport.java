package com.albevio.labirinth.screen.editor.screen.object;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.screen.editor.EditorScreen;
import com.albevio.labirinth.screen.game.GameScreen;
import com.albevio.labirinth.ui.DistanceFieldLabel;

/**
 * Телепорт в редакторе. Цвет и номер хранятся в параметрах объекта; номер показывается поверх
 * телепорта (отдельный актер сцены без имени, уходит вместе с телепортом).
 */
public class Teleport extends BaseObject {
	private DistanceFieldLabel teleportSupporter;

	public Teleport() {
		super();
		setName("teleport");
		setSize(GameScreen.TELEPORT_SIZE, GameScreen.TELEPORT_SIZE);
		// The number is its own actor and takes no touches, so a tap on it reaches the teleport
		// beneath.
		teleportSupporter = new DistanceFieldLabel("main", true);
		// Scale 1 at 1200 pixels wide; a 768-pixel-wide screen gives 0.64.
		teleportSupporter.setFontScale(Gdx.graphics.getWidth() / 1200f);
		teleportSupporter.setColor(Color.BLACK);
		teleportSupporter.setAlignment(Align.center);
		teleportSupporter.setTouchable(Touchable.disabled);
		// Every new teleport starts as blue number 1, and its config holds those values from the
		// start.
		setTeleportColor("blue");
		setNumber(1);
		addListener(new EditClickListener());
	}

	/**
	 * Puts the number on the stage above the teleport; the teleport must already be on the stage.
	 */
	public void initTeleportSupporter() {
		// getStage() is null until the teleport is on a stage, so calling this earlier throws.
		getStage().addActor(teleportSupporter);
	}

	@Override
	public boolean remove() {
		// The number is a separate actor; without this it would stay on the stage after the
		// teleport is gone.
		teleportSupporter.remove();
		return super.remove();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// The label covers the teleport's bounds every frame, so the centred number follows it
		// through moves.
		teleportSupporter.setBounds(getX(), getY(), getWidth(), getHeight());
	}

	public void setTeleportColor(String color) {
		getConfig().setProperty("color", color);
		setDrawable(new TextureRegionDrawable(Images.getInstance().getImage("game", "hole-portal-" + color)));
	}

	public void setNumber(int number) {
		getConfig().setProperty("number", String.valueOf(number));
		teleportSupporter.setText(String.valueOf(number));
	}

	/**
	 * A tap that neither moved nor removed the teleport opens its dialog.
	 */
	class EditClickListener extends ClickListener {
		private float startX;
		private float startY;

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			// Kept so that clicked can tell a tap from a drag that moved the teleport.
			startX = getX();
			startY = getY();
			return super.touchDown(event, x, y, pointer, button);
		}

		@Override
		public void clicked(InputEvent event, float x, float y) {
			if (!removeMode && startX == getX() && startY == getY()) {
				EditorScreen.getInstance().showTeleportEditor(Teleport.this);
			}
		}
	}
}
