/*
 * Level-completion variant of the achievement row. It removes the inherited bar and percentage
 * label and shows one line of completed/total levels and the total time. update pulls the counts
 * and time from box storage, recomputes completion, toggles the caption, icon and "?", and
 * rebuilds the text. Until update runs, all counters are zero.
 */
package com.albevio.labirinth.screen.menu.achieve.panel;

import com.badlogic.gdx.Gdx;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.Localize;
import com.albevio.labirinth.ui.DistanceFieldLabel;

/**
 * Панель, показывающая количество пройденных уровней
 */
public class LevelAchievePanel extends AchievePanel{

    /**
     * Seconds, matching how getTime splits totalTime into minutes and seconds.
     */
    public static final int ONE_HOUR = 60 * 60;
    private DistanceFieldLabel resultLabel;

    private int completedLevelCount;
    private int totalLevelCount;
    private int totalTime;

    public LevelAchievePanel(){
        super();

        // Detaches both from their table. The fields stay set.
        progressBar.remove();
        progressLabel.remove();
        initResultLabel();

    }

    private void initResultLabel(){

        resultLabel = new DistanceFieldLabel(Lab.getInstance().getLocaleFontName());
        resultLabel.setFontScale(Gdx.graphics.getWidth() / 1600f);
        resultLabel.setColor(FONT_COLOR);
        panelGroup.addActor(resultLabel);

    }

    @Override
    public boolean isCompleted() {
        // Needs every level done within the hour. For example, 30/30 in 3600 s is true, while
        // 30/30 in 3601 s or 29/30 is false.
        return completedLevelCount == totalLevelCount && totalTime <= ONE_HOUR;
    }

    public void update(){
        completedLevelCount = Lab.getInstance().boxStorage().getCompletedLevelCount();
        totalLevelCount = Lab.getInstance().boxStorage().getTotalLevelCount();
        totalTime = Lab.getInstance().boxStorage().getTotalLevelTime();

        boolean completed = isCompleted();
        completedLabel.setVisible(completed);
        questLabel.setVisible(!completed);
        iconImage.setVisible(completed);

        Localize lc = Lab.getInstance().lc();
        String levelString = lc.translate("Уровни");
        String timeString = lc.translate("Время");

        resultLabel.setText(levelString + ": " + completedLevelCount+ "/"+totalLevelCount+"   " + timeString + ": " + getTime());
        // Centred after setText because the preferred width depends on the new text. Placed at 12%
        // of the panel height.
        resultLabel.setPosition((panelGroup.getWidth() - resultLabel.getPrefWidth()) / 2f, panelGroup.getHeight() * 0.12f);

    }

    /**
     * For example, 125 s gives minCount 2 and secCount 5, so the result is "02", "05" with the
     * translated units. 45 s gives only the seconds part. Minutes of 100 or more print unpadded.
     */
    private String getTime() {

        int minCount = totalTime / 60;
        int secCount = totalTime % 60;

        String minCountStr = "" + minCount;
        if(minCount < 10){
            minCountStr = "0" + minCount;
        }

        String secCountStr = "" + secCount;
        if(secCount < 10){
            secCountStr = "0" + secCount;
        }

        Localize lc = Lab.getInstance().lc();
        String secStr = lc.translate("сек");
        String minStr = lc.translate("мин");

        if(minCount <= 0){
            return secCountStr + " " + secStr;
        }

        return minCountStr + " " + minStr + " " + secCountStr + " " + secStr;
    }
}
