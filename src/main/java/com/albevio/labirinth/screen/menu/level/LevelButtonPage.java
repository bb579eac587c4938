/*
 * A page that lays out level buttons as a grid of five columns and rows one button high, filling
 * from the top-left. setLevelButtons replaces the page's children and list together.
 * returnUsedObjectsToPools hands the buttons back to libGDX pools.
 */
package com.albevio.labirinth.screen.menu.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;

public class LevelButtonPage extends Group {

    public static final float WIDTH = Gdx.graphics.getWidth() * 0.70625f;
    public static final float HEIGHT = LevelButton.HEIGHT * 3f;

    /**
     * Five buttons with four equal gaps exactly fill WIDTH: at 1600 px wide, (1130 - 5 * 170) / 4
     * = 70.
     */
    public static final float HORIZONTAL_PAD = (WIDTH - 5f * LevelButton.WIDTH) / 4f;

    private Array<LevelButton> levelButtons;

    public LevelButtonPage() {
        setSize(WIDTH, HEIGHT);
        levelButtons = new Array<LevelButton>(25);
    }

    public void setLevelButtons(Array<LevelButton> levelButtons) {
        clearChildren();
        this.levelButtons.clear();
        this.levelButtons.addAll(levelButtons);
        situateLevelButtons();

    }

    /**
     * Rows step down one button height at each multiple of five. Three rows fit the page height,
     * so buttons past the fifteenth are placed at negative y.
     */
    private void situateLevelButtons() {
        float y = getHeight() - LevelButton.HEIGHT;
        for(int i = 0; i < levelButtons.size; i++) {
            int column = i % 5;
            if(i != 0) {
                if(column == 0) {
                    y -= LevelButton.HEIGHT;
                }
            }
            float x = column * (LevelButton.WIDTH + HORIZONTAL_PAD);
            levelButtons.get(i).setPosition(x, y);
            addActor(levelButtons.get(i));
        }
    }

    public void returnUsedObjectsToPools() {
        // The buttons go back to the pools but stay children until the next setLevelButtons clears
        // them.
        Pools.freeAll(levelButtons);
        levelButtons.clear();
    }
}
