/*
 * Sets up a game wall from its config and gives it a static Box2D box. setConfig lets MapObject
 * scale the size and place the actor, then sets the wall texture and hides walls marked invisible.
 * initPhysics reads the actor's scaled position, size and rotation, so it must run after
 * setConfig.
 */
package com.albevio.labirinth.screen.game.object;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.screen.game.GameScreen;
import com.albevio.labirinth.screen.game.ObjectConfig;

/**
 * A wall: a static box turned about its lower left corner, as the editor turns it; drawn unless
 * its config says "invisible".
 */
public class Wall extends MapObject {
    /**
     * Tag on the body's user data; the ball contact listener and polyblocks use it too.
     */
    public static final String BODY_NAME = "wall";

    @Override
    public void setConfig(ObjectConfig config) {
        super.setConfig(config);
        setDrawable(new TextureRegionDrawable(Images.getInstance().getImage("game", "wall")));
        setVisible(!config.getProperty("invisible").equals("true"));
    }

    @Override
    public void initPhysics(World world) {
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.StaticBody;
        // The actor's position is its lower left corner, and MapObject sets the origin there, so
        // the body turns about the same point.
        def.position.set(getX() / GameScreen.WORLD_SCALE, getY() / GameScreen.WORLD_SCALE);
        def.angle = getRotation() * com.badlogic.gdx.math.MathUtils.degreesToRadians;
        Body body = world.createBody(def);
        PolygonShape shape = new PolygonShape();
        float hw = getWidth() / 2 / GameScreen.WORLD_SCALE;
        float hh = getHeight() / 2 / GameScreen.WORLD_SCALE;
        // The box is moved by half its size, so it spans from the body origin to the far corner; a
        // 100 by 20 pixel wall is centred 50 and 10 pixels from its corner, all divided by the
        // world scale.
        shape.setAsBox(hw, hh, new Vector2(hw, hh), 0);
        body.createFixture(shape, 0);
        shape.dispose();
        body.setUserData(BODY_NAME);
    }
}
