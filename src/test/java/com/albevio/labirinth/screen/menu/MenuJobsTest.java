/*
 * Tests the main menu's jobs on a fresh headless Lab that is started before each test with a
 * recorder standing in for the platform. The setup deletes the desktop preferences file, marks the
 * first run as done, clears any dialog still open, grants an account and opens the menu. It then
 * empties the recorded commands, so each test sees only what its own steps send. Buttons are found
 * by the class name of their click listener, then clicked or sent keys, with frames rendered for
 * animations. The tests check the screen, the stored settings and the OSCommands sequence. The
 * pinball tests read private fields by reflection and move box2d bodies directly.
 */
package com.albevio.labirinth.screen.menu;

import static com.albevio.labirinth.Headless.actorWithListener;
import static com.albevio.labirinth.Headless.actorsOfType;
import static com.albevio.labirinth.Headless.field;
import static com.albevio.labirinth.sys.OSCommands.Command.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.albevio.labirinth.Headless;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.box.BoxConfig;
import com.albevio.labirinth.box.BoxStorage;
import com.albevio.labirinth.screen.editor.lablevels.EditorLevelScreen;
import com.albevio.labirinth.screen.game.GameScreen;
import com.albevio.labirinth.screen.game.NewArrow;
import com.albevio.labirinth.screen.game.object.Teleport;
import com.albevio.labirinth.screen.menu.achieve.AchieveScreen;
import com.albevio.labirinth.screen.menu.achieve.panel.AchievePanel;
import com.albevio.labirinth.screen.menu.box.BoxScreen;
import com.albevio.labirinth.screen.menu.box.button.BoxButton;
import com.albevio.labirinth.screen.menu.info.InfoScreen;
import com.albevio.labirinth.screen.menu.level.BuyDialog;
import com.albevio.labirinth.screen.menu.level.LevelButton;
import com.albevio.labirinth.screen.menu.level.LevelScreen;
import com.albevio.labirinth.screen.menu.level.NoAccountDialog;
import com.albevio.labirinth.screen.menu.level.NoConnectionDialog;
import com.albevio.labirinth.screen.menu.level.UnlockPayLevelDialog;
import com.albevio.labirinth.screen.menu.main.MainMenuScreen;
import com.albevio.labirinth.screen.menu.main.SDCardDialog;
import com.albevio.labirinth.screen.menu.main.TechSupportDialog;
import com.albevio.labirinth.screen.menu.pinball.Beatter;
import com.albevio.labirinth.screen.menu.pinball.ObjectData;
import com.albevio.labirinth.screen.menu.pinball.PinballScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** The main menu's jobs, each from the menu a second start opens. */
public class MenuJobsTest {
    /** The desktop launcher's answers; the commands are kept, and those that leave the app or open a link only kept. */
    private final Headless.CommandRecorder os = new Headless.CommandRecorder() {
        // Commands that are only kept are recorded in os.sent with no answer; every other command
        // gets the recorder's default answer.
        @Override protected void answer(Command command) {
            if (command != SHOW_RATE_DIALOG && command != EXIT_FROM_GAME && command != OPEN_TECH_SUPPORT_LINK) super.answer(command);
        }
    };
    private Lab lab;

    @Before public void startOnTheMenuAfterTheFirstRun() {
        // libGDX's desktop backend keeps preferences under ~/.prefs, so deleting this file starts
        // Lab with no stored settings.
        new File(System.getProperty("user.home"), ".prefs/game.labirinth").delete();
        lab = Headless.startLab(os);
        // With the first run marked done, a later start goes straight to the main menu, as
        // aLaterStartOpensTheMainMenuWithoutPrompts expects.
        lab.sets().setFirstRunFalse();
        lab.unsetDialogInterface(); // a dialog an earlier test left open
        lab.setHasAccount(true);
        lab.showMainMenuScreen();
        // Commands sent during startup are dropped so the assertions count only the test's own
        // steps.
        os.sent.clear();
    }

    /**
     * Joins every label text under root with '|' after each, so neighbouring labels can be matched
     * as one string such as "1/N|01:05|".
     */
    private static String texts(Actor root) {
        StringBuilder s = new StringBuilder();
        for (Label l : actorsOfType(root, Label.class)) s.append(l.getText()).append('|');
        return s.toString();
    }

    @Test public void aLaterStartOpensTheMainMenuWithoutPrompts() {
        lab = Headless.startLab(os);
        assertTrue(lab.getScreen() instanceof MainMenuScreen);
        assertTrue(actorsOfType(SDCardDialog.class).isEmpty()); // the desktop reports no SD-card permission model
    }

    @Test public void playOpensThePackListWithEachPacksProgressAndTime() {
        // 65 seconds appears on the first pack button as "01:05", after its progress "1/" plus the
        // pack's level count.
        lab.boxStorage().setLevelTime("1", 1, 65);
        Headless.click(actorWithListener("PlayClickListener"));
        assertTrue(lab.getScreen() instanceof BoxScreen);
        List<BoxButton> boxes = actorsOfType(BoxButton.class);
        assertEquals(lab.boxStorage().getConfigs().size, boxes.size());
        BoxButton easy = boxes.get(0);
        assertEquals("1", easy.getBoxConfig().boxUnicalName);
        assertTrue(texts(easy), texts(easy).contains("1/" + lab.boxStorage().getLevelCount("1") + "|01:05|"));
    }

    @Test public void nextOnNinePacksTurnsOnePageAndAResetScreenKeepsOneSetOfActors() {
        // Repeats the first config until there are nine packs before the screen builds its
        // buttons.
        com.badlogic.gdx.utils.Array<BoxConfig> configs = lab.boxStorage().getConfigs();
        while (configs.size < 9) configs.add(configs.get(0));
        BoxScreen screen = new BoxScreen(lab.getSpriteBatch());
        screen.resetScreen();
        lab.setScreen(screen);
        assertEquals(9, actorsOfType(BoxButton.class).size());
        List<NewArrow> arrows = actorsOfType(NewArrow.class);
        assertEquals(2, arrows.size());
        Pager pager = actorsOfType(Pager.class).get(0);
        Headless.frames(lab, 10);
        // Each click on the first arrow moves one page on; it hides on page 3, so nine packs take
        // three pages.
        Headless.click(arrows.get(0));
        Headless.frames(lab, 10);
        assertEquals(2, pager.getActivePage());
        assertTrue(arrows.get(0).isVisible());
        Headless.click(arrows.get(0));
        Headless.frames(lab, 10);
        assertEquals(3, pager.getActivePage());
        assertFalse(arrows.get(0).isVisible());
    }

    @Test public void aHundredLevelsAreCountedInMyMapsAndADownloadedPackAndMyMapsIsListedOnce() {
        Gdx.files.external("lab-levels").deleteDirectory();
        try {
            BoxStorage storage = new BoxStorage();
            int packs = storage.getBoxCount();
            // Writes 100 level files both to the root folder, counted as "external", and to folder
            // 4, counted as pack 4.
            for (int i = 1; i <= 100; i++) {
                Gdx.files.external("lab-levels/" + i + ".level").writeString("{}", false);
                Gdx.files.external("lab-levels/4/" + i + ".level").writeString("{}", false);
            }
            // Called twice, yet the pack count grows by only one, so my maps is listed once.
            storage.checkExternalLevels();
            storage.checkExternalLevels();
            assertEquals(packs + 1, storage.getBoxCount());
            assertEquals(100, storage.getLevelCount("external"));
            // A new storage must find the same 100 levels again.
            storage = new BoxStorage();
            assertEquals(100, storage.getLevelCount("external"));
            assertEquals(100, storage.getLevelCount("4"));
        } finally {
            Gdx.files.external("lab-levels").deleteDirectory();
        }
    }

    @Test public void infoShowsTheDeveloperAndVersion() {
        Headless.click(actorWithListener("InfoClickListener"));
        assertTrue(lab.getScreen() instanceof InfoScreen);
        // The info screen must show the translated version label followed by 2.0.1.
        assertTrue(texts(Headless.showingStage().getRoot()).contains(lab.lc().translate("Версия") + " 2.0.1"));
    }

    @Test public void achievementsAreComputedAndKeptWhenShown() {
        // Stores 1000 falls before the screen is opened, so opening it alone must mark
        // achieve-fall-1000 as done while achieve-play-24 stays closed.
        lab.sets().saveInt("total-fall-hole-count", 1000);
        Headless.click(actorWithListener("AchieveClickListener"));
        assertTrue(lab.getScreen() instanceof AchieveScreen);
        assertTrue(lab.sets().isAchieveOpened("achieve-fall-1000"));
        assertFalse(lab.sets().isAchieveOpened("achieve-play-24"));
    }

    /** The all-achievements panel's percent: the other eleven panels' completed share. */
    @Test public void allAchievementsCountsTheSecretLevelAndNotItself() {
        lab.sets().saveBoolean("secret-level-opened", true);
        Headless.click(actorWithListener("AchieveClickListener"));
        List<AchievePanel> panels = actorsOfType(AchievePanel.class);
        Label all = panels.get(panels.size() - 1).getProgressLabel();
        // Only the secret level is done: 1 of 11 is 9.09 percent, shown as "9%".
        assertEquals("9%", all.getText().toString());
        for (String a : new String[] {"complete-easy-levels", "complete-norm-levels", "all-hard-levels", "20-leves-no-wall-touch",
                "25-levels-no-fall", "all-levels", "fall-1000", "play-24", "50-time", "all-achieves"}) lab.sets().openAchieve("achieve-" + a);
        Headless.key(Input.Keys.BACK);
        // all is still the label from the first visit, so the screen must refresh the same panel
        // when it is shown again.
        Headless.click(actorWithListener("AchieveClickListener"));
        assertEquals("90%", all.getText().toString()); // the hour panel is not done
    }

    /** Box 1 as a box of 20 levels, back from unlocking level 17 (as Lab.loadNextLevel shows it). */
    @Test public void theUnlockAnimationPlaysOnALevelOfTheSecondPage() {
        // Twenty levels put level 17 on the second page; it is button index 16.
        lab.boxStorage().getConfigByName("1").levelCount = 20;
        lab.sets().setBoxConfig(lab.boxStorage().getConfigByName("1"));
        // The animation flag is set before the level screen is built and cleared after it, as when
        // returning from an unlock.
        lab.setNextLevelNumber(17);
        lab.showAnimation(true);
        lab.showLevelScreen();
        lab.showAnimation(false);
        assertNotNull(field(actorsOfType(LevelButton.class).get(16), "dollarImage"));
    }

    @Test public void backOnTheLevelListClosesAnOpenPanelOnlyAndLeavesPastAHiddenDialog() {
        lab.sets().setBoxConfig(lab.boxStorage().getConfigByName("1"));
        lab.showLevelScreen();
        Headless.frames(lab, 20);
        // Opens the ball chooser panel; the following BACK must close only that panel and keep the
        // level list.
        Headless.click(actorWithListener("ChooseBallButtonClickListener"));
        Headless.frames(lab, 20);
        Headless.key(Input.Keys.BACK);
        Headless.frames(lab, 20);
        assertTrue(lab.getScreen() instanceof LevelScreen);
        // A dialog that is added to the stage but hidden must not catch BACK, so BACK leads on to
        // the pack list.
        NoConnectionDialog dialog = NoConnectionDialog.create();
        Headless.showingStage().addActor(dialog);
        dialog.setVisible(false);
        Headless.key(Input.Keys.BACK);
        assertTrue(lab.getScreen() instanceof BoxScreen);
        Headless.key(Input.Keys.BACK); // the pack list leaves past it too
        assertTrue(lab.getScreen() instanceof MainMenuScreen);
    }

    /** Pack 4's buy button on a device below API 16, with an account and then without one. */
    @Test public void theBuyDialogsCloseOnceAndLeaveNoDialogShown() {
        // Pack 4 is a paid pack, so its level list shows the buy button.
        lab.sets().setBoxConfig(lab.boxStorage().getConfigByName("4"));
        lab.showLevelScreen();
        Headless.click(actorWithListener("BuyOriginalLevelsButtonClickListener"));
        Headless.frames(lab, 20);
        Headless.tapThroughShowingStage(actorWithListener("YesClickListener"));
        assertFalse(BuyDialog.visible());

        Headless.frames(lab, 20);
        // Without an account the buy button brings up the no-account dialog; tapping its OK twice
        // must still open the unlock dialog only once.
        lab.setHasAccount(false);
        Headless.click(actorWithListener("BuyOriginalLevelsButtonClickListener"));
        Headless.frames(lab, 20);
        Actor ok = actorWithListener(actorsOfType(NoAccountDialog.class).get(0), "OkClickListener");
        Headless.click(ok);
        Headless.click(ok);
        assertEquals(1, actorsOfType(UnlockPayLevelDialog.class).size());

        // Remove ads, then OK and BACK on the menu; SHOW_RATE_DIALOG in the recorded commands
        // shows that BACK reached the menu with no dialog left in the way.
        lab.showMainMenuScreen();
        Headless.click(actorWithListener("RemoveAdsListener"));
        Headless.frames(lab, 20);
        Headless.click(actorWithListener("OkClickListener"));
        Headless.frames(lab, 20);
        Headless.key(Input.Keys.BACK);
        assertTrue(os.sent.contains(SHOW_RATE_DIALOG));
    }

    @Test public void exitAndBackOnTheMenuAskThePlatformToEndTheGame() {
        Headless.click(actorWithListener("ExitFromGameListener"));
        Headless.key(Input.Keys.BACK);
        // The exit button and BACK each send SHOW_RATE_DIALOG; the recorder leaves it unanswered,
        // so the app stays on the menu and both are recorded.
        assertEquals(Arrays.asList(SHOW_RATE_DIALOG, SHOW_RATE_DIALOG), os.sent);
    }

    @Test public void removeAdsAsksTheStoreAndStaysUnpaid() {
        Actor removeAds = actorWithListener("RemoveAdsListener");
        // The store is asked through REMOVE_ADS, but the flag stays unset and the button stays
        // visible.
        Headless.click(removeAds);
        Headless.frames(lab, 10);
        assertTrue(os.sent.contains(REMOVE_ADS));
        assertFalse(lab.sets().isAdsRemoved());
        assertTrue(removeAds.isVisible());
    }

    @Test public void supportAsksFirstAndBackClosesTheQuestion() {
        Headless.click(actorWithListener("TechSupportClickListener"));
        assertEquals(1, actorsOfType(TechSupportDialog.class).size());
        // BACK on the question closes it without the exit prompt that BACK on the bare menu sends.
        Headless.key(Input.Keys.BACK);
        Headless.frames(lab, 20);
        assertTrue(actorsOfType(TechSupportDialog.class).isEmpty());
        assertTrue(lab.getScreen() instanceof MainMenuScreen);
        assertFalse(os.sent.contains(SHOW_RATE_DIALOG));

        Headless.click(actorWithListener("TechSupportClickListener"));
        Headless.frames(lab, 20); // the dialog grows to full size
        Actor yes = actorWithListener(actorsOfType(TechSupportDialog.class).get(0), "YesClickListener");
        Headless.click(yes);
        Headless.click(yes); // again while it shrinks
        // Two taps during the shrink send the link command only once and unregister the dialog.
        assertEquals(1, Collections.frequency(os.sent, OPEN_TECH_SUPPORT_LINK));
        assertNull(lab.getDialogInterface());
        Headless.frames(lab, 20);
        // Two obtains giving different objects shows the closed dialog went back to the pool only
        // once; a second return would hand out the same instance twice.
        assertNotSame(Pools.obtain(TechSupportDialog.class), Pools.obtain(TechSupportDialog.class));
    }

    @Test public void aSecondTapOnTheClosingSdCardQuestionAsksNothingMore() {
        SDCardDialog dialog = SDCardDialog.create();
        Headless.showingStage().addActor(dialog); // as the menu shows it where the permission is missing
        Headless.frames(lab, 20);
        Actor yes = actorWithListener(dialog, "YesClickListener");
        Headless.click(yes);
        Headless.click(yes);
        // A second tap while the dialog closes must not ask for permissions again.
        assertEquals(1, Collections.frequency(os.sent, ASK_FOR_PERMISSIONS));
        Headless.frames(lab, 20);
        assertNotSame(Pools.obtain(SDCardDialog.class), Pools.obtain(SDCardDialog.class));
    }

    @Test public void theEditorButtonOpensMyMaps() {
        Headless.click(actorWithListener("EditorButtonClickListener"));
        Headless.frames(lab, 1);
        assertTrue(lab.getScreen() instanceof EditorLevelScreen);
    }

    @Test public void hittingAchieveSettingsInfoInfoRevealsTheTeleportToTheBonusLevel() throws Exception {
        MainMenuScreen menu = (MainMenuScreen) lab.getScreen();
        // The menu's own pinball ball body and its combo list are read from private fields.
        Body ball = (Body) field(menu, "ballBody");
        com.badlogic.gdx.utils.Array<?> hits = (com.badlogic.gdx.utils.Array<?>) field(menu, "pinballCombo");
        for (String button : new String[] {"TechSupportClickListener", "AchieveClickListener", "SettingsClickListener", "InfoClickListener", "InfoClickListener"}) {
            int before = hits.size;
            Actor target = actorWithListener(button);
            // Puts the ball at the button's centre, with pixels divided by 80 to give box2d units,
            // and stops it so only the contact registers.
            ball.setTransform(target.getX(Align.center) / 80, target.getY(Align.center) / 80, 0);
            ball.setLinearVelocity(0, 0);
            Headless.renderUntil(lab, 300, 5, () -> hits.size > before);
        }
        // This sequence of five hits is what opens the secret level.
        assertEquals(Arrays.asList("tech-support", "achieve", "settings", "info", "info"), Arrays.asList(hits.toArray()));
        Headless.renderUntil(lab, 300, 5, () -> lab.sets().isAchieveOpened("secret-level-opened"));
        com.badlogic.gdx.utils.Array<?> jumpers = (com.badlogic.gdx.utils.Array<?>) field(menu, "jumpingCircles");
        int jumperCount = jumpers.size;
        Thread.sleep(2500); // the play button's new jumper waits for the render thread
        // After the sleep the jumper list is unchanged until one more frame runs, then it has one
        // more entry.
        assertEquals(jumperCount, jumpers.size);
        Headless.frames(lab, 1);
        assertEquals(jumperCount + 1, jumpers.size);
        Actor play = actorWithListener("PlayClickListener");
        Headless.frames(lab, 70); // the play button slides aside
        // The play button's centre ends at three eighths of the screen width, 300 px on the 800 px
        // screen.
        assertEquals(Gdx.graphics.getWidth() * 3 / 8f, play.getX(Align.center), 1);

        Teleport teleport = actorsOfType(Teleport.class).get(0);
        // Places the ball 20 px right of the teleport's centre and at rest, so contact with the
        // teleport starts the bonus level.
        ball.setTransform((teleport.getX(Align.center) + 20) / 80, teleport.getY(Align.center) / 80, 0);
        ball.setLinearVelocity(0, 0);
        Headless.renderUntil(lab, 300, 5, () -> lab.getScreen() instanceof GameScreen);
        assertEquals("bonus", lab.sets().getPlayLevel().getProperty("background"));
        // The bonus level belongs to no pack, so no box config is selected.
        assertNull(lab.sets().getSelectedBoxConfig());
        Headless.frames(lab, 30); // the level runs
    }

    /** Holds the pinball's launch button for the spring to load and lets go: a ball is in play. */
    private void launchPinballBall() {
        Actor launch = actorWithListener("BeatButtonListener");
        // The button's centre is taken from local to stage to screen coordinates, since the input
        // processor takes screen positions.
        Vector2 p = launch.getStage().stageToScreenCoordinates(launch.localToStageCoordinates(new Vector2(launch.getWidth() / 2, launch.getHeight() / 2)));
        Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, 0);
        // Holding the touch for 40 frames loads the spring before the release.
        Headless.frames(lab, 40);
        Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, 0);
        Headless.frames(lab, 1);
        // The launch button hides once the ball is in play.
        assertFalse(launch.isVisible());
    }

    @Test public void keysOnTheMenuOpenThePinballAndTheBonusLevel() throws Exception {
        Headless.key(Input.Keys.P);
        assertTrue(lab.getScreen() instanceof PinballScreen);
        launchPinballBall();

        Headless.key(Input.Keys.BACK);
        assertTrue(lab.getScreen() instanceof MainMenuScreen);
        Headless.key(Input.Keys.S);
        assertTrue(lab.getScreen() instanceof GameScreen);
        assertEquals("bonus", lab.sets().getPlayLevel().getProperty("background"));
        // Sleeps between frames give any timer left from the pinball time to fire while the bonus
        // level owns the world.
        for (int i = 0; i < 20; i++) { // the pinball's timer no longer steps the world the level now uses
            Headless.frames(lab, 1);
            Thread.sleep(10);
        }
    }

    @Test public void thePinballsBallAndHingedFlipperLieUnderTheirImagesAndGoWhenItIsShownAgain() throws Exception {
        Headless.key(Input.Keys.P);
        // Pressing the flipper key before any flipper exists must not fail.
        Headless.key(Input.Keys.SHIFT_LEFT); // the flipper key before there is a flipper
        // Images present before the launch; whatever appears after it is the launched ball's
        // image.
        List<Image> images = actorsOfType(Image.class);
        launchPinballBall();
        World world = lab.getGameScreen().getWorld();
        // The single joint is the flipper's hinge.
        assertEquals(1, world.getJointCount());
        List<Image> launched = actorsOfType(Image.class);
        launched.removeAll(images);
        Image ballImage = launched.get(0);
        float launchedAt = ballImage.getY();
        // Waits until the ball image has moved, showing the physics has stepped and the images
        // follow their bodies.
        Headless.renderUntil(lab, 100, 10, () -> ballImage.getY() != launchedAt); // the model has stepped
        com.badlogic.gdx.utils.Array<Body> bodies = new com.badlogic.gdx.utils.Array<Body>();
        world.getBodies(bodies);
        for (Body body : bodies) {
            if (body.getUserData() == null) continue;
            Actor image = ((ObjectData) body.getUserData()).referencedActor;
            // Bodies with user data must have their image centred on the body centre, at 10 px per
            // box2d unit.
            assertEquals(image.getX(Align.center), body.getWorldCenter().x * 10, 0.5f);
            assertEquals(image.getY(Align.center), body.getWorldCenter().y * 10, 0.5f);
            if (image instanceof Beatter) {
                Vector2 corner = new Vector2();
                ((PolygonShape) body.getFixtureList().first().getShape()).getVertex(2, corner);
                // Vertex 2 of the flipper's box, scaled by 10, must equal the image's half width
                // and half height, so the shape matches the image.
                assertEquals(new Vector2(image.getWidth() / 2, image.getHeight() / 2), corner.scl(10));
            }
        }
        Headless.key(Input.Keys.BACK);
        Headless.key(Input.Keys.P);
        // Leaving and opening the pinball again restores the images from before the launch and
        // leaves no flipper.
        assertEquals(images, actorsOfType(Image.class));
        assertTrue(actorsOfType(Beatter.class).isEmpty());
    }

    @Test public void backLeadsFromEachMenuScreenToTheMainMenu() {
        // Each of these screens goes back to the menu on BACK. The editor needs one frame before
        // BACK, and the pinball returns on ESCAPE as well.
        for (String button : new String[] {"InfoClickListener", "AchieveClickListener", "PlayClickListener"}) {
            Headless.click(actorWithListener(button));
            assertFalse(lab.getScreen() instanceof MainMenuScreen);
            Headless.key(Input.Keys.BACK);
            assertTrue(button, lab.getScreen() instanceof MainMenuScreen);
        }
        Headless.click(actorWithListener("EditorButtonClickListener"));
        Headless.frames(lab, 1);
        Headless.key(Input.Keys.BACK);
        assertTrue(lab.getScreen() instanceof MainMenuScreen);
        Headless.key(Input.Keys.P);
        Headless.key(Input.Keys.ESCAPE);
        assertTrue(lab.getScreen() instanceof MainMenuScreen);
    }

    @Test public void theBannerShowsOnlyWithScreensThatHaveOneUntilAdsAreRemoved() {
        Headless.click(actorWithListener("PlayClickListener"));
        // Opening the pack list sends SHOW_ADS and returning to the menu sends HIDE_ADS; once ads
        // are removed, the pack list sends HIDE_ADS instead.
        assertEquals(SHOW_ADS, os.sent.get(os.sent.size() - 1));
        Headless.key(Input.Keys.BACK);
        assertEquals(HIDE_ADS, os.sent.get(os.sent.size() - 1));
        lab.setAdsRemoved(true);
        Headless.click(actorWithListener("PlayClickListener"));
        assertEquals(HIDE_ADS, os.sent.get(os.sent.size() - 1));
    }
}
