/*
 * Builds and runs the end-of-level overlay: a darkened full-screen backdrop with a centred panel
 * that shows the level number, the player's time, the best time, a record notice and four buttons
 * (menu, replay, share, next). The owner should call setLevelNumber, setTime and setLastLevelInBox
 * before show, because show runs localize, which builds every label's text from those fields. show
 * pops the panel in with a scale animation. Each button's listener resets counters kept by Lab,
 * then hides the panel and switches screen after a delay, or sends an OS command. The panel then
 * removes itself from its parent.
 */
package com.albevio.labirinth.screen.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.Localize;
import com.albevio.labirinth.TTFFonts;
import com.albevio.labirinth.screen.game.level.Level;
import com.albevio.labirinth.sys.OSCommands;
import com.albevio.labirinth.ui.DistanceFieldLabel;
import com.albevio.labirinth.ui.ScaleButton;

public class WinPanel extends Group {

    /**
     * Stretched over the whole group in draw, behind the panel, to dim the game underneath.
     */
    private TextureRegion darkShadow;

    private Group contentPanel;

    private Table contentTable;

    private ScaleButton shareButton;
    private ScaleButton replayButton;
    private ScaleButton menuButton;
    private ScaleButton nextButton;

    private Label titleLabel;
    private Label timeLabel;
    private Label bestTimeLabel;
    private Label beatBestTimeLabel;

    private Label shareLabel;
    private Label menuLabel;
    private Label againLabel;
    private Label nextLabel;

    private Color mainFontColor;
    private int levelNumber;
    private int time;
    private int bestTime;
    /**
     * Fixed height for the record row, so the layout keeps that row's space even when the record
     * label is hidden.
     */
    private float labelHeight;
    /**
     * When true, the next button opens the buy dialog instead of advancing to the next level.
     */
    private boolean showBuyDialog;

    public WinPanel(){

        darkShadow = Images.getInstance().getImage("common", "dark-shadow");
        mainFontColor = new Color(96f / 255f, 34f / 255f, 19f / 255f, 1);

        labelHeight = Gdx.graphics.getHeight() * 0.1f;

        // The panel and table are sized from this group, so the group must be sized first.
        // initContentTable needs contentPanel, and initButtons needs contentTable.
        setSize(Gdx.graphics.getWidth(),Gdx.graphics.getHeight());
        initContentPanel();
        initContentTable();
        initButtons();

        // Gives the fields values before show. With 586 against 566 the record label is hidden and
        // the beat counter is not increased.
        setTime(586,566);
    }

    private void initContentPanel(){
        contentPanel = new Group();
        // Both dimensions come from screen width, so the panel keeps a fixed aspect ratio whatever
        // the screen height.
        contentPanel.setSize(Gdx.graphics.getWidth() * 0.789f, Gdx.graphics.getWidth() * 0.4984f);
        contentPanel.setPosition((getWidth() - contentPanel.getWidth()) / 2f, (getHeight() - contentPanel.getHeight()) / 2f);
        // Centred origin makes the scale animations in show and hide grow and shrink about the
        // panel's middle.
        contentPanel.setOrigin(contentPanel.getWidth() / 2f, contentPanel.getHeight() / 2f);
        addActor(contentPanel);

        Image background = new Image(Images.getInstance().getImage("game", "win-panel-background"));
        background.setSize(contentPanel.getWidth(),contentPanel.getHeight());
        contentPanel.addActor(background);
    }

    private void initContentTable(){
        contentTable = new Table();
        contentTable.setSize(contentPanel.getWidth() * 0.9f, contentPanel.getHeight() * 0.9f);
        contentTable.setPosition((contentPanel.getWidth() - contentTable.getWidth()) / 2f, (contentPanel.getHeight() - contentTable.getHeight()) / 2f);
        contentTable.top();
        contentPanel.addActor(contentTable);

        initLabels();
    }

    private void initLabels(){
        // Matches the four button columns added in initButtons, so these single-label rows span
        // the full table width.
        int colSpan = 4;
        Color greenColor = new Color(0f, 83f / 255f, 3f / 255f, 1);
        BitmapFont font30 = TTFFonts.getInstance().getFont(Gdx.graphics.getWidth() / 30);
        Label.LabelStyle mainLabelStyle = new Label.LabelStyle(font30, mainFontColor);
        Label.LabelStyle greenLabelStyle = new Label.LabelStyle(font30, greenColor);
        // Scales text with screen width. On a screen 1800 pixels wide this gives 2.0.
        float fontScale = Gdx.graphics.getWidth() / 900f;

        titleLabel = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        titleLabel.setColor(mainFontColor);
        titleLabel.setFontScale(fontScale);
        contentTable.add(titleLabel).colspan(colSpan).row();

        timeLabel = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        timeLabel.setColor(mainFontColor);
        timeLabel.setFontScale(fontScale);
        contentTable.add(timeLabel).colspan(colSpan).padTop(Gdx.graphics.getHeight()*0.07f).row();

        bestTimeLabel = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        bestTimeLabel.setColor(mainFontColor);
        bestTimeLabel.setFontScale(fontScale);
        contentTable.add(bestTimeLabel).colspan(colSpan).padTop(Gdx.graphics.getHeight()*0.03f).row();

        beatBestTimeLabel = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        beatBestTimeLabel.setColor(greenColor);
        beatBestTimeLabel.setFontScale(fontScale);
        // expand lets this row take the spare height, pushing the button rows to the bottom of the
        // table.
        contentTable.add(beatBestTimeLabel).height(labelHeight).colspan(colSpan).expand().row();
    }

    /**
     * The 0.5 s delay is longer than hide's 0.2 s animation, so the panel finishes shrinking
     * before the screen changes. The panel then detaches itself from its parent.
     */
    private void showGameScreenWithDelay(){
        hide();
        addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                Lab.getInstance().showGameScreen();
                WinPanel.this.remove();
            }
        })));
    }

    public void setShowBuyDialog(boolean showBuyDialog) {
        this.showBuyDialog = showBuyDialog;
    }

    private void initButtons(){
        float buttonSize = Gdx.graphics.getWidth() * 0.08f;

        menuButton = new ScaleButton("game", "win-panel-return-to-menu-button");
        menuButton.addListener(new MenuClickListener());
        menuButton.setSize(buttonSize,buttonSize);
        // Four expandX cells share the width evenly. The labels added below take the same columns
        // in the next row.
        contentTable.add(menuButton).size(buttonSize,buttonSize).expandX();
        replayButton = new ScaleButton("game", "win-panel-replay-button");
        replayButton.addListener(new PlayAgainClickListener());
        replayButton.setSize(buttonSize,buttonSize);
        contentTable.add(replayButton).size(buttonSize).expandX();
        shareButton = new ScaleButton("game", "win-panel-share");
        shareButton.addListener(new ShareListener());
        shareButton.setSize(buttonSize,buttonSize);
        contentTable.add(shareButton).size(buttonSize).expandX();
        nextButton = new ScaleButton("game", "win-panel-next-level-button");
        nextButton.addListener(new NextLevelClickListener());
        nextButton.setSize(buttonSize,buttonSize);
        contentTable.add(nextButton).size(buttonSize).expandX();
        contentTable.row();

        BitmapFont font30 = TTFFonts.getInstance().getFont(Gdx.graphics.getWidth() / 30);
        Label.LabelStyle mainLabelStyle = new Label.LabelStyle(font30, mainFontColor);

        // Smaller than the title scale: 1200 pixels of width gives 1.0.
        float fontScale = Gdx.graphics.getWidth() / 1200f;

        menuLabel = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        menuLabel.setColor(mainFontColor);
        menuLabel.setFontScale(fontScale);
        contentTable.add(menuLabel);

        againLabel = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        againLabel.setColor(mainFontColor);
        againLabel.setFontScale(fontScale);
        contentTable.add(againLabel);

        shareLabel = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        shareLabel.setColor(mainFontColor);
        shareLabel.setFontScale(fontScale);
        contentTable.add(shareLabel);

        nextLabel = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        nextLabel.setColor(mainFontColor);
        nextLabel.setFontScale(fontScale);
        contentTable.add(nextLabel);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Tints the shadow with the group's own colour, so changes to the group's colour or alpha
        // also affect the backdrop.
        batch.setColor(getColor());
        batch.draw(darkShadow, 0, 0, getWidth(), getHeight());

        super.draw(batch, parentAlpha);
    }

    public void show(){
        // Every sixth completion counted by Lab triggers a full-screen ad. The counter is reset
        // first, so the next ad needs another six.
        if (Lab.getInstance().getLevelCompleteCounter() >= 6){
            Lab.getInstance().resetLevelCompleteCounter();
            Lab.getInstance().sendCommand(OSCommands.Command.FULL_SCREEN_ADMOB);
        }
        toFront();
        // Re-adding keeps the panel attached as the last child, so it draws above the rest of the
        // group.
        addActor(contentPanel);
        // Starting at zero makes the 0.2 s scaleTo grow the panel from nothing to full size.
        contentPanel.setScale(0f);
        contentPanel.addAction(Actions.scaleTo(1f, 1f, 0.20f));
        setVisible(true);
        Lab.getInstance().showAnimation(false);

        localize();
    }

    private void localize(){
        Localize lc = Lab.getInstance().lc();
        titleLabel.setText(lc.translate("Вы прошли УРОВЕНЬ") + " " + levelNumber);
        timeLabel.setText(lc.translate("Ваше время") + ": " + getTimeInMinutesAndSeconds(time));
        // A best time of 0 means none is recorded yet. The current time is shown as best, and the
        // field keeps that value afterwards.
        if (bestTime == 0){
            bestTime = time;
        }
        bestTimeLabel.setText(lc.translate("Лучшее время") + ": " + getTimeInMinutesAndSeconds(bestTime));
        beatBestTimeLabel.setText(lc.translate("Вы побили рекорд!!!"));

        menuLabel.setText(lc.translate("Меню"));
        againLabel.setText(lc.translate("Еще раз"));
        nextLabel.setText(lc.translate("Дальше"));
        shareLabel.setText(lc.translate("Поделиться"));
    }

    /**
     * Splits seconds into minutes and zero-padded seconds, for example 125 gives 2:05 and 60 gives
     * 1:00.
     */
    private String getTimeInMinutesAndSeconds(int timeInSeconds){
        int minuteCount = timeInSeconds / 60;
        int secondCount = timeInSeconds % 60;
        String secondsCountString = "" + secondCount;
        if (secondCount < 10){
            secondsCountString = "0" + secondsCountString;
        }
        return minuteCount + ":" + secondsCountString;
    }

    public void setLevelNumber(int levelNumber){
        this.levelNumber = levelNumber;
    }

    public void setTime(int time, int bestTime){
        this.time = time;
        this.bestTime = bestTime;
        // With no recorded best (0) the target becomes the current time, and time < time is false,
        // so no record is claimed. For example, time 40 against best 55 shows the notice.
        int bestTimeToBeat = bestTime == 0 ? time : bestTime;

        beatBestTimeLabel.setVisible(time < bestTimeToBeat);
        if (beatBestTimeLabel.isVisible()){
            // Runs on every call where the best time is beaten, so calling setTime twice counts
            // twice.
            Lab.getInstance().sets().increaseBeatTheBestTimeCount();
        }
    }

    public void hide(){
        contentPanel.addAction(Actions.sequence(Actions.scaleTo(0f,0f, 0.20f)));
        // The delay matches the 0.2 s shrink, so the group becomes invisible only after the panel
        // has vanished.
        addAction(Actions.sequence(Actions.delay(0.2f), Actions.visible(false)));
    }

    public void setLastLevelInBox(boolean lastLevelInBox){
        // Only visibility changes. The table cells stay, so the other buttons keep their
        // positions.
        nextButton.setVisible(!lastLevelInBox);
        nextLabel.setVisible(!lastLevelInBox);
    }

    class NextLevelClickListener extends ClickListener{

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Both ad counters are reset whichever branch runs, including when the buy dialog is
            // shown.
            Lab.getInstance().resetHoleCountForFullscreenAd();
            Lab.getInstance().resetReplayCounter();
            // In the buy-dialog branch nothing is loaded and the panel stays visible behind the
            // dialog.
            if (showBuyDialog){
                Lab.getInstance().getGameScreen().showBuyDialog();
            }else{
                Lab.getInstance().increaseLevelCompleteCounter();
                int nextLevelNumber = levelNumber + 1;
                String box = Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName;
                // The next level is read from the currently selected box, by number one past the
                // finished level. The level object and its number are both stored before the
                // screen switch.
                Level nextLevel= Level.loadLevel(box, nextLevelNumber);
                Lab.getInstance().sets().setPlayLevel(nextLevel);
                Lab.getInstance().sets().setPlayLevelNumber(nextLevelNumber);
                showGameScreenWithDelay();
            }


        }
    }

    class ShareListener extends ClickListener{

        @Override
        public void clicked(InputEvent event, float x, float y) {

            GameScreen gameScreen = Lab.getInstance().getGameScreen();
            // Level and time come from the game screen, not from this panel's fields.
            int level = gameScreen.getLevelNumber();
            int time = gameScreen.getCurrentLevelTime();

            String link = "https://play.google.com/store/apps/details?id=com.callevex.labirinth";

            String message = Lab.getInstance().lc().translate("Labirinth: я прошел уровень");
            message += " " + level + " ";
            message += Lab.getInstance().lc().translate("за") + " " + getTimeInMinutesAndSeconds(time);
            // The message is assembled from separately translated fragments, with the formatted
            // time between them and the link appended last.
            message += Lab.getInstance().lc().translate(". Сможешь побить мой рекорд? Скачай и попробуй");
            message += " " + link;


            // The message is stored in settings before the SHARE command is sent.
            Lab.getInstance().sets().setShareMessage(message);
            Lab.getInstance().sendCommand(OSCommands.Command.SHARE);
        }
    }

    class PlayAgainClickListener extends ClickListener{

        @Override
        public void clicked(InputEvent event, float x, float y) {
            Lab.getInstance().resetHoleCountForFullscreenAd();

            // After ten or more replays a full-screen ad is sent and the replay counter goes back
            // to zero.
            if (Lab.getInstance().getReplayCounter() >= 10){
                Lab.getInstance().sendCommand(OSCommands.Command.FULL_SCREEN_ADMOB);
                Lab.getInstance().resetReplayCounter();
            }

            // The stored play level is left untouched, so the game screen is reopened with the
            // same level.
            showGameScreenWithDelay();
        }
    }

    class MenuClickListener extends ClickListener{

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The same delay as showGameScreenWithDelay lets the shrink animation finish. Here the
            // counters are reset only after the menu screen is requested.
            hide();
            addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    Lab.getInstance().showMainMenuScreen();
                    Lab.getInstance().resetHoleCountForFullscreenAd();
                    Lab.getInstance().resetReplayCounter();
                    WinPanel.this.remove();
                }
            })));
        }
    }

}
