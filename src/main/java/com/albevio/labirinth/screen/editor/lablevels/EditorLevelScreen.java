/*
 * Shows the levels of the "MY MAPS" box as pages of editor level buttons inside a sliding control,
 * with a page indicator, next/previous arrows, a back button and a hidden ball panel. show()
 * rebuilds everything through setupSlideControl: pooled pages from the last build are freed, the
 * box storage is reset and re-read, and pages are built. The first page starts with a
 * create-new-level button and is followed by up to 14 numbered level buttons per page. The pager
 * copies the slide control's current page on every act, and a repeating action updates the arrows
 * from the pager. setLoadMode makes render paint a dark overlay with a loading label over the
 * stage until update or updateAndSetupSlideControl clears the flag.
 */
package com.albevio.labirinth.screen.editor.lablevels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.box.BoxConfig;
import com.albevio.labirinth.box.BoxStorage;
import com.albevio.labirinth.screen.BaseScreen;
import com.albevio.labirinth.screen.editor.EditorScreen;
import com.albevio.labirinth.screen.game.NewArrow;
import com.albevio.labirinth.screen.menu.Pager;
import com.albevio.labirinth.screen.menu.SlideControl;
import com.albevio.labirinth.screen.menu.ball.ChooseBallPanel;
import com.albevio.labirinth.ui.DistanceFieldLabel;
import com.albevio.labirinth.ui.ScaleButton;

public class EditorLevelScreen extends BaseScreen {

	private static final boolean TESTING = false;
	private ChooseBallPanel chooseBallPanel;

	private Pager levelPager;

	private SlideControl slideControl;
	/**
	 * Stretched over the whole screen in render while loading mode is on.
	 */
	private TextureRegion darkShadow = Images.getInstance().getImage("common", "dark-shadow");
	private boolean loadingMode;
	/**
	 * Pages built by the last setupSlideControl, so clearUsedLevelPagesAndButtons can hand them
	 * and their objects back to the pools before the next build.
	 */
	private Array<EditorButtonPage> usedPages = new Array<EditorButtonPage>();
	/**
	 * Returned by getLevelButtons; only the no-box branch assigns it, while the multi-page branch
	 * fills a local list of the same name, so this field keeps its previous contents there.
	 */
	Array<EditorLevelButton> buttons = new Array<EditorLevelButton>();
	private HideRunnable hideRunnable = new HideRunnable();
	private DistanceFieldLabel loadingLabel;

	/**
	 * Order matters: the slide control must exist before the pager, whose act reads it, and both
	 * must exist before the arrow listeners and the visibility action run.
	 */
	public EditorLevelScreen(Batch batch) {
		super(batch);
		initBackground();
		initBackButton();
		initSlideControl();
		initPager();

		final NewArrow prevArrow = new NewArrow();
		final NewArrow newArrow = new NewArrow();
		newArrow.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Pages are numbered from 1, so moving forward is allowed only while the active
				// page is below the count.
				if (levelPager.getActivePage() < levelPager.getPageCount()) {
					slideControl.nextPage();
				}

			}
		});
		stage.addActor(newArrow);

		initChooseBallPanel();

		// Arrow visibility is polled every half second rather than each frame, so it can trail a
		// page change by up to 0.5 s.
		stage.addAction(Actions.forever(Actions.sequence(Actions.run(new Runnable() {

			@Override
			public void run() {
				newArrow.setVisible(levelPager.getActivePage() < levelPager.getPageCount());
				prevArrow.setVisible(levelPager.getActivePage() > 1);
			}
		}), Actions.delay(.5f))));
		// The back arrow sits near the left edge, offset by a fifth of the arrow width, and is
		// turned 180 degrees about its centre to point the other way.
		prevArrow.setX(newArrow.getWidth() * 0.2f);
		prevArrow.setOrigin(Align.center);
		prevArrow.setRotation(180f);
		stage.addActor(prevArrow);

		prevArrow.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				slideControl.prevPage();

			}
		});

		// Not added to the stage; render positions and draws it by hand on top of the overlay.
		loadingLabel = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());

		loadingLabel.setText("Loading...");
	}

	private void initBackground() {
		Image backgroundImage = new Image(Images.getInstance().getImage("common-menu", "background"));
		backgroundImage.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		stage.addActor(backgroundImage);
	}

	private void initBackButton() {
		ScaleButton backButton = new ScaleButton("common", "back-button");
		backButton.smallButtonSize();
		backButton.asBackButton();
		backButton.addListener(new BackClickListener());
		stage.addActor(backButton);
	}

	private void initSlideControl() {
		slideControl = new SlideControl();
		slideControl.setSize(EditorButtonPage.WIDTH, EditorButtonPage.HEIGHT);
		slideControl.setScrollSize(EditorButtonPage.WIDTH + EditorButtonPage.HORIZONTAL_PAD);
		slideControl.setX((Gdx.graphics.getWidth() - slideControl.getWidth()) / 2);
		slideControl.setY((Gdx.graphics.getHeight() - slideControl.getHeight()) / 2);
		stage.addActor(slideControl);
	}

	private void initPager() {

		// Syncing from the slide control on each act keeps the indicator correct after swipes as
		// well as after arrow clicks.
		levelPager = new Pager() {
			@Override
			public void act(float delta) {
				super.act(delta);
				setActivePage(slideControl.getCurrentPage());
			}
		};
		// Only Y is fixed here; X is centred later, once the page count and therefore the pager
		// width are known.
		levelPager.setY(Gdx.graphics.getHeight() * .1f);
		stage.addActor(levelPager);
	}

	private void initChooseBallPanel() {
		chooseBallPanel = new ChooseBallPanel();

		chooseBallPanel.setVisible(false);
		stage.addActor(chooseBallPanel);
	}

	@Override
	public void show() {
		// Pages are rebuilt before the base show runs, so the screen appears with current levels.
		updateAndSetupSlideControl();
		super.show();
	}

	/**
	 * Clears loading mode and refreshes the translated label without rebuilding the pages.
	 */
	public void update() {
		loadingMode = false;
		loadingLabel.setColor(Color.WHITE);
		loadingLabel.setText(Lab.getInstance().lc().translate("Загрузка") + "...");
		if (Lab.getInstance().sets().getSelectedBoxConfig() == null) {
		}
	}

	public void updateAndSetupSlideControl() {
		loadingMode = false;
		setupSlideControl();
		loadingLabel.setColor(Color.WHITE);
		loadingLabel.setText(Lab.getInstance().lc().translate("Загрузка") + "...");
		if (Lab.getInstance().sets().getSelectedBoxConfig() == null) {
		}
	}

	private void setupSlideControl() {
		clearUsedLevelPagesAndButtons();
		Lab.getInstance().boxStorage();
		BoxConfig selectedBoxConfig = getPlayBoxConfig();

		// No "MY MAPS" box: a single page holds only the create button marked ">", and the editor
		// is told the new level will be number 1.
		if (selectedBoxConfig == null) {
			Table contentTable = new Table();
			EditorButtonPage page = new EditorButtonPage();
			buttons = new Array<EditorLevelButton>();
			usedPages.add(page);
			EditorLevelButton newLevelButton = new EditorLevelButton();
			newLevelButton.setNumber(">");
			newLevelButton.setLevelScreen(this);
			newLevelButton.setLevelTimeVisible(false);
			newLevelButton.setCreateNewLevel(true);
			newLevelButton.initAddButton();
			buttons.add(newLevelButton);
			page.setLevelButtons(buttons);
			page.setPosition((Gdx.graphics.getWidth() - page.getWidth()) / 2, (Gdx.graphics.getHeight() - page.getHeight()) / 2);
			contentTable.add(page).size(page.getWidth(), page.getHeight()).spaceRight(EditorButtonPage.HORIZONTAL_PAD);
			slideControl.setWidget(contentTable);
			slideControl.scrollToStart();
			levelPager.setPageCount(1);
			levelPager.setActivePage(1);
			levelPager.setX((Gdx.graphics.getWidth() - levelPager.getWidth()) / 2);
			EditorScreen.getInstance().setLevelNumber("1");
		} else {
			Table contentTable = new Table();
			int levelNumber = 0;
			int levelCount = getLevelCount();
			// The next level number is one past the stored count, e.g. 5 levels gives "6".
			EditorScreen.getInstance().setLevelNumber(String.valueOf(levelCount + 1));
			Array<EditorButtonPage> pages = new Array<EditorButtonPage>();
			boolean hasLevels = false;
			// Ceiling of count / 14, so 0 levels gives 0 pages, the loop is skipped and hasLevels
			// stays false.
			int end = getLevelPageCount();
			for (int i = 0; i < end; i++) {
				EditorButtonPage page = new EditorButtonPage();
				Array<EditorLevelButton> buttons = new Array<EditorLevelButton>();
				usedPages.add(page);
				if (i == 0) {
					EditorLevelButton newLevelButton = new EditorLevelButton();
					newLevelButton.setNumber(">");
					newLevelButton.setLevelScreen(this);
					newLevelButton.setLevelTimeVisible(false);
					newLevelButton.setCreateNewLevel(true);
					newLevelButton.initAddButton();
					buttons.add(newLevelButton);
				}

				// levelNumber runs on across pages, so with 20 levels page 0 gets levels 1 to 14
				// after the create button and page 1 gets 15 to 20; later slots yield no button.
				for (int j = 1; j <= 14; j++) {
					levelNumber++;
					if (levelNumber <= levelCount) {
						EditorLevelButton button = new EditorLevelButton();
						button.setNumber(levelNumber);
						button.setLevelScreen(this);
						button.setActive(true);
						button.setLevelTimeVisible(false);
						buttons.add(button);
					}
				}
				hasLevels = true;
				page.setLevelButtons(buttons);
				page.setPosition((Gdx.graphics.getWidth() - page.getWidth()) / 2, (Gdx.graphics.getHeight() - page.getHeight()) / 2);
				contentTable.add(page).size(page.getWidth(), page.getHeight()).spaceRight(EditorButtonPage.HORIZONTAL_PAD);
			}
			// Reached only when the box has no levels; it shows one page with just the create
			// button, numbered 0.
			if (!hasLevels) {
				EditorButtonPage page = new EditorButtonPage();
				Array<EditorLevelButton> buttons = new Array<EditorLevelButton>();
				usedPages.add(page);
				EditorLevelButton newLevelButton = new EditorLevelButton();
				newLevelButton.setNumber(0);
				newLevelButton.setLevelScreen(this);
				newLevelButton.setLevelTimeVisible(false);
				newLevelButton.setCreateNewLevel(true);
				newLevelButton.initAddButton();
				buttons.add(newLevelButton);
				page.setLevelButtons(buttons);
				page.setPosition((Gdx.graphics.getWidth() - page.getWidth()) / 2, (Gdx.graphics.getHeight() - page.getHeight()) / 2);
				contentTable.add(page).size(page.getWidth(), page.getHeight()).spaceRight(EditorButtonPage.HORIZONTAL_PAD);

			}
			slideControl.setWidget(contentTable);
			slideControl.scrollToStart();
			setupPager();
		}
	}

	public Array<EditorLevelButton> getLevelButtons() {
		return buttons;
	}

	// Reloads the box storage and returns the user's own maps box, or null if absent
	private BoxConfig getPlayBoxConfig() {
		// Each call resets the storage first, so getLevelCount and getLevelPageCount each trigger
		// another reset and lookup.
		Lab.getInstance().resetBoxStorage();
		BoxStorage storage = Lab.getInstance().boxStorage();
		Array<BoxConfig> configs = storage.getConfigs();
		BoxConfig config = null;
		for (BoxConfig box : configs) {
			// Case-sensitive exact match; the first matching box wins.
			if (box.boxName.equals("MY MAPS")) {
				config = box;

				return config;
			}

		}
		return config;

	}

	/**
	 * Dereferences the lookup without a null check, so it is called only on the path where the box
	 * was found.
	 */
	private int getLevelCount() {
		return getPlayBoxConfig().levelCount;

	}

	/**
	 * Ceiling division by 14 buttons per page: 28 levels give 2 pages, 29 give 3, 0 give 0.
	 */
	private int getLevelPageCount() {
		int pageCount = 0;
		int delta = 0;
		pageCount = getLevelCount() / 14;
		delta = getLevelCount() % 14;
		if (delta != 0) {
			pageCount++;
		}
		System.out.println("Page COUNT: " + pageCount);
		return pageCount;
	}

	private void clearUsedLevelPagesAndButtons() {
		// Each page returns its own pooled objects first, then the pages themselves are freed and
		// the list emptied for the next build.
		for (EditorButtonPage page : usedPages) {
			page.returnUsedObjectsToPools();
		}
		Pools.freeAll(usedPages);
		usedPages.clear();
	}

	private void setupPager() {
		// Without levels one page with just the create button is shown.
		levelPager.setPageCount(Math.max(1, getLevelPageCount()));
		// Starts on page 1 to match scrollToStart in setupSlideControl.
		levelPager.setActivePage(1);
		levelPager.setX((Gdx.graphics.getWidth() - levelPager.getWidth()) / 2);
	}

	@Override
	public void backPressed() {
		Lab.getInstance().showMainMenuScreen();
	}

	public void setLoadMode() {
		// Only sets the flag; the overlay appears from the next render.
		loadingMode = true;

	}

	@Override
	public void render(float delta) {
		super.render(delta);
		// Drawn after the stage so the overlay covers it, with its own begin/end on the shared
		// batch.
		if (loadingMode) {
			batch.begin();
			batch.draw(darkShadow, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			// Centred horizontally by preferred width; Y is the screen middle.
			loadingLabel.setPosition((Gdx.graphics.getWidth() - loadingLabel.getPrefWidth()) / 2, Gdx.graphics.getHeight() / 2f);
			loadingLabel.draw(batch, 1);
			batch.end();
		}
	}

	class HideRunnable implements Runnable {

		@Override
		public void run() {
			Pools.free(EditorLevelButton.class);

		}
	}
}
