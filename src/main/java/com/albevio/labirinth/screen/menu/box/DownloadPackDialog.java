/*
 * Shows a pooled yes/no overlay that asks whether to download a box's level pack. create takes an
 * instance from the libGDX pool, sets the translated texts, starts a 0.2 second grow from the
 * center and registers it as the app's active dialog. Every close path queues a shrink, removal
 * from the parent and a HideRunnable that returns the instance to the pool, and clears the static
 * visible flag that all instances share. Only the yes path calls Lab.downloadPack with the stored
 * box config.
 */
package com.albevio.labirinth.screen.menu.box;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Pools;
import com.albevio.labirinth.DialogInterface;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.Localize;
import com.albevio.labirinth.box.BoxConfig;
import com.albevio.labirinth.screen.game.GameScreen;
import com.albevio.labirinth.ui.DistanceFieldLabel;
import com.albevio.labirinth.ui.TextScaleButton;

public class DownloadPackDialog extends Group implements DialogInterface {
    /**
     * This is loaded once at class initialization, so the image store must be ready before the
     * class is first used.
     */
    private static final TextureRegion DARK_SHADOW = Images.getInstance().getImage("common", "dark-shadow");
    private static DownloadPackDialog downloadDialog;
    /**
     * Because this is static, isDialogVisible reports the most recent show or hide of any
     * instance, not only this one.
     */
    private static boolean isVisible = false;
    private boolean returnToLevelScreen;

    private DistanceFieldLabel panelText;
    private DistanceFieldLabel noButtonText;
    private DistanceFieldLabel yesButtonText;

    private BoxConfig boxConfig;
    private GameScreen gameScreen;
    private Stage stage;

    private HideRunnable hideRunnable = new HideRunnable();

    public DownloadPackDialog() {
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        initPanelAndButtons();
    }

    @Override
    public boolean isDialogVisible() {
        return isVisible;
    }

    @Override
    public void hideDialog() {
        addAction(Actions.sequence(
                Actions.scaleTo(0, 0, 0.2f),
                Actions.removeActor(),
                Actions.run(hideRunnable)
        ));
        isVisible = false;
        unsetInterface();
    }

    @Override
    public void unsetInterface() {
        Lab.getInstance().unsetDialogInterface();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(getColor());
        // The shadow is drawn at 0,0 over the full group size whatever the group position, beneath
        // the panel and buttons.
        batch.draw(DARK_SHADOW, 0, 0, getWidth(), getHeight());
        super.draw(batch, parentAlpha);
    }

    private void initPanelAndButtons() {
        Color fontColor = new Color(0.3921f, 0.0745f, 0f, 1f);
        Image panel = new Image(Images.getInstance().getImage("common", "exit-dialog-panel"));
        // At 1280 px wide the panel is about 779 x 271 px and each button about 236 x 81 px, with
        // fonts scaled by 1280/1200.
        panel.setSize(Gdx.graphics.getWidth() * 0.6085f, Gdx.graphics.getWidth() * 0.2117f);
        panel.setPosition((Gdx.graphics.getWidth() - panel.getWidth()) / 2, (Gdx.graphics.getHeight() - panel.getHeight()) / 2);
        addActor(panel);

        Table panelTable = new Table();
        panelTable.setSize(panel.getWidth(), panel.getHeight());
        panelTable.setPosition(panel.getX(), panel.getY());
        addActor(panelTable);
        panelText = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        panelText.setFontScale(Gdx.graphics.getWidth() / 1200f);
        panelText.getStyle().fontColor = fontColor;
        panelTable.add(panelText);

        float buttonWidth = Gdx.graphics.getWidth() * 0.1843f;
        float buttonHeight = Gdx.graphics.getWidth() * 0.0632f;
        // The buttons hang below the panel and overlap its bottom edge by 5% of their height.
        float buttonY = panel.getY() - buttonHeight * 0.95f;

        TextScaleButton noButton = new TextScaleButton("main-menu", "exit-dialog-button");
        noButton.setFontScale(Gdx.graphics.getWidth() / 1200f);
        noButton.addListener(new NoClickListener());
        noButtonText = noButton.getLabel();
        noButton.getLabel().getStyle().fontColor = fontColor;
        noButton.setSize(buttonWidth, buttonHeight);
        // The no button ends 1% of a button width inside the panel's right edge; yes is placed one
        // 1.01-width step to its left, leaving the same small gap between the two.
        noButton.setPosition(panel.getRight() - buttonWidth * 1.01f, buttonY);
        addActor(noButton);

        TextScaleButton yesButton = new TextScaleButton("main-menu", "exit-dialog-button");
        yesButton.setFontScale(Gdx.graphics.getWidth() / 1200f);
        yesButton.addListener(new YesClickListener());
        yesButtonText = yesButton.getLabel();
        yesButtonText.getStyle().fontColor = fontColor;
        yesButton.setSize(buttonWidth, buttonHeight);
        yesButton.setPosition(noButton.getX() - buttonWidth * 1.01f, buttonY);
        addActor(yesButton);

        // An instance counts as visible as soon as it is built, before create calls setVisible.
        isVisible = true;
    }

    @Override
    public void setVisible(boolean visible) {
        Localize lc = Lab.getInstance().lc();
        // Texts are set only when showing, from translation keys, so each pooled reuse picks up
        // the current language.
        if (visible) {
            panelText.setText(Lab.getInstance().lc().translate("Загрузить набор оригинальных уровней?"));
            noButtonText.setText(lc.translate("Нет"));
            yesButtonText.setText(lc.translate("Да"));
        }
        isVisible = visible;
        // Moves the dialog to the end of its parent's children, when it has a parent, so it draws
        // over its siblings.
        toFront();
        super.setVisible(visible);
    }

    public static DownloadPackDialog create(BoxConfig config) {
        // Pools.obtain hands back a previously freed dialog or builds a new one with the
        // no-argument constructor.
        downloadDialog = Pools.obtain(DownloadPackDialog.class);
        downloadDialog.setVisible(true);
        // Scale zero with a centered origin makes the following scaleTo grow the dialog from its
        // middle over 0.2 seconds.
        downloadDialog.setScale(0);
        downloadDialog.setOrigin(downloadDialog.getWidth() / 2, downloadDialog.getHeight() / 2);
        downloadDialog.addAction(Actions.scaleTo(1f, 1f, 0.2f));
        downloadDialog.returnToLevelScreen = false;
        downloadDialog.setBoxConfig(config);
        // Registering the dialog lets screen back handling close it through hideDialog.
        Lab.getInstance().setDialogInterface(downloadDialog);
        return downloadDialog;
    }

    @Override
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public void setBoxConfig(BoxConfig config) {
        boxConfig = config;
    }

    public void setGameScreen(GameScreen gameScreen) {
        this.gameScreen = gameScreen;
    }

    public void hide() {
        // Unlike hideDialog, this leaves the registered dialog interface in place.
        addAction(Actions.sequence(
                Actions.scaleTo(0, 0, 0.2f),
                Actions.removeActor(),
                Actions.run(hideRunnable)
        ));
        isVisible = false;
    }

    class NoClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The interface is cleared before the close animation starts, so back presses stop
            // reaching this dialog.
            Lab.getInstance().unsetDialogInterface();
            addAction(Actions.sequence(
                    Actions.scaleTo(0, 0, 0.2f),
                    Actions.removeActor(),
                    Actions.run(hideRunnable)
            ));
            isVisible = false;
        }
    }

    class HideRunnable implements Runnable {
        @Override
        public void run() {
            // Freeing returns the instance to the pool with its children intact; the next create
            // replaces its box config and texts.
            Pools.free(DownloadPackDialog.this);
        }
    }

    class YesClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            addAction(Actions.sequence(
                    Actions.scaleTo(0, 0, 0.2f),
                    Actions.removeActor(),
                    Actions.run(hideRunnable)
            ));
            isVisible = false;
            Lab.getInstance().unsetDialogInterface();
            // The download uses the config passed to create and starts after the dialog is
            // unregistered.
            Lab.getInstance().downloadPack(boxConfig);
        }
    }
}
