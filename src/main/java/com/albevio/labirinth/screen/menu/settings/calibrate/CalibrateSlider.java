/*
 * Draws a horizontal gauge as three stacked images: a wood lining, a square marker and a glass
 * overlay on top. It slides the marker to match a progress value clamped to the range -10 to 10.
 * setProgress maps that range linearly across the inner 90% of the width and animates the marker
 * to its new x over one second.
 */
package com.albevio.labirinth.screen.menu.settings.calibrate;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.albevio.labirinth.Images;

public class CalibrateSlider extends Group {

    /**
     * Both sizes are fixed from the screen width when the class is loaded; CalibrateScreen also
     * uses them for its layout.
     */
    public static final float WIDTH = Gdx.graphics.getWidth() * 0.4703125f * 0.9f;
    public static final float HEIGHT = Gdx.graphics.getWidth()*0.14453125f * 0.9f;

    private Image airImage;

    private float progress;

    public CalibrateSlider() {
        setSize(WIDTH, HEIGHT);
        initWoodBackground();
        initAir();
        initGlass();
        setProgress(0);
    }

    private void initWoodBackground() {
        Image woodBackground = new Image(Images.getInstance().getImage("common", "calibrate-wood-lining"));
        woodBackground.setSize(WIDTH, HEIGHT);
        addActor(woodBackground);
    }

    private void initAir() {
        airImage = new Image(Images.getInstance().getImage("common", "calibrate-air"));
        airImage.setSize(HEIGHT, HEIGHT);
        addActor(airImage);
    }

    private void initGlass() {
        Image glass = new Image(Images.getInstance().getImage("common", "calibrate-glass"));
        glass.setSize(WIDTH, HEIGHT);
        addActor(glass);
    }

    public void setProgress(float progress) {
        if(progress>10) progress = 10;
        if(progress<-10) progress = -10;

        this.progress = progress;

        float pad = getWidth() * 0.05f;
        float totalWidth = getWidth() - 2*pad;
        float positionPercent = (progress + 10)/20;
        float airX = pad + (totalWidth - airImage.getWidth()) * positionPercent;

        // Worked example with WIDTH 300 and HEIGHT 92: pad is 15, the track is 270 and progress 0
        // gives a fraction of 0.5, so airX = 15 + (270 - 92) × 0.5 = 104. Progress 10 gives 193,
        // which puts the marker's right edge at 285.
        airImage.addAction(Actions.moveTo(airX, airImage.getY(), 1));
    }

    public float getProgress() {
        return progress;
    }
}
