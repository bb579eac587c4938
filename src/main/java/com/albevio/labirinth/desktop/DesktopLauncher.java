package com.albevio.labirinth.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl.LwjglNativesLoader;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.sys.OSCommands;

import java.util.Locale;

/**
 * Starts the game in an 800x480 window. The desktop has no store, ads or sign-in: billing answers
 * unpaid, no ad or video is ever loaded, and the account stays at the game's default (stand-ins).
 */
public class DesktopLauncher implements OSCommands {
    static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.callevex.labirinth";
    static final String SUPPORT_LINK = "https://game-studio.example/game.html#a4";

    public static void main(String[] args) {
        // LwjglNativesLoader.load must be set before the application is created, so this comes
        // first.
        useSystemNativesOnArm();
        LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
        config.width = 800;
        config.height = 480;
        config.title = "Labirinth";
        // Leaving the game ends the process normally (exit code 0), not through System.exit(-1).
        config.forceExit = false;
        // The commands are in place before the application starts, so the game can send them from
        // its create.
        Lab.getInstance().setOsCommands(new DesktopLauncher());
        new LwjglApplication(Lab.getInstance(), config);
    }

    /** Maven's LWJGL 2 has no Arm natives; there the system's (java.library.path) are used. */
    public static void useSystemNativesOnArm() {
        if (System.getProperty("os.arch").startsWith("aarch64") || System.getProperty("os.arch").startsWith("arm")) {
            LwjglNativesLoader.load = false;
        }
    }

    @Override
    public void sendCommand(Command command) {
        switch (command) {
            case SHOW_RATE_DIALOG:
            case EXIT_FROM_GAME:
                // No rate dialog here: leaving the main menu ends the game.
                Gdx.app.exit();
                break;
            // Rating and sharing both only open the store page in the browser.
            case RATE_FOR_GAME:
            case SHARE:
                Gdx.net.openURI(STORE_LINK);
                break;
            case OPEN_TECH_SUPPORT_LINK:
                Gdx.net.openURI(SUPPORT_LINK);
                break;
            // Always answers that no video ad is there, so none is ever offered.
            case CHECK_VIDEO_ADS:
                Lab.getInstance().setVideoAdStatus(false);
                break;
            case GET_SYSTEM_LANGUAGE:
                // Only the language code, such as "en", without the country.
                Lab.getInstance().saveSystemLanguage(Locale.getDefault().getLanguage());
                break;
            default:
                // Billing, ads and sign-in: nothing is bought, no ad shows, the defaults stay.
                break;
        }
    }

    /**
     * Events are dropped on the desktop.
     */
    @Override
    public void trackEvent(String category, String action, String label) {
    }
}
