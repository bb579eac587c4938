/*
 * Builds the sound settings screen with three toggle buttons for sound, music and vibration in one
 * row. show() copies the stored flags into the buttons. A single shared listener writes all three
 * button states back to Settings after any click, then starts or stops music to match.
 */
package com.albevio.labirinth.screen.menu.settings.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.Localize;
import com.albevio.labirinth.Settings;
import com.albevio.labirinth.screen.BaseScreen;
import com.albevio.labirinth.screen.menu.ScreenTitle;
import com.albevio.labirinth.ui.ScaleButton;

public class SoundScreen extends BaseScreen {

	private Label titleLabel;
	private StateButton soundButton, musicButton, vibrateButton;

	public SoundScreen(Batch batch) {
		super(batch);

		initBackground();
		initTopTitle();
		initBackButton();
		initSoundAndMusicButtons();
	}

	private void initBackground() {
		Image background = new Image(Images.getInstance().getImage("common-menu", "background"));
		background.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		stage.addActor(background);
	}

	private void initTopTitle() {
		ScreenTitle title = new ScreenTitle();
		title.setTextColor(new Color(24f / 255f, 117f / 255f, 99f / 255f, 1));
		stage.addActor(title);

		titleLabel = title.getLabel();
	}

	private void initBackButton() {
		ScaleButton backButton = new ScaleButton("common", "back-button");
		backButton.addListener(new BackClickListener());
		backButton.smallButtonSize();
		backButton.asBackButton();
		stage.addActor(backButton);
	}

	private void initSoundAndMusicButtons() {
		Table table = new Table();
		// The table's top edge sits at 70% of the screen height. At 1280x720, SIZE is 298 and the
		// table's y is 504 - 298 = 206.
		table.setSize(Gdx.graphics.getWidth() * 0.8f, StateButton.SIZE);
		table.setPosition((Gdx.graphics.getWidth() - table.getWidth()) / 2, Gdx.graphics.getHeight() * 0.7f
				- table.getHeight());

		// One listener instance serves all three buttons, because it saves every button's state
		// regardless of which was clicked.
		UpdateSettingsListener setsListener = new UpdateSettingsListener();

		// StateButton adds its own state-flipping listener in its constructor, before the one
		// added here. Scene2d notifies listeners in the order they were added, so
		// UpdateSettingsListener reads the already-flipped state.
		soundButton = new StateButton("common", "settings-sound-enabled-button", "common",
				"settings-sound-disabled-button");
		soundButton.addListener(setsListener);
		// expandX spreads the three fixed-size cells evenly across the table width.
		table.add(soundButton).size(StateButton.SIZE).expandX();

		musicButton = new StateButton("common", "settings-music-enabled-button", "common",
				"settings-music-disabled-button");
		musicButton.addListener(setsListener);
		table.add(musicButton).size(StateButton.SIZE).expandX();

		vibrateButton = new StateButton("common", "settings-vibro-enabled-button", "common",
				"settings-vibro-disabled-button");
		vibrateButton.addListener(setsListener);
		table.add(vibrateButton).size(StateButton.SIZE).expandX();

		stage.addActor(table);
	}

	@Override
	public void backPressed() {
		Lab.getInstance().showSettingsScreen();
	}

	@Override
	public void show() {
		super.show();
		// Reloads the stored flags on every show, so the buttons match the settings even if they
		// were changed elsewhere.
		loadSettings();
		localize();
	}

	private void loadSettings() {
		Settings sets = Lab.getInstance().sets();
		soundButton.setEnabled(sets.isSoundEnabled());
		musicButton.setEnabled(sets.isMusicEnabled());
		vibrateButton.setEnabled(sets.isVibroEnabled());
	}

	class UpdateSettingsListener extends ClickListener {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			Settings sets = Lab.getInstance().sets();
			sets.setMusicEnabled(musicButton.isEnabled());
			sets.setSoundEnabled(soundButton.isEnabled());
			sets.setVibroEnabled(vibrateButton.isEnabled());

			// Playback follows the stored music flag after the write, so toggling music takes
			// effect immediately.
			if (sets.isMusicEnabled())
				Lab.getInstance().sounds().playMusic();
			else
				Lab.getInstance().sounds().stopMusic();
		}
	}

	private void localize() {
		Localize lc = Lab.getInstance().lc();
		titleLabel.setText(lc.translate("Звук"));
	}
}
