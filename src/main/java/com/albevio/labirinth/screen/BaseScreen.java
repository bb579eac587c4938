package com.albevio.labirinth.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.sys.OSCommands;

/**
 * Base of every screen: a stage on the shared batch, one unit a pixel, that takes the input while
 * the screen shows. The back key (Escape on the desktop) and back buttons end in backPressed().
 */
public abstract class BaseScreen implements Screen {
    /**
     * Read once, when the screen is built; a later resize does not change it.
     */
    protected final float SCREEN_WIDTH = Gdx.graphics.getWidth();
    protected Stage stage;
    protected Batch batch;
    /** Whether the banner ad shows with this screen; screens that have none clear it. */
    protected boolean needAd = true;

    public BaseScreen(Batch batch) {
        this.batch = batch;
        // ScreenViewport keeps one world unit a pixel. The stage does not own the batch passed in,
        // so disposing the stage leaves it for the other screens.
        stage = new Stage(new ScreenViewport(), batch);
        stage.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                    backPressed();
                    // Returning true marks the key as handled, so it goes no further.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void show() {
        // Nothing gives the input back on hide; the next screen's show takes it over.
        Gdx.input.setInputProcessor(stage);
        Lab.getInstance().setStage(stage);
        // Once ads are removed, the banner is hidden even on screens that want it.
        if (needAd && !Lab.getInstance().sets().isAdsRemoved()) {
            Lab.getInstance().sendCommand(OSCommands.Command.SHOW_ADS);
        } else {
            Lab.getInstance().sendCommand(OSCommands.Command.HIDE_ADS);
        }
    }

    @Override
    public void render(float delta) {
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // True centres the camera, so (0,0) stays the lower left corner after a resize.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        stage.dispose();
    }

    /**
     * Does nothing by default; screens with a way back override it.
     */
    public void backPressed() {
    }

    /**
     * An inner class, so a click calls backPressed of the screen that made the listener.
     */
    public class BackClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            backPressed();
        }
    }
}
