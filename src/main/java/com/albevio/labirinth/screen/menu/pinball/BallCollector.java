/*
 * Draws a row of ball sprites whose number is set from outside; the count is its only state.
 */
package com.albevio.labirinth.screen.menu.pinball;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.albevio.labirinth.Images;

/**
 * Ячейка для сбора шаров. Рисует нужное количество шаров
 *
 */

public class BallCollector extends Actor{

    private TextureRegion ballRegion = Images.getInstance().getImage("game-balls", "steel-1");

    private int ballCount;

    public BallCollector(){
        setSize(116f, 38f);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(getColor());

        // Balls are 35 pixels square on a 40-pixel step, so three balls span 0 to 115 and fit the
        // 116-pixel width; a count of zero or less draws nothing.
        for(int i = 0 ; i < ballCount ; i++ ){
            batch.draw(ballRegion,
                    i * 40 + getX(),
                    getY(),
                    getOriginX(),
                    getOriginY(),
                    35f,
                    35f,
                    getScaleX(),
                    getScaleY(),
                    getRotation());
        }
    }

    public void setBallCount(int ballCount) {
        this.ballCount = ballCount;
    }

    public int getBallCount() {
        return ballCount;
    }
}
