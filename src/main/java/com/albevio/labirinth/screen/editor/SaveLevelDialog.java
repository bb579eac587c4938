/*
 * Shows a full-screen "save changes?" prompt with Yes and No buttons, in Russian or English.
 * create() takes an instance from the libGDX pool, sets its texts and grows it in from scale zero
 * around its centre. It also registers the instance with Lab as the current dialog. Each closing
 * path queues the same sequence: shrink, detach from the parent, then HideRunnable returns the
 * instance to the pool. The instance must not be touched after that sequence runs. Yes saves the
 * map and exits through EditorScreen, and No leaves the editor for the editor level screen without
 * saving.
 */
package com.albevio.labirinth.screen.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Pools;
import com.albevio.labirinth.DialogInterface;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.ui.DistanceFieldLabel;
import com.albevio.labirinth.ui.TextScaleButton;

public class SaveLevelDialog extends Group implements DialogInterface {

	private static SaveLevelDialog downloadDialog;
	/**
	 * Loaded once, when the class is first initialised, so Images must already hold the "common"
	 * atlas by then.
	 */
	private static final TextureRegion DARK_SHADOW = Images.getInstance().getImage("common", "dark-shadow");

	private DistanceFieldLabel panelText;
	private DistanceFieldLabel yesButtonText;
	private DistanceFieldLabel noButtonText;

	/**
	 * Static, so every pooled instance shares it: construction and setVisible set it to true, and
	 * each hide path sets it to false.
	 */
	private static boolean isVisible = false;
	/**
	 * Each instance has its own runnable, so the pool frees this dialog and not another one.
	 */
	private HideRunnable hideRunnable = new HideRunnable();

	/**
	 * Pools.obtain builds new instances through this no-argument constructor, so the size is fixed
	 * to the screen when the object is first made and kept on each reuse.
	 */
	public SaveLevelDialog() {
		setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		initPanelAndButtons();
	}

	public boolean isDialogVisible() {
		return isVisible;
	}

	public void hideDialog() {
		// Freeing to the pool comes last, so the instance is not handed out again while it is
		// still shrinking on the stage.
		this.addAction(Actions.sequence(Actions.scaleTo(0f, 0f, 0.2f), Actions.removeActor(), Actions.run(hideRunnable)));
		isVisible = false;
		unsetInterface();
		Lab.getInstance().unsetDialogInterface();
	}

	@Override
	public void unsetInterface() {
		Lab.getInstance().unsetDialogInterface();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.setColor(getColor());
		// Covers the group's whole area and is drawn before super.draw, so the panel and buttons
		// appear on top of the shadow.
		batch.draw(DARK_SHADOW, 0, 0, getWidth(), getHeight());
		super.draw(batch, parentAlpha);
	}

	private void initPanelAndButtons() {
		Color fontColor = new Color(0.3921f, 0.0745f, 0f, 1f);
		final Image panel = new Image(Images.getInstance().getImage("common", "exit-dialog-panel"));
		// Both sides scale with screen width, which keeps the panel's shape fixed; at 1200 px wide
		// it is about 730 by 254.
		panel.setSize(0.6085f * Gdx.graphics.getWidth(), 0.2117f * Gdx.graphics.getWidth());
		panel.setPosition((Gdx.graphics.getWidth() - panel.getWidth()) / 2, (Gdx.graphics.getHeight() - panel.getHeight()) / 2);
		addActor(panel);
		// The table has the panel's bounds so the prompt label is centred over the panel image.
		Table panelTable = new Table();
		panelTable.setSize(panel.getWidth(), panel.getHeight());
		panelTable.setPosition(panel.getX(), panel.getY());
		addActor(panelTable);
		panelText = new DistanceFieldLabel("main", true);
		// Font scale is 1 at 1200 px screen width and 0.5 at 600 px; the buttons below use the
		// same ratio.
		panelText.setFontScale(Gdx.graphics.getWidth() / 1200f);
		panelText.getStyle().fontColor = fontColor;
		panelTable.add(panelText);

		float buttonsWidth = 0.1843f * Gdx.graphics.getWidth();
		float buttonHeight = 0.0632f * Gdx.graphics.getWidth();
		// Buttons sit under the panel and overlap it by 5% of their height; at 1200 px wide,
		// buttonHeight is 75.84 and buttonsY is the panel's y minus about 72.
		float buttonsY = panel.getY() - buttonHeight * 0.95f;

		TextScaleButton noButton = new TextScaleButton("main-menu", "exit-dialog-button", -0.1f, true);
		noButton.setFontScale(Gdx.graphics.getWidth() / 1200f);
		noButton.addListener(new NoClickListener());
		noButtonText = noButton.getLabel();
		noButton.getLabel().getStyle().fontColor = fontColor;
		noButton.setSize(buttonsWidth, buttonHeight);
		// No is right-aligned to the panel's right edge with a gap of 1% of a button's width, and
		// Yes is placed the same distance to its left.
		noButton.setPosition((panel.getRight()) - buttonsWidth * 1.01f, buttonsY);
		addActor(noButton);
		TextScaleButton yesButton = new TextScaleButton("main-menu", "exit-dialog-button", -0.1f, true);
		yesButton.setFontScale(Gdx.graphics.getWidth() / 1200f);
		yesButton.addListener(new YesClickListener());
		yesButtonText = yesButton.getLabel();
		yesButtonText.getStyle().fontColor = fontColor;
		yesButton.setSize(buttonsWidth, buttonHeight);
		yesButton.setPosition(noButton.getX() - buttonsWidth * 1.01f, buttonsY);
		addActor(yesButton);
		isVisible = true;
	}

	@Override
	public void setVisible(boolean visible) {
		// Texts are chosen on every show, so a pooled instance picks up a language change made
		// since its last use.
		if (visible) {
			if (Lab.getInstance().sets().getLanguage().equals("ru")) {
				panelText.setText("Сохранить изменения?");
				noButtonText.setText("Нет");
				yesButtonText.setText("Да");
			} else {
				panelText.setText("Save changes?");
				noButtonText.setText("No");
				yesButtonText.setText("Yes");
			}
		}
		isVisible = true;
		// Raising the dialog above its siblings keeps the shadow and buttons in front of the
		// editor.
		toFront();
		super.setVisible(visible);
	}

	public static SaveLevelDialog create() {
		SaveLevelDialog saveLevelDialog = Pools.obtain(SaveLevelDialog.class);
		saveLevelDialog.setVisible(true);
		// Starts at scale zero and grows to full size about its centre over 0.2 s.
		saveLevelDialog.setScale(0f);
		saveLevelDialog.setOrigin(saveLevelDialog.getWidth()/2f, saveLevelDialog.getHeight()/2f);
		saveLevelDialog.addAction(Actions.scaleTo(1f, 1f, 0.2f));
		Lab.getInstance().setDialogInterface(saveLevelDialog);
		return saveLevelDialog;
	}

	/**
	 * Unlike hideDialog, this leaves Lab's dialog registration as it is.
	 */
	public void hide() {
		this.addAction(Actions.sequence(Actions.scaleTo(0f, 0f, 0.2f), Actions.removeActor(), Actions.run(hideRunnable)));
		isVisible = false;
	}

	class YesClickListener extends ClickListener {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			// The map is saved before the dialog goes away; the zero-length scale below makes it
			// vanish at once, before removal and pooling.
			EditorScreen.getInstance().saveMapAndExit();
			Lab.getInstance().unsetDialogInterface();
			SaveLevelDialog.this.addAction(Actions.sequence(Actions.scaleTo(0f, 0f, 0f), Actions.removeActor(), Actions.run(hideRunnable)));
			isVisible = false;
		}
	}

	class NoClickListener extends ClickListener {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			Lab.getInstance().unsetDialogInterface();
			SaveLevelDialog.this.addAction(Actions.sequence(Actions.scaleTo(0f, 0f, 0f), Actions.removeActor(), Actions.run(hideRunnable)));
			isVisible = false;
			// Leaves edit mode and shows the editor level screen without saving.
			EditorScreen.getInstance().unsetEdit();
			Lab.getInstance().setEditorLevelScreen();
			Lab.getInstance().unsetDialogInterface();
		}
	}

	class HideRunnable implements Runnable {
		@Override
		public void run() {
			// Returns this dialog to the pool, after the action sequence has already detached it.
			Pools.free(SaveLevelDialog.this);
		}
	}
}
