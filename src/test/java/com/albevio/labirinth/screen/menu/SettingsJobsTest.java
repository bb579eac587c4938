/*
 * Drives the settings menu and the language screen through a headless game, tapping actors found
 * by their listener class names and rendering one frame after each tap so the next screen is laid
 * out. Every test starts from a deleted preferences file, so the game opens as a first run, and
 * openSettings clears the first-run flag before walking in from the main menu. The checks read the
 * topmost title label on the showing stage and compare its text, font and glyphs with the chosen
 * language's translation file.
 */
package com.albevio.labirinth.screen.menu;

import static com.albevio.labirinth.Headless.actorWithListener;
import static com.albevio.labirinth.Headless.actorsWithListener;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.albevio.labirinth.Headless;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.desktop.DesktopLauncher;
import com.albevio.labirinth.screen.menu.level.NoAccountDialog;
import com.albevio.labirinth.screen.menu.main.MainMenuScreen;
import com.albevio.labirinth.screen.menu.settings.SettingsScreen;
import com.albevio.labirinth.screen.menu.settings.calibrate.CalibrateScreen;
import com.albevio.labirinth.screen.menu.settings.language.LanguageScreen;
import com.albevio.labirinth.screen.menu.settings.sound.SoundScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** Settings and the language screen, each job from where its user starts. */
public class SettingsJobsTest {
    private Lab lab;

    @Before public void startOnFirstRun() {
        // Removing the stored preferences makes each test a first run, which the first test relies
        // on to land on the language screen; delete just returns false when the file is absent.
        new File(System.getProperty("user.home"), ".prefs/game.labirinth").delete();
        lab = Headless.startLab(new DesktopLauncher());
        lab.unsetDialogInterface(); // a dialog an earlier test left open
    }

    /** From the main menu to the settings, as after the first run. */
    private void openSettings() {
        // Without this the first-run flag would send the game to the language screen instead of
        // the main menu.
        lab.sets().setFirstRunFalse();
        lab.showMainMenuScreen();
        tap(actorWithListener("SettingsClickListener"));
    }

    /** A tap, then a frame, so the next screen's tables are laid out. */
    private void tap(Actor actor) {
        Headless.click(actor);
        Headless.frames(lab, 1);
    }

    private static List<Actor> flags() {
        // The list order is the flag index the tests use; the fourteen-flag test asserts which
        // language code each index gives.
        return actorsWithListener("RusLocClickListener", "EnLocClickListener", "LocalizeClickListener");
    }

    /** The topmost title (the language screen puts a new one in place of the old on each choice). */
    private static Label title() {
        Label title = null;
        // The last ScreenTitle in the stage's actor list is drawn on top, so its label wins; the
        // result is null when the stage holds none.
        for (Actor a : Headless.showingStage().getActors()) if (a instanceof ScreenTitle) title = ((ScreenTitle) a).getLabel();
        return title;
    }

    /** The text the language's file gives for a key, as Localize shows it. */
    private static String translation(String language, String key) {
        // Each key sits on its own line with its text on the next one, so the text is the line
        // after the key's first occurrence, and a '*' in the file becomes a line break in the
        // shown text.
        List<String> lines = Arrays.asList(Gdx.files.internal("data/translations/translation-" + language).readString().split("\n"));
        return lines.get(lines.indexOf(key) + 1).replace("*", "\n");
    }

    private void assertShownIn(String language, String key) {
        Label title = title();
        // The language is the failure message, so a broken locale is named in the report.
        assertEquals(language, translation(language, key), title.getText().toString());
        BitmapFont font = lab.fonts().getFont(lab.getLocaleFontName());
        // The label must use the very font object the game picks for the current locale, not
        // merely an equal-looking one.
        assertSame(language, font, title.getStyle().font);
        // Spaces are left out; every other character must have a glyph in that font, and a failure
        // names both the language and the character.
        for (char c : title.getText().toString().replace(" ", "").toCharArray()) assertTrue(language + " " + c, font.getData().hasGlyph(c));
    }

    @Test public void aFlagOnTheFirstRunSetsTheLanguageAndOpensTheMenu() {
        assertTrue(lab.getScreen() instanceof LanguageScreen);
        tap(flags().get(4)); // DE
        assertEquals("de", lab.sets().getLanguage());
        // Choosing a flag on the first run also clears the first-run flag, and the game goes on to
        // the main menu without a further tap.
        assertFalse(lab.sets().isFirstRun());
        assertTrue(lab.getScreen() instanceof MainMenuScreen);
        tap(actorWithListener("SettingsClickListener"));
        assertShownIn("de", "Настройки");
    }

    @Test public void eachOfTheFourteenFlagsSwitchesTextsAndFonts() {
        openSettings();
        List<String> chosen = new ArrayList<>();
        // Each round opens the language screen from the settings, picks flag i and goes back, so
        // every flag is tried from the same starting point and the settings title is checked after
        // each switch.
        for (int i = 0; i < 14; i++) {
            tap(actorWithListener("LanguageClickListener"));
            tap(flags().get(i));
            // Choosing a flag replaces the old title instead of stacking a second one on the
            // stage.
            assertEquals(1, Headless.actorsOfType(ScreenTitle.class).size());
            chosen.add(lab.sets().getLanguage());
            assertShownIn(lab.sets().getLanguage(), "Язык");
            Headless.key(Input.Keys.BACK);
            // One frame after BACK lets the settings screen lay out before its title is read.
            Headless.frames(lab, 1);
            assertTrue(lab.getScreen() instanceof SettingsScreen);
            assertShownIn(lab.sets().getLanguage(), "Настройки");
        }
        // Flag index order maps to these codes; index 4 gives "de", matching the first-run test.
        assertEquals(Arrays.asList("ru", "en", "az", "ch", "de", "sp", "fr", "hi", "it", "jp", "ko", "pl", "pr", "ukr"), chosen);
    }

    @Test public void theSettingsOfferCalibrationSoundAndLanguageAndNoSdCardOnTheDesktop() {
        openSettings();
        // The desktop launcher offers no SD card panel, so no actor carries its listener.
        assertTrue(actorsWithListener("SdCardClickListener").isEmpty());
        String[] panels = {"CalibrateClickListener", "SoundClickListener", "LanguageClickListener"};
        Class<?>[] screens = {CalibrateScreen.class, SoundScreen.class, LanguageScreen.class};
        // The two arrays run in parallel: panel i must open screen i and BACK must return to the
        // settings, with the listener name labelling any failure.
        for (int i = 0; i < panels.length; i++) {
            tap(actorWithListener(panels[i]));
            assertTrue(panels[i], screens[i].isInstance(lab.getScreen()));
            Headless.key(Input.Keys.BACK);
            Headless.frames(lab, 1);
            assertTrue(panels[i], lab.getScreen() instanceof SettingsScreen);
        }
    }

    @Test public void backLeavesTheSettingsPastAHiddenDialog() {
        openSettings();
        NoAccountDialog dialog = NoAccountDialog.create();
        Headless.showingStage().addActor(dialog);
        // The dialog is present on the stage but hidden, and such a dialog must not catch BACK.
        dialog.setVisible(false);
        Headless.key(Input.Keys.BACK);
        // No frame is rendered after the key, so the switch to the main menu happens within the
        // key event itself.
        assertTrue(lab.getScreen() instanceof MainMenuScreen);
    }

    @Test public void theSoundButtonsSaveSoundMusicAndVibration() {
        openSettings();
        tap(actorWithListener("SoundClickListener"));
        // Each sound-screen button is tapped once, with a frame after each; from the fresh
        // preferences that leaves sound and music off and vibration on.
        for (Actor button : actorsWithListener("UpdateSettingsListener")) tap(button);
        assertFalse(lab.sets().isSoundEnabled());
        assertFalse(lab.sets().isMusicEnabled());
        assertTrue(lab.sets().isVibroEnabled());
    }

    @Test public void setStoresTheTiltItIsPressedAt() {
        openSettings();
        // This tap opens the calibration screen; the second tap, on the same listener inside it,
        // is the set button.
        tap(actorWithListener("CalibrateClickListener"));
        // The tilt read while the set button is handled comes from this input, which still hands
        // out the shared input's processor so taps keep reaching the game.
        Gdx.input = new MockInput() {
            @Override public float getAccelerometerX() { return 3; }
            @Override public float getAccelerometerY() { return -4; }
            @Override public InputProcessor getInputProcessor() { return Headless.INPUT.getInputProcessor(); }
        };
        try {
            tap(actorWithListener("CalibrateClickListener"));
        } finally {
            // Restoring in finally keeps the fixed tilt out of later tests even if the tap throws.
            Gdx.input = Headless.INPUT;
        }
        // The stored offsets are the tilt turned a quarter: with x = 3 and y = -4, dx = -y = 4 and
        // dy = x = 3.
        assertEquals(4, lab.sets().getCalibrateDx(), 0);
        assertEquals(3, lab.sets().getCalibrateDy(), 0);
    }
}
