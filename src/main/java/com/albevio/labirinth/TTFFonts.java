/*
 * Builds bitmap fonts from one TrueType file and caches them, keyed by pixel size and the
 * characters to generate. All callers share one instance, made on the first getInstance call. The
 * FreeType generator is opened only when the first font is needed, and later requests for the same
 * size and characters get the cached font. dispose frees every font and the generator; a getFont
 * after that opens a new generator and builds the fonts again.
 */
package com.albevio.labirinth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Fonts generated at a pixel size from the game's TrueType font, each built once per character
 * set and size. Must be used on the GL thread.
 */
public class TTFFonts {
    private static TTFFonts instance;

    private FreeTypeFontGenerator generator;
    private final ObjectMap<String, BitmapFont> fonts = new ObjectMap<String, BitmapFont>();

    public static TTFFonts getInstance() {
        if (instance == null) {
            instance = new TTFFonts();
        }
        return instance;
    }

    public BitmapFont getFont(int size) {
        return getFont(FreeTypeFontGenerator.DEFAULT_CHARS, size);
    }

    /** Only the given characters are generated. */
    public BitmapFont getFont(String characters, int size) {
        // The size comes first and contains no colon, so the first colon always splits the key;
        // size 24 with "ABC" gives "24:ABC", and two different pairs never share a key.
        String key = size + ":" + characters;
        BitmapFont font = fonts.get(key);
        if (font == null) {
            // The generator stays open for later sizes and character sets until dispose sets it
            // back to null.
            if (generator == null) {
                generator = new FreeTypeFontGenerator(Gdx.files.internal("data/fonts/gabriela-regular.ttf"));
            }
            FreeTypeFontParameter parameter = new FreeTypeFontParameter();
            parameter.size = size;
            parameter.characters = characters;
            font = generator.generateFont(parameter);
            fonts.put(key, font);
        }
        return font;
    }

    public void dispose() {
        for (BitmapFont font : fonts.values()) {
            font.dispose();
        }
        // The map is cleared after its fonts are disposed, so a later getFont builds a new font
        // instead of returning a freed one.
        fonts.clear();
        if (generator != null) {
            generator.dispose();
            generator = null;
        }
    }
}
