/*
 * Switches off ball position updates on the shared game screen when run, and EnableRunnable
 * switches them back on.
 */
package com.albevio.labirinth.screen.game.task;

import com.albevio.labirinth.Lab;

public class DisableBallRunnable implements Runnable {

    @Override
    public void run() {
        Lab.getInstance().getGameScreen().setUpdateBallPosition(false);
    }
}
