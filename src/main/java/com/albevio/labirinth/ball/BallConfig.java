/*
 * Holds one ball's settings, filled from JSON by BallStorage, and builds a looping sprite
 * animation whose atlas pack, frame count and frame time depend on ballUnicalName.
 */
package com.albevio.labirinth.ball;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.albevio.labirinth.Images;

public class BallConfig {
    public String ballUnicalName;
    public String pack;
    public String region;
    public float density;
    public float restitution;
    public String choosePack;
    public String chooseRegion;

    public Sound ballSound;

    /**
     * Frames are fetched as "<ballName>-1" through "<ballName>-<size>" from the chosen pack; for
     * example, name "5" loads football-1 to football-11 at 0.04 seconds per frame.
     */
    public Animation createBallAnimation() {
        String pack = "game-balls";
        String ballName = null;
        int size = 0;
        float duration = 0.02f;
        if (ballUnicalName.equals("1")){
            ballName = "pong";
            size = 12;
        }else if (ballUnicalName.equals("2")) {
            ballName = "jump";
            size = 22;
        }else if (ballUnicalName.equals("3")){
            ballName = "glass";
            size = 19;
        }else if (ballUnicalName.equals("4")){
            ballName = "steel";
            size = 8;
        }else if (ballUnicalName.equals("5")){
            ballName = "football";
            size = 11;
            duration = 0.04f;
        }else if (ballUnicalName.equals("6")){
            ballName = "fireball";
            size = 8;
            duration = 0.05f;
        }else  if (ballUnicalName.equals("7")){
            ballName = "metal";
            size = 8;
            // Only ball "7" reads its frames from this pack instead of game-balls.
            pack = "editor-touchpad";
            duration = 0.05f;
        }

        // A name other than "1" to "7" leaves size at 0, giving an animation with no frames.
        TextureRegion[] frames = new TextureRegion[size];
        for (int i = 0, len = frames.length; i < len; i ++){
            frames [i] = Images.getInstance().getImage(pack, ballName + "-" + (i + 1));
        }
        Animation animation = new Animation(duration, frames);
        // LOOP wraps the frame index so playback repeats endlessly.
        animation.setPlayMode(Animation.PlayMode.LOOP);
        return animation;
    }

}
