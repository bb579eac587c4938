/*
 * Loads the game's sound effects and looping background music from internal files, and plays them
 * only when the matching option in the shared settings is on. Loading is posted to the render
 * thread from the constructor, so every Sound and Music field stays null until that runnable has
 * run. Each play call reads the settings through Lab.getInstance().sets() at that moment, so
 * toggling an option takes effect on the next call. Ball movement uses one looping sound at a
 * time, tracked by lastMoveSound and soundMoveId, whose volume is changed through
 * changeMoveVolume.
 */
package com.albevio.labirinth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class Sounds {

    private Sound buttonClickSound;
    private Sound hitSound;
    private Sound steelBallHit;
    private Sound pongBallHit;
    private Sound glassBallHit;
    private Sound jumpBallHit;
    private Sound blueTeleportSound;
    private Sound greenTeleportSound;
    private Sound yellowTeleportSound;
    private Sound finishSound;
    private Sound ballFallToHoleSound;
    private Music backgroundMusic;
    private Sound steelBallMoveSound;
    private Sound jumpBallMoveSound;
    private Sound achievementComplete;

    /**
     * Id returned by loop for the current move sound, or -1 when sound was off as it started.
     */
    private long soundMoveId;
    private Sound lastMoveSound;

    /**
     * One shared listener; adding it to buttons gives them the click sound.
     */
    private PlayClickListener playClickListener = new PlayClickListener();

    public Sounds() {
        // Loading runs on the render thread before the next frame, so the sounds are there when
        // any screen plays them.
        Gdx.app.postRunnable(new Runnable(){

            @Override
            public void run() {
                loadSounds();
            }
        });
    }

    private void loadSounds() {
        // Music streams the track and loops it; the effects below are loaded as Sound objects from
        // data/sounds with an .ogg extension.
        backgroundMusic = Gdx.audio.newMusic(Gdx.files.internal("data/sounds/background.mp3"));
        backgroundMusic.setLooping(true);
        buttonClickSound = loadSound("button-click");
        hitSound = loadSound("hit-sound");
        steelBallHit = loadSound("steel-ball-hit");
        jumpBallHit = loadSound("jump-ball-hit");
        pongBallHit = loadSound("pong-ball-hit");
        glassBallHit = loadSound("glass-ball-hit");
        ballFallToHoleSound = loadSound("ball-fall-to-hole");
        blueTeleportSound = loadSound("teleport-sound-blue");
        greenTeleportSound = loadSound("teleport-sound-green");
        yellowTeleportSound = loadSound("teleport-sound-yellow");
        finishSound = loadSound("finish-sound");
        steelBallMoveSound = loadSound("steel-ball-move");
        jumpBallMoveSound = loadSound("jump-ball-move");
        achievementComplete = loadSound("achievement-complete");
    }

    private Sound loadSound(String name) {
        return Gdx.audio.newSound(Gdx.files.internal("data/sounds/" + name + ".ogg"));
    }

    public void playSound(Sound snd, float volume) {
        if(Lab.getInstance().sets().isSoundEnabled()) {
            snd.play(volume);
        }
    }

    /**
     * Returns the play id, or -1 when sound is off so callers can tell nothing started.
     */
    public long playSound(Sound snd) {
        if(Lab.getInstance().sets().isSoundEnabled()) {
            return snd.play();
        }
        return -1;
    }

    public long playSoundLooping(Sound snd) {
        if(Lab.getInstance().sets().isSoundEnabled()) {
            return snd.loop();
        }
        return -1;
    }

    public void playMusic() {
        if(Lab.getInstance().sets().isMusicEnabled()) {
            // Checking isPlaying keeps a repeated call from restarting the track.
            if(!backgroundMusic.isPlaying()) {
                backgroundMusic.play();
            }
        }
    }

    public void stopMusic() {
        // Pauses rather than stops, so the next playMusic resumes where the track left off.
        backgroundMusic.pause();
    }

    public ClickListener getClickSoundListener() {
        return playClickListener;
    }

    public void playHit() {
        playSound(hitSound);
    }

    public void playSteelBallHit() {
        playSound(steelBallHit, 0.8f);
    }

    public Sound getSteelBallHitSound() {
        return steelBallHit;
    }

    public Sound getPongBallHitSound() {
        return pongBallHit;
    }

    public Sound getGlassBallHitSound() {
        return glassBallHit;
    }

    public Sound getJumpBallHitSound() {
        return jumpBallHit;
    }

    public void playFallToHoleSound() {
        playSound(ballFallToHoleSound);
    }

    /**
     * Any color other than blue, green or yellow plays nothing.
     */
    public void playTeleportSound(String color) {
        if(color.equals("blue")) {
            playSound(blueTeleportSound);
        } else if(color.equals("green")) {
            playSound(greenTeleportSound);
        } else if(color.equals("yellow")) {
            playSound(yellowTeleportSound);
        }
    }

    public void playFinishSound() {
        playSound(finishSound);
    }

    public void playButtonClickSound() {
        playSound(buttonClickSound);
    }

    public void playMoveSound(Sound sound) {
        // A new loop starts only when the requested sound differs from the current one, and the
        // old loop is stopped first, so at most one move sound runs. Asking again for the same
        // sound keeps it going. If sound was off when the loop began, soundMoveId is -1 and stays
        // so until a different move sound is requested.
        if(lastMoveSound!=sound) {
            if(lastMoveSound!=null) {
                lastMoveSound.stop();
            }
            soundMoveId = playSoundLooping(sound);
            lastMoveSound = sound;

        }
    }

    public void playSteelSound(float volume) {
        playMoveSound(steelBallMoveSound);
        // Volume is set on every call, after the loop is ensured.
        changeMoveVolume(volume);
    }

    public void playJumpSound(float volume) {
        playMoveSound(jumpBallMoveSound);
        changeMoveVolume(volume);
    }

    public void changeMoveVolume(float volume) {
        if(lastMoveSound!=null && soundMoveId!=-1) {
            if(Lab.getInstance().sets().isSoundEnabled()) {
                lastMoveSound.setVolume(soundMoveId, volume);
            } else {
                lastMoveSound.setVolume(soundMoveId, 0);
            }
        }
    }

    public void playAchievementSound() {
        playSound(achievementComplete);
    }

    public void playJumpBallHit() {
        playSound(jumpBallHit, 0.8f);
    }

    /**
     * Plays the click sound on each click through playSound, so the sound setting applies.
     */
    private class PlayClickListener extends ClickListener{

        @Override
        public void clicked(InputEvent event, float x, float y) {
            playSound(buttonClickSound);
        }
    }
}
