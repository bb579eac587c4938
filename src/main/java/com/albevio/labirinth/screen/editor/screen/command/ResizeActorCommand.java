/*
 * Changes an actor's size between a start and an end value. Both directions animate over 0.1 s, so
 * the new size is reached a few frames later rather than at once.
 */
package com.albevio.labirinth.screen.editor.screen.command;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class ResizeActorCommand extends EditCommand {
    private Actor actor;
    private float startWidth;
    private float startHeight;

    private float endWidth;
    private float endHeight;

    public ResizeActorCommand(Actor actor, float startWidth, float startHeight, float endWidth, float endHeight) {
        this.actor = actor;
        this.startWidth = startWidth;
        this.startHeight = startHeight;
        this.endWidth = endWidth;
        this.endHeight = endHeight;
    }

    @Override
    public void edit() {
        // sizeTo changes the width and height and leaves the position alone, so the actor grows or
        // shrinks from its bottom-left corner.
        actor.addAction(Actions.sizeTo(endWidth, endHeight, 0.1f));
    }

    @Override
    public void performCancel() {
        actor.addAction(Actions.sizeTo(startWidth, startHeight, 0.1f));
    }
}
