/*
 * Shows a full-screen overlay that dims the screen and draws a centered panel with a heading over
 * a centered row of spinning buttons, one per configured ball. Clicking a ball stores its name in
 * the settings and hides the overlay through the panel's own setVisible. If a game is running, the
 * click also returns to the game screen and closes its pause panel. The heading is re-read from
 * the translator on every setVisible call, so a language switch appears on the next show or hide.
 */
package com.albevio.labirinth.screen.menu.ball;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.Localize;
import com.albevio.labirinth.ball.BallConfig;
import com.albevio.labirinth.ui.DistanceFieldLabel;
import com.albevio.labirinth.ui.ScaleButton;

public class ChooseBallPanel extends Group {
    /**
     * Sizes are taken from the screen width when the class loads, so the graphics backend must be
     * up before this class is first used; at 1280 px wide they come to 1240, 293 and 139 px.
     */
    public static final float PANEL_WIDTH = Gdx.graphics.getWidth() * 0.96875f;
    public static final float PANEL_HEIGHT = Gdx.graphics.getWidth() * 0.22890624f;
    public static final float BALL_SIZE = Gdx.graphics.getWidth() * 0.10859375f;

    private TextureRegion darkShadow;

    private TextureRegion centerPanel;
    private DistanceFieldLabel chooseBallLabel;

    public ChooseBallPanel() {
        darkShadow = Images.getInstance().getImage("common", "dark-shadow");
        centerPanel = Images.getInstance().getImage("common", "exit-dialog-panel");
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // The panel image is added first so that the label and balls, drawn after it in child
        // order, sit on top of it; setSize must run before this because the panel and label read
        // getHeight.
        initBallPanel();
        initLabel();
        initBalls();
    }

    private void initLabel() {
        chooseBallLabel = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        chooseBallLabel.setColor(new Color(142f / 255f, 28 / 255f, 2 / 255f, 1));
        chooseBallLabel.setFontScale(Gdx.graphics.getWidth() / 1000f);
        chooseBallLabel.setWidth(PANEL_WIDTH);
        chooseBallLabel.setAlignment(Align.center);
        chooseBallLabel.setPosition((Gdx.graphics.getWidth() - PANEL_WIDTH) / 2, (getHeight() - PANEL_HEIGHT) / 1.87f + PANEL_HEIGHT * 0.65f);
        addActor(chooseBallLabel);
    }

    private void initBalls() {
        float ballPad = Gdx.graphics.getWidth() * 0.02f;
        int ballCount = Lab.getInstance().ballStorage().getBallConfigs().size;
        // The row is n balls plus n-1 gaps: at 1280 px with three balls that is 3*139 + 2*25.6 =
        // 468.2, so the first ball starts at 640 - 234.1 = 405.9.
        float totalBallWidth = ballCount * BALL_SIZE + (ballCount - 1) * ballPad;
        float currentX = Gdx.graphics.getWidth() / 2f - totalBallWidth / 2;
        float panelY = (Gdx.graphics.getHeight() - PANEL_HEIGHT) / 2;

        for (BallConfig ballConfig : Lab.getInstance().ballStorage().getBallConfigs()) {
            ScaleButton ballButton = new ScaleButton(ballConfig.choosePack, ballConfig.chooseRegion);
            ballButton.setSize(BALL_SIZE, BALL_SIZE);
            // Each ball turns a full circle every 60 seconds for as long as it stays on the panel.
            ballButton.addAction(Actions.forever(Actions.rotateBy(360f, 60f)));
            ballButton.addListener(new BallClickListener(ballConfig));

            // The ball bottom sits (PANEL_HEIGHT - 1.4*BALL_SIZE)/2 above the panel bottom, about
            // 49 px at 1280 px wide, which keeps the balls below the heading at 0.65 of the panel
            // height.
            ballButton.setPosition(currentX, (PANEL_HEIGHT - ballButton.getHeight() * 1.4f) / 2 + panelY);
            currentX += BALL_SIZE + ballPad;
            addActor(ballButton);
        }
    }

    private void initBallPanel() {
        Image panel = new Image(centerPanel);
        panel.setSize(PANEL_WIDTH, PANEL_HEIGHT);
        panel.setPosition((getWidth() - panel.getWidth()) / 2, (getHeight() - panel.getHeight()) / 2);
        addActor(panel);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(getColor());
        // The shadow covers the whole group in the group's tint before the children draw, dimming
        // whatever lies behind the overlay.
        batch.draw(darkShadow, getX(), getY(), getWidth(), getHeight());
        super.draw(batch, parentAlpha);
    }

    @Override
    public void setVisible(boolean visible) {
        Localize lc = Lab.getInstance().lc();
        chooseBallLabel.setText(lc.translate("ВЫБЕРИТЕ ШАРИК ДЛЯ ИГРЫ"));
        super.setVisible(visible);
    }

    class BallClickListener extends ClickListener {
        private BallConfig ballConfig;

        public BallClickListener(BallConfig ballConfig) {
            this.ballConfig = ballConfig;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            Lab.getInstance().sets().setBallName(ballConfig.ballUnicalName);
            // This resolves to ChooseBallPanel.setVisible because the listener has none of its
            // own, so it also refreshes the heading text.
            setVisible(false);
            if (Lab.getInstance().isGameNow()) {
                Lab.getInstance().showGameScreen();
                Lab.getInstance().getGameScreen().hidePausePanel();
            }
        }
    }
}
