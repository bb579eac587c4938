/*
 * Pooled modal dialog with a centred message panel and two text buttons, drawn over a full-screen
 * dark shadow. create() takes an instance from the libGDX pool, sets it visible (which loads the
 * translated texts), scales it up from its centre and registers it with Lab as the current dialog
 * interface; the caller still adds it to a stage. hideDialog and both buttons shrink it, remove it
 * from its parent and return it to the pool through HideRunnable. The try-again button saves a
 * zero-hole try count and restarts the game screen. The video button clears the box's try counts
 * and then either requests a video ad or shows a no-video dialog.
 */
package com.albevio.labirinth.screen.game;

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
import com.albevio.labirinth.screen.menu.level.NoVideoAdsDialog;
import com.albevio.labirinth.sys.OSCommands;
import com.albevio.labirinth.ui.DistanceFieldLabel;
import com.albevio.labirinth.ui.TextScaleButton;

public class VideoDialog extends Group implements DialogInterface {

    /**
     * Static, so it is loaded once when the class is first used; Images must already be set up at
     * that point.
     */
    private static final TextureRegion DARK_SHADOW = Images.getInstance().getImage("common", "dark-shadow");

    private DistanceFieldLabel showVideoButtonText;
    private DistanceFieldLabel tryAgainButtonText;
    private DistanceFieldLabel panelText;

    /**
     * One runnable per instance, reused by every close sequence. It frees this dialog to the pool,
     * so a later create() gets it back with its labels and listeners already built.
     */
    private VideoDialog.HideRunnable hideRunnable = new HideRunnable();

    /**
     * Tracked apart from Actor visibility and reported by isDialogVisible; close paths clear it at
     * once, before the shrink animation ends.
     */
    private boolean isVisible = false;
    
    private int mLevelTime = 0;

    @Override
    public boolean isDialogVisible() {
        return isVisible;
    }

    @Override
    public void hideDialog() {
        // Removal comes before Pools.free, so a reused instance starts with no parent.
        addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.2f), Actions.removeActor(), Actions.run(hideRunnable)));
        isVisible = false;
        unsetInterface();
    }

    @Override
    public void unsetInterface() {
        Lab.getInstance().unsetDialogInterface();
    }

    class HideRunnable implements Runnable {

        @Override
        public void run() {

            Pools.free(VideoDialog.this);

        }

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(getColor());
        // Drawn before super.draw applies the group transform, so the shadow stays full size while
        // the children scale in or out.
        batch.draw(DARK_SHADOW, 0, 0, getWidth(), getHeight());

        super.draw(batch, parentAlpha);
    }

    public VideoDialog() {
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        initPanelAndButtons();

    }

    private void initPanelAndButtons() {

        Color fontColor = new Color(0.3921f, 0.0745f, 0, 1);

        Image panel = new Image(Images.getInstance().getImage("common", "exit-dialog-panel"));
        // Panel is 75% of screen width with a height of 0.2117 of the width, centred. A 1000 px
        // wide screen gives 750 × about 212 px.
        panel.setSize(0.75f * Gdx.graphics.getWidth(), 0.2117f * Gdx.graphics.getWidth());
        panel.setPosition((Gdx.graphics.getWidth() - panel.getWidth()) / 2, (Gdx.graphics.getHeight() - panel.getHeight()) / 2);

        addActor(panel);

        Table panelTable = new Table();
        panelTable.setSize(panel.getWidth(), panel.getHeight());
        panelTable.setPosition(panel.getX(), panel.getY());
        addActor(panelTable);

        panelText = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        panelText.setFontScale(Gdx.graphics.getWidth() / 1200f);

        panelText.getStyle().fontColor = fontColor;

        panelTable.add(panelText);

        float buttonWidth = (Gdx.graphics.getWidth() * 0.1843f);
        float buttonHeight = (Gdx.graphics.getWidth() * 0.0632f);

        // Buttons sit below the panel with their top 5% of their height above its bottom edge. At
        // 1000 px width: height 63.2, y = panelY − 60.04.
        float buttonY = panel.getY() - 0.95f * buttonHeight;

        TextScaleButton tryAgainButton = new TextScaleButton("main-menu", "exit-dialog-button");
        tryAgainButton.setFontScale(Gdx.graphics.getWidth() / 1200f);
        tryAgainButton.addListener(new TryAgainClickListener());

        tryAgainButtonText = tryAgainButton.getLabel();

        tryAgainButton.getLabel().getStyle().fontColor = fontColor;

        tryAgainButton.setSize(buttonWidth, buttonHeight);

        // Try-again sits at the panel's right edge with a 1% gap, and the video button one width
        // plus 1% further left. Panel right at 875 gives x ≈ 688.9 and ≈ 502.8.
        tryAgainButton.setPosition(panel.getRight() - buttonWidth * 1.01f, buttonY);

        addActor(tryAgainButton);

        TextScaleButton showVideoButton = new TextScaleButton("main-menu", "exit-dialog-button");
        showVideoButton.setFontScale(Gdx.graphics.getWidth() / 1200f);

        showVideoButton.addListener(new ShowVideoClickListener());

        showVideoButtonText = showVideoButton.getLabel();
        showVideoButtonText.getStyle().fontColor = fontColor;

        showVideoButton.setSize(buttonWidth, buttonHeight);
        showVideoButton.setPosition(tryAgainButton.getX() - buttonWidth * 1.01f, buttonY);

        addActor(showVideoButton);

        isVisible = true;

    }

    @Override
    public void setVisible(boolean visible) {

        // Texts are reloaded on every setVisible(true), so a pooled instance picks up the current
        // locale. The literals are translation keys.
        if (visible) {
            this.panelText.setText(Lab.getInstance().lc().translate("Не получается докатить шар до финиша?*Открой следующий уровень, просмотрев видео"));

            this.tryAgainButtonText.setText(Lab.getInstance().lc().translate("Нет"));
            this.showVideoButtonText.setText(Lab.getInstance().lc().translate("Да"));
        }

        isVisible = visible;
        toFront();
        super.setVisible(visible);
    }

    class TryAgainClickListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {

            Lab.getInstance().unsetDialogInterface();

            int levelNumber = Lab.getInstance().sets().getPlayLevelNumber();
            String box = Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName;

            BoxStorage bs = Lab.getInstance().boxStorage();
            int lastLevel = bs.getLastOpenedLevel(box);

            // Same rule as the pause menu: only the last opened level gets its tries stored, here
            // with a hole count of 0.
            if (lastLevel == levelNumber) {
                Lab.getInstance().sets().saveTryCountsForLevel(Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName, levelNumber + "-0");
            }

            addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.2f), Actions.removeActor(), Actions.run(hideRunnable)));
            // The game screen is shown at once while the dialog is still shrinking.
            Lab.getInstance().showGameScreen();
            isVisible = false;
        }

    }

    class ShowVideoClickListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {

            addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.2f), Actions.removeActor(), Actions.run(hideRunnable)));

            Lab.getInstance().sendCommand(OSCommands.Command.CHECK_VIDEO_ADS);
            
            String box = Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName;
            int level = Lab.getInstance().sets().getPlayLevelNumber();
            
            
            int levelTime = Lab.getInstance().boxStorage().getLevelTime(box, level);

            // Both branches unregister the dialog and delete the box's try counts. A loaded ad
            // gets a non-skippable video command; otherwise a NoVideoAdsDialog is added without
            // its show animation.
            if (Lab.getInstance().adIsLoaded()) {

            	    Lab.getInstance().unsetDialogInterface();

                    addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.2f), Actions.removeActor(), Actions.run(hideRunnable)));

                    isVisible = false;

                    Lab.getInstance().sets().deleteTryCountsForLevel(box);
                    Lab.getInstance().sendCommand(OSCommands.Command.NON_SKIPABLE_VIDEO_AD);

            } else {
            	
	            	Lab.getInstance().unsetDialogInterface();
	
	                addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.2f), Actions.removeActor(), Actions.run(hideRunnable)));
	
	                isVisible = false;
	                
	                Lab.getInstance().sets().deleteTryCountsForLevel(box);
	                
	                NoVideoAdsDialog noVideoAdsDialog = NoVideoAdsDialog.create();
	                noVideoAdsDialog.setShowAnimation(false);
	                // getStage is still set here because removal only happens after the 0.2 s
	                // shrink.
	                getStage().addActor(noVideoAdsDialog);
            }

        }

    }

    public static VideoDialog createVideoDialog() {
        return VideoDialog.create();
    }

    public static VideoDialog create() {

        // Builds a new dialog through the no-arg constructor when the pool is empty, otherwise
        // returns a freed one.
        VideoDialog videoDialog = Pools.obtain(VideoDialog.class);
        videoDialog.setVisible(true);
        videoDialog.setScale(0);
        videoDialog.setOrigin(videoDialog.getWidth() / 2f, videoDialog.getHeight() / 2f);
        videoDialog.addAction(Actions.scaleTo(1, 1, 0.2f));

        Lab.getInstance().setDialogInterface(videoDialog);

        return videoDialog;
    }

    public boolean isVsisble() {
        return isVisible;
    }

    public void setLevelTime(int levelTime) {
        this.mLevelTime = levelTime;
    }
    
    public void hide() {
        addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.2f)));
        // Shrinks and hides after 0.2 s, but keeps the dialog attached, in neither the pool nor
        // unregistered, and leaves isVisible unchanged.
        addAction(Actions.sequence(Actions.delay(0.2f), Actions.visible(false)));
    }

}
