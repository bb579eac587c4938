/*
 * Shows a full-screen modal text message with one Ok button that can send the player on to the
 * game screen. create takes an instance from the libGDX pool, fills the text and grows it from
 * scale 0 to 1 over 0.2 s; it does not call setDialogInterface. Ok always shrinks, removes and
 * pools the dialog and turns Lab's animation off. When showAnimation is false, Ok also resets the
 * saved try count if the level being played is the selected box's last opened level, then shows
 * the game screen.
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
import com.albevio.labirinth.box.BoxStorage;
import com.albevio.labirinth.ui.DistanceFieldLabel;
import com.albevio.labirinth.ui.TextScaleButton;

public class NoVideoAdsDialog extends Group implements DialogInterface {
    /**
     * Static, so it is loaded once and shared by every instance as the full-screen dimming layer.
     */
    private static final TextureRegion DARK_SHADOW = Images.getInstance().getImage("common", "dark-shadow");
    private DistanceFieldLabel panelText;
    private DistanceFieldLabel okButtonText;
    private DistanceFieldLabel repeatButtonText;
    private HideRunnable hideRunnable = new HideRunnable();
    private boolean isVisible = false;
    /**
     * Set by the caller after create; create does not reset it, so a pooled instance keeps the
     * last value. When it is false, Ok continues to the game screen.
     */
    private boolean showAnimation;

    public NoVideoAdsDialog() {
        // Sized once to the screen at construction, so the shadow and the touch area cover the
        // whole display.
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
        // Removal waits for the 0.2 s shrink, and the pool return comes last, after the dialog is
        // off the stage.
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
        // The shadow is drawn before super.draw applies the group's scale, so it stays full-screen
        // while the panel animates.
        batch.setColor(getColor());
        batch.draw(DARK_SHADOW, 0, 0, getWidth(), getHeight());
        super.draw(batch, parentAlpha);
    }

    private void initPanelAndButtons(){
        Color fontColor = new Color(0.3921f, 0.0745f, 0f, 1);

        //panel
        Image panel = new Image(Images.getInstance().getImage("common", "exit-dialog-panel"));
        // At 1200 px wide the panel is 840 x 254, centred at x = 180.
        panel.setSize(0.7f * Gdx.graphics.getWidth(), 0.2117f * Gdx.graphics.getWidth());
        panel.setPosition((Gdx.graphics.getWidth() - panel.getWidth())/2, (Gdx.graphics.getHeight() - panel.getHeight())/2);
        addActor(panel);

        Table panelTable = new Table();
        panelTable.setSize(panel.getWidth(), panel.getHeight());
        panelTable.setPosition(panel.getX(), panel.getY());
        addActor(panelTable);

        panelText = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        // Scale is width / 1200, e.g. 0.9 on a 1080 px wide screen.
        panelText.setFontScale((float) Gdx.graphics.getWidth()/1200);
        panelText.getStyle().fontColor = fontColor;
        panelTable.add(panelText);

        //ok button
        float buttonWidth = Gdx.graphics.getWidth() * 0.193f;
        float buttonHeight = Gdx.graphics.getWidth() * 0.0632f;
        // The button's top 5% overlaps the panel's bottom edge; at 1200 px wide it starts about 72
        // px below the panel.
        float buttonY = panel.getY() - 0.95f * buttonHeight;



        TextScaleButton okButton = new TextScaleButton("main-menu", "exit-dialog-button");
        okButton.setFontScale((float) Gdx.graphics.getWidth()/1200);
        okButtonText = okButton.getLabel();
        okButton.addListener(new OkClickListener());

        okButton.getLabel().getStyle().fontColor = fontColor;
        okButton.setSize(buttonWidth, buttonHeight);
        // Right-aligned to the panel, inset by 1% of the button width.
        okButton.setPosition(panel.getRight() - (buttonWidth * 1.01f) , buttonY);
        addActor(okButton);
    }

    @Override
    public void setVisible(boolean visible) {
        if(visible) {
            // The text is translated on each show, so reused instances follow the current locale;
            // '*' becomes a newline.
            panelText.setText(Lab.getInstance().lc().translate("На данный момент нет видео рекламы,*попробуйте позже").replace("*", "\n"));
            okButtonText.setText(Lab.getInstance().lc().translate("Ok"));
        }
        // Takes effect only when the dialog already has a parent, which it does not have yet when
        // called from create.
        toFront();
        super.setVisible(visible);
    }

    public static NoVideoAdsDialog create(){
        // Reuses a freed instance when available; otherwise the no-argument constructor builds
        // one.
        NoVideoAdsDialog noVideoAdsDialog = Pools.obtain(NoVideoAdsDialog.class);
        noVideoAdsDialog.setVisible(true);
        // A pooled instance was left at scale 0 by its last hide, so scale and centre origin are
        // set again before the 0.2 s grow.
        noVideoAdsDialog.setScale(0);
        noVideoAdsDialog.setOrigin(noVideoAdsDialog.getWidth()/2,noVideoAdsDialog.getHeight()/2);
        noVideoAdsDialog.addAction(Actions.scaleTo(1,1,0.2f));
        return noVideoAdsDialog;
    }

    public void setShowAnimation(boolean showAnimation) {
        this.showAnimation = showAnimation;
    }

    class HideRunnable implements Runnable{

        @Override
        public void run() {
            // Runs at the end of the hide sequence, after the dialog has been removed from its
            // parent.
            Pools.free(NoVideoAdsDialog.this);
        }
    }

    class OkClickListener extends ClickListener{
        @Override
        public void clicked(InputEvent event, float x, float y) {
            addAction(Actions.sequence(
                    Actions.scaleTo(0,0,0.2f),
                    Actions.removeActor(),
                    Actions.run(hideRunnable)
            ));
            isVisible = false;
            // Runs on each Ok, whatever showAnimation holds.
            Lab.getInstance().showAnimation(false);
            unsetInterface();
            // Without animation, Ok continues into the game; with it, Ok only closes the dialog.
            if(!showAnimation) {
                Lab.getInstance().unsetDialogInterface();
                // The played level and the selected box's unique name together pick the stored try
                // count to reset.
                int levelNumber = Lab.getInstance().sets().getPlayLevelNumber();
                String box = Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName;
                BoxStorage bs = Lab.getInstance().boxStorage();
                int lastLevel = bs.getLastOpenedLevel(box);
                // For example, playing level 12 when 12 is the box's last opened level saves
                // "12-0" for that box; replaying an earlier level such as 5 leaves the counts
                // untouched.
                if(lastLevel == levelNumber) {
                    // reset the try count for the last opened level
                    Lab.getInstance().sets().saveTryCountsForLevel(Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName, levelNumber+"-0");
                }
                addAction(Actions.sequence(
                        Actions.scaleTo(0,0,0.2f),
                        Actions.removeActor(),
                        Actions.run(hideRunnable)
                ));
                // Called after the hide sequence is queued, so the switch to the game screen
                // starts while the dialog is still shrinking.
                Lab.getInstance().showGameScreen();
                isVisible = false;

            }
        }
    }
}
