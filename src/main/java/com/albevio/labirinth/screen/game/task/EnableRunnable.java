/*
 * Turns ball position updates back on and re-enables teleport checks on the shared game screen.
 * TeleportBallRunnable runs it once its scale action finishes.
 */
package com.albevio.labirinth.screen.game.task;

import com.albevio.labirinth.Lab;
import com.albevio.labirinth.screen.game.GameScreen;

class EnableRunnable implements Runnable {

    @Override
    public void run() {
        GameScreen screen = Lab.getInstance().getGameScreen();
        screen.setUpdateBallPosition(true);
        screen.enabledCheckTeleports();
    }
}
