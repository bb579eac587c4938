/*
 * Rotates an actor to an absolute target angle and, on undo, back to the start angle, each over
 * 0.1 s.
 */
package com.albevio.labirinth.screen.editor.screen.command;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class RotateActorCommand extends EditCommand{
    private Actor actor;
    private float startAngle;
    private float endAngle;

    public RotateActorCommand(Actor actor, float startAngle, float endAngle){
        this.actor = actor;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
    }
    
    @Override
    public void edit() {
        // The target is absolute, so running edit again after an undo reaches the same angle.
        actor.addAction(Actions.rotateTo(endAngle, 0.1f));
    }

    @Override
    public void performCancel() {
        actor.addAction(Actions.rotateTo(startAngle, 0.1f));
    }
}
