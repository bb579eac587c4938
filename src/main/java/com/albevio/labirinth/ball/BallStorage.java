package com.albevio.labirinth.ball;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.albevio.labirinth.Lab;

/**
 * Storage for ball configurations
 * Ball configurations are stored in /assets/data/balls directory
 * Order of displaying balls configs is specified order in /assets/data/balls/balls.order file
 *
 */
public class BallStorage {
    /**
     * List of balls
     */
    private Array<BallConfig> balls;

    /**
     * Cache of balls
     */
    private ObjectMap<String, BallConfig> ballCache;

    /**
     * Constructor
     */
    public BallStorage(){
        initBalls();
    }

    /**
     * Reads ball configurations from data/balls
     */
    private void initBalls(){
        // Both collections are rebuilt from scratch, so a second call drops any earlier configs.
        balls = new Array<BallConfig>();
        ballCache = new ObjectMap<String, BallConfig>();
        // The list order follows balls.order, and that is the order the configs are shown in.
        Array<String> ballNames = new Array<String>(getBallOrder());
        for (String line : ballNames) {
            // Each line of balls.order must match a file name; "\r" left by CRLF line endings
            // would become part of the path.
            FileHandle file = Gdx.files.internal("data/balls/" + line + ".ball");
            BallConfig config = Lab.getInstance().getJson().fromJson(BallConfig.class, file);
            // The unique name comes from the order line, not the JSON. createBallAnimation and the
            // cache key both depend on it being set here.
            config.ballUnicalName = line;

            // Balls "5"-"7" reuse the hit sounds of "2", "1" and "4". Names outside "1".."7" keep
            // a null ballSound.
            if (line.equals("1")){
                config.ballSound = Lab.getInstance().sounds().getPongBallHitSound();
            }else if (line.equals("2")){
                config.ballSound = Lab.getInstance().sounds().getJumpBallHitSound();
            }else if (line.equals("3")){
                config.ballSound = Lab.getInstance().sounds().getGlassBallHitSound();
            }else if (line.equals("4")){
                config.ballSound = Lab.getInstance().sounds().getSteelBallHitSound();
            }else if (line.equals("5")){
                config.ballSound = Lab.getInstance().sounds().getJumpBallHitSound();
            }else if (line.equals("6")){
                config.ballSound = Lab.getInstance().sounds().getPongBallHitSound();
            }else if (line.equals("7")){
                config.ballSound = Lab.getInstance().sounds().getSteelBallHitSound();
            }

            // A duplicated line in balls.order replaces the cache entry but adds a second copy to
            // the list.
            ballCache.put(line, config);
            balls.add(config);
        }
    }

    /**
     * Get names of balls configs order
     * @return Order of balls
     */
    public String[] getBallOrder(){
        FileHandle orderFile = Gdx.files.internal("data/balls/balls.order");
        String orderText = orderFile.readString();
        // String.split drops trailing empty strings, so a final newline adds no empty ball name.
        return orderText.split("\n");
    }

    /**
     * Get stored balls configs
     * @return Ball configs
     */
    public Array<BallConfig> getBallConfigs(){
        return balls;
    }

    /**
     * Get ball config by unical name of ball
     * @param ballName Unical name of ball
     * @return ball configuration
     */
    public BallConfig getBallConfig(String ballName){
        // Returns null for a name not listed in balls.order.
        return ballCache.get(ballName);
    }

}
