/*
 * Builds an invisible static Box2D polygon from its config, with no actor to draw. initPhysics
 * parses "vertices" into x,y pairs and scales each coordinate: by MapScaleUtils on custom maps,
 * otherwise by MapObject's scaleX and scaleY. It divides each by the world scale and places the
 * body at the config position, divided the same way. The body is tagged with Wall.BODY_NAME so the
 * ball touching it counts as touching a wall. setConfig must be called before initPhysics.
 */
package com.albevio.labirinth.screen.game.object;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.albevio.labirinth.screen.game.GameScreen;
import com.albevio.labirinth.screen.game.MapScaleUtils;
import com.albevio.labirinth.screen.game.ObjectConfig;

/**
 * An invisible static polygon ("polyblock"). Its corners are the config property "vertices":
 * "x1,y1;x2,y2;..." in map units from the config's position, scaled as the position is.
 */
public class InvisiblePolygonWall {
    private ObjectConfig config;

    public void setConfig(ObjectConfig config) {
        this.config = config;
    }

    public void initPhysics(World world) {
        String[] points = config.getProperty("vertices").split(";");
        boolean custom = config.getProperty("custom-map").equals("true");
        // Two floats per point in x1,y1,x2,y2 order; "0,0;10,0;0,5" gives six floats.
        float[] vertices = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            String[] xy = points[i].split(",");
            float x = Float.parseFloat(xy[0]);
            float y = Float.parseFloat(xy[1]);
            vertices[i * 2] = (custom ? MapScaleUtils.getScaled(x) : x * MapObject.scaleX) / GameScreen.WORLD_SCALE;
            vertices[i * 2 + 1] = (custom ? MapScaleUtils.getScaled(y) : y * MapObject.scaleY) / GameScreen.WORLD_SCALE;
        }
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.StaticBody;
        def.position.set(config.x / GameScreen.WORLD_SCALE, config.y / GameScreen.WORLD_SCALE);
        Body body = world.createBody(def);
        PolygonShape shape = new PolygonShape();
        shape.set(vertices);
        // Density 0, since a static body never moves.
        body.createFixture(shape, 0);
        // Box2D copies the shape into the fixture, so the shape can be freed at once.
        shape.dispose();
        body.setUserData(Wall.BODY_NAME);
    }
}
