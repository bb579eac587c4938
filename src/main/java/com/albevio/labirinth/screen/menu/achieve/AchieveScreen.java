/*
 * Builds a scrolling achievements menu and fills each panel with a progress percent, recomputed
 * from level and play statistics every time the screen is shown. The constructor lays out the
 * actors once and registers each panel in a map whose keys are both the panel titles and the
 * lookup keys for the update methods. On show, titles are set and localized, then each
 * achievement's percent is set. The all-achievements panel is updated last because it reads the
 * completion state of every other panel.
 */
package com.albevio.labirinth.screen.menu.achieve;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.Localize;
import com.albevio.labirinth.box.BoxConfig;
import com.albevio.labirinth.box.BoxStorage;
import com.albevio.labirinth.screen.BaseScreen;
import com.albevio.labirinth.screen.menu.ScreenTitle;
import com.albevio.labirinth.screen.menu.achieve.panel.AchievePanel;
import com.albevio.labirinth.screen.menu.achieve.panel.LevelAchievePanel;
import com.albevio.labirinth.ui.DistanceFieldLabel;
import com.albevio.labirinth.ui.ScaleButton;

public class AchieveScreen extends BaseScreen {

    private DistanceFieldLabel titleLabel;
    private Table achieveTable;
    private ObjectMap<String, AchievePanel> achieveMap;
    private BoxStorage boxStorage = Lab.getInstance().boxStorage();

    public AchieveScreen(Batch batch) {
        super(batch);
        // Set before the actors are created, so the base screen's ad handling sees it from the
        // start.
        needAd = false;
        // The background is added first, so every later actor draws on top of it.
        initBackground();
        initBackButton();
        initTopTitle();
        initAchievements();
    }

    private void initBackground() {
        Image background = new Image(Images.getInstance().getImage("common-menu", "background"));
        background.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        stage.addActor(background);
    }

    private void initBackButton() {
        ScaleButton backButton = new ScaleButton("common", "back-button");
        backButton.addListener(new BaseScreen.BackClickListener());
        backButton.smallButtonSize();
        backButton.asBackButton();
        stage.addActor(backButton);
    }

    private void initTopTitle() {
        ScreenTitle screenTitle = new ScreenTitle();
        titleLabel = screenTitle.getLabel();
        stage.addActor(screenTitle);
    }

    private void initAchievements() {
        achieveTable = new Table();
        achieveTable.top();
        // The table and the scroll pane share one height: the screen height minus the title block
        // and 80 more pixels.
        achieveTable.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight() - ScreenTitle.HEIGHT - ScreenTitle.TOP_PAD - 80);

        ScrollPane scroll = new ScrollPane(achieveTable);
        scroll.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight() - ScreenTitle.HEIGHT - ScreenTitle.TOP_PAD - 80);
        // With table height H - T - P - 80, this Y works out to 60 for any screen height H,
        // leaving 60 pixels below the list and a 20 pixel gap under the title.
        scroll.setY(Gdx.graphics.getHeight() - achieveTable.getHeight() - ScreenTitle.HEIGHT - ScreenTitle.TOP_PAD - 20);
        stage.addActor(scroll);

        // Each key is the panel's title. An update method that uses a different string gets null
        // back and fails on the setProgress call.
        achieveMap = new ObjectMap<>();

        addAchievePanel("Пройти все уровни на сложности \"Легко\"", "achieve-menu", "achieve-complete-easy-levels");
        addAchievePanel("Пройти все уровни на сложности \"Нормально\"", "achieve-menu", "achieve-complete-norm-levels");
        addAchievePanel("Пройти все уровни на сложности \"Сложно\"", "achieve-menu", "achieve-all-hard-levels");
        addAchievePanel("Пройти 20 уровней ни разу не коснувшись стен", "achieve-menu", "achieve-20-leves-no-wall-touch");
        addAchievePanel("Пройти 25 уровней ни разу не упав в лунку", "achieve-menu", "achieve-25-levels-no-fall");
        addAchievePanel("Пройти все уровни", "achieve-menu", "achieve-all-levels");
        // This panel is a LevelAchievePanel, which computes its own progress. It sits at this
        // point in the table order, between the all-levels row and the falls row.
        addAllLevelsHourPanel();
        addAchievePanel("Упасть в лунку 1000 раз", "achieve-menu", "achieve-fall-1000");
        addAchievePanel("Играть в лабиринт более 24 часов", "achieve-menu", "achieve-play-24");
        addAchievePanel("50 раз побить лучшее время", "achieve-menu", "achieve-50-time");
        addAchievePanel("За переход на секретный уровень", "achieve-menu", "achieve-secret-level");
        addAchievePanel("Получить все награды", "achieve-menu", "achieve-all-achieves");
    }

    /**
     * Rows are added in call order, so the on-screen order follows the calls in initAchievements
     * rather than the map, whose iteration order is not defined.
     */
    private void addAchievePanel(String name, String pack, String region) {
        AchievePanel panel = new AchievePanel();
        panel.setIcon(pack, region);
        achieveMap.put(name, panel);
        achieveTable.add(panel).row();
    }

    private void addAllLevelsHourPanel() {
        AchievePanel panel = new LevelAchievePanel();
        panel.setIcon("achieve-menu", "achieve-all-levels-in-hour");
        achieveMap.put("Пройти все уровни менее чем за час", panel);
        achieveTable.add(panel).row();
    }

    @Override
    public void backPressed() {
        Lab.getInstance().showMainMenuScreen();
    }

    @Override
    public void dispose() {
        // Each panel's percent label has a font of its own.
        for (AchievePanel panel : achieveMap.values()) {
            // Disposes the style font of each progress label before the base class disposes the
            // stage.
            panel.getProgressLabel().getStyle().font.dispose();
        }
        super.dispose();
    }

    @Override
    public void show() {
        // Titles are localized before the progress values are set. The base show runs only after
        // both.
        localize();
        updateAchievementsState();
        super.show();
    }

    private void localize() {
        Localize lc = Lab.getInstance().lc();
        titleLabel.setText(lc.translate("Достижения"));

        // Each pass sets the raw key as the title and then has the panel localize it.
        for (String achieveName : achieveMap.keys()) {
            AchievePanel panel = achieveMap.get(achieveName);
            panel.setTitle(achieveName);
            panel.localize();
        }
    }

    /**
     * Order matters only for the last call. updateCompleteAllAchieves counts the completed panels,
     * so it must run after the others have set their progress.
     */
    private void updateAchievementsState() {
        updateCompleteAllEasyLevelsAchieve();
        updateCompleteAllNormalLevelsAchieve();
        updateCompleteAllHardLevelsAchieve();
        updateComplete20LevelsWithoutScreenTouch();
        updateComplete25LevelsWithoutFallToHole();
        updateCompleteAllLevelsAchieve();
        updateCompleteAllLevelsInOneHourAchieve();
        updateFallToHole1000Times();
        updatePlayMoreThan24Hours();
        updateBeatTheBestTime50Times();
        updateOpenSecretLevelAchieve();
        updateCompleteAllAchieves();
    }

    private void updateCompleteAllEasyLevelsAchieve() {
        String easyBoxName = "1";
        int levelCount = boxStorage.getLevelCount(easyBoxName);
        int completedLevelCount = boxStorage.getOpenedLevelCount(easyBoxName);
        // Integer division rounds down: 7 of 30 opened levels gives 700 / 30 = 23. The level count
        // must be nonzero.
        int percent = completedLevelCount * 100 / levelCount;

        achieveMap.get("Пройти все уровни на сложности \"Легко\"").setProgress(percent);
    }

    private void updateCompleteAllNormalLevelsAchieve() {
        String normalBoxName = "2";
        int levelCount = boxStorage.getLevelCount(normalBoxName);
        int completedLevelCount = boxStorage.getOpenedLevelCount(normalBoxName);
        int percent = completedLevelCount * 100 / levelCount;
        achieveMap.get("Пройти все уровни на сложности \"Нормально\"").setProgress(percent);
    }

    private void updateCompleteAllHardLevelsAchieve() {
        int levelCount = 0;
        int completedLevelCount = 0;
        // Adds up every config named "3" and uses the config's own levelCount rather than
        // getLevelCount.
        for (BoxConfig bConf:boxStorage.getConfigs()){
            if(bConf.boxUnicalName.equals("3")){
                levelCount += bConf.levelCount;
                completedLevelCount += boxStorage.getOpenedLevelCount(bConf.boxUnicalName);
            }
        }
        // No matching config leaves levelCount at zero, and this division then throws
        // ArithmeticException.
        int percent = completedLevelCount * 100 / levelCount;
        achieveMap.get("Пройти все уровни на сложности \"Сложно\"").setProgress(percent);
    }

    private void updateCompleteAllImpossibleLevelsAchieve() {
        int levelCount = 0;
        int completedLevelCount = 0;
        for (BoxConfig config : boxStorage.getConfigs()) {
            // Sums levels only over boxes flagged boxForMoney. No call in updateAchievementsState
            // reaches this method.
            if (config.boxForMoney) {
                levelCount += boxStorage.getLevelCount(config.boxUnicalName);
                completedLevelCount += boxStorage.getOpenedLevelCount(config.boxUnicalName);
            }
        }

        int percent = completedLevelCount * 100 / levelCount;

        achieveMap.get("Пройти все уровни на сложности \"Оригинальная\"").setProgress(percent);
    }

    private void updateComplete20LevelsWithoutScreenTouch() {
        int maxCount = 20;
        int completedLevelCount = boxStorage.getTotalLevelCountWithNoWallTouch();

        // Clamping keeps the percent at no more than 100. For example, 35 levels gives 20, so 20 *
        // 100 / 20 = 100.
        if(completedLevelCount > maxCount)
            completedLevelCount = maxCount;

        int percent = completedLevelCount * 100 / maxCount;

        achieveMap.get("Пройти 20 уровней ни разу не коснувшись стен").setProgress(percent);
    }

    private void updateComplete25LevelsWithoutFallToHole() {
        int maxCount = 25;
        int completedLevelCount = boxStorage.getTotalLevelCountWithNoHoleFall();

        if(completedLevelCount > maxCount)
            completedLevelCount = maxCount;

        int percent = completedLevelCount * 100 / maxCount;

        achieveMap.get("Пройти 25 уровней ни разу не упав в лунку").setProgress(percent);
    }

    private void updateCompleteAllLevelsAchieve() {
        int totalLevelCount = 0;
        int completedLevelCount = 0;

        // This local shadows the field but comes from the same Lab instance.
        BoxStorage boxStorage = Lab.getInstance().boxStorage();

        for (BoxConfig config: boxStorage.getConfigs()) {
            totalLevelCount += config.levelCount;

            // Level numbers are 1-based. A level counts as completed only when its stored time is
            // above zero.
            for(int levelNumber = 1; levelNumber <= config.levelCount; levelNumber++) {
                int levelTime = boxStorage.getLevelTime(config.boxUnicalName, levelNumber);
                if(levelTime > 0) {
                    completedLevelCount++;
                }
            }
        }

        // For example, 45 timed levels out of 120 gives 4500 / 120 = 37.
        int percent = completedLevelCount * 100 / totalLevelCount;

        achieveMap.get("Пройти все уровни").setProgress(percent);
    }

    private void updateCompleteAllLevelsInOneHourAchieve() {
        ((LevelAchievePanel)achieveMap.get("Пройти все уровни менее чем за час")).update();
    }

    private void updateFallToHole1000Times() {
        int max = 1000;
        int fallCount = Lab.getInstance().sets().getTotalFallToHoleCount();

        if(fallCount > max)
            fallCount = max;

        // For example, 250 falls gives 25000 / 1000 = 25.
        int percent = fallCount * 100 / max;

        achieveMap.get("Упасть в лунку 1000 раз").setProgress(percent);
    }

    private void updatePlayMoreThan24Hours() {
        // 86400 seconds. After the clamp the product is at most 8,640,000, which fits in an int.
        int secondsInDay = 24 * 60 * 60;
        int playSeconds = Lab.getInstance().sets().getTotalPlayTime();

        if(playSeconds > secondsInDay)
            playSeconds = secondsInDay;

        // For example, 43200 seconds of play gives 50.
        int percent = playSeconds * 100 / secondsInDay;

        achieveMap.get("Играть в лабиринт более 24 часов").setProgress(percent);
    }

    private void updateBeatTheBestTime50Times() {
        int maxBeatCount = 50;
        int beatCount = Lab.getInstance().sets().getBeatTheBestTimeCount();

        if(beatCount > maxBeatCount)
            beatCount = maxBeatCount;

        int percent = beatCount * 100 / maxBeatCount;

        achieveMap.get("50 раз побить лучшее время").setProgress(percent);
    }

    private void updateOpenSecretLevelAchieve() {
        int progress = 0;
        // The flag is read with a default of false, so progress stays 0 until the flag is stored
        // as true.
        if(Lab.getInstance().sets().getBoolean("secret-level-opened", false)) {
            progress = 100;
        }

        AchievePanel panel = achieveMap.get("За переход на секретный уровень");
        panel.setProgress(progress);
        // A pass-or-fail achievement, so the bar and the percent label are hidden and the value
        // set above is kept only for isCompleted.
        panel.getProgressBar().setVisible(false);
        panel.getProgressLabel().setVisible(false);
    }

    private void updateCompleteAllAchieves() {
        // every achievement except this one
        int achievesToComplete = achieveMap.size - 1;
        int completedAchieveCount = 0;

        for (AchievePanel panel : achieveMap.values()) {
            // Compared by reference to the all-achievements panel, so only that one is skipped.
            if(panel != achieveMap.get("Получить все награды") && panel.isCompleted()) {
                completedAchieveCount++;
            }
        }

        // For example, 5 completed of 11 gives 500 / 11 = 45. All 11 completed gives exactly 100.
        int percent = completedAchieveCount * 100 / achievesToComplete;

        achieveMap.get("Получить все награды").setProgress(percent);
    }
}
