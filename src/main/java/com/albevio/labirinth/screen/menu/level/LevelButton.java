/*
 * A scene2d group that renders one level tile in the level menu: a square lining on top, a
 * numbered button, and a best-time label below. setActive and setDollar choose between the active
 * lining, the locked lining and a lazily added dollar image, and draw paints that choice before
 * the children. A tap on the numbered button goes through LevelClickedListener, which queues load
 * mode, a half-second delay and ShowLevelRunnable to open the level. A tap on a locked dollar tile
 * goes through BuyListener, which opens a purchase or no-account dialog. setLevelScreen must be
 * called before a dollar tile can be tapped.
 */
package com.albevio.labirinth.screen.menu.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.albevio.labirinth.DeviceInfo;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.screen.game.level.Level;
import com.albevio.labirinth.sys.OSCommands;
import com.albevio.labirinth.ui.DistanceFieldLabel;
import com.albevio.labirinth.ui.TextScaleButton;

public class LevelButton extends Group {

    /**
     * Both sizes are read from Gdx.graphics when the class loads, so graphics must already be
     * initialized; on a 1600x900 screen WIDTH is 170 and HEIGHT is 211.5.
     */
    public static final float WIDTH = Gdx.graphics.getWidth() * 0.10625f;
    public static final float HEIGHT = Gdx.graphics.getHeight() * 0.235f;

    public static final TextureRegion ACTIVE_REGION_LINING = Images.getInstance().getImage("level-menu", "level-button-lining");
    public static final TextureRegion INACTIVE_REGION_LINING = Images.getInstance().getImage("level-menu", "level-locked-button");
    public static final TextureRegion INACTIVE_REGION_DOLLAR_LINING = Images.getInstance().getImage("level-menu", "level-locked-button-dollar");

    private static final TextureRegion NEW_REGION = Images.getInstance().getImage("game", "new");

    /**
     * Static and shared by every button, which works because the runnable holds no per-button
     * state.
     */
    private static EnableLoadingRunnable enableLoadingRunnable = new EnableLoadingRunnable();
    private TextScaleButton scaleButton;
    private DistanceFieldLabel timeLabel;
    /**
     * When true, a tap clears the "new" flag of the selected box before the level opens.
     */
    private boolean newButton = true;
    private float newSize = WIDTH * 0.5f;

    private int levelNumber;
    private  boolean dollar = false;
    private boolean active = true;
    private Image dollarImage;

    private ShowLevelRunnable showLevelRunnable = new ShowLevelRunnable();

    private LevelScreen levelScreen;

    /**
     * setActive runs last, so the time label ends up visible (showing "00:00") even though
     * setTime(0) just hid it.
     */
    public LevelButton() {
        setSize(WIDTH, HEIGHT);
        addListener(new BuyListener());
        initScaleButton();
        initTimeLabel();
        setNumber(1);
        setTime(0);

        setActive(true);
    }

    public void setLevelScreen(LevelScreen levelScreen) {
        this.levelScreen = levelScreen;
    }

    private void initScaleButton() {
        scaleButton = new TextScaleButton("level-menu", "level-button");
        scaleButton.getLabel().setNumber(true);
        // The button is a square of 0.9 * WIDTH, centred horizontally with a top margin of 0.05 *
        // WIDTH. The dollar image later reuses this same rectangle so the two overlap exactly.
        scaleButton.setSize(WIDTH * 0.9f, WIDTH * 0.9f);
        // The font scales with screen width: 1600 px gives a scale of 4.
        float fontScale = Gdx.graphics.getWidth() / 400f;
        scaleButton.setFontScale(fontScale);
        scaleButton.getLabel().setColor(new Color(91f/255f, 27f/255f, 0f, 1f));
        scaleButton.getLabel().getStyle().font = Lab.getInstance().fonts().getFont("numbers");
        // Re-applies the style so the label picks up the swapped "numbers" font.
        scaleButton.getLabel().setStyle(scaleButton.getLabel().getStyle());
        scaleButton.setPosition(
                (getWidth() - scaleButton.getWidth()) / 2,
                getHeight()
                        - scaleButton.getHeight()
                        - LevelButton.WIDTH * 0.05f
        );
        addActor(scaleButton);
        // The listener sits on the inner button, which is hidden while the tile is inactive, so
        // locked tiles never start a level.
        scaleButton.addListener(new LevelClickedListener());
    }

    private void initTimeLabel() {
        timeLabel = new DistanceFieldLabel("main", true);
        timeLabel.setColor(new Color(37f/255f, 10f/255f, 0f, 1));
        timeLabel.setFontScale(Gdx.graphics.getWidth() /1600f);
        timeLabel.setSize(WIDTH, 0);
        // Places the label just below the top square (HEIGHT - WIDTH), lowered by a further 40% of
        // its preferred height.
        timeLabel.setY(HEIGHT - WIDTH - timeLabel.getPrefHeight() * 0.4f);
        timeLabel.setAlignment(Align.center);
        addActor(timeLabel);
    }

    /**
     * Only stores the flag; draw reads it on the next frame.
     */
    public void setDollar(boolean dollar) {
        this.dollar = dollar;
    }

    public void setActive(boolean active) {
        this.active = active;
        scaleButton.setVisible(active);
        timeLabel.setVisible(active);
    }

    public void setNumber(int number) {
        levelNumber = number;
        scaleButton.setText("" + number);
    }

    /**
     * Hides the label for a time of zero or less. For example, 125 seconds gives minutes = 2 and a
     * remainder of 5, shown as "02:05".
     */
    public void setTime(int timeInSec) {
        this.timeLabel.setVisible(timeInSec > 0);
        int minutes = timeInSec / 60;
        timeLabel.setText(
                getTwoDigitValue(
                        minutes)
                            + ":"
                            + getTwoDigitValue(timeInSec - minutes * 60
                )
        );
    }

    public String getTwoDigitValue(int value) {
        // Pads only single digits, so 100 minutes prints as "100".
        return value < 10 ? ("0" + value) : ("" + value);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Tints the lining drawn below with the actor's colour.
        batch.setColor(getColor());
        if(!active) {
            if(dollar) {
                // The dollar image is created once on the first locked frame and added as a child,
                // so super.draw paints it from then on.
                if(dollarImage == null) {
                    dollarImage = new Image(
                            Images.getInstance().getImage("level-menu", "level-locked-button-dollar")
                    );
                    dollarImage.setSize(WIDTH * 0.9f, WIDTH * 0.9f);
                    dollarImage.setPosition(
                            (getWidth() - scaleButton.getWidth()) / 2,
                            getHeight()
                                    - scaleButton.getHeight()
                                    - LevelButton.WIDTH * 0.05f
                    );
                    addActor(dollarImage);
                }
            } else {
                // Each lining fills a WIDTH x WIDTH square at the top of the tile, in the parent's
                // coordinates.
                batch.draw(INACTIVE_REGION_LINING, getX(), getY() + getHeight() - WIDTH, WIDTH, WIDTH);
            }
        } else {
            batch.draw(ACTIVE_REGION_LINING, getX(), getY() + getHeight() - WIDTH, WIDTH, WIDTH);
        }

        // Children are drawn after the lining so they appear on top of it.
        super.draw(batch, parentAlpha);
    }

    public void setLevelTimeVisible(boolean levelTimeVisible) {
        timeLabel.setVisible(levelTimeVisible);
    }

    public boolean isActive() {
        return active;
    }

    public void setNewButton(boolean isNew) {
        this.newButton = isNew;
    }

    /**
     * Unlocks with an animation: the tile is marked active at once, then the dollar image (created
     * if missing) shrinks to nothing over one second around its centre. The time label's
     * visibility is left unchanged.
     */
    public void scaleToZero() {
        Lab.getInstance().sounds().playAchievementSound();
        active = true;
        if(dollarImage == null) {
            dollarImage = new Image(
                    Images.getInstance().getImage("level-menu", "level-locked-button-dollar")
            );
            dollarImage.setSize(WIDTH * 0.9f, WIDTH * 0.9f);
            dollarImage.setPosition(
                    (getWidth() - scaleButton.getWidth()) / 2,
                    getHeight()
                            - scaleButton.getHeight()
                            - LevelButton.WIDTH * 0.05f
            );
            addActor(dollarImage);
        }

        dollarImage.setOrigin(dollarImage.getWidth() / 2, dollarImage.getHeight() / 2);
        dollarImage.addAction(Actions.scaleTo(0, 0, 1f));
        scaleButton.setVisible(active);
    }

    /**
     * Attached to the whole group, but it acts only when the tile is locked and marked as paid.
     */
    class BuyListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if(!active && dollar) {
                Lab.getInstance().sendCommand(OSCommands.Command.CHECK_VERSION_AND_PERMISSIONS);
                DeviceInfo info = Lab.getInstance().getDeviceInfo();
                // Below SDK 16 an account is required first. Without one, a no-account dialog
                // appears, except when the locale font name is "hi", where nothing is shown.
                if(!info.isSdk16OrHigher()) {
                    Lab.getInstance().sendCommand(OSCommands.Command.HAS_ACCOUNT);
                    boolean hasAccount = Lab.getInstance().hasAccount();
                    if(hasAccount) {
                        Lab.getInstance().showAnimation(true);
                        BuyDialog buyDialog = BuyDialog.create(false);
                        buyDialog.setStage(getStage());
                        buyDialog.setShowAnimation(true);
                        getStage().addActor(buyDialog);
                        // The screen keeps a reference to the open dialog; this dereferences
                        // levelScreen, which must already be set.
                        levelScreen.setBuyDialog(buyDialog);
                    } else {
                        if(!Lab.getInstance().getLocaleFontName().equals("hi")) {
                            NoAccountDialog noAccountDialog = NoAccountDialog.create();
                            noAccountDialog.withAnimation(true);
                            getStage().addActor(noAccountDialog);
                        }
                    }
                } else {
                    Lab.getInstance().showAnimation(true);
                    BuyDialog buyDialog = BuyDialog.create(false);
                    buyDialog.setStage(getStage());
                    buyDialog.setShowAnimation(true);
                    getStage().addActor(buyDialog);
                    levelScreen.setBuyDialog(buyDialog);
                }
            }
        }
    }

    class LevelClickedListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if(newButton) {
                String boxUnicalName = Lab.getInstance().sets()
                        .getSelectedBoxConfig().boxUnicalName;
                Lab.getInstance().sets().setBoxNew(boxUnicalName, false);
            }
            // Load mode is switched on first, and the level is opened after 0.5 s.
            addAction(
                    Actions.sequence(
                            Actions.run(enableLoadingRunnable),
                            Actions.delay(0.5f),
                            Actions.run(showLevelRunnable))
            );
        }

    }


    static class EnableLoadingRunnable implements Runnable {

        @Override
        public void run() {
            Lab.getInstance().getLevelScreen().setLoadMode();
        }
    }

    class ShowLevelRunnable implements Runnable {
        @Override
        public void run() {
            try {
                String boxUnicalName = Lab.getInstance().sets()
                        .getSelectedBoxConfig().boxUnicalName;
                // The level is loaded from the selected box's name and this button's number before
                // anything is stored, so a failed load leaves the play level and number untouched.
                Lab.getInstance().sets().setPlayLevel(Level.loadLevel(boxUnicalName, levelNumber));
                Lab.getInstance().sets().setPlayLevelNumber(levelNumber);
                Lab.getInstance().showGameScreen();
                // For box "forest" and level 7, the event id is "level-forest-7".
                String levelId = "level-" + boxUnicalName + "-" + levelNumber;
                Lab.getInstance().trackEvent("GAME", "LEVEL", levelId);
            } catch (Exception e) {
                e.printStackTrace();
                if(Lab.getInstance().sets().getSelectedBoxConfig().isDownloadable) {
                    Lab.getInstance().showBoxScreen(true);
                } else {
                    Lab.getInstance().showLevelScreen(true);
                }
            }
        }
    }
}
