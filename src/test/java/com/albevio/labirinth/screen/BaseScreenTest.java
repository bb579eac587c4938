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
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import java.io.File;
import org.junit.Before;
import org.junit.Test;

public class BaseScreenTest {
    private Lab lab;

    @Before public void startAsOnFirstRun() {
        new File(System.getProperty("user.home"), ".prefs/game.labirinth").delete();
        lab = Headless.startLab(new DesktopLauncher());
    }

    /** The actor of the showing screen that has a listener of the given class name. */
    public static Actor actorWithListener(String listenerClass) {
        return find(((BaseScreen) Lab.getInstance().getScreen()).stage.getRoot(), listenerClass);
    }

    private static Actor find(Actor actor, String listenerClass) {
        for (EventListener l : actor.getListeners()) if (l.getClass().getSimpleName().equals(listenerClass)) return actor;
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) {
            Actor found = find(child, listenerClass);
            if (found != null) return found;
        }
        return null;
    }

    @Test public void aShownScreenTakesClicksAndTheBackKey() {
        assertTrue(lab.getScreen() instanceof LanguageScreen);
        Headless.key(Input.Keys.ESCAPE);
        assertTrue(lab.getScreen() instanceof MainMenuScreen);
        Headless.click(actorWithListener("SettingsClickListener"));
        assertTrue(lab.getScreen() instanceof SettingsScreen);
        Headless.key(Input.Keys.BACK);
        assertTrue(lab.getScreen() instanceof MainMenuScreen);
    }

    @Test public void labsDialogsLandOnTheShowingScreen() {
        lab.showNoVideoAdsDialog();
        Actor dialog = null;
        for (Actor a : ((BaseScreen) lab.getScreen()).stage.getActors()) if (a instanceof NoVideoAdsDialog) dialog = a;
        assertNotNull(dialog);
        assertSame(Headless.INPUT.getInputProcessor(), dialog.getStage());
    }
}
