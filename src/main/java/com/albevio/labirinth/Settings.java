/*
 * Keeps the game's options, progress counters and flags in a libGDX Preferences store named by
 * PREFS_NAME, plus a few values held only in memory while the app runs. Most setters write through
 * saveBoolean, saveInt or a direct put, and each write is flushed at once, so a value is stored
 * even if the app closes right after. Getters pass a default that applies when the key was never
 * written. Counters are read, increased and written back in one call. Keys are plain strings, and
 * achievement codes are used as keys as given, sharing one namespace with the rest.
 */
package com.albevio.labirinth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.albevio.labirinth.box.BoxConfig;
import com.albevio.labirinth.screen.game.level.Level;

public class Settings {

    public final static String PREFS_NAME = "game.labirinth";
    /**
     * Opened once in the constructor; every method below reads or writes through it.
     */
    private Preferences prefs;
    /**
     * This field and the three below it are never written to prefs, so they start empty or zero on
     * each new Settings instance and only hold the current selection while the app runs.
     */
    private BoxConfig selectedBoxConfig;
    private boolean returnToGameScreenFromSettings;
    private Level playLevel;
    private int playLevelNumber;


    public Settings() {
        prefs = Gdx.app.getPreferences(PREFS_NAME);
        //Фейковый вызов нужен для того,
        //чтобы при первом вызове prefs не возникал LAG.
        saveBoolean("useles-var-for-no-lags",true);
    }

    public boolean isFirstRun() {
        // Defaults to true, so a fresh install reports a first run until setFirstRunFalse stores
        // false.
        return getBoolean("first-run",true);
    }

    public void setFirstRunFalse() {
        saveBoolean("first-run", false);
    }

    public void setBoxConfig(BoxConfig config) {
        selectedBoxConfig = config;
    }

    public BoxConfig getSelectedBoxConfig() {
        return selectedBoxConfig;
    }

    /**
     * Flushes after every put, so each call persists on its own; the other setters follow the same
     * put-then-flush pattern.
     */
    public void saveBoolean( String name, boolean value) {
        prefs.putBoolean( name, value);
        prefs.flush();
    }

    public boolean getBoolean( String name, boolean defValue) {
        return prefs.getBoolean( name, defValue);
    }

    public boolean isGameRatedOnGooglePlay() {
        return getBoolean("game-rated-google-play", false);
    }

    public void rateForGameOnGooglePlay() {
        saveBoolean("game-rated-google-play", true);
        prefs.flush();
    }

    public void setNeedTranslate(boolean b) {
        saveBoolean("need-translate", b);
    }

    public boolean isNeedTranslate() {
        return getBoolean("need-translate", true);
    }

    /**
     * Sound and music default to on, and vibration to off, when they were never saved.
     */
    public boolean isSoundEnabled() {
        return getBoolean("sound-enabled", true);
    }

    public void setSoundEnabled(boolean soundEnabled) {
        saveBoolean("sound-enabled", soundEnabled);
    }

    public void setVibroEnabled(boolean vibroEnabled) {
        saveBoolean("vibro-enabled", vibroEnabled);
    }

    public boolean isVibroEnabled() {
        return getBoolean("vibro-enabled", false);
    }

    public boolean isMusicEnabled() {
        return getBoolean("music-enabled", true);
    }

    public void setMusicEnabled(boolean musicEnabled) {
        saveBoolean("music-enabled", musicEnabled);
    }

    /**
     * Both offsets are put before a single flush, so they are stored together.
     */
    public void setCalibrateProgress(float dx, float dy) {
        prefs.putFloat("calibrate-dx", dx);
        prefs.putFloat("calibrate-dy", dy);
        prefs.flush();
    }

    public float getCalibrateDx() {
        // With no default passed, libGDX returns 0 when calibration was never saved.
        return prefs.getFloat("calibrate-dx");
    }

    public float getCalibrateDy() {
        return prefs.getFloat("calibrate-dy");
    }

    public int getInt(String name, int default_value) {
        return prefs.getInteger(name, default_value);
    }

    public void saveInt(String name, int value) {
        prefs.putInteger(name, value);
        prefs.flush();
    }

    public void setBallName(String ballUnicalName) {
        prefs.putString("ball", ballUnicalName);
        prefs.flush();
    }

    public  String getBallName() {
        // Ball name "3" is used until setBallName stores another.
        return prefs.getString("ball", "3");
    }

    public void setPlayLevel(Level level) {
        this.playLevel = level;
    }

    public Level getPlayLevel() {
        return playLevel;
    }

    public int getPlayLevelNumber() {
        return playLevelNumber;
    }

    public void setPlayLevelNumber(int playLevelNumber) {
        this.playLevelNumber = playLevelNumber;
    }

    public void setReturnFromSettingsToGameScreen(boolean returnFromSettingsToGameScreen) {
        this.returnToGameScreenFromSettings = returnFromSettingsToGameScreen;
    }

    public boolean isReturnToGameScreenFromSettings() {
        return this.returnToGameScreenFromSettings;
    }

    /**
     * Reads the current count with default 0, adds one and saves it; the first fall stores 1.
     */
    public void increaseFallToHoleCount() {
        saveInt("total-fall-hole-count", getInt("total-fall-hole-count", 0)+1);
    }

    public int getTotalFallToHoleCount() {
        return getInt("total-fall-hole-count", 0);
    }

    /**
     * Adds the given seconds to the running total; for example, 120 stored plus 45 saves 165.
     */
    public void increasePlayTimeInSeconds(int timeInSeconds) {
        saveInt("total-play-time", getInt("total-play-time", 0) + timeInSeconds);
    }

    public int getTotalPlayTime() {
        return getInt("total-play-time", 0);
    }

    public void increaseBeatTheBestTimeCount() {
        saveInt("beat-best-time-count", getInt("beat-best-time-count", 0) + 1);
    }

    public int getBeatTheBestTimeCount() {
        return getInt("beat-best-time-count", 0);
    }

    public int getTotalWinCount() {
        return getInt("total-win-count", 0);
    }

    public void incTotalWinCount() {
        saveInt("total-win-count", getTotalWinCount()+1);
    }

    /**
     * The achievement code itself is the key, so it shares the key space with every other setting
     * in this store.
     */
    public void openAchieve(String achieve_code) {
        saveBoolean(achieve_code, true);
    }

    public boolean isAchieveOpened(String achieve_code) {
        return getBoolean(achieve_code, false);
    }

    public void setShareMessage(String actualMessage) {
        prefs.putString("share-message", actualMessage);
        prefs.flush();
    }

    public String getShareMessage() {
        return prefs.getString("share-message");
    }

    /**
     * Numeric names up to 6 are never new. A larger number is new on its first query, which also
     * stores true, until setBoxNew clears it. Any other string that is not "external" makes
     * parseInt throw.
     */
    public boolean isBoxNew(String boxName) {
        boolean isNew;
        if(!boxName.equals("external")) {
            if(Integer.parseInt(boxName)>6) {
                if (!prefs.contains("box-new-" + boxName)) {
                    prefs.putBoolean("box-new-" + boxName, true);
                    prefs.flush();
                    return true;
                } else {
                    return prefs.getBoolean("box-new-" + boxName);
                }
            } else {
                return false;
            }
        } else {
            // For "external" the flag is read with default true and nothing is written, so it
            // counts as new until setBoxNew stores false.
            return prefs.getBoolean("box-new-" + boxName, true);
        }
    }

    public float getSavedGameVersion() {
        return prefs.getFloat("game-ver",1.0f);
    }

    public void saveGameVersion(float version) {
        prefs.putFloat("game-ver", version);
        prefs.flush();
    }

    /**
     * Only flushes pending changes; it stores no key of its own.
     */
    public void initNewBoxes() {
        prefs.flush();
    }

    public void setBoxNew(String boxName, boolean isNew) {
        prefs.putBoolean("box-new-" + boxName, isNew);
        prefs.flush();
    }

    public boolean isBoxOpened(String boxName) {
        return prefs.getBoolean("box-opened-" + boxName, false);
    }

    public void setBoxOpened(String boxName, boolean opened) {
        prefs.putBoolean("box-opened-" + boxName, opened);
        prefs.flush();
    }

    public boolean isAdsRemoved() {
        return prefs.getBoolean("ads-removed", false);
    }

    public void setAdsRemoved(boolean removed) {
        // putBoolean returns the preferences, so flush chains onto it.
        prefs.putBoolean("ads-removed", removed).flush();
    }

    /**
     * One string per box replaces any earlier one, so only one level's try count is kept per box.
     */
    public void saveTryCountsForLevel(String boxKey, String textToSave) {
        String prefName = "try-counts-for-level-"+boxKey;
        prefs.putString(prefName, textToSave);
        prefs.flush();
    }

    /**
     * The stored text is read as "level-count": with "5-3", level 5 gives 3 and any other level
     * gives 0, as does a missing or empty value.
     */
    public int getTryCountsForLevel(String boxKey, int levelNumber) {
        String prefName = "try-counts-for-level-"+boxKey;
        String text = prefs.getString(prefName, "");
        if(!text.equals("")) {
            String[] splitted = text.split("-");
            if (String.valueOf(levelNumber).equals(splitted[0])) {
                return Integer.parseInt(splitted[1]);
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public void deleteTryCountsForLevel(String boxKey) {
        String prefName = "try-counts-for-level-"+boxKey;
        prefs.remove(prefName);
        prefs.flush();
    }

    public String getLanguage() {
        // A stored "uk" is reported as "en"; any other code, or "en" when none was saved, is
        // returned as is.
        return prefs.getString("game-language", "en").equals("uk") ? "en" : prefs.getString("game-language", "en");
    }

    public void saveLanguage(String language) {
        // Stores "en" in place of "uk", so storage and getLanguage agree.
        if(language.equals("uk")){
            language = "en";
        }
        prefs.putString("game-language", language);
        prefs.flush();
    }

    public boolean askForPermissionsAtStart() {
        return prefs.getBoolean("sd-card-permissions", true);
    }

    public void saveAskPermissionsAtStart(boolean ask) {
        prefs.putBoolean("sd-card-permissions", ask);
        prefs.flush();
    }

    public boolean wasShortcutAdded() {
        return prefs.getBoolean("shortcut_added", false);
    }

    public void wasShortcutAdded(boolean was) {
        prefs.putBoolean("shortcut_added", was);
        prefs.flush();
    }

    public void saveLastOpenedLevelForPack(String packKey, int levelNumber) {
        // Only raises the stored level: with 3 stored, saving 2 changes nothing and saving 5
        // stores 5. Because the default is 1, saving level 1 never writes anything.
        int oldLevel = prefs.getInteger("opened-level-for-"+packKey, 1);
        if(oldLevel<levelNumber) {
            prefs.putInteger("opened-level-for-" + packKey, levelNumber);
            prefs.flush();
        }
    }

    public void saveIsJoystickActive(boolean isActive) {
        prefs.putBoolean("is-joystick-active", isActive);
        prefs.flush();
    }

    public boolean isJoystickActive() {
        return prefs.getBoolean("is-joystick-active", false);
    }
}
