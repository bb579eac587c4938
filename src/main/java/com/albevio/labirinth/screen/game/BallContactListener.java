package com.albevio.labirinth.screen.game;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.screen.game.object.Wall;

/**
 * Tells the game when the ball touches a wall. Walls and polyblocks mark their bodies with
 * Wall.BODY_NAME; the ball is the other body of such a contact.
 */
public class BallContactListener implements ContactListener {
    @Override
    public void beginContact(Contact contact) {
        if (Wall.BODY_NAME.equals(contact.getFixtureA().getBody().getUserData())
                || Wall.BODY_NAME.equals(contact.getFixtureB().getBody().getUserData())) {
            GameScreen gameScreen = Lab.getInstance().getGameScreen();
            if (gameScreen != null) {
                gameScreen.touchWall();
            }
        }
    }

    @Override
    public void endContact(Contact contact) {
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
    }
}
