/*
 * Full-screen waiting overlay: it paints a background region over its whole area and, centred on
 * top, an image that cycles through eight steel frames. The frames are loaded once into a looping
 * animation, and each draw adds the frame delta to an accumulated clock and puts the matching
 * frame into the image's drawable before the child is drawn.
 */
package com.albevio.labirinth.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.albevio.labirinth.Images;

public class WaitPanel extends Group {

    private TextureRegion darkShadow = Images.getInstance().getImage("common-jpg", "background");

    private Image ballImage;
    private Animation ballAnimation;
    private float totalAnimationTime;


    public WaitPanel() {
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        initRotatingActor();
    }

    private void initRotatingActor() {

        final int TOTAL_FRAMES = 8;
        TextureRegion[] ballRegions = new TextureRegion[TOTAL_FRAMES];
        TextureRegion region;
        for(int i = 0;i<TOTAL_FRAMES;i++){
            region = Images.getInstance().getImage("common", "steel-"+(i+1));
            ballRegions[i] = region;
        }

        ballAnimation = new Animation(0.02f, ballRegions);
        ballAnimation.setPlayMode(Animation.PlayMode.LOOP);

        ballImage = new Image(new TextureRegionDrawable());
        // The ball is a square a tenth of the screen width, centred; on a 1080x1920 screen it is
        // 108 px at (486, 906).
        float ballImageSize = Gdx.graphics.getWidth() * 0.1f;
        ballImage.setSize(ballImageSize, ballImageSize);

        ballImage.setPosition(
                (Gdx.graphics.getWidth() - ballImage.getWidth()) / 2,
                (Gdx.graphics.getHeight() - ballImage.getHeight()) / 2
        );
        addActor(ballImage);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        batch.draw(darkShadow, getX(), getY(), getWidth(), getHeight());

        // At 0.02 s per frame in LOOP mode, 0.05 s gives frame 2 (steel-3) and 0.17 s gives 8 % 8
        // = 0, so the cycle repeats every 0.16 s.
        totalAnimationTime += Gdx.graphics.getDeltaTime();
        ((TextureRegionDrawable)ballImage.getDrawable()).setRegion((TextureRegion) ballAnimation.getKeyFrame(totalAnimationTime));

        super.draw(batch, parentAlpha);
    }
}
