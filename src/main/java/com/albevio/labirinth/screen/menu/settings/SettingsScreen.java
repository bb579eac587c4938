/*
 * Shows the settings menu: a background, a title, a back button and a table of ButtonPanel rows
 * that open the calibration, sound and language screens, plus an SD-card row that opens a dialog.
 * Which rows exist depends on the DeviceInfo that Lab holds after a CHECK_VERSION_AND_PERMISSIONS
 * command. The SD-card row is built only when the device reports SDK 16 or higher and permissions
 * are not granted. initButtonPanels builds the table from the constructor, and show and resetPanel
 * re-check the info, drop the SD-card row when the condition no longer holds and re-lay the table.
 * After that, localize sets the row texts.
 */
package com.albevio.labirinth.screen.menu.settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.albevio.labirinth.DeviceInfo;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.Localize;
import com.albevio.labirinth.screen.BaseScreen;
import com.albevio.labirinth.screen.menu.ScreenTitle;
import com.albevio.labirinth.screen.menu.main.SDCardDialog;
import com.albevio.labirinth.sys.OSCommands;
import com.albevio.labirinth.ui.ScaleButton;

public class SettingsScreen extends BaseScreen {

    private Label titleLabel;
    private ButtonPanel calibratePanel;
    private ButtonPanel soundPanel;
    private ButtonPanel languagePanel;
    private ButtonPanel sdCardPanel;

    /**
     * Starts as an empty table so that the first initButtonPanels call has something to detach
     * from; each call to initButtonPanels replaces it.
     */
    private Table panelsTable = new Table();

    public SettingsScreen(Batch batch) {
        super(batch);

        initBackground();
        initTopTitle();
        initBackButton();
        initButtonPanels();
    }

    private void initBackground() {
        Image background = new Image(Images.getInstance().getImage("common-menu", "background"));
        background.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        stage.addActor(background);
    }

    private void initTopTitle() {
        ScreenTitle screenTitle = new ScreenTitle();
        titleLabel = screenTitle.getLabel();

        stage.addActor(screenTitle);
    }

    private void initBackButton() {
        ScaleButton backButton = new ScaleButton("common", "back-button");
        backButton.addListener(new BackClickListener());
        backButton.smallButtonSize();
        float buttonPad = Gdx.graphics.getWidth() * 0.02f;
        backButton.setPosition(buttonPad, Gdx.graphics.getHeight() - backButton.getHeight() - buttonPad);

        stage.addActor(backButton);
    }

    public void initButtonPanels() {
        Lab.getInstance().sendCommand(OSCommands.Command.CHECK_VERSION_AND_PERMISSIONS);
        DeviceInfo info = Lab.getInstance().getDeviceInfo();

        // When Lab has no DeviceInfo yet, one built with two false arguments is stored back in
        // Lab, so the later reads in show and resetPanel find a value.
        if(info == null) {
            info = new DeviceInfo(false, false);
            Lab.getInstance().setDeviceInfo(info);
        }
        // Detaches the previous panels before a new table is built; any exception raised while
        // detaching is swallowed so that the rebuild still runs.
        if(panelsTable != null) {
            try {
                panelsTable.removeActor(calibratePanel);
                panelsTable.removeActor(soundPanel);
                panelsTable.removeActor(languagePanel);
                panelsTable.removeActor(sdCardPanel);
            } catch(Exception e) {

            }
        }
        // Four-row layout with a smaller gap. On a screen 1000 pixels high, the gap is 16 and the
        // table's top edge sits at 700, because y is 70% of the height minus the table's height.
        if (info.isSdk16OrHigher() && !info.hasGrantedPermissions()) {
            float panelPad = Gdx.graphics.getHeight() * 0.016f;
            panelsTable = new Table();
            panelsTable.setSize(Gdx.graphics.getWidth(), ButtonPanel.PANEL_HEIGHT * 3f + 2 * panelPad);
            panelsTable.setY(Gdx.graphics.getHeight() * 0.70f - panelsTable.getHeight());

            calibratePanel = new ButtonPanel();
            calibratePanel.addButtonListener(new CalibrateClickListener());
            panelsTable.add(calibratePanel).space(panelPad).row();

            soundPanel = new ButtonPanel();
            soundPanel.addButtonListener(new SoundClickListener());
            panelsTable.add(soundPanel).space(panelPad).row();

            languagePanel = new ButtonPanel();
            languagePanel.addButtonListener(new LanguageClickListener());
            panelsTable.add(languagePanel).space(panelPad).row();

            // Only the SD-card row uses the constructor that passes originalLanguage on to
            // TextScaleButton.
            sdCardPanel = new ButtonPanel(true);
            sdCardPanel.addButtonListener(new SdCardClickListener());
            panelsTable.add(sdCardPanel).space(panelPad).row();

            stage.addActor(panelsTable);
        } else {
            // Three-row layout. On a screen 1000 pixels high, the gap is 40 and the table's top
            // edge sits at 750.
            float panelPad = Gdx.graphics.getHeight() * 0.04f;
            panelsTable = new Table();

            panelsTable.setSize(Gdx.graphics.getWidth(), ButtonPanel.PANEL_HEIGHT * 3f + 2 * panelPad);
            panelsTable.setY(Gdx.graphics.getHeight() * 0.75f - panelsTable.getHeight());

            calibratePanel = new ButtonPanel();
            calibratePanel.addButtonListener(new CalibrateClickListener());
            panelsTable.add(calibratePanel).space(panelPad).row();

            soundPanel = new ButtonPanel();
            soundPanel.addButtonListener(new SoundClickListener());
            panelsTable.add(soundPanel).space(panelPad).row();

            languagePanel = new ButtonPanel();
            languagePanel.addButtonListener(new LanguageClickListener());
            panelsTable.add(languagePanel).space(panelPad).row();

            stage.addActor(panelsTable);
            // A null here tells show, resetPanel and localize that there is no SD-card row.
            sdCardPanel = null;
        }
    }

    @Override
    public void backPressed() {
        // While a dialog is visible, back only hides it and does not leave the screen.
        if (Lab.getInstance().getDialogInterface() != null && Lab.getInstance().getDialogInterface().isDialogVisible()) {
            Lab.getInstance().getDialogInterface().hideDialog();
        } else {
            // Picks the destination from a flag in Lab.sets(): the game screen when it is set,
            // otherwise the main menu.
            if(Lab.getInstance().sets().isReturnToGameScreenFromSettings()) {
                Lab.getInstance().showGameScreen();
            } else {
                Lab.getInstance().showMainMenuScreen();
            }

        }
    }

    @Override
    public void show() {
        super.show();
        // The check is sent again on every show, so that the row layout follows the current
        // DeviceInfo. info is read without a null check; initButtonPanels, run from the
        // constructor, has already stored a value when Lab had none.
        Lab.getInstance().sendCommand(OSCommands.Command.CHECK_VERSION_AND_PERMISSIONS);
        DeviceInfo info = Lab.getInstance().getDeviceInfo();
        if(info.isSdk16OrHigher() && !info.hasGrantedPermissions()) {
            Lab.getInstance().sendCommand(OSCommands.Command.HIDE_ADS);
        } else {
            // Drops the SD-card row if it exists and restores the three-row gap and 75% top edge
            // used in the else branch of initButtonPanels.
            if(sdCardPanel != null) {
                sdCardPanel.setVisible(false);
                panelsTable.removeActor(sdCardPanel);
                sdCardPanel = null;
            }
            float panelPad = Gdx.graphics.getHeight() * 0.04f;
            panelsTable.setSize(Gdx.graphics.getWidth(), ButtonPanel.PANEL_HEIGHT * 3f + 2 * panelPad);
            panelsTable.setY(Gdx.graphics.getHeight() * 0.75f - panelsTable.getHeight());
        }
        localize();

        // HIDE_ADS is sent on every show, whichever branch ran above.
        Lab.getInstance().sendCommand(OSCommands.Command.HIDE_ADS);
    }

    public void localize() {
        Localize lc = Lab.getInstance().lc();

        // Needs initButtonPanels to have created the panels first. The SD-card text is set only
        // when that row exists, and any exception from setting it is ignored.
        titleLabel.setText(lc.translate("Настройки"));
        calibratePanel.setText(lc.translate("Калибровка"));
        soundPanel.setText(lc.translate("Звук"));
        languagePanel.setText(lc.translate("Язык"));
        if(sdCardPanel != null) {
            try {
                sdCardPanel.setText(lc.translate("SD-Card"));
            } catch(Exception e) {

            }
        }
    }

    /**
     * Does the same re-check and re-layout as show, except that it sends SHOW_ADS when the SD-card
     * row is dropped; it does not call super.show or send HIDE_ADS at the end.
     */
    public void resetPanel() {
        Lab.getInstance().sendCommand(OSCommands.Command.CHECK_VERSION_AND_PERMISSIONS);
        DeviceInfo info = Lab.getInstance().getDeviceInfo();
        if (info.isSdk16OrHigher() && !info.hasGrantedPermissions()) {
            Lab.getInstance().sendCommand(OSCommands.Command.HIDE_ADS);
        } else {
            if(sdCardPanel != null) {
                sdCardPanel.setVisible(false);
                panelsTable.removeActor(sdCardPanel);
                sdCardPanel = null;
            }
            Lab.getInstance().sendCommand(OSCommands.Command.SHOW_ADS);
            float panelPad = Gdx.graphics.getHeight() * 0.04f;
            panelsTable.setSize(Gdx.graphics.getWidth(), ButtonPanel.PANEL_HEIGHT * 3f + 2 * panelPad);
            panelsTable.setY(Gdx.graphics.getHeight() * 0.75f - panelsTable.getHeight());
        }
        localize();
    }

    static class CalibrateClickListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            Lab.getInstance().showCalibrateScreen();
        }
    }

    static class SoundClickListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            Lab.getInstance().showSoundScreen();
        }
    }

    static class LanguageClickListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            Lab.getInstance().showLanguageScreen();
        }
    }

    /**
     * Unlike the other listeners, this one is not static, because it uses the screen's stage and
     * its sdCardPanel field.
     */
    class SdCardClickListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            SDCardDialog dialog = SDCardDialog.create();
            stage.addActor(dialog);

            // Passes the current SD-card panel to Lab only after the dialog has been added to the
            // stage.
            Lab.getInstance().setSdCardPanel(sdCardPanel);
        }
    }

}
