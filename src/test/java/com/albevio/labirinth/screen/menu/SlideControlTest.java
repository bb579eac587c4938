/*
 * Checks SlideControl's paging on three 100-pixel pages laid 110 pixels apart: page steps move one
 * page and clamp at the first and last page, and a scroll left between pages settles on the nearer
 * one after a single act.
 */
package com.albevio.labirinth.screen.menu;

import static org.junit.Assert.assertEquals;

import com.albevio.labirinth.Headless;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import org.junit.BeforeClass;
import org.junit.Test;

public class SlideControlTest {
    @BeforeClass public static void boot() { Headless.boot(); }

    /** Three pages of 100 px with 10 px between them, as LevelScreen lays out its pages. */
    private static SlideControl threePages() {
        Table pages = new Table();
        for (int i = 0; i < 3; i++) pages.add(new Actor()).size(100, 50).padRight(10);
        SlideControl control = new SlideControl();
        control.setSize(100, 50);
        // A scroll step of 110 equals page width plus padding, so pages begin at scrollX 0, 110
        // and 220.
        control.setScrollSize(110);
        control.setWidget(pages);
        control.scrollToStart();
        return control;
    }

    @Test public void movesPageByPageAndStopsAtBothEnds() {
        SlideControl control = threePages();
        assertEquals(1, control.getCurrentPage());
        control.prevPage();
        assertEquals(1, control.getCurrentPage());
        control.nextPage();
        assertEquals(2, control.getCurrentPage());
        control.nextPage();
        control.nextPage();
        assertEquals(3, control.getCurrentPage());
        control.prevPage();
        assertEquals(2, control.getCurrentPage());
    }

    @Test public void aDragEndsOnTheNearestPage() {
        SlideControl control = threePages();
        // 170 lies 50 from page 3 at 220 and 60 from page 2 at 110, so one act snaps to 220.
        control.setScrollX(170);
        control.act(1 / 60f);
        assertEquals(220, control.getScrollX(), 0.01);
        assertEquals(3, control.getCurrentPage());
    }
}
