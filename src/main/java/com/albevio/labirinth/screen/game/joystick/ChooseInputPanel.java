/*
 * Full-screen overlay that lets the player choose between accelerometer and touchpad control. It
 * dims the screen with a stretched shadow texture, centres a panel image and places two equally
 * sized buttons side by side across the middle of the panel. Either button hides the overlay,
 * stores the choice and tells the application to switch input, restarting the game screen when a
 * game is in progress.
 */
package com.albevio.labirinth.screen.game.joystick;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.ui.ScaleButton;

public class ChooseInputPanel extends Group{
    /**
     * The button side is a fixed fraction of the screen width; at 1280 px it is 139 px, which
     * makes the panel 194.6 px high and 472.6 px wide.
     */
    public static final float BALL_SIZE = Gdx.graphics.getWidth() * 0.10859375f;
    public static final float PANEL_HEIGHT = BALL_SIZE * 1.4f;
    static final float PANEL_WIDTH = BALL_SIZE * 2 * 1.7f;

    private TextureRegion darkShadow;
    private TextureRegion centerPanel;

    public ChooseInputPanel() {
        darkShadow = Images.getInstance().getImage("common", "dark-shadow");
        centerPanel = Images.getInstance().getImage("common", "exit-dialog-panel");

        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        initBallPanel();
        initButtons();
    }

    private void initBallPanel(){
        Image panel = new Image(centerPanel);
        panel.setSize(PANEL_WIDTH, PANEL_HEIGHT);
        panel.setPosition((getWidth() - panel.getWidth()) / 2f, (getHeight() - panel.getHeight()) / 2f);
        addActor(panel);
    }

    private void initButtons(){
        float ballPad = Gdx.graphics.getWidth() * 0.02f;
        int ballCount = 2;
        // Two buttons and one gap, centred on screen: at 1280 px wide the total is 2 * 139 + 25.6
        // = 303.6, so the first button starts at 640 - 151.8 = 488.2 and the second at 652.8.
        float totalBallWidth = ballCount * BALL_SIZE + (ballCount - 1) * ballPad;
        float currentX = Gdx.graphics.getWidth() / 2f - (totalBallWidth / 2f);
        float panelY = (Gdx.graphics.getHeight() - ChooseInputPanel.PANEL_HEIGHT) / 2f;

        ScaleButton accelerometerButton = new ScaleButton("editor-touchpad", "input-accel");
        accelerometerButton.setSize(BALL_SIZE, BALL_SIZE);
        accelerometerButton.addListener(new InputTypeClickListener(false));
        // Centres the button vertically inside the panel, counting its height as 98.8% of its
        // size.
        accelerometerButton.setPosition(currentX, (PANEL_HEIGHT - accelerometerButton.getHeight() * 0.988f) / 2f + panelY);
        currentX += BALL_SIZE + ballPad;
        addActor(accelerometerButton);

        ScaleButton joystickButton = new ScaleButton("editor-touchpad", "input-touchpad");
        joystickButton.setSize(BALL_SIZE, BALL_SIZE);
        joystickButton.addListener(new InputTypeClickListener(true));
        joystickButton.setPosition(currentX, (PANEL_HEIGHT - joystickButton.getHeight() * 0.988f) / 2f + panelY);
        addActor(joystickButton);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The shadow is tinted with the group's own colour and drawn before the children, so the
        // panel and buttons appear on top of it.
        batch.setColor(getColor());
        batch.draw(darkShadow, getX(), getY(), getWidth(), getHeight());
        super.draw(batch, parentAlpha);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    class InputTypeClickListener extends ClickListener{
        private boolean moveByJoystick;

        public InputTypeClickListener(boolean moveByJoystick) {
            this.moveByJoystick = moveByJoystick;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // This setVisible belongs to the enclosing panel, so the whole overlay closes.
            setVisible(false);
            Lab.getInstance().sets().saveIsJoystickActive(moveByJoystick);
            Lab.getInstance().changeInputType();
            // Outside a game, only the stored setting and the input type change.
            if(Lab.getInstance().isGameNow())
                Lab.getInstance().resetAndShowGameScreen();
        }
    }
}
