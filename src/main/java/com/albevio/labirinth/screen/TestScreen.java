/*
 * Builds a screen whose stage holds one NewArrow actor; clicking it sends the
 * BUY_CUSTOM_LEVEL_PACK_1 command through the Lab singleton, while show, render and resize are
 * left empty, so this class draws and updates nothing per frame.
 */
package com.albevio.labirinth.screen;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.screen.game.NewArrow;
import com.albevio.labirinth.sys.OSCommands;

public class TestScreen extends BaseScreen{
    public TestScreen(Batch batch) {
        super(batch);

        NewArrow arrow = new NewArrow();
        arrow.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Lab.getInstance().sendCommand(OSCommands.Command.BUY_CUSTOM_LEVEL_PACK_1);
            }
        });

        stage.addActor(arrow);
    }

    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {

    }

    @Override
    public void resize(int width, int height) {

    }
}
