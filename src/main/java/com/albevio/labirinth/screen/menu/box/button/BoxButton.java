/*
 * Builds one box tile for the box menu: a pressable top area that shows the box name and
 * complexity dots, above two text strips for level progress and play time. The owner constructs it
 * with the BoxScreen, then must call setBoxConfig before the tile is drawn or clicked, since draw
 * and the click listener both read boxConfig. setProgress, setTime and setNewButton update the
 * text and the badge. A click opens the level screen for the box, or, for a downloadable box whose
 * first level file is not on external storage, shows a permission, connection or download dialog.
 */
package com.albevio.labirinth.screen.menu.box.button;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.albevio.labirinth.DeviceInfo;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.TTFFonts;
import com.albevio.labirinth.box.BoxConfig;
import com.albevio.labirinth.screen.menu.box.BoxScreen;
import com.albevio.labirinth.screen.menu.box.DownloadPackDialog;
import com.albevio.labirinth.screen.menu.level.NoConnectionDialog;
import com.albevio.labirinth.screen.menu.main.SDCardDialog;
import com.albevio.labirinth.sys.OSCommands;

public class BoxButton extends Group
{
	/**
	 * All sizes are fractions of the screen width, so the tile keeps its proportions on any
	 * screen; at 1000 px wide the tile is 189.8 by 332, the active area is 213.2 high, and each of
	 * the two text strips is (332 - 213.2) / 2 = 59.4 high.
	 */
	public static final float WIDTH = Gdx.graphics.getWidth() * 0.1898f, HEIGHT = Gdx.graphics.getWidth() * 0.3320f,
	        ACTIVE_BUTTON_HEIGHT = 0.2132f * Gdx.graphics.getWidth(), TEXT_BUTTON_PANEL_HEIGHT = (HEIGHT - ACTIVE_BUTTON_HEIGHT) / 2f;
	private static final TextureRegion TEXT_PANEL_REGION = Images.getInstance().getImage("box-menu-jpg", "box-lining");
	/**
	 * Channel values are given on a 0 to 255 scale and divided to the 0 to 1 range that Color
	 * expects.
	 */
	private static final Color TEXT_COLOR = new Color(35f / 255f, 11f / 255f, 1f / 255f, 1f);
	private static final float TEXT_SCALE_COEFF = Gdx.graphics.getWidth() / 1000f;
	private static final TextureRegion UNPRESSED_REGION = Images.getInstance().getImage("box-menu-jpg", "box-button"),
	        PRESSED_REGION = Images.getInstance().getImage("box-menu-jpg", "box-button-pressed");
	private static final TextureRegion NEW_REGION = Images.getInstance().getImage("game", "new"),
	        DOWNLOAD_REGION = Images.getInstance().getImage("languages", "download_arrow");
	private Group activeButton;
	private Image activeButtonImage;
	private BoxConfig boxConfig;
	private Label boxLabel, progressLabel, timeLabel;
	/**
	 * Starts true, so the "new" badge shows until setNewButton(false) is called.
	 */
	private boolean newButton = true;
	/**
	 * Side of the square "new" badge, a tenth of the screen width.
	 */
	private float newSize = Gdx.graphics.getWidth() * 0.1f;
	/**
	 * Replaced with a shared config by setComplexity.
	 */
	private ComplexityConfig complexityConfig = ComplexityConfig.getConfig("hardest");
	private BoxScreen boxScreen;

	public BoxButton(BoxScreen boxScreen)
	{
		super();
		setSize(WIDTH, HEIGHT);
		this.boxScreen = boxScreen;
		initActiveButton();
		initProgressAndTimePanels();
	}

	private void initActiveButton()
	{
		activeButton = new Group();
		activeButton.setSize(WIDTH, ACTIVE_BUTTON_HEIGHT);
		// Centring the origin makes any scaling or rotation of the active area pivot around its
		// middle.
		activeButton.setOrigin(activeButton.getWidth() / 2, activeButton.getHeight() / 2);
		// Scene2d y grows upward, so this puts the active area at the top of the tile and leaves
		// the two text strips below it.
		activeButton.setY(getHeight() - activeButton.getHeight());
		addActor(activeButton);

		// One listener swaps the pressed and unpressed textures, and the other runs the box action
		// on a completed click.
		activeButton.addListener(new SwitchImageOnPressListener());
		activeButton.addListener(new BoxClickListener());

		activeButtonImage = new Image(UNPRESSED_REGION);
		activeButtonImage.setSize(activeButton.getWidth(), activeButton.getHeight());
		activeButton.addActor(activeButtonImage);

		BitmapFont font = TTFFonts.getInstance().getFont(Gdx.graphics.getWidth() / 30);
		LabelStyle boxLabelStyle = new LabelStyle(font, TEXT_COLOR);
		// Placeholder text, replaced by setBoxTitle when setBoxConfig runs.
		boxLabel = new Label("HARDEST", boxLabelStyle);
		boxLabel.setAlignment(Align.center);
		boxLabel.setPosition((getWidth() - boxLabel.getWidth()) / 2f, activeButton.getHeight() - boxLabel.getPrefHeight() * 0.88f);
		activeButton.addActor(boxLabel);
	}

	private void initProgressAndTimePanels()
	{
		float padPercent = 0.15f;
		Table labelsTable = new Table();
		// The table sits at y 0 and spans both text strips, so its two rows line up with the two
		// panels that draw paints.
		labelsTable.setSize(getWidth(), TEXT_BUTTON_PANEL_HEIGHT * 2);
		addActor(labelsTable);

		BitmapFont font = TTFFonts.getInstance().getFont(Gdx.graphics.getWidth() / 30);
		LabelStyle boxLabelStyle = new LabelStyle(font, TEXT_COLOR);
		progressLabel = new Label("", boxLabelStyle);
		progressLabel
		        .setY(TEXT_BUTTON_PANEL_HEIGHT + (TEXT_BUTTON_PANEL_HEIGHT - progressLabel.getPrefHeight()) / 2f - padPercent * progressLabel.getPrefHeight());
		progressLabel.setWidth(getWidth());
		progressLabel.setAlignment(Align.center, Align.center);
		// Progress goes in the upper row and time in the lower row; expandY shares the table
		// height between the rows.
		labelsTable.add(progressLabel).padBottom(0.22f * progressLabel.getHeight()).expandY().row();

		timeLabel = new Label("", boxLabelStyle);
		timeLabel.setColor(TEXT_COLOR);
		timeLabel.setWidth(getWidth());
		timeLabel.setAlignment(Align.center);
		timeLabel.setY((TEXT_BUTTON_PANEL_HEIGHT - timeLabel.getPrefHeight()) / 2f - padPercent * timeLabel.getPrefHeight());
		labelsTable.add(timeLabel).expandY().padBottom(0.22f * timeLabel.getPrefHeight());
	}

	public void setProgress(int levelPassed, int levelCount)
	{
		// For example setProgress(3, 20) shows "3/20".
		String text = levelPassed + "/" + levelCount;
		progressLabel.setText(text);
	}

	/**
	 * Also adds the complexity dots through setComplexity, so draw and the click listener need
	 * this call first.
	 */
	public void setBoxConfig(BoxConfig boxConfig)
	{
		this.boxConfig = boxConfig;
		setBoxTitle(boxConfig.boxName);
		setComplexity(boxConfig.boxComplexity);
	}

	/**
	 * Formats seconds as MM:SS, or HH:MM:SS when there is at least one hour; for example 3725
	 * gives hours 1, remainder 125, 2 minutes and 5 seconds, so "01:02:05", while 65 gives
	 * "01:05".
	 */
	public void setTime(int time)
	{
		int hours = time / 3600;
		// The product is computed as a float and cast back, so this is the seconds left after
		// whole hours are removed.
		int secondsInHour = (int) (time - hours * 3600f);
		int mins = secondsInHour / 60;
		int secs = secondsInHour - mins * 60;
		String strTime = "";

		// Hours are left out when zero and padded to two digits only when below 10, so 36000
		// seconds gives "10:00:00".
		if (hours != 0)
		{
			if (hours < 10)
			{
				strTime += "0" + hours + ":";
			} else
			{
				strTime += hours + ":";
			}
		}

		String minsStr = "" + mins;
		if (mins < 10) minsStr = "0" + minsStr;
		String secsStr = "" + secs;
		if (secs < 10) secsStr = "0" + secsStr;

		strTime += minsStr + ":" + secsStr;

		timeLabel.setText(strTime);
	}

	public void setBoxTitle(String title)
	{
		boxLabel.setText(title);
		// Re-places the title after its text changes, so its top sits just below the top edge of
		// the active area.
		boxLabel.setPosition((getWidth() - boxLabel.getWidth()) / 2f, activeButton.getHeight() - boxLabel.getPrefHeight() * 1.1f);
	}

	/**
	 * Each x, y pair in the config is a fraction of the active area size; it is scaled to pixels
	 * and shifted by half a dot so the dot is centred on that point.
	 */
	public void setComplexity(String complexity)
	{
		complexityConfig = ComplexityConfig.getConfig(complexity);

		for (int i = 0; i < complexityConfig.complexityPositions.length; i = i + 2)
		{
			// At 1000 px wide, the normal pair 0.25, 0.5 gives x = 0.25 * 189.8 - 23.8 = 23.65 and
			// y = 0.5 * 213.2 - 23.8 = 82.8.
			float x = complexityConfig.complexityPositions[i] * activeButton.getWidth() - ComplexityConfig.POINT_SIZE / 2;
			float y = complexityConfig.complexityPositions[i + 1] * activeButton.getHeight() - ComplexityConfig.POINT_SIZE / 2;
			Image point = new Image(complexityConfig.complexityRegion);
			point.setSize(ComplexityConfig.POINT_SIZE, ComplexityConfig.POINT_SIZE);
			point.setPosition(x, y);
			activeButton.addActor(point);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		// The upper strip is drawn at y plus one strip height, the lower one at y, both behind the
		// children.
		batch.draw(TEXT_PANEL_REGION, getX(), getY() + TEXT_BUTTON_PANEL_HEIGHT, getWidth(), TEXT_BUTTON_PANEL_HEIGHT);
		batch.draw(TEXT_PANEL_REGION, getX(), getY(), getWidth(), TEXT_BUTTON_PANEL_HEIGHT);
		// Child actors such as the active area, the dots and the labels are drawn over the strip
		// textures.
		super.draw(batch, parentAlpha);
		if (newButton)
		{
			// The badge is drawn after the children, so it overlays the top left corner of the
			// active area.
			batch.draw(NEW_REGION, getX(), getY() + getHeight() - newSize, newSize, newSize);
		}
		if (boxConfig.isDownloadable)
		{
			// The arrow is half a strip high and inset by a quarter strip, placed at the left of
			// the upper (progress) strip.
			batch.draw(DOWNLOAD_REGION, getX() + TEXT_BUTTON_PANEL_HEIGHT / 4f, getY() + TEXT_BUTTON_PANEL_HEIGHT / 4f + TEXT_BUTTON_PANEL_HEIGHT,
			        TEXT_BUTTON_PANEL_HEIGHT / 2f, TEXT_BUTTON_PANEL_HEIGHT / 2f);
		}
	}

	public BoxConfig getBoxConfig()
	{
		return boxConfig;
	}

	public void setNewButton(boolean newButton)
	{
		this.newButton = newButton;
	}

	public boolean isNewButton()
	{
		return newButton;
	}

	/**
	 * Gives the active area visual press feedback by swapping the region inside the image's
	 * drawable.
	 */
	class SwitchImageOnPressListener extends InputListener
	{
		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
		{
			((TextureRegionDrawable) activeButtonImage.getDrawable())
			        .setRegion(PRESSED_REGION);
			// Scene2d only sends touchUp to a listener whose touchDown returned true, so this is
			// needed for the image to switch back.
			return true;
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button)
		{
			((TextureRegionDrawable) activeButtonImage.getDrawable())
			        .setRegion(UNPRESSED_REGION);
		}
	}

	/**
	 * Runs the box action, choosing between opening the levels and showing a dialog.
	 */
	class BoxClickListener extends ClickListener
	{
		@Override
		public void clicked(InputEvent event, float x, float y)
		{
			Lab.getInstance().sounds().playButtonClickSound();
			// A box that is not downloadable opens at once: the config is stored as the current
			// box, the level screen is shown, the event is tracked and the box loses its new mark.
			if (!boxConfig.isDownloadable)
			{
				Lab.getInstance().sets().setBoxConfig(boxConfig);
				Lab.getInstance().showLevelScreen();
				Lab.getInstance().trackEvent("GAME", "open-box", boxConfig.boxUnicalName);
				Lab.getInstance().sets().setBoxNew(boxConfig.boxUnicalName, false);
			} else
			{
				// The command is sent first so that the device info read next reflects the version
				// and permission check.
				Lab.getInstance().sendCommand(OSCommands.Command.CHECK_VERSION_AND_PERMISSIONS);
				DeviceInfo info = Lab.getInstance().getDeviceInfo();
				if (!info.isSdk16OrHigher() || info.hasGrantedPermissions())
				{
					// A present first level file is treated as a sign that the pack is already on
					// external storage.
					FileHandle levelFile = Gdx.files.external("/lab-levels/" + boxConfig.boxUnicalName + "/1.level");
					if (!levelFile.exists())
					{
						Lab.getInstance().sendCommand(OSCommands.Command.CHECK_INTERNET_CONNECTION);
						// The connection state is read right after the check command is sent.
						if (!Lab.getInstance().isOnline())
						{
							NoConnectionDialog noConnDialog = NoConnectionDialog.createNoConnectionDialog();
							getStage().addActor(noConnDialog);
							// Each dialog is added to the stage and also handed to the BoxScreen.
							boxScreen.setNoConnDialog(noConnDialog);
						} else
						{
							DownloadPackDialog dialog = DownloadPackDialog.create(boxConfig);
							getStage().addActor(dialog);
							boxScreen.setDownloadDialog(dialog);
						}
					} else
					{
						Lab.getInstance().sets().setBoxConfig(boxConfig);
						Lab.getInstance().showLevelScreen();
						Lab.getInstance().trackEvent("GAME", "open-box", boxConfig.boxUnicalName);
						Lab.getInstance().sets().setBoxNew(boxConfig.boxUnicalName, false);
					}
				} else
				{
					// Reached on SDK 16 or higher when permissions are not granted; no level
					// screen is opened.
					SDCardDialog dialog = SDCardDialog.create();
					getStage().addActor(dialog);
				}
			}
		}
	}
}
