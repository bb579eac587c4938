/*
 * A prompt asking whether to allow memory-card access so that levels can be loaded and added. Like
 * the other pooled dialogs, create() takes an instance from the libGDX pool, fills in localized
 * text, grows it from the centre and registers it with Lab as the dialog interface. Every exit
 * path records that permissions need not be asked at start, shrinks and removes the dialog, and
 * unregisters it. The hide runnable then returns the instance to the pool, and the isVisible guard
 * keeps that return to one per display.
 */
package com.albevio.labirinth.screen.menu.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Pools;
import com.albevio.labirinth.DialogInterface;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.sys.OSCommands;
import com.albevio.labirinth.ui.DistanceFieldLabel;
import com.albevio.labirinth.ui.TextScaleButton;

/**
 * Show a panel with a message and 2 buttons.
 */
public class SDCardDialog extends Group implements DialogInterface {
    private static final TextureRegion DARK_SHADOW = Images.getInstance().getImage("common", "dark-shadow");
    /**
     * Runs after Actions.removeActor in every hide sequence, so the instance is off the stage
     * before it goes back to the pool.
     */
    private HideRunnable hideRunnable = new HideRunnable();

    private DistanceFieldLabel panelText;
    private DistanceFieldLabel yesButtonText;
    private DistanceFieldLabel noButtonText;

    /**
     * Acts as the guard in both click handlers. setVisible sets it true on every call, which
     * re-arms the guard when create() reuses a pooled instance whose constructor does not run
     * again.
     */
    private boolean isVisible = false;
    private int mLevelTime = 0;

    @Override
    public boolean isDialogVisible(){
        return isVisible;
    }
    public void hideDialog(){
        addAction(Actions.sequence(Actions.scaleTo(0f, 0f, 0.2f), Actions.removeActor(), Actions.run(hideRunnable)));
        isVisible=false;
        // This is the hide path for callers going through the dialog interface. It saves the same
        // setting as both buttons, so the prompt is settled whichever way it closes.
        Lab.getInstance().sets().saveAskPermissionsAtStart(false);
        unsetInterface();
    }

    public void unsetInterface(){
        Lab.getInstance().unsetDialogInterface();
    }

    public SDCardDialog() {
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        initPanelAndButtons();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(getColor());
        batch.draw(DARK_SHADOW, 0, 0, getWidth(), getHeight());
        super.draw(batch, parentAlpha);
    }

    private void initPanelAndButtons() {
        final Color fontColor = new Color(0.3921f, 0.0745f, 0f, 1f);

        final Image panel = new Image(Images.getInstance().getImage("common", "exit-dialog-panel"));
        // The panel is the widest of these dialogs. At 1000 px wide it is 800 × 211.7 at x = 100,
        // with No at 900 − 186.14 = 713.86 and Yes at 527.72.
        panel.setSize(0.8f * Gdx.graphics.getWidth(), 0.2117f * Gdx.graphics.getWidth());
        panel.setPosition((Gdx.graphics.getWidth() - panel.getWidth()) / 2f, (Gdx.graphics.getHeight() - panel.getHeight()) / 2f);

        addActor(panel);
        Table panelTable = new Table();
        panelTable.setSize(panel.getWidth(), panel.getHeight());
        panelTable.setPosition(panel.getX(), panel.getY());
        addActor(panelTable);

        panelText = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        panelText.setFontScale(Gdx.graphics.getWidth() / 1200f);
        panelText.getStyle().fontColor = fontColor;
        panelTable.add(panelText);

        final float buttonWidth = Gdx.graphics.getWidth() * 0.1843f;
        final float buttonHeight = Gdx.graphics.getWidth() * 0.0632f;
        final float buttonY = panel.getY() - buttonHeight * 0.95f;

        final TextScaleButton noButton = new TextScaleButton("main-menu", "exit-dialog-button");
        noButton.setFontScale(Gdx.graphics.getWidth() / 1200f);
        noButton.addListener(new NoClickListener());
        noButtonText = noButton.getLabel();
        noButton.getLabel().getStyle().fontColor = fontColor;
        noButton.setSize(buttonWidth, buttonHeight);
        noButton.setPosition(panel.getRight() - buttonWidth * 1.01f, buttonY);
        addActor(noButton);

        final TextScaleButton yesButton = new TextScaleButton("main-menu", "exit-dialog-button");
        yesButton.setFontScale(Gdx.graphics.getWidth() / 1200f);
        yesButton.addListener(new YesClickListener());
        yesButtonText = yesButton.getLabel();
        yesButtonText.getStyle().fontColor = fontColor;
        yesButton.setSize(buttonWidth, buttonHeight);
        yesButton.setPosition(noButton.getX() - buttonWidth * 1.01f, buttonY);
        addActor(yesButton);
        isVisible=true;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible)
        {
            // The translated message marks its line break with '*', which becomes '\n'. The texts
            // are refreshed on each show so a reused instance uses the current locale.
            panelText.setText(Lab.getInstance().lc().translate("Разрешить доступ к карте памяти для загрузки*оригинальных карт и добавления собственных?").replace("*", "\n"));
            yesButtonText.setText(Lab.getInstance().lc().translate("Да"));
            noButtonText.setText(Lab.getInstance().lc().translate("Нет"));
        }
        isVisible=true;
        this.toFront();
        super.setVisible(visible);
    }

    public static SDCardDialog create() {
        // The returned dialog is scaled to zero and grows over 0.2 s. The caller still has to add
        // it to a stage.
        SDCardDialog sdCardDialog = Pools.obtain(SDCardDialog.class);
        sdCardDialog.setVisible(true);
        sdCardDialog.setScale(0);
        sdCardDialog.setOrigin(sdCardDialog.getWidth()/2, sdCardDialog.getHeight()/2);
        sdCardDialog.addAction(Actions.scaleTo(1f, 1f, 0.2f));
        Lab.getInstance().setDialogInterface(sdCardDialog);
        return sdCardDialog;
    }

    class YesClickListener extends ClickListener {
        public void clicked(InputEvent event, float x, float y) {
            // A second tap while the dialog shrinks would free it to the pool twice.
            if (!isVisible) return;
            // The setting is saved before the permission request is sent, so the prompt does not
            // reappear at start whatever the user does in the system prompt.
            Lab.getInstance().sets().saveAskPermissionsAtStart(false);
            addAction(Actions.sequence(Actions.scaleTo(0f, 0f, 0.2f), Actions.removeActor(), Actions.run(hideRunnable)));
            isVisible=false;
            unsetInterface();

            // The request goes out after the dialog has unregistered itself from Lab, while the
            // shrink animation is still running.
            Lab.getInstance().sendCommand(OSCommands.Command.ASK_FOR_PERMISSIONS);
        }
    }

    class NoClickListener extends ClickListener {
        public void clicked(InputEvent event, float x, float y) {
            // A second tap while the dialog shrinks would free it to the pool twice.
            if (!isVisible) return;
            Lab.getInstance().sets().saveAskPermissionsAtStart(false);
            addAction(Actions.sequence(Actions.scaleTo(0f, 0f, 0.2f), Actions.removeActor(), Actions.run(hideRunnable)));
            isVisible=false;
            unsetInterface();
        }
    }

    class HideRunnable implements Runnable {
        public void run() {
            // The pooled instance keeps its actors and listeners, so create() only resets the
            // text, scale and the registration with Lab.
            Pools.free(SDCardDialog.this);
        }
    }
}
