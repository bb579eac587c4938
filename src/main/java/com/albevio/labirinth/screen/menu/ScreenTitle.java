/*
 * Non-interactive title banner centred at the top of the screen, built on a TextScaleButton using
 * the menu window-title image. Size and top padding derive from the screen size, and the font is
 * scaled against an 800-pixel-wide layout.
 */
package com.albevio.labirinth.screen.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.albevio.labirinth.ui.TextScaleButton;

public class ScreenTitle extends TextScaleButton {

    public static final float WIDTH = Gdx.graphics.getWidth() * 0.439f;
    public static final float HEIGHT = Gdx.graphics.getWidth() * 0.0781f;

    public static final float TOP_PAD = Gdx.graphics.getHeight() * 0.05f;

    public ScreenTitle() {
        super("menu", "window-title");
        // For example, a 1600-pixel-wide screen gives a font scale of 2.
        float centerFixScale = Gdx.graphics.getWidth() / 800f;
        setSize(WIDTH, HEIGHT);
        setTouchable(Touchable.disabled);
        setFontScale(centerFixScale);
        getLabel().getStyle().fontColor = new Color(0.4509f, 0f, 0f, 1f);
        setPosition((Gdx.graphics.getWidth() - getWidth()) / 2f, Gdx.graphics.getHeight() - getHeight() - TOP_PAD);
        centerLabelTitle();
    }

    /**
     * Returns the same y the constructor assigns, recomputed from the current height.
     */
    public float getTitleHeight() {
        return Gdx.graphics.getHeight() - getHeight() - TOP_PAD;
    }

    public void setTextColor(Color textColor) {
        // Replaces the dark red colour set in the constructor.
        getLabel().getStyle().fontColor = textColor;
    }
}
