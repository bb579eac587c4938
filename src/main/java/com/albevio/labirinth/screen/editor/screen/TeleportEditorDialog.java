/*
 * A modal editor dialog for one teleport, with a numeric field for its number, three buttons that
 * set its colour, and Yes/No buttons. Instances come from a libGDX Pool: create() takes one, shows
 * its localised texts, scales it up from zero and registers it with Lab as the active dialog.
 * setTeleport must then be called, because every listener uses the teleport field. Closing through
 * Yes, No or hideDialog runs the same shrink, remove and free sequence, unregisters the dialog and
 * turns the editor's create mode back on. Only No and Yes also write values back to the teleport.
 */
package com.albevio.labirinth.screen.editor.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.albevio.labirinth.DialogInterface;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.screen.editor.EditorScreen;
import com.albevio.labirinth.screen.editor.screen.object.Teleport;
import com.albevio.labirinth.ui.DistanceFieldLabel;
import com.albevio.labirinth.ui.ScaleButton;
import com.albevio.labirinth.ui.TextScaleButton;

public class TeleportEditorDialog extends Group implements DialogInterface {

    /**
     * Loaded once when the class initialises and shared by every pooled instance. draw stretches
     * it over the whole dialog as a backdrop.
     */
    private static final TextureRegion DARK_SHADOW;

    static {
        DARK_SHADOW = Images.getInstance().getImage("common", "dark-shadow");
    }

    /**
     * Copied from the teleport's config in setTeleport. No restores both values, and Yes falls
     * back to the number when the field cannot be parsed.
     */
    private String defaultTeleportColor;
    private String defaultTeleportNumber;
    private DistanceFieldLabel noButtonText;
    private DistanceFieldLabel panelText;
    private Teleport teleport;
    private DistanceFieldLabel teleportColorText;
    private SelectBox<String> teleportColors;
    private TextField teleportNumField;
    private DistanceFieldLabel teleportNumText;
    private DistanceFieldLabel yesButtonText;
    /**
     * A single instance is reused as the last step of every close sequence, so the dialog goes
     * back to the pool only after it has left the stage.
     */
    private HideRunnable hideRunnable = new HideRunnable();
    private boolean isVisible;

    class NoClickListener extends ClickListener {
        public void clicked(InputEvent event, float x, float y) {
            // The order matters: shrink for 0.2 s, detach, then free. Freeing first would let a
            // later create() receive an instance that is still attached and animating.
            TeleportEditorDialog.this.addAction(Actions.sequence(Actions.scaleTo(0.0f, 0.0f, 0.2f), Actions.removeActor(), Actions.run(hideRunnable)));
            isVisible = false;
            unsetInterface();
            // Cancelling undoes the live colour changes made by the colour buttons and puts back
            // the number read in setTeleport. defaultTeleportNumber must be parseable, or this
            // line throws.
            teleport.setNumber(Integer.parseInt(defaultTeleportNumber));
            teleport.setTeleportColor(defaultTeleportColor);
            EditorScreen.getInstance().setCreateMode(true);
        }
    }


    class HideRunnable implements Runnable {
        public void run() {
            // Returns this instance to the shared pool, so the next create() may get it back with
            // its widgets already built.
            Pools.free(TeleportEditorDialog.this);
        }
    }


    class TeleportColorClickListener extends ClickListener {
        private String teleportColor;

        public TeleportColorClickListener(String teleportColor) {
            this.teleportColor = teleportColor;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The colour is applied at once rather than when Yes is pressed, so the teleport
            // changes while the dialog is open. Yes keeps that colour and No reverts it.
            teleport.setTeleportColor(teleportColor);
        }

    }


    class YesClickListener extends ClickListener {
        public void clicked(InputEvent event, float x, float y) {
            TeleportEditorDialog.this.addAction(Actions.sequence(Actions.scaleTo(0.0f, 0.0f, 0.2f), Actions.removeActor(), Actions.run(hideRunnable)));
            isVisible = false;
            unsetInterface();
            // The field accepts only digits and at most 10 characters, yet it can still overflow
            // an int. For example, "9999999999" is above 2147483647, so parseInt throws and the
            // catch falls back to the default. Empty text also uses the default.
            String numText = teleportNumField.getText().trim();
            if (numText.length() != 0) {
                try {
                    teleport.setNumber(Integer.parseInt(numText));
                } catch (Exception e) {
                    teleport.setNumber(Integer.parseInt(defaultTeleportNumber));
                }
            } else {
                teleport.setNumber(Integer.parseInt(defaultTeleportNumber));
            }
            EditorScreen.getInstance().setCreateMode(true);
        }
    }

    @Override
    public boolean isDialogVisible() {
        return this.isVisible;
    }


    @Override
    public void hideDialog() {
        // Closes with the same animation and pool release as the buttons but writes nothing to the
        // teleport, so any colour already clicked stays applied.
        addAction(Actions.sequence(Actions.scaleTo(0.0f, 0.0f, 0.2f), Actions.removeActor(), Actions.run(this.hideRunnable)));
        this.isVisible = false;
        unsetInterface();
        EditorScreen.getInstance().setCreateMode(true);
    }


    @Override
    public void unsetInterface() {
        Lab.getInstance().unsetDialogInterface();
    }

    public TeleportEditorDialog() {
        // Covering the whole screen lets the backdrop dim everything behind the dialog.
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        initPanelAndButtons();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The group's colour tints the backdrop, and the children are drawn over it afterwards.
        batch.setColor(getColor());
        batch.draw(DARK_SHADOW, 0.0f, 0.0f, getWidth(), getHeight());
        super.draw(batch, parentAlpha);
    }

    private void initPanelAndButtons() {
        Color fontColor = new Color(0.3921f, 0.0745f, 0.0f, 1.0f);
        Image panel = new Image(Images.getInstance().getImage("common", "exit-dialog-panel"));
        // Both sides come from the screen width, so the aspect ratio stays fixed. At a width of
        // 1200 the panel is 960 × about 254 pixels.
        panel.setSize(Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getWidth() * 0.2117f);
        panel.setPosition((Gdx.graphics.getWidth() - panel.getWidth()) / 2.0f, (Gdx.graphics.getHeight() - panel.getHeight()) / 2.0f);
        addActor(panel);
        // An invisible table the same size as the panel image lays out the number row and the
        // colour row inside it.
        Table panelTable = new Table();
        panelTable.setSize(panel.getWidth(), panel.getHeight());
        panelTable.setPosition(panel.getX(), panel.getY());
        addActor(panelTable);

        Table topTable = new Table();
        teleportNumText = new DistanceFieldLabel("main", true);
        // The text is scaled against a 1200-pixel reference width, so the scale is 1.0 at 1200 and
        // 0.6 at 720.
        teleportNumText.setFontScale(Gdx.graphics.getWidth() / 1200.0f);
        teleportNumText.getStyle().fontColor = fontColor;
        topTable.add(teleportNumText);


        TextField.TextFieldStyle tStyle = new TextField.TextFieldStyle();
        tStyle.font = Lab.getInstance().originalFonts().getFont("main", true);
        tStyle.fontColor = fontColor;

        TextureRegion background = Images.getInstance().getImage("preload", "progress-bar-lining");
        tStyle.background = new TextureRegionDrawable(background);

        TextureRegion cursor = Images.getInstance().getImage("game-jpg", "pause-lining");
        tStyle.cursor = new TextureRegionDrawable(cursor);
        // A minimum width of 4 keeps the cursor drawable visible inside the field.
        tStyle.cursor.setMinWidth(4.0f);
        teleportNumField = new TextField("1", tStyle);
        teleportNumField.setAlignment(Align.center);
        teleportNumField.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        teleportNumField.setMaxLength(10);
        // The field is 0.2742 of the screen width wide and 0.0714 high, which is about 329 × 86 at
        // a width of 1200.
        topTable.add(teleportNumField).width(Gdx.graphics.getWidth() * 0.0914f * 3.0f).height(Gdx.graphics.getWidth() * 0.0714f);
        panelTable.add(topTable);

        Table bottomTable = new Table();
        bottomTable.setPosition(panel.getX(), panelTable.getY() - topTable.getHeight());
        // Starts a new table row so that the colour controls sit below the number controls.
        panelTable.row();
        teleportColorText = new DistanceFieldLabel("main", true);
        teleportColorText.setFontScale(Gdx.graphics.getWidth() / 1200.0f);
        teleportColorText.getStyle().fontColor = fontColor;
        bottomTable.add(teleportColorText);

        ScaleButton blueTeleportBtn = new ScaleButton("game", "hole-portal-blue");
        blueTeleportBtn.addListener(new TeleportColorClickListener("blue"));
        blueTeleportBtn.smallButtonSize();
        // Each colour button gets a square cell sized from its own width after smallButtonSize.
        bottomTable.add(blueTeleportBtn).size(blueTeleportBtn.getWidth()).width(blueTeleportBtn.getWidth());

        ScaleButton yellowTeleportBtn = new ScaleButton("game", "hole-portal-yellow");
        yellowTeleportBtn.addListener(new TeleportColorClickListener("yellow"));
        yellowTeleportBtn.smallButtonSize();
        bottomTable.add(yellowTeleportBtn).size(yellowTeleportBtn.getWidth()).width(blueTeleportBtn.getWidth());

        ScaleButton greenTeleportBtn = new ScaleButton("game", "hole-portal-green");
        greenTeleportBtn.addListener(new TeleportColorClickListener("green"));
        greenTeleportBtn.smallButtonSize();
        bottomTable.add(greenTeleportBtn).size(greenTeleportBtn.getWidth()).width(blueTeleportBtn.getWidth());

        panelTable.add(bottomTable);

        float buttonWidth = Gdx.graphics.getWidth() * 0.1843f;
        float buttonHeight = Gdx.graphics.getWidth() * 0.0632f;
        // The buttons hang below the panel and overlap its bottom edge by 5% of their height.
        float buttonY = panel.getY() - (0.95f * buttonHeight);

        //No button
        TextScaleButton noButton = new TextScaleButton("main-menu", "exit-dialog-button", -0.1f, true);
        noButton.setFontScale(Gdx.graphics.getWidth() / 1200.0f);
        noButton.addListener(new NoClickListener());
        noButtonText = noButton.getLabel();
        noButton.getLabel().getStyle().fontColor = fontColor;
        noButton.setSize(buttonWidth, buttonHeight);
        // No is aligned to the panel's right edge, and Yes is placed one button width plus 1%
        // further left.
        noButton.setPosition(panel.getRight() - (1.01f * buttonWidth), buttonY);
        addActor(noButton);

        //Yes button
        TextScaleButton yesButton = new TextScaleButton("main-menu", "exit-dialog-button", -0.1f, true);
        yesButton.setFontScale(Gdx.graphics.getWidth() / 1200.0f);
        yesButton.addListener(new YesClickListener());
        yesButtonText = yesButton.getLabel();
        yesButtonText.getStyle().fontColor = fontColor;
        yesButton.setSize(buttonWidth, buttonHeight);
        yesButton.setPosition(noButton.getX() - (1.01f * buttonWidth), buttonY);
        addActor(yesButton);

        isVisible = true;
    }

    @Override
    public void setVisible(boolean visible) {
        // The labels are set again every time the dialog is shown, so a language change takes
        // effect on the next show. Any language other than "ru" gets English.
        if (visible) {
            if (Lab.getInstance().sets().getLanguage().equals("ru")) {
                teleportNumText.setText("Номер телепорта");
                teleportColorText.setText("Цвет телепорта");
                yesButtonText.setText("Да");
                noButtonText.setText("Нет");
            } else {
                teleportNumText.setText("Teleport number");
                teleportColorText.setText("Teleport color");
                yesButtonText.setText("Yes");
                noButtonText.setText("No");
            }
        }
        isVisible = true;
        // Moves the dialog to the top of its parent so that it draws, and receives touches, above
        // the editor objects.
        toFront();
        super.setVisible(visible);
    }

    public static TeleportEditorDialog create() {
        // Pools.obtain runs the constructor only when the pool is empty. A reused instance keeps
        // its layout and gets its texts and visibility through setVisible.
        TeleportEditorDialog teleportEditorDialog = Pools.obtain(TeleportEditorDialog.class);
        teleportEditorDialog.setVisible(true);
        // The dialog starts at zero scale around its centre and grows to full size in 0.2 s, which
        // mirrors the close animation.
        teleportEditorDialog.setScale(0.0f);
        teleportEditorDialog.setOrigin(teleportEditorDialog.getWidth() / 2.0f, teleportEditorDialog.getHeight() / 2.0f);
        teleportEditorDialog.addAction(Actions.scaleTo(1.0f, 1.0f, 0.2f));
        // Registering the dialog lets Lab route dialog handling to it until unsetInterface is
        // called on close.
        Lab.getInstance().setDialogInterface(teleportEditorDialog);
        return teleportEditorDialog;
    }

    /**
     * This must run after create() and before any button is pressed. It shows the teleport's
     * configured number and saves its number and colour as the values to restore.
     */
    public void setTeleport(Teleport teleport) {
        this.teleport = teleport;
        teleportNumField.setText(teleport.getConfig().getProperty("number"));
        defaultTeleportNumber = teleport.getConfig().getProperty("number");
        defaultTeleportColor = teleport.getConfig().getProperty("color");
    }

}
