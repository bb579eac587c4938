/*
 * Android activity that starts the game and carries out its requests to the platform. onCreate
 * sets up the rate dialog and registers the activity as the game's command handler before starting
 * the game. sendCommand turns each command into a platform action: the store and support links
 * open through view intents, and sharing opens a chooser with the game's message. Connectivity,
 * the SDK level and the storage permission are reported back to the game. A permission grant comes
 * back through onRequestPermissionsResult, which hands its work to the game's thread.
 */
package com.callevex.labirinth;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.albevio.labirinth.DeviceInfo;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.sys.OSCommands;
import com.albevio.ui.RateDialog;
import com.albevio.util.Device;

import java.util.Locale;

/**
 * The Android start. Billing answers unpaid, no ad or video is ever loaded and the account stays at
 * the game's default (stand-ins, as on the desktop).
 */
public class AndroidLauncher extends AndroidApplication implements OSCommands {
    static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.callevex.labirinth";
    static final String SUPPORT_LINK = "https://game-studio.example/game.html#a4";
    /**
     * The storage permission that is checked and requested below.
     */
    static final String STORAGE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RateDialog.init(this);
        // Set before initialize, so the game has its command handler from the moment it starts.
        Lab.getInstance().setOsCommands(this);
        initialize(Lab.getInstance(), new AndroidApplicationConfiguration());
    }

    @Override
    public void sendCommand(Command command) {
        switch (command) {
            case SHOW_RATE_DIALOG:
                RateDialog.showIfNeed();
                break;
            case CHECK_INTERNET_CONNECTION:
                Lab.getInstance().setOnlineStatus(Device.isOnline(this));
                break;
            case CHECK_VERSION_AND_PERMISSIONS:
                // DeviceInfo gets two flags: whether the SDK level is 16 or newer, and whether
                // storage writing is granted; a level 15 device gives false for the first.
                Lab.getInstance().setDeviceInfo(new DeviceInfo(Build.VERSION.SDK_INT >= 16,
                        checkCallingOrSelfPermission(STORAGE) == PackageManager.PERMISSION_GRANTED));
                break;
            case ASK_FOR_PERMISSIONS:
                // Request code 1; the result handler below does not look at the code.
                requestPermissions(new String[] {STORAGE}, 1);
                break;
            case GET_SYSTEM_LANGUAGE:
                Lab.getInstance().saveSystemLanguage(Locale.getDefault().getLanguage());
                break;
            case RATE_FOR_GAME:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_LINK)));
                break;
            case SHARE:
                // The chooser has no title, so the system's default title is used.
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, Lab.getInstance().sets().getShareMessage()), null));
                break;
            case OPEN_TECH_SUPPORT_LINK:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SUPPORT_LINK)));
                break;
            case EXIT_FROM_GAME:
                exit();
                break;
            case CHECK_VIDEO_ADS:
                Lab.getInstance().setVideoAdStatus(false);
                break;
            default:
                // Billing, ads and sign-in: nothing is bought, no ad shows, the defaults stay.
                break;
        }
    }

    /** The answer to ASK_FOR_PERMISSIONS: once granted, the settings drop their SD-card panel (on the game's thread). */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission is requested, so the first result decides; an empty array, as when
        // the request is cancelled, leaves the panel in place.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // This callback runs on Android's UI thread, and postRunnable moves the game call onto
            // the game's thread.
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    Lab.getInstance().hideSdCardPanel();
                }
            });
        }
    }

    /**
     * Analytics events are dropped here.
     */
    @Override
    public void trackEvent(String category, String action, String label) {
    }
}
