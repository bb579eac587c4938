/*
 * Full-screen modal dialog with one OK button, shown when a map is missing or damaged. create()
 * takes an instance from a libGDX pool, fills its text, starts a 0.2 s grow animation from the
 * centre and registers it with Lab as the current dialog interface; the caller adds it to a stage.
 * Closing, through hideDialog or the OK button, shrinks it to zero, removes it from its parent,
 * frees it back to the pool and clears Lab's dialog interface. The isVisible field tracks these
 * steps for isDialogVisible.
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

public class BrokenMapDialog extends Group implements DialogInterface {

    /**
     * Loaded once when the class initialises and shared by every instance; it is stretched over
     * the whole dialog as a backdrop.
     */
    private static final TextureRegion DARK_SHADOW =
            Images.getInstance().getImage("common", "dark-shadow");

    private DistanceFieldLabel panelText;
    private DistanceFieldLabel okButtonText;

    /**
     * One runnable per instance, reused on every close; it returns this instance to the pool as
     * the last step of the hide sequence.
     */
    private HideRunnable hideRunnable = new HideRunnable();

    private boolean isVisible = false;

    public BrokenMapDialog() {
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        initPanelAndButtons();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The shadow is tinted with the actor's colour and drawn before Group.draw applies the
        // group's transform. As a result, the scale animation shrinks only the child actors, while
        // the shadow keeps its full size.
        batch.setColor(getColor());
        batch.draw(DARK_SHADOW, 0, 0, getWidth(), getHeight());
        super.draw(batch, parentAlpha);
    }

    @Override
    public boolean isDialogVisible() {
        return isVisible;
    }

    @Override
    public void hideDialog() {
        // Order matters: shrink over 0.2 s, then detach, and only then free, so an instance is
        // never handed out by the pool while it is still on a stage.
        addAction(Actions.sequence(Actions.scaleTo(0.0f, 0.0f, 0.2f), Actions.removeActor(), Actions.run(hideRunnable)));
        isVisible = false;
        unsetInterface();
    }

    @Override
    public void unsetInterface() {
        Lab.getInstance().unsetDialogInterface();
    }

    /**
     * Closes the dialog with the same sequence as hideDialog, but clears Lab's dialog interface
     * before starting the animation.
     */
    class OkClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            unsetInterface();
            addAction(Actions.sequence(Actions.scaleTo(0.0f, 0.0f, 0.2f), Actions.removeActor(), Actions.run(hideRunnable)));
            isVisible = false;
        }
    }

    private void initPanelAndButtons() {
        Color fontColor = new Color(0.3921f, 0.0745f, 0.0f, 1.0f);

        Image panel = new Image(Images.getInstance().getImage("common", "exit-dialog-panel"));
        // The height is taken from the screen width, not the height, so the panel keeps a fixed
        // aspect ratio; it is then centred on the screen.
        panel.setSize(Gdx.graphics.getWidth() * 0.7f, Gdx.graphics.getWidth() * 0.2117f);
        panel.setPosition((Gdx.graphics.getWidth() - panel.getWidth()) / 2,
                (Gdx.graphics.getHeight() - panel.getHeight()) / 2);
        addActor(panel);

        // A table with the panel's exact bounds centres the text over the panel image.
        Table panelTable = new Table();
        panelTable.setSize(panel.getWidth(), panel.getHeight());
        panelTable.setPosition(panel.getX(), panel.getY());
        addActor(panelTable);

        panelText = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        // Scaled relative to a 1200-pixel width; a 600-pixel screen gives 0.5.
        panelText.setFontScale(Gdx.graphics.getWidth() / 1200f);
        panelText.getStyle().fontColor = fontColor;
        panelTable.add(panelText);

        float buttonWidth = Gdx.graphics.getWidth() * 0.1843f;
        float buttonHeight = Gdx.graphics.getWidth() * 0.0632f;
        // Places the button just under the panel, overlapping its bottom edge by 5% of the button
        // height. With a height of 63.2, y is panel.y - 60.04.
        float buttonY = panel.getY() - buttonHeight * 0.95f;

        TextScaleButton okButton = new TextScaleButton("main-menu", "exit-dialog-button");
        okButton.setFontScale(Gdx.graphics.getWidth() / 1200f);
        okButton.addListener(new OkClickListener());
        okButtonText = okButton.getLabel();
        okButton.getLabel().getStyle().fontColor = fontColor;
        okButton.setSize(buttonWidth, buttonHeight);
        // The button's right edge sits 1% of its width inside the panel's right edge.
        okButton.setPosition(panel.getRight() - buttonWidth * 1.01f, buttonY);
        addActor(okButton);
    }

    @Override
    public void setVisible(boolean visible) {
        if(visible){
            // Texts are refreshed only when the dialog is shown; a "*" in the translation becomes
            // a line break.
            panelText.setText(Lab.getInstance().lc().translate("Карта отсутствует или повреждена").replace("*", "\n"));
            okButtonText.setText(Lab.getInstance().lc().translate("Ok"));
        }
        toFront();
        isVisible = visible;
        super.setVisible(visible);
    }

    public static BrokenMapDialog create(){
        // When the pool is empty, Pools.obtain builds a new instance through the no-argument
        // constructor.
        BrokenMapDialog brokenMapDialog = Pools.obtain(BrokenMapDialog.class);
        brokenMapDialog.setVisible(true);
        // Scale is reset to zero with a centred origin, so the grow animation starts from the
        // middle even for a reused instance.
        brokenMapDialog.setScale(0.0f);
        brokenMapDialog.setOrigin(brokenMapDialog.getWidth() / 2.0f, brokenMapDialog.getHeight() / 2.0f);
        brokenMapDialog.addAction(Actions.scaleTo(1.0f, 1.0f, 0.2f));
        Lab.getInstance().setDialogInterface(brokenMapDialog);
        return brokenMapDialog;
    }

    class HideRunnable implements Runnable {
        @Override
        public void run() {
            Pools.free(BrokenMapDialog.this);
        }
    }

}
