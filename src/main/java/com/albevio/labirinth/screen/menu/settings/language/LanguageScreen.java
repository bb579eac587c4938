/*
 * Builds the language picker: a full-screen background, a coloured title, a back button and a
 * table of fourteen flag buttons, one per language code. Each flag's listener stores its code in
 * the settings, reloads the translation and rebuilds the title so it shows the new language at
 * once. The settings' first-run flag changes the flow. On first run, show() stores "en" and hides
 * the back button. Choosing a flag, or a back press, then clears the flag and opens the main menu
 * instead of the settings screen.
 */
package com.albevio.labirinth.screen.menu.settings.language;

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
import com.albevio.labirinth.screen.BaseScreen;
import com.albevio.labirinth.screen.menu.ScreenTitle;
import com.albevio.labirinth.sys.OSCommands;
import com.albevio.labirinth.ui.ScaleButton;

public class LanguageScreen extends BaseScreen {

	/**
	 * Kept as a field so show() can toggle its visibility depending on the first-run flag.
	 */
	private ScaleButton backButton;
	/**
	 * Kept so initTitle() can remove the previous title before adding a new one.
	 */
	private ScreenTitle title;
	private Label titleLabel;

	public LanguageScreen(Batch batch) {
		super(batch);

		// Order matters: the background goes on the stage first so it draws beneath everything,
		// and initTitle() must run before initLanguageButtons(), which reads title.getHeight().
		initBackground();
		initTitle();
		initBackButton();
		initLanguageButtons();
	}

	private void initBackground() {
		Image background = new Image(Images.getInstance().getImage("common-menu", "background"));
		background.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		stage.addActor(background);
	}

	private void initTitle() {
		// Removing the old title keeps exactly one title on the stage when a language click
		// rebuilds it.
		if (title != null) title.remove();
		title = new ScreenTitle();
		title.setTextColor(new Color(0.34509805f, 0.12156863f, 0.003921569f, 1f));
		titleLabel = title.getLabel();
		// Added after the background and, on rebuilds, after the flag table too, so it draws on
		// top of both.
		stage.addActor(title);
	}

	private void initBackButton() {
		backButton = new ScaleButton("common", "back-button");
		backButton.addListener(new BackClickListener());
		backButton.smallButtonSize();
		backButton.asBackButton();
		stage.addActor(backButton);
	}

	private void initLanguageButtons() {
		float tableWidth = Gdx.graphics.getWidth() * 0.9f;
		// Since width - difference equals height + title height, buttonSize is (screen height +
		// title height) / 6. For example, 1920x1080 with a 100-high title gives difference 740 and
		// buttonSize (1920 - 740) / 6 ≈ 196.7.
		float difference = Gdx.graphics.getWidth() - Gdx.graphics.getHeight() - title.getHeight();
		float buttonSize = (Gdx.graphics.getWidth() - difference) / 6f;
		float tableHeight = Gdx.graphics.getHeight() - title.getHeight();

		Table languageButtons = new Table();
		languageButtons.setSize(tableWidth, tableHeight);
		// Centred horizontally and anchored at y = 0; its height is the screen height minus the
		// title's, so it fills the area below the title.
		languageButtons.setPosition((Gdx.graphics.getWidth() - languageButtons.getWidth()) / 2, 0);

		ScaleButton ruLangButton = new ScaleButton("common", "settings-ru-lang");
		ruLangButton.addListener(new RusLocClickListener());
		ruLangButton.setSize(buttonSize, buttonSize);

		ScaleButton enLangButton = new ScaleButton("common", "settings-en-lang");
		enLangButton.addListener(new EnLocClickListener());
		enLangButton.setSize(buttonSize, buttonSize);

		ScaleButton azLangButton = new ScaleButton("languages", "AZ");
		azLangButton.addListener(new LocalizeClickListener("az"));
		azLangButton.setSize(buttonSize, buttonSize);

		ScaleButton cnLangButton = new ScaleButton("languages", "CN");
		cnLangButton.addListener(new LocalizeClickListener("ch"));
		cnLangButton.setSize(buttonSize, buttonSize);

		ScaleButton deLangButton = new ScaleButton("languages", "DE");
		deLangButton.addListener(new LocalizeClickListener("de"));
		deLangButton.setSize(buttonSize, buttonSize);

		// The cell size set here is what the Table layout uses. The rows hold five, five and four
		// flags.
		languageButtons.add(ruLangButton).size(buttonSize, buttonSize);
		languageButtons.add(enLangButton).size(buttonSize, buttonSize);
		languageButtons.add(azLangButton).size(buttonSize, buttonSize);
		languageButtons.add(cnLangButton).size(buttonSize, buttonSize);
		languageButtons.add(deLangButton).size(buttonSize, buttonSize);
		languageButtons.row();

		ScaleButton esLangButton = new ScaleButton("languages", "ES");
		esLangButton.addListener(new LocalizeClickListener("sp"));
		esLangButton.setSize(buttonSize, buttonSize);

		ScaleButton frLangButton = new ScaleButton("languages", "FR");
		frLangButton.addListener(new LocalizeClickListener("fr"));
		frLangButton.setSize(buttonSize, buttonSize);

		ScaleButton inLangButton = new ScaleButton("languages", "IN");
		inLangButton.addListener(new LocalizeClickListener("hi"));
		inLangButton.setSize(buttonSize, buttonSize);

		ScaleButton itLangButton = new ScaleButton("languages", "IT");
		itLangButton.addListener(new LocalizeClickListener("it"));
		itLangButton.setSize(buttonSize, buttonSize);

		ScaleButton jpLangButton = new ScaleButton("languages", "JP");
		jpLangButton.addListener(new LocalizeClickListener("jp"));
		jpLangButton.setSize(buttonSize, buttonSize);

		languageButtons.add(esLangButton).size(buttonSize, buttonSize);
		languageButtons.add(frLangButton).size(buttonSize, buttonSize);
		languageButtons.add(inLangButton).size(buttonSize, buttonSize);
		languageButtons.add(itLangButton).size(buttonSize, buttonSize);
		languageButtons.add(jpLangButton).size(buttonSize, buttonSize);
		languageButtons.row();

		ScaleButton krLangButton = new ScaleButton("languages", "KR");
		krLangButton.addListener(new LocalizeClickListener("ko"));
		krLangButton.setSize(buttonSize, buttonSize);
		
		ScaleButton plLangButton = new ScaleButton("languages", "PL");
		plLangButton.addListener(new LocalizeClickListener("pl"));
		plLangButton.setSize(buttonSize, buttonSize);

		ScaleButton ptLangButton = new ScaleButton("languages", "PT");
		ptLangButton.addListener(new LocalizeClickListener("pr"));
		ptLangButton.setSize(buttonSize, buttonSize);

		ScaleButton uaLangButton = new ScaleButton("languages", "UA");
		uaLangButton.addListener(new LocalizeClickListener("ukr"));
		uaLangButton.setSize(buttonSize, buttonSize);

		languageButtons.add(krLangButton).size(buttonSize, buttonSize);
		languageButtons.add(plLangButton).size(buttonSize, buttonSize);
		languageButtons.add(ptLangButton).size(buttonSize, buttonSize);
		languageButtons.add(uaLangButton).size(buttonSize, buttonSize);

		stage.addActor(languageButtons);
	}

	@Override
	public void show() {
		super.show();

		// The first-run default language is stored before localize() translates the title.
		checkIsFirstRun();
		localize();

		Lab.getInstance().sendCommand(OSCommands.Command.HIDE_ADS);
		// The back button is hidden on first run, so the user reaches the main menu by picking a
		// flag.
		if (!Lab.getInstance().sets().isFirstRun()) {
			backButton.setVisible(true);
		} else {
			backButton.setVisible(false);
		}
	}

	private void checkIsFirstRun() {
		if (Lab.getInstance().sets().isFirstRun()) {
			Lab.getInstance().sets().saveLanguage("en");
		}
	}

	private void localize() {
		Localize lc = Lab.getInstance().lc();
		titleLabel.setText(lc.translate("Язык"));
	}

	@Override
	public void backPressed() {
		// On first run, a back press still reloads the translation and clears the flag before
		// opening the main menu. Otherwise it just returns to settings.
		if (Lab.getInstance().sets().isFirstRun()) {
			Lab.getInstance().lc().reloadTranslation();
			Lab.getInstance().sets().setFirstRunFalse();
			Lab.getInstance().showMainMenuScreen();
		} else {
			Lab.getInstance().showSettingsScreen();
		}
	}

	/**
	 * Same steps as LocalizeClickListener, with the code fixed to "ru".
	 */
	class RusLocClickListener extends ClickListener {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			Lab.getInstance().sets().saveLanguage("ru");
			Lab.getInstance().lc().reloadTranslation();
			localize();
			// Replaces the ScreenTitle on the stage with a new one and points titleLabel at it, so the
			// following setText changes the new title.
			initTitle();
			titleLabel.setText(Lab.getInstance().lc().translate("Язык"));
			// The main menu is shown before the first-run flag is cleared; the other two listeners
			// use the same order.
			if (Lab.getInstance().sets().isFirstRun()) {
				Lab.getInstance().showMainMenuScreen();
				Lab.getInstance().sets().setFirstRunFalse();
			}
		}
	}

	class EnLocClickListener extends ClickListener {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			Lab.getInstance().sets().saveLanguage("en");
			Lab.getInstance().lc().reloadTranslation();
			localize();
			initTitle();
			titleLabel.setText(Lab.getInstance().lc().translate("Язык"));
			if (Lab.getInstance().sets().isFirstRun()) {
				Lab.getInstance().showMainMenuScreen();
				Lab.getInstance().sets().setFirstRunFalse();
			}
		}
	}

	/**
	 * Shared listener for the remaining flags; each instance carries the language code given at
	 * construction.
	 */
	class LocalizeClickListener extends ClickListener {
		private String locale;

		public LocalizeClickListener(String locale) {
			this.locale = locale;
		}

		@Override
		public void clicked(InputEvent event, float x, float y) {
			// The code is passed to the settings exactly as given to the constructor.
			Lab.getInstance().sets().saveLanguage(locale);
			Lab.getInstance().lc().reloadTranslation();
			localize();
			initTitle();
			titleLabel.setText(Lab.getInstance().lc().translate("Язык"));
			if (Lab.getInstance().sets().isFirstRun()) {
				Lab.getInstance().showMainMenuScreen();
				Lab.getInstance().sets().setFirstRunFalse();
			}
		}
	}
}
