/*
 * Loads pairs of lines, a key and then its text, from the internal file
 * data/translations/translation-<language> into a map, and serves lookups through translate(). The
 * language comes from Lab's settings, so those settings must be readable before the constructor
 * runs.
 */
package com.albevio.labirinth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;

public class Localize {
    /**
     * These codes are file name suffixes and are also matched in Lab.getLocaleFontName.
     */
    public final static String RUSSIAN = "ru";
    public final static String ENGLISH = "en";
    public final static String CHINA = "ch";
    public final static String JAPAN = "jp";
    public final static String KOREA = "ko";
    public final static String AZERBAIJAN = "az";
    public final static String HINDI = "hi";
    public final static String GERMANY = "de";
    public final static String FRENCH = "fr";
    public final static String PORTUGAL = "pr";
    public final static String POLAND = "pl";
    public final static String UKRAINE = "ukr";
    public final static String ITALY = "it";
    public final static String SPAIN = "sp";
    private final static String FILENAME = "translation";
    private ObjectMap<String, String> translation;
    private boolean needTranslate = true;



    public Localize(){

        translation = new ObjectMap<String, String>();
        loadTranslation();
    }

    private void loadTranslation() {
        String currentLanguage = Lab.getInstance().sets().getLanguage();
        String[] items = Gdx.files.internal("data/translations/translation-"+currentLanguage).readString().split("\n");
        // The file alternates lines: key, then its translation
        for(int i = 0; i < items.length; i = i+2){
            translation.put(items[i], items[i+1]);
        }
    }

    /**
     * Fonts and all screens are rebuilt first. New entries are then written over the existing map
     * without clearing it, so keys missing from the new file keep their old text. Any exception
     * falls back to the English file.
     */
    public void reloadTranslation(){
        Lab.getInstance().resetFonts();
        try {
            String currentLanguage = Lab.getInstance().sets().getLanguage();
            String[] items = Gdx.files.internal("data/translations/translation-" + currentLanguage).readString().split("\n");
            if (items.length == 0) {
                currentLanguage = "en";
                items = Gdx.files.internal("data/translations/translation-" + currentLanguage).readString().split("\n");
            }
            for (int i = 0; i < items.length; i = i + 2) {
                translation.put(items[i], items[i + 1]);
            }
        }catch (Exception e){
            String currentLanguage = "en";
            String[] items = Gdx.files.internal("data/translations/translation-" + currentLanguage).readString().split("\n");
            if (items.length == 0) {
                currentLanguage = "en";
                items = Gdx.files.internal("data/translations/translation-" + currentLanguage).readString().split("\n");
            }
            for (int i = 0; i < items.length; i = i + 2) {
                translation.put(items[i], items[i + 1]);
            }
        }

    }

    /**
     * Each '*' in the stored text becomes a line break, e.g. "Level*done" is shown on two lines.
     */
    public String translate(String string){
        return translation.get(string).toString().replace("*","\n");
    }
}
