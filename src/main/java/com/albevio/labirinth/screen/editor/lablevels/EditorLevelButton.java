/*
 * A tile in the editor's level grid with a numbered square button and a time label beneath it.
 * With createNewLevel set, a click opens the editor on a new level. Otherwise it loads the level
 * with this number from the selected box and opens it in the editor. If that load throws, the
 * stack trace is printed and the editor level screen is shown again. draw paints a lining square
 * behind the number button only when levelNumber is non-zero. The boolean constructor adds an
 * "add" button over the same spot and hides the number button.
 */
package com.albevio.labirinth.screen.editor.lablevels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.screen.game.level.Level;
import com.albevio.labirinth.ui.DistanceFieldLabel;
import com.albevio.labirinth.ui.ScaleButton;
import com.albevio.labirinth.ui.TextScaleButton;

public class EditorLevelButton extends Group {

    /**
     * Width follows screen width and height follows screen height, so the tile's shape changes
     * with the screen.
     */
    public static final float WIDTH = Gdx.graphics.getWidth() * 0.10625f;
    public static final float HEIGHT = Gdx.graphics.getHeight() * 0.235f;
    public static final TextureRegion ACTIVE_REGION_LINING = Images.getInstance().getImage("level-menu", "level-button-lining");
    public static final TextureRegion INACTIVE_REGION_LINING = Images.getInstance().getImage("level-menu", "level-locked-button");
    public static final TextureRegion INACTIVE_REGION_DOLLAR_LINING = Images.getInstance().getImage("level-menu", "level-locked-button-dollar");
    private static final TextureRegion DOWNLOAD_REGION = Images.getInstance().getImage("languages", "download_arrow");
    private static final TextureRegion NEW_REGION = Images.getInstance().getImage("game", "new");
    public static final TextureRegion ADD_MAP_LINING = Images.getInstance().getImage("editor-touchpad", "add");

    private TextScaleButton scaleButton;
    /**
     * Zero after setNumber(String); draw then skips the lining, and clicks load level 0.
     */
    private int levelNumber;

    private DistanceFieldLabel timeLabel;

    private boolean newButton = true;
    private float newSize = WIDTH * 0.5f;
    private EditorLevelScreen levelScreen;
    private Image dollarImage;
    private boolean dollar = false;
    private boolean active = true;

    /**
     * Chooses the click path: true opens the editor for a new level instead of loading one.
     */
    private boolean createNewLevel = false;

    private static EnableLoadingRunnable enableLoadingRunnable = new EnableLoadingRunnable();
    private ShowLevelRunnable showLevelRunnable = new ShowLevelRunnable();

    /**
     * Pools builds instances through this constructor; a time of 0 hides the time label.
     */
    public EditorLevelButton() {
        setSize(WIDTH, HEIGHT);
        initScaleButton();
        initTimeLabel();
        setNumber(1);
        setTime(0);
        setActive(true);
    }

    /**
     * Whatever the argument, this also adds the add button after the normal setup.
     */
    public EditorLevelButton(boolean addLevel) {
        setSize(WIDTH, HEIGHT);
        initScaleButton();
        initTimeLabel();
        setNumber(1);
        setTime(0);
        setActive(true);
        initAddButton();
    }

    public void setLevelScreen(EditorLevelScreen levelScreen) {
        this.levelScreen = levelScreen;
    }

    private void initScaleButton() {
        scaleButton = new TextScaleButton("level-menu", "level-button");
        scaleButton.getLabel().setNumber(true);
        // A square 90% of the tile's width; the number font scale is 1 at 400 px screen width.
        scaleButton.setSize(WIDTH * 0.9f, WIDTH * 0.9f);
        float scale = Gdx.graphics.getWidth() / 400f;
        scaleButton.setFontScale(scale);
        scaleButton.getLabel().setColor(new Color(91f / 255f, 27f / 255f, 0f / 255f, 1f));
        scaleButton.getLabel().getStyle().font = Lab.getInstance().fonts().getFont("numbers");
        // The style is reassigned so the label takes up the "numbers" font set on it just above.
        scaleButton.getLabel().setStyle(scaleButton.getLabel().getStyle());
        // Horizontally centred, with its top edge 5% of the tile width below the tile's top.
        scaleButton.setPosition((getWidth() - scaleButton.getWidth()) / 2f, (getHeight() - scaleButton.getHeight()) - WIDTH * 0.05f);
        addActor(scaleButton);
        scaleButton.addListener(new LevelClickedListener());
    }

    private void initTimeLabel() {
        timeLabel = new DistanceFieldLabel("main", true);
        timeLabel.setColor(new Color(37f / 255f, 10f / 255f, 0f / 255f, 1f));
        timeLabel.setFontScale(Gdx.graphics.getWidth() / 1600f);
        timeLabel.setSize(EditorLevelButton.WIDTH, 0);
        // Places the label just under the square area that fills the top WIDTH of the tile.
        timeLabel.setY(EditorLevelButton.HEIGHT - EditorLevelButton.WIDTH - timeLabel.getPrefHeight() * 0.4f);
        timeLabel.setAlignment(Align.center);
        addActor(timeLabel);
    }

    public void initAddButton() {
        ScaleButton addButton = new ScaleButton("editor-touchpad", "add", false);
        addButton.smallButtonSize();
        // Uses scaleButton's size and position, so initScaleButton must run before this method.
        addButton.setPosition((getWidth() - scaleButton.getWidth()) / 2, (getHeight() - scaleButton.getHeight()) - WIDTH * 0.05f);
        addActor(addButton);
        addButton.setVisible(true);
        addButton.addListener(new LevelClickedListener());
        // Only the add button shows; a later setActive(true) would show the number button again.
        scaleButton.setVisible(false);
    }

    public void setDollar(boolean dollar) {
        this.dollar = dollar;
    }

    public void setActive(boolean active) {
        this.active = active;
        // An inactive tile hides both the number and its time.
        scaleButton.setVisible(active);
        timeLabel.setVisible(active);
    }

    public void setNumber(int number) {
        this.levelNumber = number;
        scaleButton.setText(number + "");
    }

    public void setNumber(String n) {
        this.levelNumber = 0;
        scaleButton.setText(n);
    }

    public void setTime(int secs) {
        // The text is set even when the label is hidden; 125 seconds gives min 2, remainder 5, and
        // shows "02:05".
        timeLabel.setVisible(secs > 0);
        int min = secs / 60;
        timeLabel.setText(getTwoDigitValue(min) + ":" + getTwoDigitValue((secs - min * 60)));
    }

    public String getTwoDigitValue(int value) {
        if (value < 10)
            return "0" + value;
        else return value + "";
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(getColor());
        if (levelNumber != 0) {
            // A WIDTH-sized square at the top of the tile in parent coordinates, drawn before the
            // children so the button sits on it.
            batch.draw(ACTIVE_REGION_LINING, getX(), getY() + getHeight() - WIDTH, WIDTH, WIDTH);
        }
        super.draw(batch, parentAlpha);
    }

    public void setLevelTimeVisible(boolean levelTimeVisible) {
        timeLabel.setVisible(levelTimeVisible);
    }

    public boolean isActive() {
        return active;
    }

    public void setNewButton(boolean newButton) {
        this.newButton = newButton;
    }

    public void setCreateNewLevel(boolean createNewLevel) {
        this.createNewLevel = createNewLevel;
    }

    static class EnableLoadingRunnable implements Runnable {

        @Override
        public void run() {
            // Switches Lab's level screen into its load mode.
            Lab.getInstance().getLevelScreen().setLoadMode();
        }
    }

    class LevelClickedListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (createNewLevel)
                Lab.getInstance().setEditorScreen();
            else
                try {
                    // The level is read from the selected box by number, and that number as a
                    // string is passed to the editor with it.
                    String box = Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName;
                    Lab.getInstance().loadLevelAndShowEditor(Level.loadLevel(box, levelNumber), String.valueOf(levelNumber));
                } catch (Exception e) {
                    // Any failure, including a missing level, returns to the editor level screen
                    // instead of propagating.
                    e.printStackTrace();
                    Lab.getInstance().setEditorLevelScreen(true);
                }
        }
    }

    class ShowLevelRunnable implements Runnable {
        @Override
        public void run() {
            // Repeats the click listener's load step for use as a Runnable.
            String box = Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName;
            Lab.getInstance().loadLevelAndShowEditor(Level.loadLevel(box, levelNumber), String.valueOf(levelNumber));
        }
    }
}
