/*
 * Modal panel shown after a secret level is cleared: a full-screen dark shadow with a centred
 * content group that grows in when shown and shrinks out when hidden. The constructor builds the
 * content group, then a table inside it, then the title, button and label rows, and each step
 * needs the one before it. show translates the texts each time it is called. The menu button hides
 * the panel and, after a delay, switches to the main menu and removes the panel.
 */
package com.albevio.labirinth.screen.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.Localize;
import com.albevio.labirinth.TTFFonts;
import com.albevio.labirinth.ui.DistanceFieldLabel;
import com.albevio.labirinth.ui.ScaleButton;

public class BonusWinPanel extends Group {
	
	private Label titleLabel, menuLabel;
	private ScaleButton menuButton;
	private Table contentTable;
	private Group contentPanel;
	
	/**
	 * Drawn in draw across the panel's full size before its children, so it dims everything behind
	 * the content.
	 */
	private TextureRegion darkShadow = Images.getInstance().getImage("common", "dark-shadow");	
	
	/**
	 * RGB 96, 34, 19 out of 255, fully opaque.
	 */
	private Color mainFontColor = new Color(96f/255, 34f/255, 19f/255, 1f);

	public BonusWinPanel() {
		super();
		setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		
		initContentPanel();
		initContentTable();
		
		initButtons();
		
	}
	
	
	private void initContentPanel() {
		contentPanel = new Group();
		// Height comes from the width, so the ratio stays fixed whatever the screen height; at
		// 1280 wide the panel is about 1010x638.
		contentPanel.setSize(Gdx.graphics.getWidth()* 0.789f, Gdx.graphics.getWidth() * 0.4984f);
		contentPanel.setPosition((getWidth() - contentPanel.getWidth()) / 2, (getHeight() - contentPanel.getHeight()) / 2);
		// The origin is the centre, so the scale actions in show and hide grow and shrink from the
		// middle.
		contentPanel.setOrigin(contentPanel.getWidth() / 2, contentPanel.getHeight()/2);
		addActor(contentPanel);
		
		Image background = new Image(Images.getInstance().getImage("game", "win-panel-background"));
		background.setSize(contentPanel.getWidth(), contentPanel.getHeight());
		contentPanel.addActor(background);
		
		
	}
	
	private void initContentTable() {
		contentTable = new Table();
		contentTable.setSize(contentPanel.getWidth() * 0.9f, contentPanel.getHeight() * 0.9f);
		// The table takes 90% of each dimension and is centred, leaving a 5% margin on each side.
		contentTable.setPosition((contentPanel.getWidth() - contentTable.getWidth()) / 2, (contentPanel.getHeight() - contentTable.getHeight()) / 2);
		contentTable.top();
		contentPanel.addActor(contentTable);
		
		initLabels();
	}
	
	private void initLabels() {
		BitmapFont font = TTFFonts.getInstance().getFont(Gdx.graphics.getWidth() / 30);
		Label.LabelStyle style = new Label.LabelStyle(font, mainFontColor);
		
		titleLabel = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
		// The scale is proportional to screen width over 800: 1.6 on a 1280-wide screen.
		titleLabel.setFontScale(Gdx.graphics.getWidth() / 800f);
		titleLabel.setColor(mainFontColor);

		// expand lets the title row take the spare height, which pushes the button and menu label
		// to the bottom rows.
		contentTable.add(titleLabel).expand().row();
	}
	
	private void initButtons() {
		float buttonSize = Gdx.graphics.getWidth() * 0.08f;
		menuButton = new ScaleButton("game", "win-panel-return-to-menu-button");
		menuButton.addListener(new MenuClickListener());
		menuButton.setSize(buttonSize, buttonSize);
		contentTable.add(menuButton).size(buttonSize, buttonSize).expandX().row();
		
		BitmapFont font = TTFFonts.getInstance().getFont(Gdx.graphics.getWidth() / 30);
		Label.LabelStyle style = new Label.LabelStyle(font, mainFontColor);
		
		menuLabel = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
		menuLabel.setFontScale(1.3f);
		menuLabel.setColor(mainFontColor);

		contentTable.add(menuLabel).expandX();

	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The shadow is tinted with the group's colour.
		batch.setColor(getColor());
		batch.draw(darkShadow, 0, 0, getWidth(), getHeight());
		super.draw(batch, parentAlpha);
	}
	
	
	class MenuClickListener extends ClickListener {

		@Override
		public void clicked(InputEvent event, float x, float y) {
			// hide takes 0.2 s; waiting 0.5 s lets the shrink finish before the screen changes and
			// the panel leaves the stage.
			hide();
			addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
				
				@Override
				public void run() {
					Lab.getInstance().showMainMenuScreen();
					remove();
				}
			})));
		}
	}
	
	
	
	/**
	 * toFront stacks the panel above its siblings. Re-adding contentPanel moves it to the end of
	 * the child list, which is already its place. Scale 0 then scaleTo 1 over 0.2 s gives the
	 * pop-in.
	 */
	public void show() {
		toFront();
		Lab.getInstance().showAnimation(false);
		addActor(contentPanel);
		contentPanel.setScale(0);
		contentPanel.addAction(Actions.scaleTo(1, 1, 0.2f));
		setVisible(true);
		
		localize();
	}
	
	private void localize() {
		Localize lc = Lab.getInstance().lc();
		// The texts are translated on each show, so a locale change between shows is picked up.
		titleLabel.setText(lc.translate("Вы прошли секретный уровень!"));
		menuLabel.setText(lc.translate("Меню"));
	}
	
	
	public void hide() {
		// Both actions last 0.2 s, so the group turns invisible just as the shrink ends.
		contentPanel.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.2f)));
		addAction(Actions.sequence(Actions.delay(0.2f), Actions.visible(false)));
	}

}
