/*
 * Moves the ball to the centre of a target teleport, both as a scene actor and in the physics
 * world. It then scales the ball back to full size and afterwards runs EnableRunnable. setTeleport
 * must be called before run, because run reads the teleport without a null check. The same
 * EnableRunnable instance is reused on every run.
 */
package com.albevio.labirinth.screen.game.task;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.screen.game.GameScreen;
import com.albevio.labirinth.screen.game.object.Teleport;

public class TeleportBallRunnable implements Runnable {

    private Teleport teleport;
    private EnableRunnable enableRunnable;

    public TeleportBallRunnable() {
        enableRunnable = new EnableRunnable();
    }

    public void setTeleport(Teleport teleport) {
        this.teleport = teleport;
    }

    @Override
    public void run() {
        GameScreen screen = Lab.getInstance().getGameScreen();
        Actor ball = screen.getBall();

        // Centres the ball inside the teleport. For example, a teleport at x 100 with width 60 and
        // a ball of width 20 gives 100 + (60 - 20) / 2 = 120.
        float newX =  teleport.getX() + (teleport.getWidth() - ball.getWidth()) / 2f;
        float newY = teleport.getY() + (teleport.getHeight() - ball.getHeight()) / 2f;

        ball.setPosition(teleport.getX() +  (teleport.getWidth() - ball.getWidth()) / 2f,
                teleport.getY() + (teleport.getHeight() - ball.getHeight()) / 2f);

        screen.setLastTeleportCircle(teleport.getTeleportCircle());
        // The physics body is set to the same spot, converted from screen units by toPhysicWorld,
        // so the body and the actor line up.
        screen.setBallPosition(screen.toPhysicWorld(newX), screen.toPhysicWorld(newY));

        // Scales back to 1 over 0.1 seconds, then restores ball updates and teleport checks.
        ball.addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.1f), Actions.run(enableRunnable)));
    }
}
