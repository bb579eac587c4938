/*
 * Starts the game as on a first run, after deleting the desktop preferences file. It checks that
 * screens take clicks and back keys through the input processor they register, and that a dialog
 * the game shows is added to the stage of the showing screen.
 */
package com.albevio.labirinth.screen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.albevio.labirinth.Headless;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.desktop.DesktopLauncher;
import com.albevio.labirinth.screen.menu.level.NoVideoAdsDialog;
import com.albevio.labirinth.screen.menu.main.MainMenuScreen;
import com.albevio.labirinth.screen.menu.settings.SettingsScreen;
import com.albevio.labirinth.screen.menu.settings.language.LanguageScreen;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import java.io.File;
import org.junit.Before;
import org.junit.Test;

public class BaseScreenTest {
    private Lab lab;

    @Before public void startAsOnFirstRun() {
        // Without saved preferences the first screen after loading is the language screen, as the
        // first test asserts.
        new File(System.getProperty("user.home"), ".prefs/game.labirinth").delete();
        lab = Headless.startLab(new DesktopLauncher());
    }

    @Test public void aShownScreenTakesClicksAndTheBackKey() {
        assertTrue(lab.getScreen() instanceof LanguageScreen);
        // ESCAPE and BACK both act as the back key: ESCAPE leaves the language screen and BACK
        // leaves settings, each time for the main menu.
        Headless.key(Input.Keys.ESCAPE);
        assertTrue(lab.getScreen() instanceof MainMenuScreen);
        Headless.click(Headless.actorWithListener("SettingsClickListener"));
        assertTrue(lab.getScreen() instanceof SettingsScreen);
        Headless.key(Input.Keys.BACK);
        assertTrue(lab.getScreen() instanceof MainMenuScreen);
    }

    @Test public void labsDialogsLandOnTheShowingScreen() {
        lab.showNoVideoAdsDialog();
        Actor dialog = null;
        for (Actor a : Headless.showingStage().getActors()) if (a instanceof NoVideoAdsDialog) dialog = a;
        assertNotNull(dialog);
        // The dialog's stage is the processor the mock input holds, so the dialog gets the input
        // while it shows.
        assertSame(Headless.INPUT.getInputProcessor(), dialog.getStage());
    }
}
