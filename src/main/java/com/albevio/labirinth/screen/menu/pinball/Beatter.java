/*
 * Draws one flipper sprite that follows its actor's position, scale and rotation, using the
 * left-hand image when built with left set.
 */
package com.albevio.labirinth.screen.menu.pinball;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.albevio.labirinth.Images;

/**
 * Бильярдные ракетки
 *
 */

public class Beatter extends Actor{

    private TextureRegion beatRegion = Images.getInstance().getImage("pinball", "beatter");

    public Beatter(boolean left){
        if(left){
            beatRegion = Images.getInstance().getImage("pinball", "left-beatter");
        }
        setSize(129f, 30f);
        // A centred origin makes the rotation, which the physics model copies from the body's
        // angle, turn the sprite about its middle.
        setOrigin(getWidth() / 2f, getHeight() /2f);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(getColor());

        batch.draw(beatRegion,
                getX(),
                getY(),
                getOriginX(),
                getOriginY(),
                getWidth(),
                getHeight(),
                getScaleX(),
                getScaleY(),
                getRotation());

        super.draw(batch, parentAlpha);
    }
}
