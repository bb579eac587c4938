/*
 * A quit prompt that asks whether to rate the game before leaving. It draws a full-screen dark
 * shade with a centred text panel and two buttons hanging below it. Unlike the pooled dialogs, it
 * has no show or hide animation and does not register with Lab. Both buttons end the process with
 * System.exit(0), so the only difference between them is the rating work Yes does first.
 */
package com.albevio.labirinth.screen.menu.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.Localize;
import com.albevio.labirinth.sys.OSCommands;
import com.albevio.labirinth.ui.DistanceFieldLabel;
import com.albevio.labirinth.ui.TextScaleButton;

/**
 * Show a panel with a message and 2 buttons.
 */
public class ExitDialog extends Group {
    private static final TextureRegion DARK_SHADOW = Images.getInstance().getImage("common", "dark-shadow");

    private DistanceFieldLabel panelText;
    private DistanceFieldLabel yesButtonText;
    private DistanceFieldLabel noButtonText;

    public ExitDialog() {
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        initPanelAndButtons();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(getColor());
        // The shade uses the group's colour and size, which is the full screen set in the
        // constructor. It is drawn before the children so the panel and buttons sit above it.
        batch.draw(DARK_SHADOW, 0, 0, getWidth(), getHeight());
        super.draw(batch, parentAlpha);
    }

    private void initPanelAndButtons() {
        final Color fontColor = new Color(0.3921f, 0.0745f, 0f, 1f);

        final Image panel = new Image(Images.getInstance().getImage("common", "exit-dialog-panel"));
        // The panel is narrower here than in the other dialogs. At 1000 px wide it is 608.5 ×
        // 211.7 at x = 195.75; No starts at 804.25 − 186.14 = 618.11 and Yes at 431.97.
        panel.setSize(0.6085f * Gdx.graphics.getWidth(), 0.2117f * Gdx.graphics.getWidth());
        panel.setPosition((Gdx.graphics.getWidth() - panel.getWidth()) / 2f, (Gdx.graphics.getHeight() - panel.getHeight()) / 2f);
        addActor(panel);
        Table panelTable = new Table();
        panelTable.setSize(panel.getWidth(), panel.getHeight());
        panelTable.setPosition(panel.getX(), panel.getY());
        addActor(panelTable);

        panelText = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        // The text scale grows with the screen width: 1.0 at 1000 px and 0.5 at 500 px.
        panelText.setFontScale(Gdx.graphics.getWidth() / 1000f);
        panelText.getStyle().fontColor = fontColor;
        panelTable.add(panelText);

        final float buttonWidth = Gdx.graphics.getWidth() * 0.1843f;
        final float buttonHeight = Gdx.graphics.getWidth() * 0.0632f;
        final float buttonY = panel.getY() - buttonHeight * 0.95f;
        final TextScaleButton noButton = new TextScaleButton("main-menu", "exit-dialog-button");
        noButton.setFontScale(Gdx.graphics.getWidth() / 1000f);
        noButton.addListener(new NoClickListener());
        noButtonText = noButton.getLabel();
        noButton.getLabel().getStyle().fontColor = fontColor;
        noButton.setSize(buttonWidth, buttonHeight);
        noButton.setPosition(panel.getRight() - buttonWidth * 1.01f, buttonY);
        addActor(noButton);
        final TextScaleButton yesButton = new TextScaleButton("main-menu", "exit-dialog-button");
        yesButton.setFontScale(Gdx.graphics.getWidth() / 1000f);
        yesButton.addListener(new YesClickListener());
        yesButtonText = yesButton.getLabel();
        yesButtonText.getStyle().fontColor = fontColor;
        yesButton.setSize(buttonWidth, buttonHeight);
        yesButton.setPosition(noButton.getX() - buttonWidth * 1.01f, buttonY);
        addActor(yesButton);
    }

    @Override
    public void setVisible(boolean visible) {
        final Localize localize = Lab.getInstance().lc();
        if (visible) {
            // The translated message uses '*' to mark a line break, which becomes '\n' so the
            // label shows two lines.
            panelText.setText(localize.translate("Понравилась игра? Желаете оставить свою оценку?").replace("*", "\n"));
            noButtonText.setText(localize.translate("Нет"));
            yesButtonText.setText(localize.translate("Да"));
        }
        this.toFront();
        super.setVisible(visible);
    }

    /**
     * The listeners are static because they touch no dialog state, only Lab and the process.
     */
    static class YesClickListener extends ClickListener {
        public void clicked(InputEvent event, float x, float y) {
            // The rating command is sent and recorded in settings before System.exit, because
            // nothing after the exit call runs.
            Lab.getInstance().sendCommand(OSCommands.Command.RATE_FOR_GAME);
            Lab.getInstance().sets().rateForGameOnGooglePlay();
            System.exit(0);
        }
    }

    static class NoClickListener extends ClickListener {
        public void clicked(InputEvent event, float x, float y) {
            System.exit(0);
        }
    }
}
