/*
 * Boots headless libGDX once for the class, then checks the font generator. A font asked for with
 * a set of characters holds only those glyphs and lays out "42%" wider than its size of 26. The
 * plain-text font of the same size is a different object, and asking for it again returns the same
 * cached font.
 */
package com.albevio.labirinth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import org.junit.BeforeClass;
import org.junit.Test;

public class TTFFontsTest {
    @BeforeClass public static void boot() { Headless.boot(); }

    @Test public void generatesTheCharactersAskedForOncePerSetAndSize() {
        BitmapFont digits = TTFFonts.getInstance().getFont("1234567890%", 26);
        assertTrue(digits.getData().hasGlyph('7') && digits.getData().hasGlyph('%'));
        assertFalse(digits.getData().hasGlyph('H'));
        assertTrue(new GlyphLayout(digits, "42%").width > 26);
        BitmapFont text = TTFFonts.getInstance().getFont(26);
        assertTrue(text.getData().hasGlyph('H') && text.getData().hasGlyph(':') && text.getData().hasGlyph('/'));
        assertNotSame(digits, text);
        assertSame(text, TTFFonts.getInstance().getFont(26));
    }
}
