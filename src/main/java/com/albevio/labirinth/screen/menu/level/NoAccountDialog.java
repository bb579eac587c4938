/*
 * Shows a full-screen modal text message with a single Ok button, for a purchase that needs a
 * signed-in account. Instances come from the libGDX pool through create, which fills the text,
 * registers the dialog as Lab's current dialog and grows it from scale 0 to 1 over 0.2 s. Ok or
 * hideDialog shrinks it back, removes it from its parent and ends by running hideRunnable, which
 * returns it to the pool. When showVideoDialog is set, Ok also opens an UnlockPayLevelDialog on
 * the same stage.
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

public class NoAccountDialog extends Group implements DialogInterface {
    /**
     * Static, so it is loaded once and shared by every instance; it is stretched over the whole
     * group to dim the screen behind the panel.
     */
    private static final TextureRegion DARK_SHADOW = Images.getInstance().getImage("common", "dark-shadow");
    private DistanceFieldLabel panelText;
    private DistanceFieldLabel okButtonText;
    /**
     * One runnable per instance, reused by each hide sequence; it frees this same instance back to
     * the pool.
     */
    private HideRunnable hideRunnable = new HideRunnable();
    /**
     * Cleared as soon as hiding starts, not when the shrink ends, so isDialogVisible and the Ok
     * guard treat the dialog as closed during the 0.2 s animation.
     */
    private boolean isVisible = false;
    /**
     * create does not reset this, so a pooled instance keeps the last value passed to
     * withAnimation; it drives both the unlock dialog's animation and Lab's run-on-main-thread
     * flag.
     */
    private boolean isWithAnimation;
    private int mLevelTime = 0;
    /**
     * create forces this back to true on every reuse, so a caller that wants no follow-up dialog
     * must call setShowVideoDialog(false) after create.
     */
    private boolean showVideoDialog = true;

    public NoAccountDialog() {
        // The full-screen size is measured once here, so the shadow and the touch area cover the
        // screen as it was at construction.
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
        // Removal waits for the 0.2 s shrink, and returning to the pool comes last, so the
        // instance is off the stage before it can be obtained again.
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
        // The shadow is drawn before super.draw applies the group's scale transform, so it stays
        // full-screen while the panel grows or shrinks; it is tinted with the group's color, not
        // parentAlpha.
        batch.setColor(getColor());
        batch.draw(DARK_SHADOW, 0, 0, getWidth(), getHeight());
        super.draw(batch, parentAlpha);
    }

    private void initPanelAndButtons(){
        Color fontColor = new Color(0.3921f, 0.0745f, 0f, 1);
        //panel
        Image panel = new Image(Images.getInstance().getImage("common", "exit-dialog-panel"));
        // Both sides follow screen width, keeping the aspect fixed: at 1200 px wide the panel is
        // 840 x 254, and centering puts it at x = 180.
        panel.setSize(0.7f * Gdx.graphics.getWidth(), 0.2117f * Gdx.graphics.getWidth());
        panel.setPosition((Gdx.graphics.getWidth() - panel.getWidth())/2, (Gdx.graphics.getHeight() - panel.getHeight())/2);
        addActor(panel);

        Table panelTable = new Table();
        panelTable.setSize(panel.getWidth(), panel.getHeight());
        panelTable.setPosition(panel.getX(), panel.getY());
        addActor(panelTable);

        panelText = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        // Scale is 1.0 on a 1200 px wide screen and grows linearly, e.g. 1.5 at 1800 px.
        panelText.setFontScale((float) Gdx.graphics.getWidth()/1200);
        panelText.getStyle().fontColor = fontColor;
        panelTable.add(panelText);

        //ok button
        float buttonWidth = Gdx.graphics.getWidth() * 0.1843f;
        float buttonHeight = Gdx.graphics.getWidth() * 0.0632f;
        // The button hangs below the panel, with the top 5% of its height overlapping the panel's
        // bottom edge: at 1200 px wide it is 221 x 76 and starts 72 px below the panel.
        float buttonY = panel.getY() - 0.95f * buttonHeight;


        TextScaleButton okButton = new TextScaleButton("main-menu", "exit-dialog-button");
        okButton.setFontScale((float) Gdx.graphics.getWidth()/1200);
        okButton.addListener(new OkClickListener());
        okButtonText = okButton.getLabel();
        okButton.getLabel().getStyle().fontColor = fontColor;
        okButton.setSize(buttonWidth, buttonHeight);
        // Right-aligned to the panel, inset by 1% of the button width, about 2 px at 1200 px wide.
        okButton.setPosition(panel.getRight() - (buttonWidth * 1.01f) , buttonY);
        addActor(okButton);
    }

    @Override
    public void setVisible(boolean visible) {
        if(visible) {
            // The text is looked up on each show, so a reused instance picks up the current
            // locale; each '*' becomes a line break.
            panelText.setText(Lab.getInstance().lc().translate("Для совершения покупки*необходимо авторизоваться в Google Play").replace("*", "\n"));
            okButtonText.setText(Lab.getInstance().lc().translate("Ok"));
        }
        isVisible = visible;
        // This only reorders the dialog when it already has a parent; when called from create it
        // has none yet, so its order comes from when it is added.
        toFront();
        super.setVisible(visible);
    }

    public static NoAccountDialog create(){
        // Reuses a freed instance if the pool holds one; otherwise the no-argument constructor
        // builds a new one.
        NoAccountDialog noAccountDialog = Pools.obtain(NoAccountDialog.class);
        noAccountDialog.setVisible(true);
        noAccountDialog.setShowVideoDialog(true);
        // A reused instance was left at scale 0 by its last hide, so scale and centre origin are
        // set again before the 0.2 s grow.
        noAccountDialog.setScale(0);
        noAccountDialog.setOrigin(noAccountDialog.getWidth()/2,noAccountDialog.getHeight()/2);
        noAccountDialog.addAction(Actions.scaleTo(1,1,0.2f));
        // Every hide path undoes this through unsetInterface.
        Lab.getInstance().setDialogInterface(noAccountDialog);
        return noAccountDialog;
    }

    public void withAnimation(boolean isWithAnimation) {
        this.isWithAnimation = isWithAnimation;
    }

    public void setShowVideoDialog(boolean showVideoDialog){
        this.showVideoDialog = showVideoDialog;
    }

    class OkClickListener extends ClickListener{
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The dialog always closes, once: a second tap during the shrink does nothing.
            if(!isVisible) return;
            addAction(Actions.sequence(
                    Actions.scaleTo(0,0,0.2f),
                    Actions.removeActor(),
                    Actions.run(hideRunnable)
            ));
            isVisible = false;
            unsetInterface();
            // Lab's run-on-main-thread flag is set to the opposite of isWithAnimation before the
            // unlock dialog is built.
            if(showVideoDialog){
                if(!isWithAnimation) {
                    Lab.getInstance().setRunOnMainThread(true);
                } else {
                    Lab.getInstance().setRunOnMainThread(false);
                }
                UnlockPayLevelDialog unlockPayLevelDialog = UnlockPayLevelDialog.create();
                unlockPayLevelDialog.setShowAnimation(isWithAnimation);
                // getStage still returns the stage here, because the queued removeActor only runs
                // after the 0.2 s shrink.
                getStage().addActor(unlockPayLevelDialog);
            }
        }
    }

    class HideRunnable implements Runnable{

        @Override
        public void run() {
            // Runs as the last step of the hide sequence, after the dialog has been removed.
            Pools.free(NoAccountDialog.this);
        }
    }
}
