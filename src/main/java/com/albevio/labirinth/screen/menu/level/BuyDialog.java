/*
 * Full-screen pooled dialog asking whether to unlock the maps of the selected box, with Yes and No
 * buttons under the panel. create() prepares an instance from the pool, registers it with Lab as
 * the dialog interface and passes Lab the run-on-main-thread choice. The caller adds the dialog to
 * a stage, and setStage captures that stage so the buttons can open follow-up dialogs on it. Yes
 * checks connectivity and then either sends the purchase command for the box or shows a
 * no-connection dialog; No opens an UnlockPayLevelDialog. Every closing path shrinks the dialog,
 * detaches it and frees it to the pool.
 */
package com.albevio.labirinth.screen.menu.level;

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
import com.badlogic.gdx.utils.Timer;
import com.albevio.labirinth.DialogInterface;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.Localize;
import com.albevio.labirinth.screen.game.GameScreen;
import com.albevio.labirinth.sys.OSCommands;
import com.albevio.labirinth.ui.DistanceFieldLabel;
import com.albevio.labirinth.ui.TextScaleButton;

public class BuyDialog extends Group implements DialogInterface{

    /**
     * Static, so isDialogVisible, isVsisble and visible() all report one value shared by every
     * instance. Construction sets it to true; hideDialog and both button listeners set it to
     * false.
     */
    private static boolean isVisible = false;

    private static final TextureRegion DARK_SHADOW =
            Images.getInstance().getImage("common", "dark-shadow");

    private GameScreen gameScreen;

    private DistanceFieldLabel panelText;
    private DistanceFieldLabel noButtonText;
    private DistanceFieldLabel yesButtonText;

    private HideRunnable hideRunnable = new HideRunnable();

    /**
     * Captured in setStage; the listeners add follow-up dialogs to this stage.
     */
    private Stage stage;
    /**
     * When true, a successful Yes also opens the level screen. create() resets it to false each
     * time.
     */
    private boolean returnToLevelScreen;
    /**
     * Passed on to the UnlockPayLevelDialog that No opens.
     */
    private boolean showAnimation;

    public BuyDialog() {
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        initPanelAndButtons();
    }

    @Override
    public boolean isDialogVisible(){
        return isVisible;
    }

    @Override
    public void hideDialog() {
        addAction(Actions.sequence(Actions.scaleTo(0.0f, 0.0f, 0.2f), Actions.removeActor(), Actions.run(hideRunnable)));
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
        batch.draw(DARK_SHADOW, 0, 0, getWidth(), getHeight());
        super.draw(batch, parentAlpha);
    }

    class YesClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {

            // The hide action only runs on a later act, so the dialog and its captured stage are
            // still in place for the rest of this handler.
            addAction(Actions.sequence(Actions.scaleTo(0.0f, 0.0f, 0.2f), Actions.removeActor(), Actions.run(hideRunnable)));
            isVisible = false;
            Lab.getInstance().sendCommand(OSCommands.Command.CHECK_INTERNET_CONNECTION);
            // isOnline is read immediately after the connection-check command is sent.
            if(Lab.getInstance().isOnline()) {
                // Box names "4" to "7" map to packs 1 to 4. Any other name sends no purchase
                // command, but the rest of this branch still runs.
                String boxName = Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName;

                // each paid box maps to its own purchase command
                if (boxName.equals("4")) {
                    Lab.getInstance().sendCommand(OSCommands.Command.BUY_CUSTOM_LEVEL_PACK_1);
                }
                if (boxName.equals("5")) {
                    Lab.getInstance().sendCommand(OSCommands.Command.BUY_CUSTOM_LEVEL_PACK_2);
                }
                if (boxName.equals("6")) {
                    Lab.getInstance().sendCommand(OSCommands.Command.BUY_CUSTOM_LEVEL_PACK_3);
                }
                if (boxName.equals("7")) {
                    Lab.getInstance().sendCommand(OSCommands.Command.BUY_CUSTOM_LEVEL_PACK_4);
                }
                if (returnToLevelScreen) {
                    showLevelScreen();
                }

                Lab.getInstance().showAnimation(false);
                Lab.getInstance().unsetDialogInterface();
            }else{
                Lab.getInstance().unsetDialogInterface();
                Lab.getInstance().showAnimation(false);
                // The no-connection dialog goes onto the stage captured when this dialog was
                // added.
                NoConnectionDialog noConnDialog = NoConnectionDialog.createNoConnectionDialog();
                stage.addActor(noConnDialog);
            }
        }
    }

    private void showLevelScreen() {
        // The 0.3 s delay is longer than the 0.2 s shrink, so the screen switch comes after the
        // dialog has vanished.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                Lab.getInstance().showLevelScreen();
            }
        }, 0.3f);
    }

    class NoClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            addAction(Actions.sequence(Actions.scaleTo(0.0f, 0.0f, 0.2f), Actions.removeActor(), Actions.run(hideRunnable)));
            isVisible = false;
            // Both branches do the same thing: clear the dialog interface and open an
            // UnlockPayLevelDialog carrying this dialog's showAnimation flag.
            if (returnToLevelScreen) {
                Lab.getInstance().unsetDialogInterface();
                UnlockPayLevelDialog unlockPayLevelDialog = UnlockPayLevelDialog.create();
                unlockPayLevelDialog.setShowAnimation(showAnimation);
                stage.addActor(unlockPayLevelDialog);
            } else {
                Lab.getInstance().unsetDialogInterface();
                UnlockPayLevelDialog unlockPayLevelDialog = UnlockPayLevelDialog.create();
                unlockPayLevelDialog.setShowAnimation(showAnimation);
                stage.addActor(unlockPayLevelDialog);
            }
        }
    }

    private void initPanelAndButtons() {
        Color fontColor = new Color(0.3921f, 0.0745f, 0.0f, 1.0f);

        Image panel = new Image(Images.getInstance().getImage("common", "exit-dialog-panel"));
        // The panel is 60.85% of the screen width; its height is again derived from the width to
        // keep its proportion.
        panel.setSize(Gdx.graphics.getWidth() * 0.6085f, Gdx.graphics.getWidth() * 0.2117f);
        panel.setPosition((Gdx.graphics.getWidth() - panel.getWidth()) / 2,
                (Gdx.graphics.getHeight() - panel.getHeight()) / 2);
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
        float buttonY = panel.getY() - buttonHeight * 0.95f;

        TextScaleButton noButton = new TextScaleButton("main-menu", "exit-dialog-button");
        noButton.setFontScale(Gdx.graphics.getWidth() / 1200f);
        noButton.addListener(new NoClickListener());
        noButtonText = noButton.getLabel();
        noButton.getLabel().getStyle().fontColor = fontColor;
        noButton.setSize(buttonWidth, buttonHeight);
        // The No button takes the right-hand slot, its right edge 1% of a button width inside the
        // panel.
        noButton.setPosition(panel.getRight() - buttonWidth * 1.01f, buttonY);
        addActor(noButton);

        TextScaleButton yesButton = new TextScaleButton("main-menu", "exit-dialog-button");
        yesButton.setFontScale(Gdx.graphics.getWidth() / 1200f);
        yesButton.addListener(new YesClickListener());
        yesButtonText = yesButton.getLabel();
        yesButtonText.getStyle().fontColor = fontColor;
        yesButton.setSize(buttonWidth, buttonHeight);
        // Yes sits one button width plus 1% to the left of No. On a 1000-pixel screen each button
        // is 184.3 wide, so Yes starts 186.14 left of No.
        yesButton.setPosition(noButton.getX() - buttonWidth * 1.01f, buttonY);
        addActor(yesButton);
        // Runs on every construction, including when the pool has to build a new instance.
        isVisible = true;
    }

    @Override
    public void setVisible(boolean visible){
        Localize lc = Lab.getInstance().lc();
        if(visible){
            String boxName = Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName;
            // The box name is inserted into the pattern, so each box looks up a different
            // translation key.
            String ptrn = "Разблокировать карты "+boxName+"-го уровня?";
            String text = Lab.getInstance().lc().translate(ptrn);
            panelText.setText(text);
            noButtonText.setText(lc.translate("Нет"));
            yesButtonText.setText(lc.translate("Да"));
        }
        toFront();
        super.setVisible(visible);
    }

    public void setShowAnimation(boolean show){
        this.showAnimation = show;
    }

    public static BuyDialog create(boolean runOnMainThread){
        BuyDialog toReturn = Pools.obtain(BuyDialog.class);
        toReturn.setVisible(true);
        toReturn.setScale(0.0f);
        toReturn.setOrigin(toReturn.getWidth() / 2.0f, toReturn.getHeight() / 2.0f);
        toReturn.addAction(Actions.scaleTo(1.0f, 1.0f, 0.2f));
        // Pooled instances keep their old field values, so the flag is cleared here explicitly.
        toReturn.returnToLevelScreen = false;
        Lab.getInstance().setDialogInterface(toReturn);
        // Passes the caller's choice on to Lab.
        Lab.getInstance().setRunOnMainThread(runOnMainThread);
        return toReturn;
    }

    /**
     * Builds through create(true) and then turns on the return to the level screen.
     */
    private static BuyDialog createWithReturnToLevelScreen(){
        BuyDialog buyDialog = BuyDialog.create(true);
        buyDialog.returnToLevelScreen = true;
        return buyDialog;
    }

    class HideRunnable implements Runnable {
        @Override
        public void run() {
            Pools.free(BuyDialog.this);
        }
    }

    @Override
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    /**
     * Returns the shared static flag, the same value as visible().
     */
    public static boolean isVsisble(){
        return isVisible;
    }

    public void setGameScreen(GameScreen screen){
        gameScreen = screen;
    }

    public static boolean visible(){
        return isVisible;
    }
}
