/*
 * Deletes an actor by detaching it from its parent and, on undo, adds the same actor back to the
 * screen. Walls and teleports also get their supporters rebuilt when restored.
 */
package com.albevio.labirinth.screen.editor.screen.command;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.albevio.labirinth.screen.editor.screen.object.Teleport;
import com.albevio.labirinth.screen.editor.screen.object.Wall;

public class DeleteCommand extends EditCommand {
    private Actor toDelete;

    public DeleteCommand(Actor toDelete) {
        this.toDelete = toDelete;
    }

    @Override
    public void edit() {
        toDelete.remove();
    }

    @Override
    public void performCancel() {
        // The same instance is re-added, so it keeps the state it had when deleted.
        screen.addActor(toDelete);
        if(toDelete instanceof Wall){
            ((Wall) toDelete).initResizeSupporter();
        }
        if(toDelete instanceof Teleport){
            ((Teleport) toDelete).initTeleportSupporter();
        }
    }
}
