/*
 * Moves an actor between two stored positions. Walls are handled by their own editWall and
 * wallPerformCancel methods, while other actors slide there with a 0.1 s moveTo action.
 */
package com.albevio.labirinth.screen.editor.screen.command;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.albevio.labirinth.screen.editor.screen.object.Wall;

public class MoveActorCommand extends EditCommand {
    private float startX;
    private float startY;

    private float newX;
    private float newY;
    
    private Actor actor;
    
    public MoveActorCommand(Actor actor, float startX, float startY, float endX, float endY) {
        this.actor = actor;
        this.newX = endX;
        this.newY = endY;
        this.startX = startX;
        this.startY = startY;
    }

    @Override
    public void edit() {
        // The branch depends on the actor's name, not its class. An actor named "wall" is cast to
        // Wall, so that name must only be used on Wall instances.
        if (!actor.getName().equals("wall")) {
            actor.addAction(Actions.moveTo(newX, newY, 0.1f));
        } else {
            Wall wall = (Wall) actor;
            wall.editWall(newX, newY);
        }
    }

    @Override
    public void performCancel() {
        if (!actor.getName().equals("wall")) {
            actor.addAction(Actions.moveTo(startX, startY, 0.1f));
        } else {
            Wall wall = (Wall) actor;
            wall.wallPerformCancel(startX, startY);
        }
    }
}
