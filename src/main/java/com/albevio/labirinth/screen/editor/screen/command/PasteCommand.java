/*
 * Pastes a copy of an object at a given point. The first edit builds a config and asks the screen
 * to load it. Later edits (redo) re-add the same actor, and undo removes it.
 */
package com.albevio.labirinth.screen.editor.screen.command;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.albevio.labirinth.screen.editor.screen.object.BaseObject;
import com.albevio.labirinth.screen.editor.screen.object.Teleport;
import com.albevio.labirinth.screen.editor.screen.object.Wall;
import com.albevio.labirinth.screen.game.ObjectConfig;

public class PasteCommand extends EditCommand {
    private BaseObject copyObject;
    private Actor pastedActor;
    private float x;
    private float y;

    public PasteCommand(BaseObject copyObject, float x, float y) {
        this.copyObject = copyObject;
        this.x = x;
        this.y = y;
    }


    @Override
    public void edit() {
        if (pastedActor == null) {
            // The copy takes its size and rotation from the source object's current state rather
            // than its saved config, so a resized source produces a resized paste.
            ObjectConfig config = new ObjectConfig(copyObject.getConfig());
            config.x = x;
            config.y = y;
            config.width = copyObject.getWidth();
            config.height = copyObject.getHeight();
            config.rotation = copyObject.getRotation();
            config.editorHeight = copyObject.getHeight();
            config.editorWidth = copyObject.getWidth();
            screen.loadConfig(config);

            // The scan goes backwards through the stage actors and takes the last one with a
            // non-empty name, on the expectation that loadConfig added the new object at the end.
            for (int i = screen.getStage().getActors().size - 1; i >= 0; i--) {
                Actor actor = screen.getStage().getActors().get(i);
                if (actor.getName() == null || actor.getName().equals("")) continue;
                pastedActor = actor;
                return;
            }
        } else {
            // On redo the earlier actor is reused, not loaded again, and its wall or teleport
            // supporters are rebuilt.
            screen.addActor(pastedActor);
            if (pastedActor instanceof Wall){
                ((Wall) pastedActor).initResizeSupporter();
            }
            if (pastedActor instanceof Teleport){
                ((Teleport) pastedActor).initTeleportSupporter();
            }
        }
    }

    @Override
    public void performCancel() {
        pastedActor.remove();
    }
}
