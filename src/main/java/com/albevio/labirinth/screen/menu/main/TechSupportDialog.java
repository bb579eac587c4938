/*
 * Shows a modal yes/no prompt over a dark full-screen shade asking whether to go to the tech
 * support site. create() takes an instance from the libGDX pool, fills in the translated texts
 * through setVisible, grows it out from its centre and registers it with Lab as the current
 * dialog. Either button or hideDialog shrinks it to nothing, removes it from its parent and then
 * returns it to the pool through the shared HideRunnable, so a later create() may reuse the same
 * built instance. The yes path also asks Lab to open the support link.
 */
package com.albevio.labirinth.screen.menu.main;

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
import com.albevio.labirinth.sys.OSCommands;
import com.albevio.labirinth.ui.DistanceFieldLabel;
import com.albevio.labirinth.ui.TextScaleButton;

public class TechSupportDialog extends Group implements DialogInterface{

    private Stage stage;

    /**
     * Shared by every instance; draw stretches it over the whole group to dim what lies behind the
     * dialog.
     */
    private static final TextureRegion DARK_SHADOW = Images.getInstance().getImage("common", "dark-shadow");

    /**
     * Set true when the layout is built and by setVisible; each close path clears it before the
     * shrink starts, and the button listeners use it to ignore further taps.
     */
    private boolean isVisible = false;

    private DistanceFieldLabel panelText;
    private DistanceFieldLabel noButtonText;
    private DistanceFieldLabel yesButtonText;

    /**
     * One runnable serves every close, since all it does is free this instance to the pool.
     */
    private HideRunnable hideRunnable = new HideRunnable();

    public TechSupportDialog(){
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        initPanelAndButtons();
    }

    @Override
    public boolean isDialogVisible() {
        return isVisible;
    }

    @Override
    public void hideDialog(){
        // Scales to zero over 0.2 s around the origin create() set, removes the dialog from its
        // parent, then frees it; freeing last keeps it out of the pool while it is still
        // animating.
        addAction(Actions.sequence(
                Actions.scaleTo(0f, 0f, 0.2f),
                Actions.removeActor(),
                Actions.run(hideRunnable)
                ));
        isVisible = false;
        unsetInterface();
    }

    @Override
    public void unsetInterface(){
        Lab.getInstance().unsetDialogInterface();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Tints the shade with the group's colour and draws it before the children, so the panel
        // and buttons sit on top.
        batch.setColor(getColor());
        batch.draw(DARK_SHADOW, 0, 0, getWidth(), getHeight());
        super.draw(batch, parentAlpha);
    }

    private void initPanelAndButtons(){
        Color fontColor = new Color(0.3921f, 0.0745f, 0f, 1);
        Image panel = new Image(Images.getInstance().getImage("common", "exit-dialog-panel"));
        // Both panel sides scale off screen width so its aspect ratio stays fixed; on a
        // 1200-pixel-wide screen it is about 730 by 254, then centred on both axes.
        panel.setSize(0.6085f * Gdx.graphics.getWidth(), 0.2117f * Gdx.graphics.getWidth());
        panel.setPosition((Gdx.graphics.getWidth() - panel.getWidth()) / 2f, (Gdx.graphics.getHeight() - panel.getHeight()) / 2f);
        addActor(panel);

        // A table of the panel's size and place centres the message label on the panel.
        Table panelTable = new Table();
        panelTable.setSize(panel.getWidth(), panel.getHeight());
        panelTable.setPosition(panel.getX(), panel.getY());
        addActor(panelTable);

            panelText = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
            // Text scale is 1 at 1200 pixels of width and follows it linearly; both buttons use
            // the same factor.
            panelText.setFontScale(Gdx.graphics.getWidth() / 1200f);
            panelText.getStyle().fontColor = fontColor;
        panelTable.add(panelText);


        float buttonWidth = Gdx.graphics.getWidth() * 0.1843f;
        float buttonHeight = Gdx.graphics.getWidth() * 0.0632f;
        // Buttons sit 95% of their height below the panel's bottom, so they overlap it by 5%; at
        // 1200 pixels wide a button is about 221 by 76.
        float buttonY = panel.getY() - 0.95f * buttonHeight;

        TextScaleButton noButton = new TextScaleButton("main-menu", "exit-dialog-button");
        noButton.setFontScale(Gdx.graphics.getWidth() / 1200f);
        noButton.addListener(new NoClickListener());
            noButtonText = noButton.getLabel();
            noButton.getLabel().getStyle().fontColor = fontColor;
        noButton.setSize(buttonWidth, buttonHeight);
        // No sits against the panel's right edge, inset by 1% of a button width; yes goes one
        // button width plus 1% to its left, leaving a small gap.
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

        isVisible = true;
    }

    @Override
    public void setVisible(boolean visible) {
        Localize localize = Lab.getInstance().lc();
        // Texts are refreshed on every showing so a reused pooled instance picks up the current
        // locale; an asterisk in the translated message becomes a line break.
        if(visible){
            panelText.setText(Lab.getInstance().lc().translate("Перейти на официальный сайт,*для связи с тех. поддержкой?").replace("*", "\n"));
            noButtonText.setText(localize.translate("Нет"));
            yesButtonText.setText(localize.translate("Да"));
        }

        toFront();
        isVisible = visible;

        super.setVisible(visible);
    }

    public static TechSupportDialog create() {
        // Pools.obtain either reuses a freed instance or builds a new one with the no-argument
        // constructor.
        TechSupportDialog techSupportDialog = Pools.obtain(TechSupportDialog.class);
        techSupportDialog.setVisible(true);
        // Starting at scale zero with the origin at the centre makes the scale action grow the
        // dialog out from the middle over 0.2 s.
        techSupportDialog.setScale(0f);
        techSupportDialog.setOrigin(techSupportDialog.getWidth() / 2f, techSupportDialog.getHeight() / 2f);
        techSupportDialog.addAction(Actions.scaleTo(1f, 1f, 0.2f));
        Lab.getInstance().setDialogInterface(techSupportDialog);

        return techSupportDialog;
    }

    class NoClickListener extends ClickListener{
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // A second tap while the dialog shrinks would free it to the pool twice.
            if(!isVisible) return;
            isVisible = false;
            addAction(Actions.sequence(
                    Actions.scaleTo(0f, 0f, 0.2f),
                    Actions.removeActor(),
                    Actions.run(hideRunnable)
            ));

            Lab.getInstance().unsetDialogInterface();
        }
    }

    class YesClickListener extends ClickListener{
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // A second tap while the dialog shrinks would free it to the pool twice.
            if(!isVisible) return;
            isVisible = false;
            addAction(Actions.sequence(
                    Actions.scaleTo(0f, 0f, 0.2f),
                    Actions.removeActor(),
                    Actions.run(hideRunnable)
            ));

            Lab.getInstance().unsetDialogInterface();
            // Closes exactly like the no path, then asks Lab to open the support link.
            Lab.getInstance().sendCommand(OSCommands.Command.OPEN_TECH_SUPPORT_LINK);
        }
    }

    class HideRunnable implements Runnable{
        @Override
        public void run() {
            // Runs after removeActor in the close sequence, so the instance has left the stage
            // before it returns to the pool.
            Pools.free(TechSupportDialog.this);
        }
    }
}
