/*
 * Starts the Android activity under Robolectric and drives the game's GL loop by hand: launch
 * writes preferences, builds the activity, sets up GL with proxy objects and renders until loading
 * ends. Each test then presses BACK or taps actors and checks the rate or exit dialog, the
 * preferences it writes, the activities and permissions it requests, and the game's online status.
 * Button handlers that end the process surface as a SecurityException from a security manager
 * installed for each test, and the default time zone is shifted so the local time is 3 pm;
 * tearDown restores both.
 */
package com.callevex.labirinth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import com.albevio.labirinth.Headless;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.screen.load.LoadingScreen;
import com.albevio.ui.RatingView;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import javax.microedition.khronos.opengles.GL10;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The Android jobs, from the launcher as Android starts it; the game renders on a GL stub driven by the test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class AndroidLauncherTest {
    private static final long HOUR = 3600000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every GL10 call answers a fixed version string for glGetString, 0 for methods returning int
     * and null otherwise, so setupGL can run without a device.
     */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (p, m, a) -> m.getName().equals("glGetString") ? "OpenGL ES 2.0" : m.getReturnType() == int.class ? 0 : null);
    /**
     * Kept so tearDown can restore the zone changed in setUp.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private AndroidLauncher launcher;
    private SharedPreferences ratePrefs;

    /** The rate dialog's buttons end the process: here System.exit throws instead. Every sound plays as nothing.
     *  The local time is 3 pm, past noon, where a 12-hour clock would lose 12 hours. */
    @Before
    public void setUp() {
        // Every data source gets empty media info, so Robolectric's MediaPlayer accepts any sound
        // the game loads.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Only exit checks throw; every other permission check passes, so the rest of the test
        // runs unrestricted.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission p) {
                if (p.getName().startsWith("exitVM")) throw new SecurityException("exit");
            }
        });
        // The offset is 3 pm minus the UTC time of day, kept within a day: at 10:00 UTC it is +5
        // h, and at 20:00 UTC Java's remainder gives -5 h, both making local time 15:00; any value
        // fits an int, being under 86,400,000 ms.
        TimeZone.setDefault(new SimpleTimeZone((int) ((15 * HOUR - System.currentTimeMillis() % (24 * HOUR)) % (24 * HOUR)), "3pm"));
    }

    @After
    public void tearDown() {
        System.setSecurityManager(null);
        TimeZone.setDefault(zone);
    }

    /** A returning player starts the app; the rate prompt's date was stored hoursAgo before (none if negative). */
    private void launch(int hoursAgo) throws Exception {
        // Written before the activity is built so the game reads them when it starts.
        app.getSharedPreferences("game.labirinth", 0).edit().putBoolean("first-run", false)
                .putBoolean("sd-card-permissions", false).commit();
        ratePrefs = app.getSharedPreferences("AndroidLauncher", 0);
        // A negative hoursAgo leaves no date stored, as on a first launch.
        if (hoursAgo >= 0) storeDate(hoursAgo);
        // The Lab singleton outlives each test, so a dialog interface left by the previous one is
        // dropped first.
        Lab.getInstance().unsetDialogInterface();
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        // what the GL thread would do once it has a surface
        AndroidGraphics g = (AndroidGraphics) Gdx.graphics;
        // setupGL is private in AndroidGraphics, so it is reached by reflection and given the
        // proxy.
        Method setupGL = AndroidGraphics.class.getDeclaredMethod("setupGL", GL10.class);
        setupGL.setAccessible(true);
        setupGL.invoke(g, gl);
        g.setGL20(Headless.stubGl());
        g.onSurfaceChanged(gl, 800, 480);
        // Renders frame by frame until the loading screen gives way, yielding between frames, for
        // at most 30 seconds; one more frame then draws the new screen.
        for (long end = System.currentTimeMillis() + 30000; Lab.getInstance().getScreen() instanceof LoadingScreen
                && System.currentTimeMillis() < end; Thread.yield()) frames(1);
        frames(1);
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Each frame first runs the main looper 16 ms ahead, so posted work and Robolectric's
            // clock move with the frames; 60 frames come to about one second.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            ((AndroidGraphics) Gdx.graphics).onDrawFrame(gl);
        }
    }

    /** Taps the actor that has this listener, then renders a second (the clock is Robolectric's), so animations end. */
    private void tap(String listener) {
        Headless.click(Headless.actorWithListener(listener));
        frames(60);
    }

    private static Dialog dialog() {
        // Always the most recently shown dialog, so after a button swaps dialogs the new one is
        // read.
        return ShadowDialog.getLatestDialog();
    }

    private static void click(int id) {
        dialog().findViewById(id).performClick();
    }

    /** The button ends the app (after doing its work). */
    private static void exits(int id) {
        // Passes only if the click reaches System.exit, which the security manager turns into this
        // exception.
        assertThrows(SecurityException.class, () -> click(id));
    }

    private void storeDate(int hoursAgo) {
        // The pattern keeps 24-hour time, so a date stored at 3 pm keeps its hour; hoursAgo * HOUR
        // is computed as a long.
        ratePrefs.edit().putString("SHOW_DATE", new SimpleDateFormat("dd/M/yyyy HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - hoursAgo * HOUR))).commit();
    }

    private long storedDateAge() throws Exception {
        // Parsed with the same pattern; milliseconds are dropped on writing, so a date stored just
        // now reads back under a second old plus the time since.
        return System.currentTimeMillis() - new SimpleDateFormat("dd/M/yyyy HH:mm:ss").parse(ratePrefs.getString("SHOW_DATE", "")).getTime();
    }

    @Test
    public void firstLaunchOnlyRecordsTheDateAndBackAsksToExit() throws Exception {
        launch(-1);
        // The first launch writes the current date, so its age is under a minute.
        assertTrue(storedDateAge() < 60000);
        Headless.key(Input.Keys.BACK);
        assertTrue(dialog().isShowing());
        assertNotNull(dialog().findViewById(R.id.ask_exit_text));
    }

    @Test
    public void aDayLaterYesShowsTheStarsAndOkOpensTheWebPageUnder4StarsTheStoreFrom4() throws Exception {
        // Thirty hours back is past a day, so BACK asks for a rating instead of asking to exit.
        launch(30);
        Headless.key(Input.Keys.BACK);
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.ask_rate_text).getVisibility());
        assertEquals(View.GONE, dialog().findViewById(R.id.rate_stars_container).getVisibility());
        click(R.id.yes_btn);
        assertTrue(dialog().isShowing());
        assertEquals(View.GONE, dialog().findViewById(R.id.text_container).getVisibility());
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.rate_stars_container).getVisibility());
        ((RatingView) dialog().findViewById(R.id.rating_view)).setRating(3);
        exits(R.id.ok_rate_btn);
        assertEquals("https://game-studio.example/game.html#a4", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(ratePrefs.getBoolean("SHOW_DIALOG", true));
        assertTrue(app.getSharedPreferences("game.labirinth", 0).getBoolean("game-rated-google-play", false));

        Headless.key(Input.Keys.BACK);
        click(R.id.yes_btn);
        ((RatingView) dialog().findViewById(R.id.rating_view)).setRating(4);
        exits(R.id.ok_rate_btn);
        assertEquals("market://details?id=com.callevex.labirinth", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void notNowAndCancelRestartTheDaysWait() throws Exception {
        launch(30);
        Headless.key(Input.Keys.BACK);
        exits(R.id.not_now_btn);
        // Not now stores the current date again, restarting the day's wait.
        assertTrue(storedDateAge() < 60000);

        // Backdating again brings the prompt back for the cancel path.
        storeDate(30);
        Headless.key(Input.Keys.BACK);
        click(R.id.yes_btn);
        exits(R.id.cancel_rate_btn);
        assertTrue(storedDateAge() < 60000);
        // Cancel leaves the prompt switched on; true is also the default when the key was never
        // written.
        assertTrue(ratePrefs.getBoolean("SHOW_DIALOG", true));
    }

    @Test
    public void neverStopsThePromptForGood() throws Exception {
        launch(30);
        Headless.key(Input.Keys.BACK);
        exits(R.id.never_btn);
        assertFalse(ratePrefs.getBoolean("SHOW_DIALOG", true));
    }

    @Test
    public void offlineBackAsksToExitAndNoClosesIt() throws Exception {
        launch(30);
        // With no active network BACK asks to exit even though the stored date is 30 hours old.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Headless.key(Input.Keys.BACK);
        assertNotNull(dialog().findViewById(R.id.ask_exit_text));
        click(R.id.exit_no_btn);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void grantingTheStoragePermissionHidesTheSdCardPanel() throws Exception {
        launch(30);
        tap("SettingsClickListener");
        tap("SdCardClickListener");
        tap("YesClickListener");
        // Yes on the SD card dialog requests the storage permission first.
        assertEquals(AndroidLauncher.STORAGE, shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(AndroidLauncher.STORAGE);
        // The grant goes into the shadow app before the result callback with request code 1, so
        // the game sees it when it checks.
        launcher.onRequestPermissionsResult(1, new String[] {AndroidLauncher.STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        frames(1);
        // After one frame no actor carries the SD card listener, so the panel is gone.
        assertNull(Headless.actorWithListener("SdCardClickListener"));
    }

    @Test
    public void aLevelStartedOfflineKnowsTheDeviceIsOffline() throws Exception {
        launch(30);
        // Set after launch, so the game first sees the device offline on the way into the level.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap("PlayClickListener");
        tap("BoxClickListener");
        tap("LevelClickedListener");
        assertFalse(Lab.getInstance().isOnline());
    }
}
