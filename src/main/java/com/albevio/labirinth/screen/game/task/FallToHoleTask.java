/*
 * Timer task that handles the ball dropping into a hole. It blocks pausing, lets the game screen
 * run its fall handling, counts the fall in the settings, reloads and restarts the level, then
 * brings the ball joystick to the front if there is one.
 */
package com.albevio.labirinth.screen.game.task;

import com.badlogic.gdx.utils.Timer;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.screen.game.GameScreen;

public class FallToHoleTask extends Timer.Task {

    @Override
    public void run() {
        Lab.getInstance().getGameScreen().setAllowPause(false);
        GameScreen screen = Lab.getInstance().getGameScreen();
        screen.fallToHole();
        Lab.getInstance().sets().increaseFallToHoleCount();
        screen.loadAndPlayLevel();
        // The joystick is raised only after the level reload, and only when one exists.
        if(screen.getBallJoystick() != null) {
            screen.getBallJoystick().bringToFront();
        }
    }
}
