/*
 * Draws a row of page dots, one per page, using a different texture for the active page. Dot size
 * and spacing derive from screen width in static fields. The textures are fetched from Images when
 * the class loads, so those images must be available by then. Pages are numbered from 1.
 */
package com.albevio.labirinth.screen.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.albevio.labirinth.Images;

public class Pager extends Actor {

    public static final TextureRegion ACTIVE_POINT = Images.getInstance().getImage("menu", "view-pager-active");
    public static final TextureRegion INACTIVE_POINT = Images.getInstance().getImage("menu", "view-pager-inactive");
    public static final float POINT_SIZE = Gdx.graphics.getWidth() * 0.01f;
    public static final float HORIZONTAL_DISTANCE = Gdx.graphics.getWidth() * 0.02f;

    /**
     * Defaults to four pages, but the actor's size covers only one dot until setPageCount is
     * called.
     */
    private int pageCount = 4;

    private int activePage = 1;

    public Pager() {
        setSize(POINT_SIZE, POINT_SIZE);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        // Width is the dots plus the gaps between them. On an 800-pixel-wide screen, 4 pages give
        // 4 × 8 + 3 × 16 = 80.
        setSize(pageCount * POINT_SIZE + (pageCount - 1) * HORIZONTAL_DISTANCE, POINT_SIZE);
    }

    public void setActivePage(int page) {
        activePage = page;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The actor's colour tints every dot.
        batch.setColor(getColor());

        for(int i= 0; i < pageCount; i++) {
            // The loop index starts at 0 while activePage starts at 1, hence i + 1.
            if(i + 1 == activePage) {
                batch.draw(ACTIVE_POINT, getX() + i * (POINT_SIZE + HORIZONTAL_DISTANCE), getY(), POINT_SIZE, POINT_SIZE);
            } else {
                batch.draw(INACTIVE_POINT, getX() + i * (POINT_SIZE + HORIZONTAL_DISTANCE), getY(), POINT_SIZE, POINT_SIZE);
            }
        }
    }

    public int getActivePage() {
        return activePage;
    }

    public int getPageCount() {
        return pageCount;
    }
}
