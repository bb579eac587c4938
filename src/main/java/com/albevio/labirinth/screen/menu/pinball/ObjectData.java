/*
 * Attached as a physics body's user data, linking it to its actor and kind.
 */
package com.albevio.labirinth.screen.menu.pinball;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class ObjectData{

    public static final int BALL = 1;
    public static final int BEATTER = 2;

    public Actor referencedActor;
    public int type;
}
