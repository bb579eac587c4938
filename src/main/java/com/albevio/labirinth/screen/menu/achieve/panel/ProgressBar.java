/*
 * Draws a progress strip as a Group: a background region stretched over the whole size and a
 * foreground region whose width is the progress percentage of it. The size scales from the screen
 * width, giving 480 by 24 at 1280 px. Both regions are fetched from Images once, when the class
 * loads. Progress starts at 50 until setProgress is called.
 */
package com.albevio.labirinth.screen.menu.achieve.panel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.albevio.labirinth.Images;

/**
 * Полоса прогресса достижения, заполненная пропорционально проценту выполнения
 */
public class ProgressBar extends Group {

    public static final float WIDTH = 0.375f * Gdx.graphics.getWidth();
    public static final float HEIGHT = 0.01875f * Gdx.graphics.getWidth();
    private static final TextureRegion BACKGROUND = Images.getInstance().getImage("achieve-menu", "achieve-progress-lining");
    private static final TextureRegion FOREGROUND = Images.getInstance().getImage("achieve-menu", "achieve-progress-line");

    private int progress = 50;

    public ProgressBar(){
        setSize(WIDTH, HEIGHT);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Tints both regions with the actor's colour.
        batch.setColor(getColor());
        batch.draw(BACKGROUND, getX(), getY(), getWidth(), getHeight());
        // For example, progress 25 on a 480 px bar draws 120 px of foreground.
        batch.draw(FOREGROUND, getX(), getY(), getWidth() * progress / 100f, getHeight());
        // Children, if any, draw over the bar.
        super.draw(batch, parentAlpha);
    }
}
