package com.albevio.labirinth.screen.game.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.box.BoxStorage;
import com.albevio.labirinth.screen.game.ObjectConfig;

/**
 * A map: its objects and a table of string properties ("background", "editor_size"), stored as
 * JSON in "&lt;n&gt;.level" files.
 */
public class Level {
    public Array<ObjectConfig> configs = new Array<ObjectConfig>();
    public ObjectMap<String, String> properties = new ObjectMap<String, String>();

    /**
     * Only one level is kept. A repeat load returns this same object, so changes made to it show
     * up in the next load of that level.
     */
    private static String lastPlayLevelKey;
    private static Level lastPlayLevel;

    public String getProperty(String name) {
        // A missing key gives an empty string, never null.
        return properties.get(name, "");
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    /**
     * Gives the level copies of its configs, so that playing it never changes the objects it was
     * built from (the editor hands in the configs of its live actors).
     */
    public Level prepareLevel() {
        for (int i = 0; i < configs.size; i++) {
            // Replaces each config in place; a second call copies the copies again.
            configs.set(i, new ObjectConfig(configs.get(i)));
        }
        return this;
    }

    /**
     * Reads level number of a box: the shipped boxes and "bonus" from data/boxes, the user's maps
     * ("external") from lab-levels, a downloaded box from lab-levels/&lt;box&gt;. The last level read is
     * kept until resetLastPlayLevel. A missing or broken file throws.
     */
    public static Level loadLevel(String box, int number) {
        // For example "bonus/3".
        String key = box + "/" + number;
        if (key.equals(lastPlayLevelKey)) {
            return lastPlayLevel;
        }
        BoxStorage boxStorage = Lab.getInstance().boxStorage();
        FileHandle file;
        // With no box storage, every box is read from the shipped files.
        if (boxStorage != null && boxStorage.isBoxExternal(box)) {
            // The user's maps lie directly in lab-levels, so the box name is not part of the path.
            file = Gdx.files.external("lab-levels/" + number + ".level");
        } else if (boxStorage != null && boxStorage.isBoxDownloadable(box)) {
            file = Gdx.files.external("lab-levels/" + box + "/" + number + ".level");
        } else {
            file = Gdx.files.internal("data/boxes/" + box + "/" + number + ".level");
        }
        Level level = Lab.getInstance().getJson().fromJson(Level.class, file);
        // An empty level file parses to null, and such a level is never cached.
        if (level == null) {
            throw new IllegalStateException("empty level " + file.path());
        }
        // Cached only after a successful read; a failed load keeps the level read before it.
        lastPlayLevelKey = key;
        lastPlayLevel = level;
        return level;
    }

    public static void resetLastPlayLevel() {
        lastPlayLevelKey = null;
        lastPlayLevel = null;
    }
}
