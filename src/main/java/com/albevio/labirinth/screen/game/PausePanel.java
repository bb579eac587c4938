/*
 * Builds the in-game pause overlay: a full-screen dark shadow behind a narrow vertical strip of
 * buttons that slides in from the left edge, plus a ball chooser and an input chooser that pop out
 * over it by scaling from the left. show() resets and slides the strip in, and hide() closes one
 * open chooser or else slides the strip out, resumes the game and detaches the panel. The button
 * listeners are inner classes that read the shared chooser visibility and hand navigation to the
 * Lab singleton. Most of them do nothing while the ball chooser is open.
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
import com.albevio.labirinth.box.BoxStorage;
import com.albevio.labirinth.screen.game.joystick.ChooseInputPanel;
import com.albevio.labirinth.screen.menu.ball.ChooseBallPanel;
import com.albevio.labirinth.sys.OSCommands;
import com.albevio.labirinth.ui.DistanceFieldLabel;
import com.albevio.labirinth.ui.ScaleButton;

public class PausePanel extends Group {

    /**
     * Stretched over the whole screen in draw() and tinted with this group's own colour;
     * parentAlpha is not applied to it.
     */
    private TextureRegion darkShadow = Images.getInstance().getImage("common", "dark-shadow");


    private Label levelNumberLabel;
    private Label levelTitleLabel;
    
    /**
     * Both choosers are children added before the button strip, so they start below it in draw
     * order until a listener raises them.
     */
    ChooseBallPanel ballPanel = new ChooseBallPanel();
    ChooseInputPanel inputPanel = new ChooseInputPanel();

    private Group buttonGroup;


    public PausePanel() {
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        addActor(ballPanel);
        ballPanel.setVisible(false);

        addActor(inputPanel);
        inputPanel.setVisible(false);
        
        // initButtonGroup must run first: initControls adds its table to buttonGroup, which would
        // still be null otherwise. The lining added there first stays behind the buttons.
        initButtonGroup();
        initControls();
    }

    private void initButtonGroup() {
        buttonGroup = new Group();
        // The strip is about 12% of screen width and full panel height, e.g. about 154 px on a
        // 1280 px screen. show(), hide() and replay slide it by exactly this width.
        buttonGroup.setSize(Gdx.graphics.getWidth() * 0.1203f, getHeight());
        addActor(buttonGroup);

        Image lining = new Image(Images.getInstance().getImage("game-jpg", "pause-lining"));
        lining.setSize(buttonGroup.getWidth(), buttonGroup.getHeight());
        buttonGroup.addActor(lining);
    }

    private void hideBallPanel() {
        // Visibility stays true during the 0.2 s shrink, so isVisible checks still treat the
        // chooser as open until the sequence finishes.
        ballPanel.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.2f), Actions.visible(false)));
    }
    
    private void hideInputPanel() {
        inputPanel.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.2f), Actions.visible(false)));
    }

    private void initControls() {

        Table contentTable = new Table();
        // Fills buttonGroup, the strip, not the whole panel, because it is added to buttonGroup at
        // the end of this method.
        contentTable.setFillParent(true);
        contentTable.top();

        Color mainFontColor = new Color(0.37647058823529411764705882352941f, 0.13333333333333333333333333333333f, 0.074509803921568627450980392156863f, 1);

        // Font built only from digit glyphs, sized to one 25th of screen width, e.g. 40 px on a
        // 1000 px wide screen.
        BitmapFont numberFont = TTFFonts.getInstance().getFont("0123456789", Gdx.graphics.getWidth() / 25);
        Label.LabelStyle levelNumberStyle = new Label.LabelStyle(numberFont, mainFontColor);
        levelNumberLabel = new Label("0", levelNumberStyle);
        // Negative padding pulls the number and the title together by 1% of screen height each,
        // e.g. 7.2 px on a 720 px high screen.
        contentTable.add(levelNumberLabel).padBottom(-Gdx.graphics.getHeight() * 0.01f).row();

        BitmapFont titleFont = TTFFonts.getInstance().getFont(Gdx.graphics.getWidth() / 40);

        Label.LabelStyle levelTitleStyle = new Label.LabelStyle(titleFont, mainFontColor);

        levelTitleLabel = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());

        // Scales the title with screen width: 1300 px gives 1.0, 650 px gives 0.5.
        float fontScale = Gdx.graphics.getWidth() / 1300f;

        levelTitleLabel.setColor(mainFontColor);
        levelTitleLabel.setFontScale(fontScale);

        contentTable.add(levelTitleLabel).padTop(-Gdx.graphics.getHeight() * 0.01f).row();

        ScaleButton continueButton = new ScaleButton("game", "pause-continue-button");
        continueButton.addListener(new ContinueClickListener());
        // smallButtonSize runs before the cell is added so getWidth returns the final size. size()
        // uses that width for both sides, making square cells, and expandY shares the spare strip
        // height among the button rows.
        continueButton.smallButtonSize();
        contentTable.add(continueButton).size(continueButton.getWidth()).expandY();
        contentTable.row();

        ScaleButton replayButton = new ScaleButton("game", "pause-replay-button");
        replayButton.addListener(new ReplayClickListener());
        replayButton.smallButtonSize();
        contentTable.add(replayButton).size(replayButton.getWidth()).expandY();
        contentTable.row();

        ScaleButton ballButton = new ScaleButton("common", "ball-choose-button");
        ballButton.addListener(new ChooseBallButtonListener());
        ballButton.smallButtonSize();
        contentTable.add(ballButton).size(ballButton.getWidth()).expandY();
        contentTable.row();

        ScaleButton inputButton = new ScaleButton("editor-touchpad", "choose-input");
        inputButton.addListener(new ChooseInputClickListener());
        inputButton.smallButtonSize();
        contentTable.add(inputButton).size(inputButton.getWidth()).expandY();
        contentTable.row();

        
        ScaleButton settingsButton = new ScaleButton("common", "settings-button");
        settingsButton.addListener(new SettingsClickListener());
        settingsButton.smallButtonSize();
        contentTable.add(settingsButton).size(settingsButton.getWidth()).expandY();
        contentTable.row();

        ScaleButton menuButton = new ScaleButton("game", "pause-menu-button");
        menuButton.addListener(new MenuClickListener());
        menuButton.smallButtonSize();
        contentTable.add(menuButton).size(menuButton.getWidth()).expandY();

        buttonGroup.addActor(contentTable);

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(getColor());
        batch.draw(darkShadow, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        super.draw(batch, parentAlpha);
    }

    public void show() {
        // Cancels a pending hide sequence whose delayed visible(false) and remove() would
        // otherwise undo this show.
        clearActions();

        localize();

        toFront();
        // Both chooser panels start closed.
        ballPanel.setVisible(false);
        inputPanel.setVisible(false);
        
        // Starts the strip one width off-screen to the left and slides it back to x = 0 in 0.2 s;
        // a slide-out still queued on it is cleared first.
        buttonGroup.clearActions();
        buttonGroup.setX(-buttonGroup.getWidth());
        buttonGroup.addAction(Actions.moveBy(buttonGroup.getWidth(), 0, 0.2f));
        
        setVisible(true);
        
        Lab.getInstance().getGameScreen().setAllowPause(true);
    }

    private void localize() {
        Localize lc = Lab.getInstance().lc();
        // Reapplied on every show, so the title follows the current locale; the literal is a
        // translation key.
        this.levelTitleLabel.setText(lc.translate("уровень"));
    }

    /**
     * Works as one back step: an open ball chooser is closed first, otherwise an open input
     * chooser, and only when neither is visible is the pause panel itself dismissed.
     */
    public void hide() {

        clearActions();

        if (ballPanel.isVisible()) {
            hideBallPanel();
        } else if (inputPanel.isVisible()) {
            hideInputPanel();
        } else {

            // Levels whose background property is bonus skip the slide-out and just vanish. Either
            // way continueGame runs after the 0.2 s delay, and remove() detaches the panel, so it
            // must be added back to a parent before the next show().
            if (Lab.getInstance().sets().getPlayLevel().getProperty("background").equals("bonus")) {
                addAction(Actions.sequence(Actions.delay(0.2f), Actions.visible(false), Actions.run(new Runnable() {

                    @Override
                    public void run() {
                        Lab.getInstance().getGameScreen().continueGame();
                        PausePanel.this.remove();
                    }
                })));
            } else {
                // Slides the strip left by its own width over the same 0.2 s as the delay, so it
                // is off-screen when visibility drops.
                buttonGroup.addAction(Actions.moveBy(-buttonGroup.getWidth(), 0, 0.2f));

                addAction(Actions.sequence(Actions.delay(0.2f), Actions.visible(false), Actions.run(new Runnable() {

                    @Override
                    public void run() {
                        Lab.getInstance().getGameScreen().continueGame();
                        PausePanel.this.remove();
                    }
                })));
            }
        }
    }

    public void setLevelNumber(int levelNumber) {
        this.levelNumberLabel.setText("" + levelNumber);
    }
    
    /**
     * Static, so every PausePanel shares one count. MenuClickListener reads it when saving tries,
     * e.g. level 7 with 3 holes saves "7-3".
     */
    private static int holeCount = 0;

    public void setHoleCount(int count) {
        this.holeCount = count;
    }

    class ContinueClickListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Ignored while the ball chooser is open. An open input chooser does not block it, so
            // hide() closes that chooser instead of resuming.
            if (!ballPanel.isVisible()) {
                hide();
            }
        }

    }

    class ChooseBallButtonListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Pivot at the chooser's left edge, half the screen height up, so it grows out from
            // the strip side.
            ballPanel.setOrigin(0, Gdx.graphics.getHeight() / 2f);
            if (ballPanel.isVisible()) {
                hideBallPanel();
            } else {
                ballPanel.setVisible(true);
                ballPanel.setScale(0);
                ballPanel.addAction(Actions.scaleTo(1, 1, 0.2f));
                // toFront after the z-index bump leaves the ball chooser drawn above the strip and
                // the input chooser.
                ballPanel.setZIndex(ballPanel.getZIndex() + 1);
                ballPanel.toFront();
            }

        }

    }
    
    class ChooseInputClickListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            inputPanel.setOrigin(0, Gdx.graphics.getHeight() / 2f);
            if (inputPanel.isVisible()) {
                hideInputPanel();
            } else {
                inputPanel.setVisible(true);
                inputPanel.setScale(0);
                inputPanel.addAction(Actions.scaleTo(1, 1, 0.2f));
                // Raises it one slot in draw order; from the constructor's order (ball, input,
                // strip) that places it above the strip.
                inputPanel.setZIndex(inputPanel.getZIndex() + 1);
            }

        }

    }

    class SettingsClickListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (!ballPanel.isVisible()) {
            	// The flag tells the settings screen to return to the game instead of the menu.
            	Lab.getInstance().getGameScreen().setSettingsMode();
                Lab.getInstance().sets().setReturnFromSettingsToGameScreen(true);
                Lab.getInstance().showSettingsScreen();
            }
        }

    }

        
    class MenuClickListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {

            if (!ballPanel.isVisible()) {
                
                // Bonus levels go straight to the main menu without saving tries or resetting
                // counters.
                if (Lab.getInstance().sets().getPlayLevel().getProperty("background").equals("bonus")) {
                    Lab.getInstance().showMainMenuScreen();
                } else {
                    int levelNumber = Lab.getInstance().sets().getPlayLevelNumber();
                    String box = Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName;
                    
                    BoxStorage bs = Lab.getInstance().boxStorage();
                    int lastLevel = bs.getLastOpenedLevel(box);
                    
                    // Tries are stored only while the paused level is the box's last opened level,
                    // keyed by box name with the value "level-holes".
                    if (lastLevel == levelNumber) {
                        Lab.getInstance().sets().saveTryCountsForLevel(Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName, 
                                levelNumber + "-" + holeCount);
                    }

                    Lab.getInstance().getGameScreen().clearLastLevelName();
                    Lab.getInstance().showLevelScreen();
                    Lab.getInstance().resetHoleCountForFullscreenAd();
                    Lab.getInstance().resetReplayCounter();
                }
            }

        }

    }

    class ReplayClickListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (!ballPanel.isVisible()) {
                Lab.getInstance().resetHoleCountForFullscreenAd();

                // Second half of the replay: after the same 0.2 s delay it restarts the game
                // screen.
                if (ballPanel.isVisible()) {
                    hideBallPanel();
                } else {
                    buttonGroup.addAction(Actions.moveBy(-buttonGroup.getWidth(), 0, 0.2f));

                    addAction(Actions.sequence(Actions.delay(0.2f), Actions.visible(false), Actions.run(new Runnable() {

                        @Override
                        public void run() {
                            PausePanel.this.remove();
                        }
                    })));
                }

                // Runs alongside the slide-out sequence queued above. Once the replay counter
                // reaches 10, a full-screen ad command is sent and the counter is reset before the
                // game screen is shown.
                addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(new Runnable() {

                    @Override
                    public void run() {
                        if (Lab.getInstance().getReplayCounter() >= 10) {
                            Lab.getInstance().sendCommand(OSCommands.Command.FULL_SCREEN_ADMOB);
                            Lab.getInstance().resetReplayCounter();              
                        }
                        
                        Lab.getInstance().showGameScreen();

                    }
                })));
            }
        }

    }

}
