package com.albevio.labirinth.screen.menu;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * Horizontal pager over a one-row table: the arrows move it by one scroll step, and a drag snaps
 * to the nearest step when it ends. Pages are counted from 1.
 */
public class SlideControl extends ScrollPane {
    /**
     * Must not be 0, since getCurrentPage divides by it.
     */
    private float scrollSize = 1;

    public SlideControl() {
        super(null);
        setScrollingDisabled(false, true);
        setOverscroll(false, false);
    }

    public void setScrollSize(float scrollSize) {
        this.scrollSize = scrollSize;
    }

    public void setWidget(Table table) {
        super.setActor(table);
    }

    public void scrollToStart() {
        // Layout first, so the widget's width and the scroll limit are known; updateVisualScroll
        // shows the start at once instead of gliding there.
        layout();
        setScrollX(0);
        updateVisualScroll();
    }

    public void nextPage() {
        // Pages count from 1 and scroll indexes from 0, so the current page's number is the next
        // page's index. Page 2 leads to index 2, at twice scrollSize.
        scrollToPage(getCurrentPage());
    }

    public void prevPage() {
        // Minus 2 gives the previous index; on the first page that is -1, and the clamp keeps it
        // at 0.
        scrollToPage(getCurrentPage() - 2);
    }

    public int getCurrentPage() {
        // Rounds to the nearest step: scrollX at 1.4 steps is page 2.
        return Math.round(getScrollX() / scrollSize) + 1;
    }

    private void scrollToPage(int index) {
        // The clamp stops the last page at the end of the content, even when that is short of a
        // full step.
        setScrollX(MathUtils.clamp(index * scrollSize, 0, getMaxX()));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!isPanning() && !isFlinging() && !isDragging()) {
            // Every frame with no touch or fling snaps the pane to the nearest step.
            scrollToPage(getCurrentPage() - 1);
        }
    }
}
