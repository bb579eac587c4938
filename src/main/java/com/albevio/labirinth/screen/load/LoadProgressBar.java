/*
 * Draws a loading bar: a lining texture stretched over the group's bounds, with a ball image that
 * loops through eight steel frames and slides right as progress grows. Sizes come from the screen
 * dimensions. Each instance loads its own preload atlas, which dispose releases. The owner passes
 * setProgress a value from 0 to 1, and each call queues a 0.2 second move to the matching x.
 */
package com.albevio.labirinth.screen.load;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class LoadProgressBar extends Group {

    private TextureRegion background;
    private TextureAtlas preloadAtlas;

    private Image ballImage;

    private Animation ballAnimation;
    private float totalAnimationTime;
    /**
     * Horizontal inset at both ends, equal to 5% of the bar width.
     */
    private float pad;

    public LoadProgressBar() {
        preloadAtlas = new TextureAtlas("data/images/preload.pack");
        background = preloadAtlas.findRegion("progress-bar-lining");
        setSize(Gdx.graphics.getWidth() * 0.4875f, Gdx.graphics.getHeight() * 0.1984f);
        pad = getWidth() * 0.05f;
        initBall();
    }

    /**
     * Builds a shorter bar, 0.0984 of the screen height instead of 0.1984.
     */
    public LoadProgressBar(boolean adInLoading) {
        preloadAtlas = new TextureAtlas("data/images/preload.pack");
        background = preloadAtlas.findRegion("progress-bar-lining");
        setSize(Gdx.graphics.getWidth() * 0.4875f, Gdx.graphics.getHeight() * 0.0984f);
        pad = getWidth() * 0.05f;
        initBall();
    }

    private void initBall() {
        ballImage = new Image(preloadAtlas.findRegion("steel-1"));
        // The ball is 60% of the bar's height, centred vertically, and starts at the left inset.
        float ballSize = getHeight() * 0.6f;
        ballImage.setSize(ballSize, ballSize);
        ballImage.setY((getHeight() - ballImage.getHeight()) / 2f);
        ballImage.setX(pad);
        addActor(ballImage);

        // Frames steel-1 to steel-8 fill indexes 0 to 7. Each shows for 0.05 seconds, so one loop
        // lasts 0.4 seconds.
        TextureRegion[] frames = new TextureRegion[8];
        for(int i = 1; i <= 8; i++) {
            frames[i - 1] = preloadAtlas.findRegion("steel-" + i);
        }

        ballAnimation = new Animation(0.05f, frames);
        ballAnimation.setPlayMode(Animation.PlayMode.LOOP);
    }

    public void setProgress(float progress) {
        // The travel range keeps the inset on the left and lets the ball overlap the right inset
        // by a quarter of its width. For example, width 400, pad 20 and ball width 40 give 400 -
        // 40 - 30 = 330, so progress 0.5 targets x = 20 + 165 = 185.
        float availableWidth = getWidth() - pad * 2 - ballImage.getWidth() / 4f * 3f;
        float x = availableWidth * progress;
        ballImage.addAction(Actions.moveTo(pad + x, ballImage.getY(), 0.2f));
    }

    public void dispose() {
        preloadAtlas.dispose();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.draw(background, getX(), getY(), getWidth(), getHeight());

        // Animation time grows only while the bar is drawn. The current frame is swapped into the
        // ball's drawable before the children draw, so the ball spins while it moves.
        totalAnimationTime += Gdx.graphics.getDeltaTime();
        ((TextureRegionDrawable)ballImage.getDrawable()).setRegion((TextureRegion) ballAnimation.getKeyFrame(totalAnimationTime));
        super.draw(batch, parentAlpha);
    }
}
