package com.albevio.labirinth.screen.editor.screen.object;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.screen.editor.EditorScreen;
import com.albevio.labirinth.screen.editor.screen.command.ResizeActorCommand;
import com.albevio.labirinth.screen.game.GameScreen;

/**
 * Стена в редакторе. Поворачивается вокруг нижнего левого угла, как в игре; размер меняется
 * ручкой в верхнем правом углу (отдельный актер сцены без имени, уходит вместе со стеной).
 */
public class Wall extends BaseObject {
	private boolean border;
	private Image resizeSupporter;
	private Vector2 corner = new Vector2();

	public Wall() {
		super();
		setName("wall");
		// Sized by the screen width; on an 800-pixel-wide screen a new wall is 100 by 20.
		setSize(0.125f * Gdx.graphics.getWidth(), 0.025f * Gdx.graphics.getWidth());
		setDrawable(new TextureRegionDrawable(Images.getInstance().getImage("game", "wall")));
		resizeSupporter = new Image(Images.getInstance().getImage("game", "green-circle"));
		resizeSupporter.setSize(GameScreen.HOLE_SIZE, GameScreen.HOLE_SIZE);
		// The handle is its own actor with its own listener, so grabbing it does not drag the
		// wall.
		resizeSupporter.addListener(new ResizeListener());
		addListener(new SelectListener());
	}

	/**
	 * Puts the handle on the stage above the wall; the wall must already be on the stage.
	 */
	public void initResizeSupporter() {
		// getStage() is null until the wall is on a stage, so calling this earlier throws.
		getStage().addActor(resizeSupporter);
	}

	@Override
	public boolean remove() {
		// The handle is a separate actor; without this it would stay on the stage after the wall
		// is gone.
		resizeSupporter.remove();
		return super.remove();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// The handle follows the upper right corner through moves, turns and resizes; locked
		// walls (the border) show none.
		localToStageCoordinates(corner.set(getWidth(), getHeight()));
		resizeSupporter.setPosition(corner.x - resizeSupporter.getWidth() / 2, corner.y - resizeSupporter.getHeight() / 2);
		resizeSupporter.setVisible(isEditable());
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
		// Three degrees a press. Scene2d turns counterclockwise for positive angles, so clockwise
		// subtracts.
		setRotation(getRotation() - 3);
	}

	public void rotateNonClockWise() {
		setRotation(getRotation() + 3);
	}

	/**
	 * Touching a wall selects it for the rotate buttons.
	 */
	class SelectListener extends InputListener {
		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			if (isEditable()) {
				EditorScreen.getInstance().setSelectedWall(Wall.this);
			}
			// Returning false leaves the touch to the other listeners; this one gets no drag or
			// touch up from it.
			return false;
		}
	}

	/**
	 * Dragging the handle sets the wall's size to the pointer in the wall's own coordinates; a
	 * release after a change records one ResizeActorCommand.
	 */
	class ResizeListener extends InputListener {
		private float startWidth;
		private float startHeight;
		private Vector2 local = new Vector2();

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			// Stops the touch here, so the handle's parents never see it.
			event.stop();
			// The size at touch down is what the undo record goes back to.
			startWidth = getWidth();
			startHeight = getHeight();
			return true;
		}

		@Override
		public void touchDragged(InputEvent event, float x, float y, int pointer) {
			// Local (0,0) is the wall's lower left corner, so the pointer in the wall's own turned
			// coordinates is the new size: 150 along and 20 up gives 150 by 20.
			stageToLocalCoordinates(local.set(event.getStageX(), event.getStageY()));
			setSize(local.x, local.y);
			EditorScreen.getInstance().edit();
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			// A touch without a size change records nothing.
			if (getWidth() != startWidth || getHeight() != startHeight) {
				EditorScreen.getInstance().addCommand(new ResizeActorCommand(Wall.this, startWidth, startHeight, getWidth(), getHeight()));
			}
		}
	}
}
