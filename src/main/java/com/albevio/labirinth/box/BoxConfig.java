package com.albevio.labirinth.box;

import com.albevio.labirinth.Lab;

/**
 * Configuration of box
 * Used for storing box parameters
 *
 */
public class BoxConfig {

    /**
     * Box unical identifier name
     */
    public String boxUnicalName;
    /**
     * Box name
     */
    public String boxName;
    /**
     * Box complexity
     */
    public String boxComplexity = "easy";
    /**
     * Count of levels in box
     */
    public int levelCount;
    /**
     * Is box located in external level directory and not under assets
     */
    public boolean external;

    /**
     * Is box connected with money
     */
    public boolean boxForMoney;
    /**
     * Numbers of opened levels stored as strings
     */
    public String[] openedLevels;
    public boolean isDownloadable;

    @Override
    public String toString() {
        return "directory: <" + boxUnicalName + ">";
    }

    /**
     * Levels count as opened only if listed in openedLevels. A pay box also opens every level once
     * the custom pack is bought.
     */
    public boolean isLevelOpened(int level) {
        // With no openedLevels the box is closed, even a pay box whose pack has been bought.
        if (openedLevels == null) return false;
        // Levels are stored as strings, so the number is compared in its decimal text form, e.g. 7
        // as "7".
        String name = level + "";
        for (String opened : openedLevels) {
            if (opened.equals(name)) return true;
        }
        if ((boxForMoney) && (Lab.getInstance().isCustomLevelPackOpened())) return true;
        return false;
    }

}
