/*
 * Shows a full-screen modal text message about a missing internet connection, with one Ok button
 * that only closes it. create, and createNoConnectionDialog which just calls it, take an instance
 * from the libGDX pool, fill the text, register it as Lab's current dialog and grow it from scale
 * 0 to 1 over 0.2 s. Ok and hideDialog both shrink it back, remove it from its parent and end by
 * returning it to the pool. Both also clear Lab's dialog reference at once.
 */
package com.albevio.labirinth.screen.menu.level;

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
import com.albevio.labirinth.ui.DistanceFieldLabel;
import com.albevio.labirinth.ui.TextScaleButton;

public class NoConnectionDialog extends Group implements DialogInterface {
    /**
     * Static, so it is loaded once when the class initialises and shared by every instance.
     */
    private static final TextureRegion DARK_SHADOW = Images.getInstance().getImage("common", "dark-shadow");
    private DistanceFieldLabel panelText;
    private DistanceFieldLabel okButtonText;
    private HideRunnable hideRunnable = new HideRunnable();
    /**
     * Set on show and cleared the moment hiding starts; this is what isDialogVisible reports.
     */
    private boolean isVisible = false;
    private int mLevelTime = 0;

    public NoConnectionDialog() {
        // Measured once, so the shadow and the touch area match the screen size at construction.
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        initPanelAndButtons();
    }

    @Override
    public void unsetInterface() {

        Lab.getInstance().unsetDialogInterface();
    }

    @Override
    public boolean isDialogVisible() {
        return isVisible;
    }

    @Override
    public void hideDialog() {
        // The sequence runs shrink, then removal, then the pool return, so a freed instance is
        // never still attached to a stage.
        addAction(Actions.sequence(
                Actions.scaleTo(0,0,0.2f),
                Actions.removeActor(),
                Actions.run(hideRunnable)
        ));
        isVisible = false;
        unsetInterface();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The shadow is drawn outside the group transform that super.draw applies, so it stays
        // full-screen while the panel scales.
        batch.setColor(getColor());
        batch.draw(DARK_SHADOW, 0, 0, getWidth(), getHeight());
        super.draw(batch, parentAlpha);
    }

    private void initPanelAndButtons(){
        Color fontColor = new Color(0.3921f, 0.0745f, 0f, 1);

        //panel
        Image panel = new Image(Images.getInstance().getImage("common", "exit-dialog-panel"));
        // At 720 px wide the panel is 504 x 152 and is centred at x = 108.
        panel.setSize(0.7f * Gdx.graphics.getWidth(), 0.2117f * Gdx.graphics.getWidth());
        panel.setPosition((Gdx.graphics.getWidth() - panel.getWidth())/2, (Gdx.graphics.getHeight() - panel.getHeight())/2);
        addActor(panel);

        Table panelTable = new Table();
        panelTable.setSize(panel.getWidth(), panel.getHeight());
        panelTable.setPosition(panel.getX(), panel.getY());
        addActor(panelTable);

        panelText = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        // Text scales with screen width: 0.6 at 720 px, 1.0 at 1200 px.
        panelText.setFontScale((float) Gdx.graphics.getWidth()/1200);
        panelText.getStyle().fontColor = fontColor;
        panelTable.add(panelText);

        //ok button
        float buttonWidth = Gdx.graphics.getWidth() * 0.1843f;
        float buttonHeight = Gdx.graphics.getWidth() * 0.0632f;
        // The button top overlaps the panel's bottom edge by 5% of the button height; at 720 px
        // wide the button is about 133 x 46 and starts 43 px below the panel.
        float buttonY = panel.getY() - 0.95f * buttonHeight;


        TextScaleButton okButton = new TextScaleButton("main-menu", "exit-dialog-button");
        okButton.setFontScale((float) Gdx.graphics.getWidth()/1200);
        okButton.addListener(new OkClickListener());
        okButtonText = okButton.getLabel();
        okButton.getLabel().getStyle().fontColor = fontColor;
        okButton.setSize(buttonWidth, buttonHeight);
        // Right edge sits 1% of the button width inside the panel's right edge.
        okButton.setPosition(panel.getRight() - (buttonWidth * 1.01f) , buttonY);
        addActor(okButton);
    }

    @Override
    public void setVisible(boolean visible) {
        if(visible) {
            // The text is looked up on each show, so a pooled instance follows locale changes; '*'
            // marks the line break.
            panelText.setText(Lab.getInstance().lc().translate("Отсутствует подключение к интернету,*повторите позже").replace("*", "\n"));
            okButtonText.setText(Lab.getInstance().lc().translate("Ok"));
        }
        isVisible = visible;
        // This has an effect only once the dialog has a parent; when called from create it has
        // none yet.
        toFront();
        super.setVisible(visible);
    }

    public static NoConnectionDialog create(){
        // Reuses a freed instance when the pool holds one; otherwise the no-argument constructor
        // builds one.
        NoConnectionDialog noConnectionDialog = Pools.obtain(NoConnectionDialog.class);
        noConnectionDialog.setVisible(true);
        // Reset from the 0 left by the last hide, and centred, so the dialog grows out of the
        // screen centre.
        noConnectionDialog.setScale(0);
        noConnectionDialog.setOrigin(noConnectionDialog.getWidth()/2,noConnectionDialog.getHeight()/2);
        noConnectionDialog.addAction(Actions.scaleTo(1,1,0.2f));
        // Undone through unsetInterface on both hide paths.
        Lab.getInstance().setDialogInterface(noConnectionDialog);
        return noConnectionDialog;
    }

    public static NoConnectionDialog createNoConnectionDialog(){
        return create();
    }

    class OkClickListener extends ClickListener{
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Ok only closes the dialog: shrink, removal, then pool return, with no follow-up
            // dialog.
            addAction(Actions.sequence(
                    Actions.scaleTo(0,0,0.2f),
                    Actions.removeActor(),
                    Actions.run(hideRunnable)
            ));
            isVisible = false;
            unsetInterface();
        }
    }

    class HideRunnable implements Runnable{

        @Override
        public void run() {
            // Last step of the hide sequence, after removal from the parent.
            Pools.free(NoConnectionDialog.this);
        }
    }
}
