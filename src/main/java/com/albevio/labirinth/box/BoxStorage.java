package com.albevio.labirinth.box;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.Settings;

/**
 * Storage of boxes
 * <p/>
 * Box is a group of levels, each of level has a time of being finished
 * Technically a box is a folder listed in /assets/data/boxes/boxes.order file.
 * The box directory contains the box.config file and numbered
 * .level files with levels data
 */
public class BoxStorage {

    /**
     * Game version
     */
    public static final float GAME_VERSION = 1.04f;

    /**
     * Configurations of boxes
     */
    private Array<BoxConfig> boxConfigs;

    /**
     * Cache of box configs: box name is key, box configs is value
     */
    private ObjectMap<String, BoxConfig> boxCache;

    /**
     * Reference to settings
     */
    private Settings sets = Lab.getInstance().sets();

    /**
     * Constructor
     */
    public BoxStorage() {
        loadBoxConfigs();
    }

    /**
     * Load configurations from json files
     */
    private void loadBoxConfigs() {
        boxConfigs = new Array<BoxConfig>();
        boxCache = new ObjectMap<String, BoxConfig>();
        // Each line of boxes.order names a box directory holding box.config and numbered .level
        // files.
        for (String boxDirectory : getBoxDirectories()) {
            FileHandle box = Gdx.files.internal("data/boxes/" + boxDirectory);
            BoxConfig config = Lab.getInstance().getJson().fromJson(BoxConfig.class, box.child("box.config"));
            if (!config.isDownloadable) {
                config.levelCount = findLevelCountInBox(boxDirectory);
                config.boxUnicalName = boxDirectory;
                boxConfigs.add(config);
                boxCache.put(boxDirectory, config);
            } else {
                // Downloadable boxes count their levels in external storage under
                // lab-levels/<box>, not in assets.
                String path = Gdx.files.external("/lab-levels/" + boxDirectory).path();
                config.levelCount = findLevelCountInDownloadableBox(path);
                config.boxUnicalName = boxDirectory;
                boxConfigs.add(config);
                boxCache.put(boxDirectory, config);
            }
        }
        FileHandle externalLevels = Gdx.files.external("lab-levels");
        boolean haveLabLevels = false;

        // Only the file extension is checked. Any extension containing "level" marks the directory
        // as having user levels.
        for (FileHandle fileHandle : externalLevels.list()) {
            if (fileHandle.extension().toLowerCase().contains("level")) {
                haveLabLevels = true;
                break;
            }
        }

        if (externalLevels.exists() && externalLevels.isDirectory() && haveLabLevels) {
            BoxConfig externalConfig = new BoxConfig();
            externalConfig.boxComplexity = "easy";
            externalConfig.boxName = "MY MAPS";
            // Every user level from 1 to 100 is listed as opened.
            externalConfig.openedLevels = new String[100];
            externalConfig.external = true;
            externalConfig.boxUnicalName = "external";
            int maxLevelCount = 100;
            for (int i = 1; i <= maxLevelCount; i++) {
                externalConfig.openedLevels[i - 1] = i + "";
            }
            // levelCount is set at the first missing number, e.g. files 1-4 give 4. If all 100
            // exist, the loop never breaks and levelCount stays at 100.
            externalConfig.levelCount = maxLevelCount;
            for (int i = 1; i <= maxLevelCount; i ++){
                if (!Gdx.files.external("lab-levels/" + i + ".level").exists()){
                    externalConfig.levelCount = i - 1;
                    break;
                }
            }
            // contains(…, false) uses equals(), which BoxConfig inherits from Object, so this new
            // instance is always added.
            if (!boxConfigs.contains(externalConfig, false)) {
                boxConfigs.add(externalConfig);
                boxCache.put("external", externalConfig);
            }
        }
    }

    /**
     * Unknown box names give false instead of throwing.
     */
    public boolean isBoxExternal(String name) {
        return boxCache.get(name) == null ? false : boxCache.get(name).external;
    }

    public boolean isBoxDownloadable(String boxName){
        for (BoxConfig config : boxConfigs){
            if (config.boxUnicalName.equals(boxName)){
                return config.isDownloadable;
            }
        }
        return false;
    }

    /**
     * Levels are counted up to the first gap in the numbering, e.g. 1.level and 2.level but no
     * 3.level gives 2.
     */
    private int findLevelCountInDownloadableBox(String path) {
        int maxLevelCount = 100;
        for (int i = 1; i <= maxLevelCount; i ++){
            if (!Gdx.files.external(path + "/" + i + ".level").exists()){
                return i - 1;
            }
        }
        // This value is returned when all 100 numbered files exist.
        return maxLevelCount;
    }

     /**
     * Get level count in box
     *
     * @param boxDirectory Box from /assets/data/boxes/ directory
     * @return Count of levels in box
     */
    private int findLevelCountInBox(String boxDirectory) {
        // Throws NumberFormatException for non-numeric internal box directory names. The parsed
        // value is not used.
        Integer.parseInt(boxDirectory);
        return findOriginalCountInBox(boxDirectory);
    }
    
    private int findOriginalCountInBox(String boxDirectory){
        int maxLevelCount = 100;
        for (int i = 1; i <= maxLevelCount; i ++){
            if (!Gdx.files.internal("data/boxes/" + boxDirectory + "/" + i + ".level").exists()){
                return i - 1;
            }
        }
        return maxLevelCount;
    }

    /**
     * Get names of box order
     *
     * @return Order of boxes
     */
    private String[] getBoxDirectories() {
        FileHandle boxes = Gdx.files.internal("data/boxes/boxes.order");
        String orderText = boxes.readString();
        return orderText.split("\n");
    }

    /**
     * Get stored boxes
     *
     * @return Box configs
     */
    public Array<BoxConfig> getConfigs() {
        return boxConfigs;

    }

    public BoxConfig getConfigByName(String boxName) {
        for (BoxConfig box : boxConfigs) {
            if (box.boxUnicalName.equals(boxName)) {
                return box;
            }
        }
        return null;
    }

    /**
     * Get count of boxes
     *
     * @return Count of boxes
     */
    public int getBoxCount() {
        return boxConfigs.size;
    }

    /**
     * Get count of levels in box
     *
     * @param boxName Box which must be checked
     * @return Count of levels in box
     */
    public int getLevelCount(String boxName) {
        try {
            // An unknown box gives a null config. The resulting exception is caught and reported
            // as 0 levels.
            return boxCache.get(boxName).levelCount;
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * Get last opened level number
     *
     * @param box Box which must be checked
     * @return last opened level
     */
    public int getLastOpenedLevel(String box) {
        // A box with no saved progress starts with level 1 opened.
        return sets.getInt("opened-level-for-" + box, 1);
    }

    /**
     * Get count of levels in box which have a saved time
     *
     * @param box Box which must be checked
     * @return count of opened levels
     */
    public int getOpenedLevelCount(String box) {
        int openedCount = 0;
        // A level counts once it has a saved time above 0.
        for (int i = 1, len = getLevelCount(box); i <= len; i ++){
            if (getLevelTime(box, i) > 0){
                openedCount ++;
            }
        }
        return openedCount;
    }

    public boolean isLevelFinishedWithoutTouchWall(String boxName, int levelNumber) {
        // Key format example: box "2", level 5 gives "finish-level-with-no-touch-for-2-5".
        return sets.getBoolean("finish-level-with-no-touch-for-" + boxName + "-" + levelNumber, false);
    }

    public void setLevelFinishedWithoutTouchWall(String boxName, int levelNumber, boolean finished) {
        sets.saveBoolean("finish-level-with-no-touch-for-" + boxName + "-" + levelNumber, finished);
    }

    public int getTotalLevelCountWithNoWallTouch() {
        int toReturn = 0;
        for (BoxConfig config : getConfigs()) {
            for (int i = 1, len = config.levelCount; i <= len; i++) {
                boolean finished = isLevelFinishedWithoutTouchWall(config.boxUnicalName, i);
                if (finished) {
                    toReturn++;
                }
            }

        }
        return toReturn;
    }

    /**
     * Calculate if level is finished without falling into a hole
     *
     * @param boxName     Name of box which is checked
     * @param levelNumber Number of level which is checked
     * @return Is level is finished without falling into a hole
     */
    public boolean isLevelFinishedWithoutFallToHole(String boxName, int levelNumber) {
        return sets.getBoolean("no-hole-fall-for-" + boxName + "-" + levelNumber, false);
    }

    /**
     * Set is level is finished without falling into a hole
     *
     * @param boxName     Name of box which is checked
     * @param levelNumber Number of level which is checked
     * @param finished    Is level finished without falling into a hole
     */
    public void setLevelFinishedWithoutFallToHole(String boxName, int levelNumber, boolean finished) {
        sets.saveBoolean("no-hole-fall-for-" + boxName + "-" + levelNumber, finished);
    }

    /**
     * Get count of levels which are finished without falling into a hole
     *
     * @return Count of levels which are finished without falling into a hole
     */
    public int getTotalLevelCountWithNoHoleFall() {
        int count = 0;
        for (BoxConfig config : getConfigs()) {
            for (int i = 1, len = config.levelCount; i <= len; i++) {
                boolean finished = isLevelFinishedWithoutFallToHole(config.boxUnicalName, i);
                if (finished) {
                    count++;
                }
            }

        }
        return count;
    }

    /**
     * Set last opened level number
     *
     * @param box   Box which must be checked
     * @param level Last opened level
     */
    public void setLastOpenedLevel(String box, int level) {
        sets.saveInt("opened-level-for-" + box, level);
    }

    /**
     * Set next level as opened
     *
     * @param box Box which must be checked
     */
    public void openNextLevel(String box) {
        if (boxCache.containsKey(box)) {
            int maxLevel = getLevelCount(box);
            // The last opened level never passes the box's level count. Unknown boxes are ignored.
            if (getLastOpenedLevel(box) + 1 <= maxLevel) {
                setLastOpenedLevel(box, getLastOpenedLevel(box) + 1);
            }
        }

    }

    /**
     * Get level time
     *
     * @param box   Box which must be checked
     * @param level Level which is checked
     * @return Level time
     */
    public int getLevelTime(String box, int level) {
        // Times are centiseconds under keys such as "3-7-time". 0 means the level has no saved
        // finish.
        return sets.getInt(box + "-" + level + "-time", 0);
    }

    /**
     * Save level time to local storage
     *
     * @param box         Box which must be checked
     * @param level       Level which time is set
     * @param centisecond Time of level finish
     */
    public void setLevelTime(String box, int level, int centisecond) {
        sets.saveInt(box + "-" + level + "-time", centisecond);
    }

    /**
     * Get total game time for box (sum of time on each level in box)
     * Time is taken out of local storage
     *
     * @param box Box which must be checked
     * @return total box time
     */
    public int getBoxTime(String box) {
        // An unknown box name throws NullPointerException here.
        int length = boxCache.get(box).levelCount;
        int centisecond = 0;
        for (int i = 1; i <= length; i++) {
            centisecond += getLevelTime(box, i);
        }
        return centisecond;
    }

    /**
     * Get total levels count
     *
     * @return Count of all levels for all boxes
     */
    public int getTotalLevelCount() {
        int count = 0;
        for (BoxConfig config : getConfigs()) {
            count += config.levelCount;
        }
        return count;
    }

    /**
     * Get total level time for all boxes up to their last opened levels
     *
     * @return Total level time
     */
    public int getTotalLevelTime() {
        int centisecond = 0;
        for (BoxConfig config : getConfigs()) {
            String boxName = config.boxUnicalName;
            // Only levels up to the last opened one are summed, so saved times beyond it are left
            // out.
            for (int i = 1, len = getLastOpenedLevel(boxName); i <= len; i++) {
                centisecond += getLevelTime(boxName, i);
            }
        }
        return centisecond;
    }

    /**
     * Get total count of completed levels for all boxes and levels
     *
     * @return Count of completed levels
     */
    public int getCompletedLevelCount() {
        int count = 0;
        for (BoxConfig config : getConfigs()) {
            count += getOpenedLevelCount(config.boxUnicalName);
        }
        return count;
    }

    /**
     * Adds a box for user levels found in the external lab-levels directory
     */
    public void checkExternalLevels() {
        FileHandle externalLevels = Gdx.files.external("lab-levels");
        boolean haveLabLevels = false;

        for (FileHandle fileHandle : externalLevels.list()) {
            if (fileHandle.extension().toLowerCase().contains("level")) {
                haveLabLevels = true;
                break;
            }
        }

        if (externalLevels.exists() && externalLevels.isDirectory() && haveLabLevels) {
            BoxConfig externalConfig = new BoxConfig();
            externalConfig.boxComplexity = "easy";
            externalConfig.boxName = "MY MAPS";
            externalConfig.openedLevels = new String[100];
            externalConfig.external = true;
            externalConfig.boxUnicalName = "external";
            int maxLevelCount = 100;
            for (int i = 1; i <= maxLevelCount; i++) {
                externalConfig.openedLevels[i - 1] = i + "";
            }
            externalConfig.levelCount = maxLevelCount;
            for (int i = 1; i <= maxLevelCount; i ++){
                if (!Gdx.files.external("lab-levels/" + i + ".level").exists()){
                    externalConfig.levelCount = i - 1;
                    break;
                }
            }
            // A MY MAPS box that is already listed is not added again.
            if (!boxCache.containsKey("external")) {
                boxConfigs.add(externalConfig);
                boxCache.put("external", externalConfig);
            }
        }
    }

}
