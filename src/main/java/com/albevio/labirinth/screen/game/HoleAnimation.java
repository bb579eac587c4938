/*
 * Pooled actor that plays a short frame sequence of a ball dropping into a hole or into the
 * finish. Frames for every ball type are loaded once in a static block. init and initFinish take
 * an instance from the pool, pick a frame array from a ball code and reset the frame index and
 * position. act advances one frame per tick, then removes the actor and returns it to the pool
 * when the sequence ends.
 */
package com.albevio.labirinth.screen.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pools;
import com.albevio.labirinth.Images;

public class HoleAnimation extends Actor {
	
	/**
	 * Fireball sequences have 8 frames and the others 10; the image names are numbered from 1.
	 */
	private static final TextureRegion[]
			steelBallAnimation = new TextureRegion[10],
			glassBallAnimation = new TextureRegion[10],
			jumpBallAnimation = new TextureRegion[10],
			pongBallAnimation = new TextureRegion[10],
			finishSteelBallAnimation = new TextureRegion[10],
			finishPongBallAnimation = new TextureRegion[10],
			finishJumpBallAnimation = new TextureRegion[10],
			finishGlassBallAnimation = new TextureRegion[10],
			footballAnimation = new TextureRegion[10],
			finishFootballAnimation = new TextureRegion[10],
			fireballAnimation = new TextureRegion[8],
			finishFireballAnimation = new TextureRegion[8],
                    metalBallAnimation = new TextureRegion[10],
                    finishMetalBallAnimation = new TextureRegion[10];
	
	static {
		// Image i goes into slot i - 1. Fireball arrays only take i up to 8, and the metal frames
		// come from the "editor-touchpad" group. This runs on first use of the class, so Images
		// must already be loaded.
		for (int i = 1; i <= 10; i++) {
			steelBallAnimation[i - 1] = Images.getInstance().getImage("steel-ball-fall-hole-" + i);
			finishSteelBallAnimation[i - 1] = Images.getInstance().getImage("steel-finish-hole-" + i);
			glassBallAnimation[i - 1] = Images.getInstance().getImage("glass-ball-fall-hole-" + i);
			finishGlassBallAnimation[i - 1] = Images.getInstance().getImage("glass-finish-hole-" + i);
			jumpBallAnimation[i - 1] = Images.getInstance().getImage("jump-ball-fall-hole-" + i);
			finishJumpBallAnimation[i - 1] = Images.getInstance().getImage("jump-finish-hole-" + i);
			pongBallAnimation[i - 1] = Images.getInstance().getImage("pong-ball-fall-hole-" + i);
			finishPongBallAnimation[i - 1] = Images.getInstance().getImage("pong-finish-hole-" + i);
			footballAnimation[i - 1] = Images.getInstance().getImage("football-ball-fall-hole-" + i);
			finishFootballAnimation[i - 1] = Images.getInstance().getImage("football-finish-hole-" + i);
			if (i <= 8) {
				fireballAnimation[i - 1] = Images.getInstance().getImage("fireball-ball-fall-hole-" + i);
				finishFireballAnimation[i - 1] = Images.getInstance().getImage("fireball-finish-hole-" + i);
			}
			
			metalBallAnimation[i - 1] = Images.getInstance().getImage("editor-touchpad", "metal-lose-" + i);
			finishMetalBallAnimation[i - 1] = Images.getInstance().getImage("editor-touchpad", "metal-fin-" + i);
		}
	}
	
	public HoleAnimation() {
		setSize(GameScreen.HOLE_SIZE, GameScreen.HOLE_SIZE);
		// The origin is centred so rotation and scale act around the hole's middle.
		setOrigin(getWidth() / 2, getHeight() / 2);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.setColor(getColor());
		// Any exception thrown while drawing is caught, and that frame is simply not drawn.
		try {
			if (currentIndex <= currentAnimation.length)
			batch.draw(currentAnimation[currentIndex], getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
		} catch (Exception e) {
		}
	}

	private TextureRegion[] currentAnimation;
	private int currentIndex;
	private float elapsedTime; 
	
	/**
	 * Codes "1" to "5" must match exactly, but "6" and "7" are matched by suffix, so "16" picks
	 * the fireball frames. An unmatched code leaves currentAnimation as the pooled instance had
	 * it, which is null for a new one.
	 */
	public static HoleAnimation init(String ballName, float x, float y) {
		HoleAnimation result = Pools.obtain(HoleAnimation.class);
		if (ballName.equals("1")) {
			result.currentAnimation = pongBallAnimation;
		} else if (ballName.equals("2")) {
			result.currentAnimation = jumpBallAnimation;
		} else if (ballName.equals("3")) {
			result.currentAnimation = glassBallAnimation;
		} else if (ballName.equals("4")) {
			result.currentAnimation = steelBallAnimation;
		} else if (ballName.equals("5")) {
			result.currentAnimation = footballAnimation;
		} else if (ballName.endsWith("6")) {
			result.currentAnimation = fireballAnimation;
		} else if (ballName.endsWith("7")) {
			result.currentAnimation = metalBallAnimation;
		}
		
		// Starting at 1 means frame 0 is never drawn.
		result.currentIndex = 1;
		result.elapsedTime = 0;
		result.setPosition(x, y);
		
		return result;
	}
	
	/**
	 * Here "6" must match exactly and only "7" is matched by suffix.
	 */
	public static HoleAnimation initFinish(String ballName, float x, float y) {
		HoleAnimation result = Pools.obtain(HoleAnimation.class);
		if (ballName.equals("1")) {
			result.currentAnimation = finishPongBallAnimation;
		} else if (ballName.equals("2")) {
			result.currentAnimation = finishJumpBallAnimation;
		} else if (ballName.equals("3")) {
			result.currentAnimation = finishGlassBallAnimation;
		} else if (ballName.equals("4")) {
			result.currentAnimation = finishSteelBallAnimation;
		} else if (ballName.equals("5")) {
			result.currentAnimation = finishFootballAnimation;
		} else if (ballName.equals("6")) {
			result.currentAnimation = finishFireballAnimation;
		} else if (ballName.endsWith("7")) {
			result.currentAnimation = finishMetalBallAnimation;
		}
		
		result.currentIndex = 1;
		result.elapsedTime = 0;
		result.setPosition(x, y);
		
		return result;
	}
	
	/**
	 * Shared by all instances; when false, each actor is removed and freed on its first frame
	 * step.
	 */
	private static boolean canAnimate = true;

	/**
	 * At most one frame per call, and the leftover time is dropped. At 60 fps a 10-frame sequence
	 * goes from index 1 to 10 in 9 ticks, about 0.15 s, and is then freed.
	 */
	@Override
	public void act(float delta) {
		elapsedTime += delta;
		if (elapsedTime >= 0.01f) {
			elapsedTime = 0;
			currentIndex++;
			if (canAnimate)
			{
			if (currentIndex >= currentAnimation.length) {
				// The actor is detached before it goes back to the pool, so a reused instance is
				// not still on the stage.
				remove();
				Pools.free(this);
			}
			}else
			{
			remove();
			Pools.free(this);
			}
		}
		super.act(delta);
	}
}
