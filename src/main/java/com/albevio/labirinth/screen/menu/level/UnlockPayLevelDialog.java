/*
 * A modal overlay offering to unlock one level by watching a video ad. It draws a full-screen dark
 * shade with a centred text panel and two buttons below it. create() takes an instance from the
 * libGDX pool, fills in the localized text, starts a grow animation and registers the dialog with
 * Lab as the current dialog interface; the caller must then add it to a stage. hideDialog and both
 * buttons all schedule a shrink, a removal and the hide runnable, clear isVisible and unregister
 * the dialog from Lab.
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
import com.albevio.labirinth.sys.OSCommands;
import com.albevio.labirinth.ui.DistanceFieldLabel;
import com.albevio.labirinth.ui.TextScaleButton;

/**
 * Show a panel with a message and 2 buttons.
 */
public class UnlockPayLevelDialog extends Group implements DialogInterface {
    private static final TextureRegion DARK_SHADOW = Images.getInstance().getImage("common", "dark-shadow");
    /**
     * Runs last in every hide sequence, after the actor has been removed; its run body is empty.
     */
    private HideRunnable hideRunnable = new HideRunnable();

    private DistanceFieldLabel panelText;
    private DistanceFieldLabel yesButtonText;
    private DistanceFieldLabel noButtonText;

    /**
     * Returned by isDialogVisible. It is set true once, during construction, and cleared by
     * hideDialog and by both click handlers.
     */
    private boolean isVisible = false;
    private int mLevelTime = 0;

    /**
     * Forwarded only by the Yes path, either to Lab when the ad starts or to NoVideoAdsDialog when
     * no ad is loaded; every other exit passes false.
     */
    private boolean showAnimation;

    @Override
    public boolean isDialogVisible(){
        return isVisible;
    }
    public void hideDialog(){
        // Shrinks around the centre origin set in create(). The removal is a queued action, so the
        // dialog keeps drawing while it shrinks.
        addAction(Actions.sequence(Actions.scaleTo(0f, 0f, 0.2f), Actions.removeActor(), Actions.run(hideRunnable)));
        isVisible=false;
        unsetInterface();
    }

    public void unsetInterface(){
        Lab.getInstance().unsetDialogInterface();
    }

    public UnlockPayLevelDialog() {
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        initPanelAndButtons();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(getColor());
        // The shade is tinted with this group's colour and stretched to the group size, which the
        // constructor sets to the whole screen. It is drawn before the children so the panel
        // appears on top.
        batch.draw(DARK_SHADOW, 0, 0, getWidth(), getHeight());
        super.draw(batch, parentAlpha);
    }

    public void setShowAnimation(boolean show){
        showAnimation = show;
    }

    private void initPanelAndButtons() {
        final Color fontColor = new Color(0.3921f, 0.0745f, 0f, 1f);

        final Image panel = new Image(Images.getInstance().getImage("common", "exit-dialog-panel"));
        // Every size comes from the screen width. At 1000 px wide the panel is 700 × 211.7,
        // centred at x = 150, so its right edge is at 850.
        panel.setSize(0.7f * Gdx.graphics.getWidth(), 0.2117f * Gdx.graphics.getWidth());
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
        // No is right-aligned to the panel with a 1 % gap, and Yes sits one width plus gap to its
        // left. At 1000 px wide, No starts at 850 − 186.1 = 663.9 and Yes at 477.7; both overlap
        // the panel's bottom edge by 5 % of their height.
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
        Lab.getInstance().lc();
        if (visible)
        {
            // The texts are set on each show rather than in the constructor, so an instance reused
            // from the pool gets the current locale.
            yesButtonText.setText(Lab.getInstance().lc().translate("Да"));
            noButtonText.setText(Lab.getInstance().lc().translate("Нет"));
            panelText.setText(Lab.getInstance().lc().translate("Откройте один уровень, просмотрев видео"));
        }
        this.toFront();
        super.setVisible(visible);
    }

    public static UnlockPayLevelDialog create() {
        // Pools.obtain reuses a pooled instance or builds a new one with the no-argument
        // constructor. The zero scale and centre origin make the scaleTo grow the dialog out of
        // the screen centre over 0.2 s.
        UnlockPayLevelDialog unlockPayLevelDialog = Pools.obtain(UnlockPayLevelDialog.class);
        unlockPayLevelDialog.setVisible(true);
        unlockPayLevelDialog.setScale(0);
        unlockPayLevelDialog.setOrigin(unlockPayLevelDialog.getWidth()/2, unlockPayLevelDialog.getHeight()/2);
        unlockPayLevelDialog.addAction(Actions.scaleTo(1f, 1f, 0.2f));
        Lab.getInstance().setDialogInterface(unlockPayLevelDialog);
        return unlockPayLevelDialog;
    }

    class YesClickListener extends ClickListener {
        public void clicked(InputEvent event, float x, float y) {
            // The zero duration collapses the dialog on the next frame. The removal is still
            // queued, so getStage() below is not yet null when the follow-up dialog is added.
            addAction(Actions.sequence(Actions.scaleTo(0f, 0f, 0.0f), Actions.removeActor(), Actions.run(hideRunnable)));
            isVisible=false;
            // Offline goes straight to the no-connection dialog. Online, an ad check is sent
            // first, and then adIsLoaded chooses between starting the non-skippable ad and showing
            // the no-ads dialog.
            if(Lab.getInstance().isOnline()) {
                Lab.getInstance().sendCommand(OSCommands.Command.CHECK_VIDEO_ADS);

                if(Lab.getInstance().adIsLoaded()){
                    Lab.getInstance().showAnimation(showAnimation);
                    Lab.getInstance().sendCommand(OSCommands.Command.NON_SKIPABLE_VIDEO_AD_FOR_PAYED_LEVELS);
                    unsetInterface();
                }else {
                    Lab.getInstance().showAnimation(false);
                    unsetInterface();
                    final NoVideoAdsDialog noVideoAdsDialog = NoVideoAdsDialog.create();
                    noVideoAdsDialog.setShowAnimation(showAnimation);
                    getStage().addActor(noVideoAdsDialog);
                }
            }else{
                Lab.getInstance().showAnimation(false);
                unsetInterface();
                final NoConnectionDialog noConnectionDialog = NoConnectionDialog.createNoConnectionDialog();

                getStage().addActor(noConnectionDialog);
            }
        }
    }

    class NoClickListener extends ClickListener {
        public void clicked(InputEvent event, float x, float y) {

            addAction(Actions.sequence(Actions.scaleTo(0f, 0f, 0.2f), Actions.removeActor(), Actions.run(hideRunnable)));
            isVisible=false;
            Lab.getInstance().showAnimation(false);
            Lab.getInstance().showLevelScreen();
            unsetInterface();
        }
    }

    class HideRunnable implements Runnable {
        public void run() {

        }
    }
}
