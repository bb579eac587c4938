package com.albevio.labirinth.screen.game.object;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.screen.game.GameScreen;
import com.albevio.labirinth.screen.game.ObjectConfig;

/**
 * A portal of the colour and number in its config. Two portals of the same colour and number are
 * a pair: the ball entering one comes out of the other. It has no body; the game checks the ball
 * against its circle.
 */
public class Teleport extends MapObject {
    private Circle teleportCircle;

    @Override
    public void setConfig(ObjectConfig config) {
        // super.setConfig is skipped: every portal gets the fixed size and no turn, whatever its
        // config holds.
        this.config = config;
        setDrawable(new TextureRegionDrawable(Images.getInstance().getImage("game", "hole-portal-" + getTeleportColor())));
        setSize(GameScreen.TELEPORT_SIZE, GameScreen.TELEPORT_SIZE);
        setPosition(config.x, config.y);
        setRotation(0);
        setVisible(true);
    }

    @Override
    public void initPhysics(World world) {
        // Needs a current game screen; the game then checks the ball against this portal's circle.
        Lab.getInstance().getGameScreen().addTeleport(this);
    }

    public void setTeleportCircle(Circle teleportCircle) {
        this.teleportCircle = teleportCircle;
    }

    public Circle getTeleportCircle() {
        return teleportCircle;
    }

    public boolean isTeleportCircle(Circle circle) {
        // Compares identity: only the very Circle object given, not an equal one.
        return teleportCircle == circle;
    }

    public boolean isTeleportPair(Teleport other) {
        // A portal never pairs with itself. Numbers are compared as text, so "1" and "01" are not
        // a pair.
        return other != null && other != this
                && other.getTeleportColor().equals(getTeleportColor())
                && other.config.getProperty("number").equals(config.getProperty("number"));
    }

    public String getTeleportColor() {
        return config.getProperty("color");
    }

    @Override
    public void reset() {
        super.reset();
        // A pooled portal keeps no circle from its last map.
        teleportCircle = null;
    }
}
