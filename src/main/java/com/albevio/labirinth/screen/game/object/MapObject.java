package com.albevio.labirinth.screen.game.object;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Pool;
import com.albevio.labirinth.screen.game.MapScaleUtils;
import com.albevio.labirinth.screen.game.ObjectConfig;

/**
 * An object of a played map, taken from a pool and set up from its config. The config comes with
 * its position already scaled to the screen; the size is scaled here by the same rule.
 */
public abstract class MapObject extends Image implements Pool.Poolable {
    /** Screen size over the size the map was made at (set by setEditorSize). */
    public static float scaleX = 1, scaleY = 1;

    protected ObjectConfig config;

    public static void setEditorSize(int width, int height) {
        // A map made at 800x480 and shown on a 1600x960 screen gives 2 on both axes. These are
        // static, so they must be set before the objects are configured.
        scaleX = Gdx.graphics.getWidth() / (float) width;
        scaleY = Gdx.graphics.getHeight() / (float) height;
    }

    public void setConfig(ObjectConfig config) {
        this.config = config;
        // Custom maps scale both sides by one rule; the others stretch each axis on its own.
        if (config.getProperty("custom-map").equals("true")) {
            setSize(MapScaleUtils.getScaled(config.width), MapScaleUtils.getScaled(config.height));
        } else {
            setSize(config.width * scaleX, config.height * scaleY);
        }
        setPosition(config.x, config.y);
        // A lower left origin makes the actor turn about the same corner as its physics body.
        setOrigin(0, 0);
        setRotation(config.rotation);
        setVisible(true);
    }

    public abstract void initPhysics(World world);

    /**
     * Called after the object went back to its pool, while the game walks the stage: the stage is
     * cleared and the world destroys the bodies afterwards, so nothing is freed here.
     */
    public void dispose() {
    }

    @Override
    public void reset() {
        // Nothing of the last map stays with the object while it waits in the pool.
        config = null;
        clearActions();
    }
}
