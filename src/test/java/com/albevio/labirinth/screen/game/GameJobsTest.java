/*
 * Plays through the level list, the game screen and the purchase and ad paths on one game started
 * once for the whole class. The desktop launcher answers the game's platform commands, and a
 * recorder keeps each command in order. Before each test the preferences, the downloaded packs,
 * the box storage, the last played level, the open dialog and the replay, level-complete and
 * full-screen-ad counters are reset, and the recorded commands are cleared. After each test,
 * pending timer tasks and packs are cleared. Gdx.app is wrapped so that getType reports Desktop
 * while every other call reaches the headless application.
 */
package com.albevio.labirinth.screen.game;

import static com.albevio.labirinth.Headless.actorsOfType;
import static com.albevio.labirinth.Headless.actorsWithListener;
import static com.albevio.labirinth.Headless.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.albevio.labirinth.Headless;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.ball.BallConfig;
import com.albevio.labirinth.screen.game.level.Level;
import com.albevio.labirinth.screen.load.LoadingScreen;
import com.albevio.labirinth.screen.menu.level.BuyDialog;
import com.albevio.labirinth.screen.menu.level.LevelButton;
import com.albevio.labirinth.screen.menu.level.LevelScreen;
import com.albevio.labirinth.screen.menu.level.NoVideoAdsDialog;
import com.albevio.labirinth.screen.menu.level.UnlockPayLevelDialog;
import com.albevio.labirinth.screen.menu.settings.SettingsScreen;
import com.albevio.labirinth.sys.OSCommands;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.badlogic.gdx.utils.Timer;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

/** The level list, the ball and input choice, the pause and win panels, the paid packs and the ads, from the
 *  desktop start: the launcher's OSCommands (recorded on the way) and a desktop app type (mouse tilt, W/E keys). */
public class GameJobsTest {
    /**
     * Static, so the recorder handed to startLab once is the same one whose sent list each test
     * reads and clears.
     */
    private static final Headless.CommandRecorder platform = new Headless.CommandRecorder();
    private static Lab lab;

    @BeforeClass public static void start() throws InterruptedException {
        System.setProperty("java.awt.headless", "true"); // the launcher's share link opens no browser here
        lab = Headless.startLab(platform);
        // startLab's own wait asserts nothing. This one fails the class setup if loading still
        // shows after 1500 frames.
        Headless.renderUntil(lab, () -> !(lab.getScreen() instanceof LoadingScreen));
        final Application app = Gdx.app;
        // Only getType is answered here. Every other method is invoked on the real headless
        // application, so preferences and files keep working through the wrapper.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class},
                (p, m, a) -> m.getName().equals("getType") ? Application.ApplicationType.Desktop : m.invoke(app, a));
    }

    @Before public void clean() {
        Gdx.app.getPreferences("game.labirinth").clear();
        Gdx.files.external("lab-levels").deleteDirectory();
        lab.resetBoxStorage();
        Level.resetLastPlayLevel();
        lab.unsetDialogInterface();
        lab.resetReplayCounter();
        lab.resetLevelCompleteCounter();
        lab.resetHoleCountForFullscreenAd();
        // Clearing here makes the contains and frequency checks see only the commands sent during
        // the current test.
        platform.sent.clear();
    }

    @After public void stopPlay() {
        // Scheduled timer tasks from one test's play are dropped so they cannot run during the
        // next test.
        Timer.instance().clear();
        Gdx.files.external("lab-levels").deleteDirectory();
    }

    @Test public void aPackTileOpensItsLevelListWithOnlyTheOpenedLevelsActive() throws Exception {
        lab.showBoxScreen();
        Headless.frames(lab, 1);
        Headless.click(actorsWithListener("BoxClickListener").get(0));
        assertTrue(lab.getScreen() instanceof LevelScreen);
        List<LevelButton> buttons = actorsOfType(LevelButton.class);
        // Box 1's list shows one button per level, and on a fresh start only level 1 is open.
        assertEquals(lab.boxStorage().getLevelCount("1"), buttons.size());
        assertTrue(buttons.get(0).isActive());
        assertFalse(buttons.get(1).isActive());
    }

    @Test public void aBallChosenInTheLevelListOrThePausePanelIsSavedAndPlayed() throws Exception {
        levels("1");
        Headless.click(actorsWithListener("ChooseBallButtonClickListener").get(0));
        // The 20 frames let the ball panel show before one of its balls is tapped.
        Headless.frames(lab, 20);
        Headless.click(actorsWithListener("BallClickListener").get(0));
        assertEquals("1", lab.sets().getBallName());
        GameScreen game = play("1", 1);
        pause();
        Headless.click(actorsWithListener("ChooseBallButtonListener").get(0));
        Headless.frames(lab, 20);
        Headless.click(actorsWithListener("BallClickListener").get(1));
        Headless.frames(lab, 20);
        assertEquals("2", lab.sets().getBallName());
        // Choosing a ball from the pause panel changes the running game's ball config and keeps
        // the same screen, with the pause panel hidden again.
        assertEquals("2", ((BallConfig) field(game, "ballConfig")).ballUnicalName);
        assertSame(game, lab.getScreen());
        assertFalse(((Actor) field(game, "pausePanel")).isVisible());
    }

    @Test public void theJoystickChosenInTheLevelListDrivesTheBallAndTiltChosenInPlayFollowsTheMouse() throws Exception {
        levels("1");
        Headless.click(actorsWithListener("ChooseInputClickListener").get(0));
        Headless.frames(lab, 20);
        // Index 1 of the input types is the joystick, and index 0, used in play below, is tilt.
        Headless.click(actorsWithListener("InputTypeClickListener").get(1));
        assertTrue(lab.sets().isJoystickActive());
        GameScreen game = play("1", 1);
        InputProcessor in = Gdx.input.getInputProcessor();
        in.touchDown(300, 300, 0, 0);
        Touchpad pad = actorsOfType(Touchpad.class).get(0); // the touch is handed on at the pad's lower-left corner
        assertEquals(pad.getKnobPercentX(), pad.getKnobPercentY(), 0.001);
        // Six drag steps of 10 pixels move the knob right, and frames then render until the ball's
        // x passes 100.
        for (int x = 310; x <= 360; x += 10) in.touchDragged(x, 300, 0);
        Headless.renderUntil(lab, () -> game.getBall().getX() > 100);
        in.touchUp(360, 300, 0, 0);

        pause();
        Headless.click(actorsWithListener("ChooseInputClickListener").get(0));
        Headless.frames(lab, 20);
        Headless.click(actorsWithListener("InputTypeClickListener").get(0));
        assertFalse(lab.sets().isJoystickActive());
        GameScreen tilted = lab.getGameScreen();
        // Choosing tilt during play builds and shows a new game screen, so its input processor is
        // fetched again below.
        assertNotSame(game, tilted);
        assertSame(tilted, lab.getScreen());
        in = Gdx.input.getInputProcessor();
        in.touchDown(400, 240, 0, 0);
        in.touchDragged(400, 200, 0);
        // The press is at 400,240, the middle of the 800 x 480 screen, and the drag moves it 40
        // pixels up; the test expects gravity y to become 10.
        assertEquals(10, tilted.getWorld().getGravity().y, 0.001);
        in.touchUp(400, 200, 0, 0);
    }

    @Test public void shareSavesTheMessageWithTheLevelAndSendsIt() throws Exception {
        GameScreen game = play("1", 1);
        // E finishes the level at once, as the last test shows, so after 20 frames the win panel
        // shows its share button.
        Gdx.input.getInputProcessor().keyTyped('e');
        Headless.frames(lab, 20);
        Headless.click((Actor) field(field(game, "winPanel"), "shareButton"));
        // The saved message holds " 1 ", the number shared by the box and the level played here.
        assertTrue(lab.sets().getShareMessage().contains(" 1 "));
        assertTrue(platform.sent.contains(OSCommands.Command.SHARE));
    }

    @Test public void theBackKeyPausesAndThePanelContinuesOpensSettingsReplaysAndLeavesForTheLevelList() throws Exception {
        GameScreen game = play("1", 1);
        PausePanel panel = (PausePanel) field(game, "pausePanel");
        VideoDialog hidden = VideoDialog.create(); // a hidden dialog does not keep Back from pausing
        Headless.showingStage().addActor(hidden);
        hidden.setVisible(false);
        pause();
        assertTrue(panel.isVisible());
        Headless.click(actorsWithListener("ContinueClickListener").get(0));
        Headless.frames(lab, 20);
        assertFalse(panel.hasParent());
        assertTrue((Boolean) field(game, "gameRunning"));

        pause();
        // A real second passes while paused before settings opens, so play time counted twice
        // would show in the total compared below.
        Thread.sleep(1000);
        Headless.click(actorsWithListener("SettingsClickListener").get(0));
        assertTrue(lab.getScreen() instanceof SettingsScreen);
        int playTime = lab.sets().getTotalPlayTime();
        Headless.key(Input.Keys.ESCAPE);
        assertSame(game, lab.getScreen());
        assertTrue(panel.isVisible());

        // The input panel is opened before Replay so the next pause can check that replaying
        // closed it.
        Headless.click(actorsWithListener("ChooseInputClickListener").get(0));
        Headless.click(actorsWithListener("ReplayClickListener").get(0));
        Headless.frames(lab, 120);
        assertSame(game, lab.getScreen());
        assertFalse(panel.hasParent());
        assertEquals(playTime, lab.sets().getTotalPlayTime()); // the time before settings is counted once

        pause();
        assertFalse(((Actor) field(panel, "inputPanel")).isVisible());
        Headless.click(actorsWithListener("MenuClickListener").get(0));
        assertTrue(lab.getScreen() instanceof LevelScreen);
    }

    @Test public void tenFallsOnTheFurthestLevelOfferTheVideoAndTheDesktopHasNone() throws Exception {
        // Try counts for box 1 are stored before play, so the falls that the downward gravity then
        // causes bring up the video dialog.
        lab.sets().saveTryCountsForLevel("1", "1-9");
        GameScreen game = play("1", 1);
        // A negative y gravity pulls the ball down the screen.
        game.setGravity(0, -10);
        Headless.renderUntil(lab, () -> !actorsOfType(VideoDialog.class).isEmpty());
        Headless.frames(lab, 20);
        Headless.click(actorsWithListener("ShowVideoClickListener").get(0));
        assertTrue(platform.sent.contains(OSCommands.Command.CHECK_VIDEO_ADS));
        // The desktop is asked whether video ads exist, but it never gets a request to play one.
        assertFalse(platform.sent.contains(OSCommands.Command.NON_SKIPABLE_VIDEO_AD));
        Headless.frames(lab, 20);
        Headless.click(actorsWithListener("OkClickListener").get(0));
        assertSame(game, lab.getScreen());
        // After the OK the game goes on. Level 1's try count is back to zero and level 1 is still
        // the last opened, so nothing was unlocked.
        assertEquals(0, lab.sets().getTryCountsForLevel("1", 1));
        assertEquals(1, lab.boxStorage().getLastOpenedLevel("1"));
    }

    @Test public void buyingAPaidPackSendsItsPurchaseAndNothingIsBought() throws Exception {
        paidPackLevels();
        Headless.click(actorsWithListener("BuyOriginalLevelsButtonClickListener").get(0));
        Headless.frames(lab, 20);
        assertEquals(1, actorsOfType(BuyDialog.class).size());
        // The BuyDialog keeps its stage to itself, so the tap is placed through the showing
        // screen's stage.
        Headless.tapThroughShowingStage(actorsWithListener("YesClickListener").get(0));
        assertTrue(platform.sent.contains(OSCommands.Command.BUY_CUSTOM_LEVEL_PACK_1));
        assertFalse(lab.isCustomLevelPackOpened());
        Headless.frames(lab, 20);
        assertTrue(actorsOfType(BuyDialog.class).isEmpty());
        // The purchase request leaves the pack locked. After 20 frames the dialog is gone and
        // level 2 is still inactive.
        assertFalse(actorsOfType(LevelButton.class).get(1).isActive());
    }

    @Test public void aLockedPaidLevelOffersAVideoAndTheDesktopHasNone() throws Exception {
        paidPackLevels();
        Headless.click(actorsOfType(LevelButton.class).get(1));
        Headless.frames(lab, 20);
        // Turning down the first dialog for a locked paid level leads on to the unlock-by-video
        // dialog.
        Headless.tapThroughShowingStage(actorsWithListener("NoClickListener").get(0));
        Headless.frames(lab, 20);
        assertEquals(1, actorsOfType(UnlockPayLevelDialog.class).size());
        Headless.click(actorsWithListener("YesClickListener").get(0));
        assertTrue(platform.sent.contains(OSCommands.Command.CHECK_VIDEO_ADS));
        assertFalse(platform.sent.contains(OSCommands.Command.NON_SKIPABLE_VIDEO_AD_FOR_PAYED_LEVELS));
        Headless.frames(lab, 20);
        assertEquals(1, actorsOfType(NoVideoAdsDialog.class).size());
        // With no video on the desktop the game shows the no-video dialog, and pack 4 keeps level
        // 1 as its last opened level.
        assertEquals(1, lab.boxStorage().getLastOpenedLevel("4"));
    }

    @Test public void everyEleventhReplayAsksForAFullScreenAd() throws Exception {
        play("1", 1);
        for (int i = 1; i <= 11; i++) {
            // The count is checked before each of the eleven replays, so the ad request must
            // arrive with the eleventh replay and not earlier.
            assertEquals(0, Collections.frequency(platform.sent, OSCommands.Command.FULL_SCREEN_ADMOB));
            pause();
            Headless.click(actorsWithListener("ReplayClickListener").get(0));
            Headless.frames(lab, 120);
        }
        assertEquals(1, Collections.frequency(platform.sent, OSCommands.Command.FULL_SCREEN_ADMOB));
    }

    @Test public void theWKeyTogglesTheWinPanelAndTheEKeyFinishesInEitherInput() throws Exception {
        GameScreen game = play("1", 1);
        WinPanel win = (WinPanel) field(game, "winPanel");
        Gdx.input.getInputProcessor().keyTyped('w');
        assertTrue(win.isVisible());
        Gdx.input.getInputProcessor().keyTyped('w');
        // The second W hides the panel again, which is checked after 20 frames.
        Headless.frames(lab, 20);
        assertFalse(win.isVisible());
        lab.sets().saveIsJoystickActive(true);
        // The game screen is read again from this new start, and E must finish the level with the
        // joystick active as well.
        game = play("1", 1);
        Gdx.input.getInputProcessor().keyTyped('e');
        assertTrue(((WinPanel) field(game, "winPanel")).isVisible());
        // Finishing level 1 opens level 2.
        assertEquals(2, lab.boxStorage().getLastOpenedLevel("1"));
    }

    /** Box 4, the paid pack, downloaded from the stand-in server and not bought: level 1 of 3 open. */
    private static void paidPackLevels() {
        // Copies box 4's files from stubs/packs/4 into the external lab-levels folder, which each
        // test's setup and teardown delete. The box storage is then rebuilt so it reads them.
        new FileHandle("stubs/packs/4").copyTo(Gdx.files.external("lab-levels"));
        lab.resetBoxStorage();
        levels("4");
    }

    private static void levels(String box) {
        // The box config is set before the level screen opens, so the list shows that box's
        // levels.
        lab.sets().setBoxConfig(lab.boxStorage().getConfigByName(box));
        lab.showLevelScreen();
        Headless.frames(lab, 20); // the ball and input panels finish hiding
    }

    private static GameScreen play(String box, int level) throws Exception {
        levels(box);
        for (LevelButton b : actorsOfType(LevelButton.class)) {
            // A level button is matched by its private levelNumber, compared as a boxed Integer,
            // and the tap goes to its inner scaleButton.
            if (field(b, "levelNumber").equals(level)) Headless.click((Actor) field(b, "scaleButton"));
        }
        // This asserts that the game screen shows within 1500 frames that are 10 ms apart.
        Headless.renderUntil(lab, () -> lab.getScreen() == lab.getGameScreen());
        Headless.frames(lab, 100); // the ball fades in; play starts 1.5 s after show
        return lab.getGameScreen();
    }

    private static void pause() {
        Headless.key(Input.Keys.ESCAPE);
        // The 20 frames let the pause panel finish showing before its buttons are looked up.
        Headless.frames(lab, 20);
    }
}
