/*
 * Non-interactive backdrop for the editor: an image that starts inset from the left and top edges
 * showing the standard region. setBackground later widens the group to the full screen and shows
 * either the standard region stretched over it or a named level background sized and placed by
 * MapScaleUtils.
 */
package com.albevio.labirinth.screen.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.screen.game.MapScaleUtils;

public class EditorBackground extends Group {

    /**
     * These sizes are computed once when the class loads, from the screen width; at 1080 px wide
     * they are 32.4, 21.6 and 90.72 px.
     */
    public static final float WALL_SIZE = Gdx.graphics.getWidth() * 0.03f;
    public static final float WALL_SIZE_SCALE =
            Gdx.graphics.getWidth() * 0.02f;

    public static final float PADDING = Gdx.graphics.getWidth() * 0.084f;

    private TextureRegion STANDARD_REGION =
            Images.getInstance().getImage("common-jpg", "background");

    private Image backImage;

    public EditorBackground() {
        // Width and height each lose PADDING and x shifts by it, leaving a free strip on the left
        // and along the top.
        setSize(Gdx.graphics.getWidth() - PADDING,
                Gdx.graphics.getHeight() - PADDING);
        setPosition(PADDING, 0);

        backImage = new Image(new TextureRegionDrawable(STANDARD_REGION));
        backImage.setSize(getWidth(), getHeight());

        addActor(backImage);

        setTouchable(Touchable.disabled);
    }

    public void setBackground(String name) {
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        setPosition(0, 0);

        // name must not be null; any value other than standard is passed to the level background
        // lookup.
        if (name.equals("standard")) {
            setStandardBackground();
            backImage.setScaling(Scaling.stretch);
            backImage.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

            backImage.setPosition(0, 0);
        } else {
            setTextureRegion(Images.getInstance().getOriginalLevelBackground(name));

            backImage.setSize(
                    MapScaleUtils.getScaledWidth(),
                    MapScaleUtils.getScaledHeight()
            );
            backImage.setPosition(
                    MapScaleUtils.getDx(),
                    MapScaleUtils.getDy()
            );

        }
    }

    private void setStandardBackground() {
        setTextureRegion(STANDARD_REGION);
    }

    /**
     * The cast relies on the TextureRegionDrawable that the constructor gives the image.
     */
    private void setTextureRegion(TextureRegion region) {
        ((TextureRegionDrawable)backImage.getDrawable()).setRegion(region);
    }
}
