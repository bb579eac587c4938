/*
 * Headless tests that check shipped assets against key lists kept as classpath resources, one
 * entry per line. The game is started once for the whole class with a DesktopLauncher as its
 * command handler. One test checks that loading finished and that every listed atlas region
 * exists. One checks that each game language translates every key. The last checks that the
 * editor's English and Russian bundles answer every key and differ.
 */
package com.albevio.labirinth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.albevio.labirinth.desktop.DesktopLauncher;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;
import java.io.File;
import java.util.Locale;
import org.junit.BeforeClass;
import org.junit.Test;

/** Every resource the code asks for is shipped: atlas regions, translations, the editor's texts. */
public class AssetsTest {
    /**
     * Runs once before all tests in the class.
     */
    @BeforeClass public static void start() { Headless.startLab(new DesktopLauncher()); }

    private static String[] lines(String resource) {
        // Splits on "\n" only, so a list saved with CRLF endings keeps a "\r" on each entry.
        return Gdx.files.classpath(resource).readString("UTF-8").split("\n");
    }

    @Test public void loadingEndsWithEveryRegionTheCodeAsksFor() {
        // A progress of exactly 1 means all assets finished loading before any region is looked
        // up.
        assertEquals(1f, Images.getInstance().getAssets().getProgress(), 0f);
        for (String line : lines("atlas-regions.txt")) {
            // Each line reads "atlas: region region"; "game: wall green-circle" gives the atlas
            // "game" and the regions "wall" and "green-circle".
            String atlas = line.substring(0, line.indexOf(':'));
            for (String region : line.substring(line.indexOf(':') + 1).trim().split(" ")) {
                assertNotNull(atlas + "/" + region, Images.getInstance().getImage(atlas, region));
            }
        }
    }

    @Test public void everyLanguageTranslatesEveryKey() {
        String[] languages = {"en", "ru", "az", "ch", "de", "fr", "hi", "it", "jp", "ko", "pl", "pr", "sp", "ukr"};
        try {
            for (String language : languages) {
                Lab.getInstance().sets().saveLanguage(language);
                // A new Localize is built after each saveLanguage, so each language is checked
                // with its own instance.
                Localize localize = new Localize();
                for (String key : lines("translation-keys.txt")) {
                    assertFalse(language + ": " + key, localize.translate(key).trim().isEmpty());
                }
            }
        } finally {
            // Puts English back so the last language tried does not carry over into other tests.
            Lab.getInstance().sets().saveLanguage("en");
        }
    }

    @Test public void theEditorBundleAnswersEveryKeyInBothLanguages() {
        for (Locale locale : new Locale[] {new Locale("en", "EN"), new Locale("ru", "RU")}) {
            I18NBundle bundle = I18NBundle.createBundle(Gdx.files.internal("i18n/texts"), locale);
            for (String key : lines("bundle-keys.txt")) {
                assertFalse(locale + ": " + key, bundle.get(key).isEmpty());
            }
        }
        // Russian and English must give different text for the same key, which shows the locale
        // picks its own file and does not fall back to the other.
        assertFalse(I18NBundle.createBundle(Gdx.files.internal("i18n/texts"), new Locale("ru", "RU")).get("Шарик")
                .equals(I18NBundle.createBundle(Gdx.files.internal("i18n/texts"), new Locale("en", "EN")).get("Шарик")));
    }
}
