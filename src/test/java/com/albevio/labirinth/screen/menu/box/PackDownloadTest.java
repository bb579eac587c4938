/*
 * Runs the pack-download flow for pack 4 against a local HTTP server that serves packs from a
 * folder, started on a free port and shared by the tests. showBoxes restarts the game with fresh
 * preferences and a platform whose internet check answers from a static flag, then points the
 * download dialog's static HOST field at a server by reflection. download() taps through the
 * download prompt while wrapping GL and the progress dialog's label and bar to record any call
 * made off the render thread, then renders until the progress dialog is gone. The tests then check
 * the level list, the files written under the external lab-levels folder, the game screen's
 * background, and the error, no-connection, broken-map and buy dialogs.
 */
package com.albevio.labirinth.screen.menu.box;

import static com.albevio.labirinth.Headless.actorWithListener;
import static com.albevio.labirinth.Headless.actorsOfType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.albevio.labirinth.Headless;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.screen.game.Background;
import com.albevio.labirinth.screen.game.GameScreen;
import com.albevio.labirinth.screen.game.level.Level;
import com.albevio.labirinth.screen.load.LoadProgressBar;
import com.albevio.labirinth.screen.menu.level.BrokenMapDialog;
import com.albevio.labirinth.screen.menu.level.BuyDialog;
import com.albevio.labirinth.screen.menu.level.LevelButton;
import com.albevio.labirinth.screen.menu.level.LevelScreen;
import com.albevio.labirinth.screen.menu.level.NoConnectionDialog;
import com.albevio.labirinth.screen.menu.box.button.BoxButton;
import com.albevio.labirinth.sys.OSCommands;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Pools;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import packserver.PackServer;

/** Jobs 17, 18 and 21 for pack 4, downloaded from the pack server stand-in on a free local port. */
public class PackDownloadTest {
    private static final String HOME = System.getProperty("user.home");
    private static HttpServer server;
    /**
     * Read each time the platform answers an internet check, so a test can go offline after the
     * game has started.
     */
    private static boolean online;
    private Headless.CommandRecorder platform;
    private Lab lab;
    /**
     * The last value given to the instrumented progress bar during download().
     */
    private float barProgress;

    @BeforeClass public static void startPackServer() throws Exception {
        // Port 0 lets the system pick a free port; the tests read the real one back from
        // getAddress().
        server = PackServer.start(0, new File("stubs/packs"));
    }

    @AfterClass public static void stopPackServer() {
        server.stop(0);
        // Leaves no downloaded pack 4 in the home folder once the class is done.
        new FileHandle(HOME + "/lab-levels/4").deleteDirectory();
    }

    /** Points the game at a pack server: HOST is read from a system property once, when the class loads (after the
     *  game's images), and the tests share one JVM. */
    private static void pointAt(int port) throws Exception {
        // The static value set here holds for every later test in the JVM until pointAt runs
        // again.
        Field host = DownloadProgressDialog.class.getDeclaredField("HOST");
        host.setAccessible(true);
        host.set(null, "http://127.0.0.1:" + port + "/api.php?name=pack-");
    }

    /** Starts the game with pack 4 downloaded or not and shows the packs; the platform answers online or not. */
    private void showBoxes(boolean downloaded) throws Exception {
        online = true;
        new File(HOME, ".prefs/game.labirinth").delete();
        new FileHandle(HOME + "/lab-levels/4").deleteDirectory();
        // In the downloaded case the pack is copied from the served folder into the external
        // levels folder before the game starts.
        if (downloaded) new FileHandle("stubs/packs/4").copyTo(new FileHandle(HOME + "/lab-levels"));
        // The last-played level is static and would otherwise carry over from an earlier test.
        Level.resetLastPlayLevel();
        platform = new Headless.CommandRecorder() {
            @Override protected void answer(Command command) {
                // The status comes from online at the moment the check is sent, not from its value
                // at startup.
                if (command == Command.CHECK_INTERNET_CONNECTION) Lab.getInstance().setOnlineStatus(online);
                else super.answer(command);
            }
        };
        lab = Headless.startLab(platform);
        // Every start points at the shared server again, since an earlier test may have left HOST
        // on another server.
        pointAt(server.getAddress().getPort());
        lab.showBoxScreen();
    }

    private void clickPack4() {
        // Tiles are matched by their config's name, so only pack 4's tile is tapped.
        for (BoxButton b : actorsOfType(BoxButton.class))
            if (b.getBoxConfig().boxUnicalName.equals("4")) Headless.tapThroughShowingStage(actorWithListener(b, "BoxClickListener"));
    }

    /** Yes on the tile's dialog and the download ends (in the level list or in an error dialog), with GL used and
     *  the dialog's bar and percentage changed on the render thread only (LWJGL has no GL context on other threads).
     *  Returns the dialog; the bar's last progress is kept in barProgress. */
    private DownloadProgressDialog download() throws Exception {
        Thread renderThread = Thread.currentThread();
        List<String> offThread = new ArrayList<>();
        GL20 gl = Gdx.gl20;
        // The proxy forwards every call to the real GL and records the name of each one made off
        // this thread.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (p, m, a) -> {
            if (Thread.currentThread() != renderThread) offThread.add(m.getName());
            return m.invoke(gl, a);
        });
        clickPack4();
        List<DownloadPackDialog> asked = actorsOfType(DownloadPackDialog.class);
        // The tile must ask exactly once before any download starts.
        assertEquals(1, asked.size());
        // Twenty frames let the prompt settle before the progress dialog is prepared.
        Headless.frames(lab, 20);
        // The label (keeping the old label's style) and the bar are swapped for ones that record
        // off-thread calls, the bar also keeping its last progress; freeing the dialog back makes
        // it the next instance the pool hands out, and the checks on it afterwards rely on the
        // game taking its progress dialog from that pool.
        DownloadProgressDialog dialog = Pools.obtain(DownloadProgressDialog.class);
        set(dialog, "percentageText", new Label("", ((Label) Headless.field(dialog, "percentageText")).getStyle()) {
            @Override public void setText(CharSequence text) {
                if (Thread.currentThread() != renderThread) offThread.add("setText");
                super.setText(text);
            }
        });
        set(dialog, "progressBar", new LoadProgressBar(true) {
            @Override public void setProgress(float progress) {
                if (Thread.currentThread() != renderThread) offThread.add("setProgress");
                barProgress = progress;
                super.setProgress(progress);
            }
        });
        Pools.free(dialog);
        Headless.tapThroughShowingStage(actorWithListener(asked.get(0), "YesClickListener"));
        assertEquals(1, actorsOfType(DownloadProgressDialog.class).size());
        // Renders for up to 10 seconds until the progress dialog is both hidden and removed,
        // whether the download ended in the level list or in an error.
        Headless.renderUntilOrTimeout(lab, 10000, () -> !DownloadProgressDialog.isDialogVisible() && actorsOfType(DownloadProgressDialog.class).size() == 0);
        // An empty list means every GL call, text change and progress change happened on the
        // render thread.
        assertEquals(new ArrayList<>(), offThread);
        return dialog;
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        // Only fields declared on the owner's own runtime class are found, not inherited ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    @Test public void yesDownloadsThePackAndOpensItsLevels() throws Exception {
        showBoxes(false);
        DownloadProgressDialog dialog = download();
        // The planted label and bar were the ones the game updated, so they show the final state
        // of the download.
        assertEquals("100 %", ((Label) Headless.field(dialog, "percentageText")).getText().toString());
        assertEquals(1, barProgress, 0.001f);
        // Each downloaded file must match the served one in length.
        for (FileHandle f : new FileHandle("stubs/packs/4").list())
            assertEquals(f.length(), Gdx.files.external("lab-levels/4/" + f.name()).length());
        assertTrue(lab.getScreen() instanceof LevelScreen);
        assertEquals("4", lab.sets().getSelectedBoxConfig().boxUnicalName);
        // The downloaded pack becomes the selected box and its three levels are listed.
        assertEquals(3, actorsOfType(LevelButton.class).size());
    }

    @Test public void aDownloadedPackOpensAtOnceAndItsLevelPlaysOnItsBackground() throws Exception {
        showBoxes(true);
        // With the pack on disk the tile goes straight to the level list, without the download
        // prompt.
        clickPack4();
        assertTrue(lab.getScreen() instanceof LevelScreen);
        Headless.tapThroughShowingStage(actorWithListener(actorsOfType(LevelButton.class).get(0), "LevelClickedListener"));
        // The level loads over several frames, so rendering goes on until the game screen appears
        // or 10 seconds pass.
        Headless.renderUntilOrTimeout(lab, 10000, () -> lab.getScreen() instanceof GameScreen);
        assertTrue(lab.getScreen() instanceof GameScreen);
        Image back = (Image) actorsOfType(Background.class).get(0).getChild(0);
        FileTextureData data = (FileTextureData) ((TextureRegionDrawable) back.getDrawable()).getRegion().getTexture().getTextureData();
        // The background texture must come from the downloaded pack's own file, compared as
        // absolute paths.
        assertEquals(Gdx.files.external("lab-levels/4/1.jpg").file().getAbsoluteFile(), data.getFileHandle().file().getAbsoluteFile());

        // a missing background disposes the one shown; asked for again, that one is loaded afresh
        Texture shown = ((TextureRegionDrawable) back.getDrawable()).getRegion().getTexture();
        assertNull(Images.getInstance().getOriginalLevelBackground("missing.jpg"));
        assertNotSame(shown, Images.getInstance().getOriginalLevelBackground("1.jpg").getTexture());
    }

    @Test public void offlineShowsNoConnection() throws Exception {
        showBoxes(false);
        // Set after startup, so only the check made on the tap answers offline.
        online = false;
        clickPack4();
        assertEquals(1, actorsOfType(NoConnectionDialog.class).size());
        assertEquals(0, actorsOfType(DownloadPackDialog.class).size());
    }

    @Test public void aServerWithoutThePackOrDownShowsServerError() throws Exception {
        // A server on an empty temporary folder has no pack 4 to serve.
        HttpServer empty = PackServer.start(0, Files.createTempDirectory("packs").toFile());
        try {
            showBoxes(false);
            pointAt(empty.getAddress().getPort());
            download();
            assertEquals(1, actorsOfType(ServerErrorDialog.class).size());
        } finally {
            empty.stop(0);
        }
        // This half points at the port of the server just stopped, so nothing answers and the
        // download fails as against a server that is down.
        showBoxes(false);
        pointAt(empty.getAddress().getPort());
        download();
        assertEquals(1, actorsOfType(ServerErrorDialog.class).size());
        assertFalse(lab.getScreen() instanceof LevelScreen);
    }

    @Test public void aDownloadBrokenOffMidwayLeavesNoPack() throws Exception {
        File packs = Files.createTempDirectory("packs").toFile();
        new File(packs, "4/2.level").mkdirs(); // listed, but not served
        // Only 1.level is a real file, so the download gets partway through the pack before
        // failing.
        new FileHandle("stubs/packs/4/1.level").copyTo(new FileHandle(new File(packs, "4")));
        HttpServer broken = PackServer.start(0, packs);
        try {
            showBoxes(false);
            pointAt(broken.getAddress().getPort());
            download();
            assertEquals(1, actorsOfType(ServerErrorDialog.class).size());
            // A failed download must not leave a partial pack folder behind.
            assertFalse(Gdx.files.external("lab-levels/4").exists());
        } finally {
            broken.stop(0);
        }
    }

    @Test public void aBrokenDownloadedLevelShowsBrokenMapAndRemovesThePack() throws Exception {
        showBoxes(true);
        // An unterminated JSON text makes the first level unreadable.
        Gdx.files.external("lab-levels/4/1.level").writeString("{configs:[", false);
        clickPack4();
        Headless.tapThroughShowingStage(actorWithListener(actorsOfType(LevelButton.class).get(0), "LevelClickedListener"));
        Headless.renderUntilOrTimeout(lab, 10000, () -> actorsOfType(BrokenMapDialog.class).size() > 0);
        // After a broken level the game is back on the pack list with one broken-map dialog, and
        // the whole pack folder is gone.
        assertTrue(lab.getScreen() instanceof BoxScreen);
        assertEquals(1, actorsOfType(BrokenMapDialog.class).size());
        assertFalse(Gdx.files.external("lab-levels/4").exists());
    }

    @Test public void thePaidLevelsStayLockedBehindTheBillingStandIn() throws Exception {
        showBoxes(true);
        clickPack4();
        LevelButton second = actorsOfType(LevelButton.class).get(1);
        // The pack's second level starts locked.
        assertFalse(second.isActive());
        Headless.tapThroughShowingStage(second);
        List<BuyDialog> buy = actorsOfType(BuyDialog.class);
        assertEquals(1, buy.size());
        Headless.frames(lab, 20);
        Headless.tapThroughShowingStage(actorWithListener(buy.get(0), "YesClickListener"));
        // Yes sends the purchase command to the platform, where the recorder keeps it.
        assertTrue(platform.sent.contains(OSCommands.Command.BUY_CUSTOM_LEVEL_PACK_1));
        Headless.frames(lab, 30);
        // Thirty frames later the pack is still not opened, and a freshly shown level list keeps
        // the second level locked.
        assertFalse(lab.isCustomLevelPackOpened());
        lab.showLevelScreen();
        assertFalse(actorsOfType(LevelButton.class).get(1).isActive());
    }
}
