/*
 * Touch feedback that enlarges the actor this listener is attached to while it is pressed, and
 * shrinks it back on release. scaleDelta is added to 1, so the defaults scale to 1.1 over 0.1
 * seconds.
 */
package com.albevio.labirinth.screen.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class ScaleListener extends InputListener {

    private float scaleTime = 0.1f;
    private float scaleDelta = 0.1f;
    /**
     * Set while a press is in progress. A second press before release goes to the base listener
     * instead of scaling again.
     */
    private boolean touchDown;

    public ScaleListener() {
    }

    public ScaleListener(float scaleTime, float scaleDelta) {
        this.scaleTime = scaleTime;
        this.scaleDelta = scaleDelta;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // Returning true for the first press makes scene2d deliver the matching touchUp to this
        // listener.
        boolean value = true;

        if(!touchDown) {
            touchDown = true;
            event.getListenerActor().addAction(Actions.scaleTo(scaleDelta + 1f, scaleDelta + 1f, scaleTime));
        } else {
            value = super.touchDown(event, x, y, pointer, button);
        }

        return value;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        // Every release clears the flag and scales the actor back to 1.
        touchDown = false;

        event.getListenerActor().addAction(Actions.scaleTo(1f, 1f, scaleTime));
    }

}
