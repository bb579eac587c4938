/*
 * Builds a level-selection screen on a scene2d stage. A horizontally scrolling SlideControl holds
 * one LevelButtonPage per 15 levels of the selected box, and a Pager follows the slide's current
 * page on every frame. show() rebuilds the pages from the selected BoxConfig and the BoxStorage
 * progress, then decides whether the purchase button is visible. The ball and input panels scale
 * in from the bottom-right corner and are closed one per back press. setLoadMode makes render draw
 * a dark overlay with a loading label over the stage until the next update call.
 */
package com.albevio.labirinth.screen.menu.level;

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
import com.albevio.labirinth.DeviceInfo;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.box.BoxConfig;
import com.albevio.labirinth.box.BoxStorage;
import com.albevio.labirinth.screen.BaseScreen;
import com.albevio.labirinth.screen.game.NewArrow;
import com.albevio.labirinth.screen.game.joystick.ChooseInputPanel;
import com.albevio.labirinth.screen.menu.Pager;
import com.albevio.labirinth.screen.menu.SlideControl;
import com.albevio.labirinth.screen.menu.ball.ChooseBallPanel;
import com.albevio.labirinth.sys.OSCommands;
import com.albevio.labirinth.ui.DistanceFieldLabel;
import com.albevio.labirinth.ui.ScaleButton;

public class LevelScreen extends BaseScreen {
    private Pager levelPager;
    private SlideControl slideControl;
    private ChooseBallPanel chooseBallPanel;
    private ChooseInputPanel chooseInputPanel;
    /**
     * Pages built by the last setupSlideControl; clearUsedLevelPagesAndButtons hands them back to
     * their pools before the next rebuild.
     */
    private Array<LevelButtonPage> usedPages = new Array<LevelButtonPage>();
    private NoConnectionDialog noConnectionDialog;
    private UnlockPayLevelDialog unlockDialog;
    private BuyDialog buyDialog;

    /**
     * Set by setLoadMode and cleared by update and updateAndSetupSlideControl; while it is true,
     * render paints the overlay.
     */
    private boolean loadingMode;
    private TextureRegion darkShadow = Images.getInstance().getImage("common", "dark-shadow");
    private DistanceFieldLabel loadingLabel;
    private ScaleButton buyOriginalLevelsButton = new ScaleButton("common", "dollar-button");
    private HideRunnable hideRunnable = new HideRunnable();

    private static final boolean TESTING = false;

    /**
     * Actors are drawn in the order they are added, so the background goes first and the two
     * panels are added after the arrows so that they cover them.
     */
    public LevelScreen(Batch batch) {
        super(batch);

        initBackground();
        initBackButton();
        initChooseBallButton();
        initChooseInputButton();
        initSlideControl();
        initPager();

        initBuyOriginalLevelsButton();

        final NewArrow prevArrow = new NewArrow();
        final NewArrow newArrow = new NewArrow();
        newArrow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Pages are numbered from 1, so the forward arrow only advances while the active
                // page is below the count; with 3 pages, a click on page 3 does nothing.
                if (levelPager.getActivePage() < levelPager.getPageCount())
                    slideControl.nextPage();
            }
        });
        stage.addActor(newArrow);

        initChooseBallPanel();
        initChooseInputPanel();

        //init arrow buttons visibility update
        stage.addAction(Actions.forever(Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Visibility is recomputed every half second rather than on each click, so an
                // arrow can stay shown for up to 0.5 s after reaching an end page.
                newArrow.setVisible(levelPager.getActivePage() < levelPager.getPageCount());
                prevArrow.setVisible(levelPager.getActivePage() > 1);
            }
        }), Actions.delay(0.5f))));
        // The origin is set to the centre before the 180-degree rotation, so the back arrow turns
        // in place to face the other way, 20% of an arrow width from the left edge.
        prevArrow.setX(newArrow.getWidth() * 0.2f);
        prevArrow.setOrigin(Align.center);
        prevArrow.setRotation(180);
        stage.addActor(prevArrow);
        prevArrow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // There is no bound check here; on page 1 the timer above hides this arrow
                // instead.
                slideControl.prevPage();
            }
        });

        loadingLabel = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        // This text is replaced by the translated form each time update or
        // updateAndSetupSlideControl runs.
        loadingLabel.setText("Loading...");
    }

    private void initBackground() {
        Image backgroundImage = new Image(Images.getInstance().getImage("common-menu", "background"));
        // Stretched to the full screen size, whatever the image's own aspect ratio.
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

    private void initChooseBallButton() {
        ScaleButton ballButton = new ScaleButton("common", "ball-choose-button");
        ballButton.addListener(new ChooseBallButtonClickListener());
        ballButton.smallButtonSize();
        // The x position leaves a margin of 0.2 button widths at the right edge; y uses 0.61 of
        // the width, the same rule as the input button, so the two sit at one height.
        ballButton.setPosition(Gdx.graphics.getWidth() - ballButton.getWidth() * 1.2f, ballButton.getWidth() * 0.61f);
        stage.addActor(ballButton);
    }

    private void initChooseInputButton() {
        float buttonPad = Gdx.graphics.getWidth() * 0.02f;
        ScaleButton inputButton = new ScaleButton("editor-touchpad", "choose-input");
        inputButton.addListener(new ChooseInputClickListener());
        inputButton.smallButtonSize();
        // Uses 2% of the screen width as the left margin.
        inputButton.setPosition(buttonPad, inputButton.getWidth() * 0.61f);
        stage.addActor(inputButton);
    }

    private void initBuyOriginalLevelsButton() {
        buyOriginalLevelsButton.addListener(new BuyOriginalLevelsButtonClickListener());
        buyOriginalLevelsButton.smallButtonSize();
        buyOriginalLevelsButton.setPosition(Gdx.graphics.getWidth() - buyOriginalLevelsButton.getWidth() * 1.2f, Gdx.graphics.getHeight() - buyOriginalLevelsButton.getWidth() * 1.2f);
        stage.addActor(buyOriginalLevelsButton);
        // Registered with Lab so that code outside this screen can reach the same button.
        Lab.getInstance().setBuyOriginalLevelsButton(buyOriginalLevelsButton);
    }

    /**
     * Shown only when the selected box name parses to a number above 3, its last opened level is
     * below its level count, and no custom pack is opened. Any exception hides it, such as a
     * non-numeric name like "external" or no selected box. For example, box "5" with 20 levels is
     * hidden at last opened level 20 and shown at level 12.
     */
    private void showBuyOriginalLevelsButton(){
        try {
            BoxStorage bs = Lab.getInstance().boxStorage();
            BoxConfig selectedBoxConfig = getPlayBoxConfig();
            int lastLevel = bs.getLastOpenedLevel(selectedBoxConfig.boxUnicalName);
            int boxNumber = Integer.parseInt(Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName);
            if (boxNumber>3 && lastLevel==bs.getLevelCount(selectedBoxConfig.boxUnicalName)) {  //если последний уровень открыт
                buyOriginalLevelsButton.setVisible(false);
            }
            else if (boxNumber>3 && !Lab.getInstance().isCustomLevelPackOpened()){
                buyOriginalLevelsButton.setVisible(true);
            } else {
                buyOriginalLevelsButton.setVisible(false);
            }
        } catch (Exception ex){
            buyOriginalLevelsButton.setVisible(false);
        }
    }

    private void initSlideControl() {
        slideControl = new SlideControl();
        // The scroll step is one page width plus the gap that setupSlideControl adds with
        // spaceRight, so each step moves exactly one page.
        slideControl.setSize(LevelButtonPage.WIDTH, LevelButtonPage.HEIGHT);
        slideControl.setScrollSize(LevelButtonPage.WIDTH + LevelButtonPage.HORIZONTAL_PAD);
        slideControl.setX((Gdx.graphics.getWidth() - slideControl.getWidth()) / 2);
        slideControl.setY((Gdx.graphics.getHeight() - slideControl.getHeight()) / 2);
        stage.addActor(slideControl);
    }

    private void initPager() {
        // The active page is copied from the slide control on every act, so the dots follow both
        // swipes and arrow clicks without any extra listeners.
        levelPager = new Pager() {
            @Override
            public void act(float delta) {
                super.act(delta);
                setActivePage(slideControl.getCurrentPage());
            }
        };
        levelPager.setY(Gdx.graphics.getHeight() * 0.1f);
        stage.addActor(levelPager);
    }

    private void initChooseBallPanel() {
        chooseBallPanel = new ChooseBallPanel();
        // Both panels start hidden and are shown only through the scale-in in showBallPanel and
        // showInputPanel.
        chooseBallPanel.setVisible(false);
        stage.addActor(chooseBallPanel);
    }

    private void initChooseInputPanel() {
        chooseInputPanel = new ChooseInputPanel();
        chooseInputPanel.setVisible(false);
        stage.addActor(chooseInputPanel);
    }

    @Override
    public void show() {
        // Pages are rebuilt before the button check, so both read the same selected box.
        updateAndSetupSlideControl();
        showBuyOriginalLevelsButton();
        super.show();
    }

    /**
     * Resets the loading state and closes the panels without rebuilding the pages.
     */
    public void update() {
        loadingMode = false;
        hideBallPanel();
        hideInputPanel();
        loadingLabel.setColor(Color.WHITE);
        loadingLabel.setText(Lab.getInstance().lc().translate("Загрузка") + "...");
        if (Lab.getInstance().sets().getSelectedBoxConfig() == null) {
        }
    }

    public void updateAndSetupSlideControl() {
        loadingMode = false;
        hideBallPanel();
        hideInputPanel();
        setupSlideControl();
        loadingLabel.setColor(Color.WHITE);
        loadingLabel.setText(Lab.getInstance().lc().translate("Загрузка") + "...");
        if (Lab.getInstance().sets().getSelectedBoxConfig() == null) {
        }
    }

    /**
     * When no box is selected, no new pages are built and the pager is left unchanged.
     */
    private void setupSlideControl() {
        clearUsedLevelPagesAndButtons();
        BoxStorage bs = Lab.getInstance().boxStorage();
        BoxConfig selectedBoxConfig = getPlayBoxConfig();
        if (selectedBoxConfig != null) {
            Table contentTable = new Table();
            int levelCount = getLevelCount();
            // Runs across all pages from 1 to levelCount. The inner test checks j first, so at j =
            // 16 the pre-increment is skipped and no level is lost between pages; 32 levels give
            // pages of 15, 15 and 2 buttons.
            int currentLevel = 0;
            boolean newButton = Lab.getInstance().sets().isBoxNew(selectedBoxConfig.boxUnicalName);
            for (int i = 0, end = getLevelPageCount(); i < end; i++) {
                LevelButtonPage page = new LevelButtonPage();
                usedPages.add(page);
                Array<LevelButton> buttons = new Array<LevelButton>();

                for (int j = 1; j <= 15 && ++currentLevel <= levelCount; j++) {
                    LevelButton button = new LevelButton();
                    button.setNumber(currentLevel);
                    button.setLevelScreen(this);
                    // A level is active up to the last opened level; an opened custom pack or the
                    // "external" box makes every level active.
                    boolean isButtonActive = currentLevel <= bs.getLastOpenedLevel(selectedBoxConfig.boxUnicalName);
                    if (Lab.getInstance().isCustomLevelPackOpened()) isButtonActive = true;
                    // The new badge goes only on levels past 15, or on every level of box "5", and
                    // only while the box is flagged new. Any level with a recorded time above 0
                    // removes its badge and sets the box's flag to false for later rebuilds.
                    button.setNewButton((currentLevel > 15 || selectedBoxConfig.boxUnicalName.equals("5")) && newButton);
                    if (Lab.getInstance().boxStorage().getLevelTime(selectedBoxConfig.boxUnicalName, currentLevel) > 0) {
                        button.setNewButton(false);
                        Lab.getInstance().sets().setBoxNew(selectedBoxConfig.boxUnicalName, false);

                    }
                    if (selectedBoxConfig.boxUnicalName.equals("external")) {
                        isButtonActive = true;
                    }
                    button.setActive(isButtonActive);
                    button.setDollar(selectedBoxConfig.boxForMoney);
                    button.setTime(bs.getLevelTime(selectedBoxConfig.boxUnicalName, currentLevel));
                    // A time is shown only on active buttons that have a positive recorded time.
                    button.setLevelTimeVisible(button.isActive() && bs.getLevelTime(selectedBoxConfig.boxUnicalName, currentLevel) > 0);
                    buttons.add(button);
                }

                // Only the page that holds the next level animates it, at its place on that page; a
                // missing number (-1) throws on the first page and lands in the catch, which clears
                // the pending number and turns the animation off.
                if (Lab.getInstance().isWithAnimation() && (Lab.getInstance().getNextLevelNumber() - 1) / 15 == i) {
                    try {
                        // The index is relative to the page: next level 17 on page i = 1 gives 17
                        // - 1 - 15 = 1, the second button.
                        buttons.get(Lab.getInstance().getNextLevelNumber() - 1 - i * 15).scaleToZero();
                        // This reads the same selected config again and repeats the
                        // purchase-button check, so the button hides as soon as the last level of
                        // a numbered box above 3 opens.
                        selectedBoxConfig = Lab.getInstance().sets().getSelectedBoxConfig();
                        int lastLevel = bs.getLastOpenedLevel(selectedBoxConfig.boxUnicalName);
                        int boxNumber = Integer.parseInt(Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName);
                        if (boxNumber>3 && lastLevel==bs.getLevelCount(selectedBoxConfig.boxUnicalName)) {  //если последний уровень открыт
                            if (buyOriginalLevelsButton!=null) buyOriginalLevelsButton.setVisible(false);
                        }
                        // Reset to -1 so the same level is not animated again on a later rebuild.
                        Lab.getInstance().setNextLevelNumber(-1);
                    } catch (Exception e) {
                        Lab.getInstance().setNextLevelNumber(-1);
                        Lab.getInstance().showAnimation(false);
                    }
                }

                page.setLevelButtons(buttons);
                page.setPosition((Gdx.graphics.getWidth() - page.getWidth()) / 2, (Gdx.graphics.getHeight() - page.getHeight()) / 2);

                contentTable.add(page).size(page.getWidth(), page.getHeight()).spaceRight(LevelButtonPage.HORIZONTAL_PAD);
            }
            slideControl.setWidget(contentTable);
            // Every rebuild returns the view to the first page.
            slideControl.scrollToStart();
            setupPager();
        }
    }

    Array<LevelButton> buttons =new Array<LevelButton>();

    public Array<LevelButton> getLevelButtons(){
        return buttons;
    }

    private BoxConfig getPlayBoxConfig() {
        return Lab.getInstance().sets().getSelectedBoxConfig();
    }

    /**
     * Assumes a selected box; setupSlideControl calls it only after its null check.
     */
    private int getLevelCount() {
        return getPlayBoxConfig().levelCount;
    }

    /**
     * Ceiling division by 15: 32 levels give 2 remainder 2, so 3 pages; 30 give 2; 0 give 0.
     */
    private int getLevelPageCount() {
        int pageCount = getLevelCount() / 15;
        int delta = getLevelCount() % 15;
        if (delta != 0) pageCount++;
        return pageCount;
    }

    /**
     * Each page returns its own buttons first, then the pages themselves are freed. Clearing the
     * list afterwards keeps the next rebuild from freeing them twice.
     */
    private void clearUsedLevelPagesAndButtons() {
        for (LevelButtonPage page : usedPages) {
            page.returnUsedObjectsToPools();
        }
        Pools.freeAll(usedPages);
        usedPages.clear();
    }

    private void setupPager() {
        // Page 1 matches the scrollToStart done just before this call.
        levelPager.setPageCount(getLevelPageCount());
        levelPager.setActivePage(1);
        levelPager.setX((Gdx.graphics.getWidth() - levelPager.getWidth()) / 2);
    }

    @Override
    public void backPressed() {
        // One back press closes one thing: an open panel, else a visible dialog, else the screen.
        if (chooseBallPanel.isVisible()) {
            hideBallPanel();
        } else if (chooseInputPanel.isVisible()) {
            hideInputPanel();
        } else if (Lab.getInstance().getDialogInterface() != null && Lab.getInstance().getDialogInterface().isDialogVisible()) {
            // Closes only the dialog; the screen stays open.
            Lab.getInstance().getDialogInterface().hideDialog();
        } else {
            Lab.getInstance().showBoxScreen();
        }
    }

    public void setNoConnectionDialog(NoConnectionDialog dialog) {
        this.noConnectionDialog = dialog;
    }

    public void setUnlockDialog(UnlockPayLevelDialog unlockPayLevelDialog) {
        this.unlockDialog = unlockPayLevelDialog;
    }

    public void setBuyDialog(BuyDialog dialog) {
        buyDialog = dialog;
    }

    private void showBallPanel() {
        // Scaling starts from the bottom-right corner. Setting the scale to 0 before making the
        // panel visible keeps it from showing at full size for one frame.
        chooseBallPanel.setOrigin(Gdx.graphics.getWidth(), 0);
        chooseBallPanel.setScale(0);
        chooseBallPanel.setVisible(true);
        chooseBallPanel.addAction(Actions.scaleTo(1, 1, 0.2f));
    }

    private void showInputPanel() {
        // Also grows from the bottom-right corner, the same as the ball panel.
        chooseInputPanel.setOrigin(Gdx.graphics.getWidth(), 0);
        chooseInputPanel.setScale(0);
        chooseInputPanel.setVisible(true);
        chooseInputPanel.addAction(Actions.scaleTo(1, 1, 0.2f));
    }

    class HideRunnable implements Runnable {
        @Override
        public void run() {
            Pools.free(LevelButton.class);
        }
    }

    private void hideInputPanel() {
        // Visibility is turned off only after the 0.2 s shrink ends, so backPressed still sees the
        // panel as open during that time.
        chooseInputPanel.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.2f), Actions.visible(false)));
    }

    private void hideBallPanel() {
        chooseBallPanel.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.2f), Actions.visible(false)));
    }

    public void setLoadMode() {
        // Cleared again by update or updateAndSetupSlideControl.
        loadingMode = true;
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // Drawn after super.render so the overlay and label lie over every stage actor. The label
        // is centred horizontally by its preferred width and placed at half the screen height.
        if (loadingMode) {
            batch.begin();
            batch.draw(darkShadow, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            loadingLabel.setPosition((Gdx.graphics.getWidth() - loadingLabel.getPrefWidth()) / 2, Gdx.graphics.getHeight() / 2.0f);
            loadingLabel.draw(batch, 1f);
            batch.end();
        }
    }

    class ChooseBallButtonClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            showBallPanel();
        }
    }

    class ChooseInputClickListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            showInputPanel();
        }
    }

    class BuyOriginalLevelsButtonClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {

            // The version and permissions command is sent before the device info is read for the
            // branch below.
            Lab.getInstance().sendCommand(OSCommands.Command.CHECK_VERSION_AND_PERMISSIONS);
            DeviceInfo info = Lab.getInstance().getDeviceInfo();
            // Below SDK 16, the buy dialog needs an account; otherwise a no-account dialog may be
            // shown instead. At SDK 16 or higher, the buy dialog is always shown.
            if (!info.isSdk16OrHigher()) {
                Lab.getInstance().sendCommand(OSCommands.Command.HAS_ACCOUNT);
                boolean hasAccount = Lab.getInstance().hasAccount();
                if (hasAccount) {
                    buyDialog = BuyDialog.create(false);     //показываем диалог покупки для устройств с API15 и меньше - в любой языковой версии
                    buyDialog.setStage(stage);
                    buyDialog.setShowAnimation(true);
                    stage.addActor(buyDialog);

                } else if (!Lab.getInstance().getLocaleFontName().equals("hi")) { //окно отсутствия аккаунта показываем для всех версий, кроме хинди
                    NoAccountDialog noAccountDialog = NoAccountDialog.create();//показываем, если для устройств API15 и ниже отсутствует аккаунт
                    noAccountDialog.withAnimation(true);
                    stage.addActor(noAccountDialog);
                }
            } else {     //если устройство имеет API16 или выше
                {
                    // Each click creates a new dialog and replaces the buyDialog field, including
                    // one set earlier through setBuyDialog.
                    buyDialog = BuyDialog.create(false);
                    buyDialog.setStage(stage);
                    buyDialog.setShowAnimation(true);
                    stage.addActor(buyDialog);
                }
            }
        }
    }

}
