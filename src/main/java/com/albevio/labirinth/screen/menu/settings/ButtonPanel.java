/*
 * Builds one row of the settings menu: a Group sized from the screen width, with a stretched
 * lining image under a centred TextScaleButton. Both constructors set the group size first, then
 * add the background, then the button. That order makes the button draw on top, and it means the
 * button's 90% size and its centring are computed from a size that is already set. Callers attach
 * behaviour through addButtonListener and set the label through setText.
 */
package com.albevio.labirinth.screen.menu.settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.ui.TextScaleButton;

public class ButtonPanel extends Group {

    /**
     * Computed once from the screen width when the class is loaded, so it does not follow later
     * size changes; SettingsScreen also uses it to size its table.
     */
    public static final float PANEL_HEIGHT = Gdx.graphics.getWidth()*0.1f;

    private TextScaleButton button;

    public ButtonPanel() {
        setSize(Gdx.graphics.getWidth() * 0.4101f, PANEL_HEIGHT);
        initBackground();
        initButton();
    }

    public ButtonPanel(boolean originalLanguage) {
        setSize(Gdx.graphics.getWidth() * 0.4101f, PANEL_HEIGHT);
        initBackground();
        initButton(originalLanguage);
    }

    private void initBackground() {
        Image background = new Image(Images.getInstance().getImage("common", "settings-choose-button-lining"));
        background.setSize(getWidth(), getHeight());
        background.setOrigin(getWidth() / 2, getHeight() / 2);
        // Scaling about the centre origin set above makes the lining overhang the panel evenly, by
        // 3.5% of its width on each side and 30% of its height above and below, without moving its
        // position.
        background.setScale(1.07f, 1.6f);
        addActor(background);
    }

    private void initButton() {
        float fontScale = Gdx.graphics.getWidth() / 800f;
        button = new TextScaleButton("common", "settings-choose-button", -0.02f);
        button.setFontScale(fontScale);
        button.getLabel().getStyle().fontColor = new Color(100.f / 255f, 37.f / 255f, 20.f / 255f, 1.0f);

        button.setSize(getWidth() * 0.9f, getHeight() * 0.9f);
        // Centres the button in the panel: for a panel 100 wide and 40 high, the button is 90 by
        // 36 and sits at (5, 2).
        button.setPosition((getWidth() - button.getWidth()) / 2, (getHeight() - button.getHeight()) / 2);
        addActor(button);
    }

    private void initButton(boolean originalLanguage) {
        float fontScale = Gdx.graphics.getWidth() / 800f;
        button = new TextScaleButton("common", "settings-choose-button", -0.02f, originalLanguage);
        button.setFontScale(fontScale);
        button.getLabel().getStyle().fontColor = new Color(100.f / 255f, 37.f / 255f, 20.f / 255f, 1.0f);

        button.setSize(getWidth() * 0.9f, getHeight() * 0.9f);
        button.setPosition((getWidth() - button.getWidth()) / 2, (getHeight() - button.getHeight()) / 2);
        addActor(button);
    }

    public void setText(String text) {
        button.setText(text);
    }


    public void setText(String text, boolean originalLanguage) {
    }

    public void addButtonListener(InputListener listener) {
        button.addListener(listener);
    }

}
