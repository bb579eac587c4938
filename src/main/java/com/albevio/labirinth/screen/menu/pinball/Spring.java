/*
 * Draws the launch spring, shortened as compression grows, with the waiting ball on top, and
 * raises compression while powering is on. PinballScreen turns powering on and off, checks
 * canBeat, uses the compression as launch power and starts the fired ball at getBallY.
 */
package com.albevio.labirinth.screen.menu.pinball;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.albevio.labirinth.Images;

public class Spring extends Actor {

    private TextureRegion springRegion = Images.getInstance().getImage("pinball", "spring");

    private TextureRegion ballRegion = Images.getInstance().getImage("game-balls", "steel-1");

    private boolean needDrawBall = true;

    private boolean powering = false;

    /**
     * Процент сжатия пружины. От 0 до 1. Когда >= 0.5 - уже можно пускать шарик
     */
    private float beatPercent;
    private float springHeight;

    public Spring(){
        setSize(36, 186);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(getColor());

        // Compression shortens the spring by up to three quarters: with height 186, 0 gives 186,
        // 0.5 gives 116.25 and 1 gives 46.5.
        springHeight = getHeight() - (getHeight() / 4f) * 3f * beatPercent;

        batch.draw(springRegion,
                getX(),
                getY(),
                getWidth(),
                springHeight);

        if(needDrawBall) {
            // The ball rests on top of the spring as last drawn.
            batch.draw(ballRegion,
                    getX(),
                    getBallY(),
                    35f,
                    35f
                    );
        }

        super.draw(batch, parentAlpha);
    }

    public float getBallY(){
        // Depends on springHeight computed in the last draw, so it lags by one frame.
        return getY() + springHeight;
    }

    public void setBeatPercent(float beatPercent) {
        this.beatPercent = beatPercent;
    }

    @Override
    public void act(float delta) {
        if(powering){
            // The check runs before adding, so compression can end slightly above 1; for example
            // 0.99 plus a 0.033 frame gives about 1.02.
            if(beatPercent < 1){
                beatPercent += delta;
            }
        }

        super.act(delta);
    }

    public boolean isPowering() {
        return powering;
    }

    public void setPowering(boolean powering) {
        this.powering = powering;
    }

    public boolean canBeat(){
        return beatPercent >= 0.5f;
    }

    public void setNeedDrawBall(boolean needDrawBall) {
        this.needDrawBall = needDrawBall;
    }

    public float getBeatPercent() {
        return beatPercent;
    }
}
