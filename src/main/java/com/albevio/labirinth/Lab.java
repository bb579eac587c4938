/*
 * A singleton libGDX Game that owns the shared sprite batch, sounds, settings, fonts,
 * translations, box and ball storages, and every screen, and switches between those screens.
 * create() builds only the batch, sounds, settings and loading screen, then shows that screen.
 * loadStorages() builds the rest and calls initScreens(), so screen switches assume it has already
 * run. Many show and reset methods replace screen instances before use. Dialogs are added to a
 * Stage that the caller must supply through setStage first. Platform flags, ad counters and
 * optional OSCommands calls are also routed through this one instance.
 */
package com.albevio.labirinth;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.albevio.labirinth.ball.BallStorage;
import com.albevio.labirinth.box.BoxConfig;
import com.albevio.labirinth.box.BoxStorage;
import com.albevio.labirinth.screen.BaseScreen;
import com.albevio.labirinth.screen.editor.EditorScreen;
import com.albevio.labirinth.screen.editor.lablevels.EditorLevelScreen;
import com.albevio.labirinth.screen.game.GameScreen;
import com.albevio.labirinth.screen.game.level.Level;
import com.albevio.labirinth.screen.load.LoadingScreen;
import com.albevio.labirinth.screen.menu.achieve.AchieveScreen;
import com.albevio.labirinth.screen.menu.box.BoxScreen;
import com.albevio.labirinth.screen.menu.box.DownloadProgressDialog;
import com.albevio.labirinth.screen.menu.info.InfoScreen;
import com.albevio.labirinth.screen.menu.level.BrokenMapDialog;
import com.albevio.labirinth.screen.menu.level.LevelButton;
import com.albevio.labirinth.screen.menu.level.LevelScreen;
import com.albevio.labirinth.screen.menu.level.NoVideoAdsDialog;
import com.albevio.labirinth.screen.menu.main.MainMenuScreen;
import com.albevio.labirinth.screen.menu.pinball.PinballScreen;
import com.albevio.labirinth.screen.menu.settings.ButtonPanel;
import com.albevio.labirinth.screen.menu.settings.SettingsScreen;
import com.albevio.labirinth.screen.menu.settings.calibrate.CalibrateScreen;
import com.albevio.labirinth.screen.menu.settings.language.LanguageScreen;
import com.albevio.labirinth.screen.menu.settings.sound.SoundScreen;
import com.albevio.labirinth.sys.OSCommands;
import com.albevio.labirinth.ui.ScaleButton;

public class Lab extends Game {
    /**
     * In the shown code both flags are read only in create(), where they gate the version
     * migration and the ad counter resets; both are true, so those blocks always run.
     */
    public static final boolean UPD_1 = true;
    public static final boolean UPD_2 = true;
    private DeviceInfo info;
    private Localize lc;
    private BoxStorage boxStorage;
    private BallStorage ballStorage;
    private SpriteBatch batch;
    private Sounds sounds;
    private Fonts fonts;
    private BaseScreen settingsScreen;
    private BaseScreen languageScreen;
    private BaseScreen soundScreen;
    private BaseScreen calibrateScreen;
    private BaseScreen gameScreen;
    private BaseScreen mainMenuScreen;
    private BaseScreen infoScreen;
    private BaseScreen boxScreen;
    private BaseScreen levelScreen;
    private BaseScreen loadingScreen;
    private BaseScreen pinballScreen;
    private BaseScreen achieveScreen;
    private BaseScreen editorScreen;
    private BaseScreen editorLevelScreen;
    /**
     * Starts as true and changes only through setOnlineStatus.
     */
    private boolean isOnline = true;
    private Fonts originalFonts;
    private boolean withAnimation = false;

    /**
     * Compares by identity with the current gameScreen field, so it returns false if gameScreen
     * was replaced by a reset method while the older instance is still displayed.
     */
    public boolean isGameNow(){
        return getScreen() == gameScreen;
    }

    public Json getJson() {
        return json;
    }

    /**
     * Stays null until loadStorages() runs.
     */
    private Json json;


    /**
     * -1 until set; loadNextLevel(true) overwrites it with the level it loads.
     */
    private int nextLevelNumber = -1;

    private Array<LevelButton> levelButtons;


    /**
     * Only replaces the instance; it becomes visible on the next showMainMenuScreen().
     */
    public void resetMainMenuScreen(){
        mainMenuScreen = new MainMenuScreen(batch);
    }

    public BoxStorage boxStorage(){
        return boxStorage;
    }

    public void resetBoxStorage(){
        boxStorage = new BoxStorage();
    }

    public BallStorage ballStorage(){
        return ballStorage;
    }

    private Settings settings;

    /**
     * Creates Settings lazily so calls made before create() still work; create() then assigns a
     * fresh Settings unconditionally, which replaces any instance made here earlier.
     */
    public Settings sets(){
        if(settings == null){
            settings = new Settings();
        }
        return settings;
    }

    public Fonts fonts(){
        return fonts;
    }

    public Fonts originalFonts(){
        return originalFonts;
    }

    /**
     * Rebuilds every screen in initScreens() so they are created with the new fonts; originalFonts
     * is left untouched.
     */
    public void resetFonts(){
        fonts = new Fonts();
        initScreens();
    }

    public Localize lc(){
        return lc;
    }

    public Sounds sounds(){
        return sounds;
    }

    public void setOsCommands(OSCommands osCommands) {
        this.osCommands = osCommands;
    }

    private OSCommands osCommands;

    /**
     * Does nothing when no OSCommands has been set, so desktop or test runs need no platform
     * bridge; trackEvent below follows the same rule.
     */
    public void sendCommand(OSCommands.Command command){
        if(osCommands != null) {
            osCommands.sendCommand(command);
        }
    }


    public void trackEvent(String category, String action, String label){
        if(osCommands != null) {
            osCommands.trackEvent(category, action, label);
        }
    }

    public void showGameScreen(){
        setScreen(gameScreen);
    }

    public void resetAndShowGameScreen(){
        gameScreen = new GameScreen(batch);
        setScreen(gameScreen);
    }

    public void resetGameScreen(){
        gameScreen = new GameScreen(batch);
    }

    /**
     * The editor-mode instance replaces gameScreen, so later showGameScreen() calls show it until
     * another method creates a plain GameScreen.
     */
    public void showEditorGameScreen(){
        gameScreen = new GameScreen(batch);
        ((GameScreen)gameScreen).setEditorMode(true);
        setScreen(gameScreen);
    }

    public void showMainMenuScreen(){
        setScreen(mainMenuScreen);
    }
    public void showSettingsScreen(){
        setScreen(settingsScreen);
    }

    public void showEditorScreen(){
        setScreen(editorScreen);
    }

    public void showLanguageScreen(){
        setScreen(languageScreen);
    }
    public void showSoundScreen(){
        setScreen(soundScreen);
    }
    public void showCalibrateScreen(){
        setScreen(calibrateScreen);
    }
    public void showInfoScreen(){
        setScreen(infoScreen);
    }

   public void showBoxScreen(){
        setScreen(boxScreen);
    }



    /**
     * Rebuilds the game screen together with the level screen, so a level chosen there starts on a
     * fresh GameScreen.
     */
    public void showLevelScreen(){
        levelScreen = new LevelScreen(batch);
        gameScreen = new GameScreen(batch);
        setScreen(levelScreen);

    }
    /**
     * Acts only when the flag is true; with false nothing changes. The dialog is added after the
     * screen switch, and stage must already be set.
     */
    public void showLevelScreen(boolean withErrorDialog){
        if(withErrorDialog){
            levelScreen = new LevelScreen(batch);
            gameScreen = new GameScreen(batch);
            setScreen(levelScreen);
            BrokenMapDialog brokenMapDialog = BrokenMapDialog.create();
            stage.addActor(brokenMapDialog);
        }
    }


    /**
     * The flag is not read. This always shows the broken map dialog and deletes the selected box's
     * directory under external "lab-levels". Failures are only printed.
     */
    public void showBoxScreen(boolean withErrorDialog){
        setScreen(boxScreen);
        BrokenMapDialog brokenMapDialog = BrokenMapDialog.create();
        stage.addActor(brokenMapDialog);
        try {
            Gdx.files.external("lab-levels/" + Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName).deleteDirectory();
        } catch (Exception e){
            e.printStackTrace();
        }

    }
    public  Batch getSpriteBatch(){
        return batch;
    }

    public GameScreen getGameScreen(){
        return  (GameScreen) gameScreen;
    }

    public void showAchieveScreen(){
        setScreen(achieveScreen);
    }

    public boolean isCustomLevelPackOpened(){
        return sets().isBoxOpened(Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName);
    }

    /**
     * Opening pack "4" stores 15 as its last opened level; opening pack "5" or "6" stores 10. The
     * level screen is refreshed only when it is the current screen.
     */
    public void setCustomLevelPackOpened(String unicalName, boolean isOpen) {
       sets().setBoxOpened(unicalName, isOpen);

       if(unicalName.equals("4")&& isOpen){
           sets().saveLastOpenedLevelForPack(unicalName, 15);
       }else if(unicalName.equals("5")&& isOpen){
           sets().saveLastOpenedLevelForPack(unicalName, 10);
       }else if(unicalName.equals("6")&& isOpen){
           sets().saveLastOpenedLevelForPack(unicalName, 10);
       }

       if(levelScreen != null){
           if(getScreen() == levelScreen) {
               levelScreen = (LevelScreen) getScreen();
               ((LevelScreen)levelScreen).update();
           }

       }

    }

    public void setAdsRemoved(boolean adsRemoved){
        sets().setAdsRemoved(adsRemoved);
    }


    public LevelScreen getLevelScreen() {
        return (LevelScreen) levelScreen;
    }

    public void showPinballScreen() {
        setScreen(pinballScreen);
    }

    /**
     * super.dispose() comes first; libGDX's Game hides the current screen there. The shared batch
     * is disposed last because screens draw with it.
     */
    @Override
    public void dispose() {
        super.dispose();
        TTFFonts.getInstance().dispose();
        loadingScreen.dispose();
        batch.dispose();
    }

    public boolean isBonusScreenNow() {
        return Lab.getInstance().sets().getPlayLevel().getProperty("background").equals("bonus");
    }

    public void updateLevelScreen(){
        if(levelScreen != null){
            getLevelScreen().update();
        }
    }

    /**
     * Ends the process only if doExitFromGame() was called before; create() clears that flag on
     * each start.
     */
    public void fullscreenAdClosed(){
        if(exitFromGame) {
            System.exit(0);
        }
    }

    public void doExitFromGame(){

        exitFromGame = true;

    }

    /**
     * The dialog is put on the stage before the download starts, so it can show progress from the
     * beginning.
     */
    public void downloadPack(BoxConfig boxConfig) {
        DownloadProgressDialog downloadProgressDialog = DownloadProgressDialog.create();
        stage.addActor(downloadProgressDialog);
        downloadProgressDialog.downloadPack(boxConfig.boxUnicalName, boxConfig);
    }

    private boolean exitFromGame;

    public void showAnimation(boolean withAnimation) {
        this.withAnimation = withAnimation;
    }

    public boolean isWithAnimation() {
        return withAnimation;
    }

    public int getNextLevelNumber(){
        return nextLevelNumber;
    }
    public void setNextLevelNumber(int nextLevelNumber){
        this.nextLevelNumber = nextLevelNumber;
    }

    private int holeCountForFullScreenAd;
    private int levelCompleteCounter;
    private int replayCounter;

    /**
     * Returns the value and then increments it, so the first call after a reset returns 0 and the
     * next returns 1; getReplayCounter works the same way.
     */
    public int getHoleCountForFullScreenAd(){
        return holeCountForFullScreenAd++;
    }

    public void resetHoleCountForFullscreenAd(){
        holeCountForFullScreenAd = 0;
    }

    public void increaseLevelCompleteCounter(){levelCompleteCounter++;}

    public int getLevelCompleteCounter() {
        return levelCompleteCounter;
    }

    public void resetLevelCompleteCounter(){levelCompleteCounter = 0;}

    public int getReplayCounter() {
        return replayCounter++;
    }

    public void resetReplayCounter(){replayCounter = 0;}

    /**
     * All screens share one batch. The editor screen comes from EditorScreen's singleton, not a
     * new instance. The loading screen is never rebuilt here.
     */
    private void initScreens() {
        pinballScreen = new PinballScreen(batch);
        gameScreen = new GameScreen(batch);
        mainMenuScreen = new MainMenuScreen(batch);
        settingsScreen = new SettingsScreen(batch);
        languageScreen = new LanguageScreen(batch);
        soundScreen = new SoundScreen(batch);
        calibrateScreen = new CalibrateScreen(batch);
        infoScreen = new InfoScreen(batch);
        boxScreen = new BoxScreen(batch);
        levelScreen = new LevelScreen(batch);
        achieveScreen = new AchieveScreen(batch);
        editorScreen = EditorScreen.getInstance();
        editorLevelScreen = new EditorLevelScreen(batch);
    }



    public void setLevelButtons(Array<LevelButton> levelButtons) {
        this.levelButtons = levelButtons;
    }

    private ScaleButton buyOriginalLevelsButton;

    public void setBuyOriginalLevelsButton(ScaleButton buyOriginalLevelsButton) {
        this.buyOriginalLevelsButton = buyOriginalLevelsButton;
    }

    /**
     * loadNextLevel() always clears this flag before loading.
     */
    public void setRunOnMainThread(boolean runOnMainThread) {
        this.runOnMainThread = runOnMainThread;
    }

    private boolean runOnMainThread = false;

    public boolean runOnMainThread() {
        return runOnMainThread;
    }

    public void saveSystemLanguage(String systemLanguage) {
        this.systemLanguage = systemLanguage;
    }

    private String systemLanguage;
    public void setVideoAdVisibility(boolean visibility) {
        videoAdIsVisible = visibility;
    }

    public boolean isVideoAdIsVisible() {
        return videoAdIsVisible;
    }

    private boolean videoAdIsVisible;

    /**
     * Every dialog method below, and the error paths above, add their dialog to this stage, so it
     * must be set before any dialog is shown.
     */
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    private Stage stage;

    public void showNoVideoAdsDialog() {
        NoVideoAdsDialog noVideoAdsDialog = NoVideoAdsDialog.create();
        stage.addActor(noVideoAdsDialog);
    }

    private DialogInterface dialogInterface;

    public void setDialogInterface(DialogInterface dialogInterface) {
        this.dialogInterface = dialogInterface;
    }

    public DialogInterface getDialogInterface() {
        return dialogInterface;
    }

    public void unsetDialogInterface() {
        this.dialogInterface = null;
    }

    public void setHasAccount(boolean hasAccount) {
        this.hasAccount = hasAccount;
    }

    public boolean hasAccount(){
        return hasAccount;
    }

    /**
     * Starts as true and changes only through setHasAccount.
     */
    private boolean hasAccount = true;

    public void setOnlineStatus(boolean status){
        isOnline = status;
    }

    public boolean isOnline(){
        return isOnline;
    }

    public void setDeviceInfo(DeviceInfo info) {
        this.info = info;
    }

    public DeviceInfo getDeviceInfo() {
        return info;
    }

    /**
     * Replaces the storage as well as the screen, so neither one keeps state from before.
     */
    public void resetBoxScreen(){
        boxStorage = new BoxStorage();
        boxScreen = new BoxScreen(batch);
    }


    /**
     * Eagerly created and exposed through getInstance(); the private constructor prevents other
     * instances.
     */
    private static Lab instance = new Lab();

    public static Lab getInstance(){
        return instance;
    }

    private Lab(){
    }

    @Override
    public void create() {
        batch = new SpriteBatch();
        sounds = new Sounds();
        settings = new Settings();
        // Catching the back key keeps Android from closing the app, so screens can handle it
        // themselves.
        Gdx.input.setCatchBackKey(true);
        loadingScreen = new LoadingScreen(batch);
        setScreen(loadingScreen);
        exitFromGame = false;
        if(Lab.UPD_1) {
            // Any saved version other than 1.04f, including one from an earlier install, runs
            // initNewBoxes() once and then stores 1.04f, so later starts skip this step.
            float ver = sets().getSavedGameVersion();
            if (ver != 1.04f) {
                sets().initNewBoxes();
                sets().saveGameVersion(1.04f);
            }
        }
        // Sent after settings exist; it is a no-op unless OSCommands was set before create().
        sendCommand(OSCommands.Command.GET_SYSTEM_LANGUAGE);

        if(Lab.UPD_2){
            holeCountForFullScreenAd = 0;
            levelCompleteCounter = 0;
            replayCounter=0;
            videoAdIsVisible = false;
        }
    }

    /**
     * Needs the screens from loadStorages(); a first run goes to language selection, later runs go
     * to the main menu.
     */
    public void startGame(){
        if(sets().isFirstRun()){
            showLanguageScreen();
        }else {
            showMainMenuScreen();
        }
    }

    /**
     * English, Russian and any unlisted code map to "main". Each listed language uses its own code
     * as the font name, e.g. "de" gives "de" and "ukr" gives "ukr".
     */
    public String getLocaleFontName(){
        String lang = Lab.getInstance().sets().getLanguage();
        String fontName = "main";
        if(lang.equals(Localize.ENGLISH) || lang.equals(Localize.RUSSIAN)){
            fontName = "main";
        }else if(lang.equals(Localize.CHINA)
                || lang.equals(Localize.JAPAN)
                || lang.equals(Localize.KOREA)
                || lang.equals(Localize.AZERBAIJAN)
                || lang.equals(Localize.HINDI)
                || lang.equals(Localize.GERMANY)
                || lang.equals(Localize.FRENCH)
                || lang.equals(Localize.PORTUGAL)
                || lang.equals(Localize.POLAND)
                || lang.equals(Localize.UKRAINE)
                || lang.equals(Localize.ITALY)
                || lang.equals(Localize.SPAIN)){
            fontName = lang;
        }

        return fontName;
    }

    /**
     * Localize reads the language from settings, and the screens are built last because they use
     * the fonts, translations and storages made before them.
     */
    public void loadStorages() {
        fonts = new Fonts();
        originalFonts = new Fonts(true);
        lc= new Localize();
        json = new Json();
        boxStorage = new BoxStorage();
        ballStorage = new BallStorage();

        initScreens();

    }

    /**
     * Rebuilds both storages and all screens but keeps the current fonts and translations.
     */
    public void resetScreens() {
        boxStorage = new BoxStorage();
        ballStorage = new BallStorage();
        initScreens();

    }


    /**
     * Does the same thing as resetBoxStorage().
     */
    public void reserBoxStorage(){
        boxStorage = new BoxStorage();
    }

    public void resetLevelScreen(){
        levelScreen = new LevelScreen(batch);
    }

    /**
     * The storages and the pinball screen are always rebuilt; the other menu and game screens are
     * rebuilt only when the flag is true. The achieve, editor and editor level screens are never
     * rebuilt here.
     */
    public void resetScreens(boolean resetMenuAndGameScreens) {
        boxStorage = new BoxStorage();
        ballStorage = new BallStorage();

        pinballScreen = new PinballScreen(batch);

        if(resetMenuAndGameScreens) {
            gameScreen = new GameScreen(batch);
            mainMenuScreen = new MainMenuScreen(batch);
            settingsScreen = new SettingsScreen(batch);
            languageScreen = new LanguageScreen(batch);
            soundScreen = new SoundScreen(batch);
            calibrateScreen = new CalibrateScreen(batch);
            infoScreen = new InfoScreen(batch);
            boxScreen = new BoxScreen(batch);
            levelScreen = new LevelScreen(batch);
        }

    }

    @Override
    public void resume() {
        // On Android, finishLoading() blocks until the asset manager has loaded everything queued,
        // so the resumed screen has its assets.
        if(Gdx.app.getType() == Application.ApplicationType.Android){
            Images.getInstance().getAssets().finishLoading();
        }
        super.resume();
    }

    /**
     * Without payment, it loads the level after the current play level, e.g. 4 gives 5, records it
     * as last opened and shows the game screen. With payment, it starts from the box's last opened
     * level instead. 0 leads to level 2, and 7 leads to 8. Any exception there opens the box
     * screen with an error for downloadable packs, or the level screen with an error otherwise.
     */
    public void loadNextLevel(boolean paid){
        getInstance().setRunOnMainThread(false);
        if(!paid) {
            int currentLevelNumber = Lab.getInstance().sets().getPlayLevelNumber();
            int newLevelNumber = currentLevelNumber + 1;
            String boxName = sets().getSelectedBoxConfig().boxUnicalName;
            Level newLevel = Level.loadLevel(boxName, newLevelNumber);
            Lab.getInstance().sets().setPlayLevel(newLevel);
            Lab.getInstance().sets().setPlayLevelNumber(newLevelNumber);
            BoxStorage boxStorage = Lab.getInstance().boxStorage();
            boxStorage.setLastOpenedLevel(Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName, newLevelNumber);

            showGameScreen();
        }
        else if(paid){
            try{
                BoxStorage boxStorage = Lab.getInstance().boxStorage();
                int lastOpenedLevel = boxStorage.getLastOpenedLevel(sets().getSelectedBoxConfig().boxUnicalName );
                nextLevelNumber = 1;
                if(lastOpenedLevel == 0) {
                    nextLevelNumber = 2;
                }
                else {
                    nextLevelNumber = lastOpenedLevel + 1;
                }
                String boxName = sets().getSelectedBoxConfig().boxUnicalName;
                Level newLevel = Level.loadLevel(boxName, nextLevelNumber);
                Lab.getInstance().sets().setPlayLevel(newLevel);
                Lab.getInstance().sets().setPlayLevelNumber(nextLevelNumber);
                boxStorage.setLastOpenedLevel(Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName, nextLevelNumber);
                // With animation, the level screen's show() runs instead of a screen switch, and
                // the flag is cleared so the next call switches normally.
                if(withAnimation){
                    ((LevelScreen)levelScreen).show();
                    getInstance().showAnimation(false);
                }else{
                    ((GameScreen)gameScreen).resetBackground();
                    showGameScreen();
                }
            }catch (Exception e){
                e.printStackTrace();
                if((getInstance().sets().getSelectedBoxConfig().isDownloadable))
                    getInstance().showBoxScreen(true);
                else
                    getInstance().showLevelScreen(true);
            }
        }
    }
    private ButtonPanel sdCardPanel;

    public void setSdCardPanel(ButtonPanel panel){
        this.sdCardPanel = panel;
    }

    /**
     * Besides resetting the settings panel, this records that permission was granted, which
     * isPermissionGranted() then reports.
     */
    public void hideSdCardPanel() {
        ((SettingsScreen)settingsScreen).resetPanel();
        permissionGranted = true;
    }

    public boolean isPermissionGranted() {
        return permissionGranted;
    }

    private boolean permissionGranted = false;

    public boolean adIsLoaded() {
        return adIsLoaded;
    }

    public void setVideoAdStatus(boolean adStatus){
        this.adIsLoaded = adStatus;
    }

    private boolean adIsLoaded;

    /**
     * Does the same thing as showEditorScreen().
     */
    public void setEditorScreen() {
        setScreen(editorScreen);
    }

    public void resetEditorLevelScreen(){
        editorLevelScreen = new EditorLevelScreen(batch);
    }
    public void resetEditorScreen(){
        // After this, editorScreen is a new instance rather than the EditorScreen.getInstance()
        // that initScreens and setEditorLevelScreen use.
        editorScreen = new EditorScreen();
    }

    /**
     * Rebuilds the box screen and storage, then makes sure the external "lab-levels" directory
     * exists; mkdir failures are only printed. It rebuilds the storage again and selects the box
     * named "MY MAPS". If several share that name, the last one wins. Finally it shows the editor
     * level screen and resets the editor singleton.
     */
    public void setEditorLevelScreen(){
        Lab.getInstance().resetBoxScreen();
        Level.resetLastPlayLevel();
        FileHandle fileHandle = Gdx.files.external("lab-levels");
        if(!fileHandle.exists()){
            try {
                fileHandle.file().mkdir();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        Lab.getInstance().resetBoxStorage();
        BoxStorage boxStorage = Lab.getInstance().boxStorage();
        Array<BoxConfig> boxConfigs = boxStorage.getConfigs();
        for(BoxConfig boxConfig : boxConfigs){
            if(boxConfig.boxName.equals("MY MAPS")) {
                Lab.getInstance().sets().setBoxConfig(boxConfig);
            }
        }
        setScreen(editorLevelScreen);
        EditorScreen.getInstance().reset();
    }

    /**
     * Runs the same steps as setEditorLevelScreen() and then adds the broken map dialog, so stage
     * must be set.
     */
    public void setEditorLevelScreen(boolean errorDialog){
        Lab.getInstance().resetBoxScreen();
        Level.resetLastPlayLevel();
        FileHandle fileHandle = Gdx.files.external("lab-levels");
        if(!fileHandle.exists()){
            try {
                fileHandle.file().mkdir();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        Lab.getInstance().resetBoxStorage();
        BoxStorage boxStorage = Lab.getInstance().boxStorage();
        Array<BoxConfig> boxConfigs = boxStorage.getConfigs();
        for(BoxConfig boxConfig : boxConfigs){
            if(boxConfig.boxName.equals("MY MAPS")) {
                Lab.getInstance().sets().setBoxConfig(boxConfig);
            }
        }
        setScreen(editorLevelScreen);
        EditorScreen.getInstance().reset();

        BrokenMapDialog brokenMapDialog = BrokenMapDialog.create();
        stage.addActor(brokenMapDialog);
    }

    /**
     * The screen is switched before the level loads, so the loaded level goes into the editor
     * instance now displayed.
     */
    public void loadLevelAndShowEditor(Level level, String currentFolder){
        setScreen(editorScreen);
        ((EditorScreen) editorScreen).loadLevel(level, currentFolder);
    }

    /**
     * Assumes gameScreen holds a GameScreen, which every assignment in this class ensures.
     */
    public void changeInputType(){
        ((GameScreen)gameScreen).changeInputType();
    }
}
