package com.albevio.labirinth.screen.game;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.screen.game.object.Wall;

/**
 * Tells the game when its ball touches a wall. Walls and polyblocks mark their bodies with
 * Wall.BODY_NAME; the ball, the game world's only moving body, is the other body of such a
 * contact. Contacts in a world that is not the current game's (the menu reuses an old one) are
 * ignored.
 */
public class BallContactListener implements ContactListener {
    @Override
    public void beginContact(Contact contact) {
        Body a = contact.getFixtureA().getBody();
        Body b = contact.getFixtureB().getBody();
        GameScreen gameScreen = Lab.getInstance().getGameScreen();
        // Both fixtures of a contact are in one world, so checking body a's world is enough. Box2D
        // gives the two fixtures in no fixed order, so either body may carry the wall mark.
        if (gameScreen != null && a.getWorld() == gameScreen.getWorld()
                && (Wall.BODY_NAME.equals(a.getUserData()) || Wall.BODY_NAME.equals(b.getUserData()))) {
            // beginContact fires once when the two start touching, not on every step while they
            // stay in contact.
            gameScreen.touchWall();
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
