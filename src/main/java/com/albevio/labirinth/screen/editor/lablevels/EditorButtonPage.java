/*
 * Lays out a grid of editor level buttons, five per row, filling rows from the top of the page
 * downward. setLevelButtons replaces the buttons and their positions. returnUsedObjectsToPools
 * hands the buttons back to the libGDX pool.
 */
package com.albevio.labirinth.screen.editor.lablevels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;

public class EditorButtonPage extends Group {

    public static final float WIDTH = Gdx.graphics.getWidth() * 0.70625f;
    public static final float HEIGHT = EditorLevelButton.HEIGHT * 3f;
    /**
     * Splits the width left over after five buttons among the four gaps between them; at 1200 px,
     * (847.5 − 5 × 127.5) / 4 = 52.5.
     */
    public static final float HORIZONTAL_PAD = (WIDTH - EditorLevelButton.WIDTH * 5f) / 4f;

    private Array<EditorLevelButton> levelButtons;

    public EditorButtonPage() {
        setSize(WIDTH, HEIGHT);
        levelButtons = new Array<EditorLevelButton>(25);
    }

    public void setLevelButtons(Array<EditorLevelButton> arrButtons) {
        // Old children are removed first so the page holds only the new set.
        clearChildren();
        levelButtons.clear();
        levelButtons.addAll(arrButtons);
        situateLevelButtons();
    }

    private void situateLevelButtons() {
        float y = getHeight() - EditorLevelButton.HEIGHT;
        for(int i=0;i<levelButtons.size;i++){
            int column = i%5;
            // Each sixth button (i = 5, 10, …) starts a new row one button height lower.
            if(i!=0&&column==0)
                y-=EditorLevelButton.HEIGHT;
            float x = column*(EditorLevelButton.WIDTH+HORIZONTAL_PAD);
            levelButtons.get(i).setPosition(x, y);
            addActor(levelButtons.get(i));
        }
    }

    public void returnUsedObjectsToPools() {
        // Children stay attached to the page until the next setLevelButtons clears them.
        Pools.freeAll(levelButtons);
        levelButtons.clear();
    }
}
