/*
 * Runs a pinball table: a portrait 800 by 1280 group is turned a quarter turn to fill a landscape
 * 1280 by 800 viewport. Holding the button compresses the spring; releasing it either fires a ball
 * into the physics model, starts the model and adds the left flipper, or, if the spring was too
 * slack, takes a ball off the collector. show resets the model and removes every actor tied to a
 * body, and the back key stops the model before returning to the main menu.
 */
package com.albevio.labirinth.screen.menu.pinball;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.screen.BaseScreen;

public class PinballScreen extends BaseScreen{

    private PinballModel model;

    private Group pinballGroup;

    private BallCollector ballCollector;

    private boolean pinballRunning;

    private Image beatButton;

    private Spring spring;

    private Array<Actor> modelActors = new Array<Actor>();

    public PinballScreen(Batch batch) {
        super(batch);
        stage.setViewport(new FitViewport(1280, 800));

        pinballGroup = new Group();
        pinballGroup.setSize(800, 1280);
        pinballGroup.setOrigin(pinballGroup.getWidth() / 2f, pinballGroup.getHeight() / 2f);
        // The origin is the group's centre, so placing it at 240, -240 puts that centre at 640,
        // 400, the middle of the viewport; the -90 degree turn about it then lays the table across
        // the whole 1280 by 800 view.
        pinballGroup.setPosition(240, -240);
        pinballGroup.setRotation(-90);
        stage.addActor(pinballGroup);

        stage.addListener(new DebugListener());

        initBackground();
        initBallCollector();
        initSpring();
        initBeatButton();

        initModel();
    }

    private void initBackground(){
        Image background = new Image(Images.getInstance().getPinballBackgroundTexture());
        background.setSize(800, 1280);
        pinballGroup.addActor(background);
    }

    private void initBallCollector(){
        ballCollector = new BallCollector();
        ballCollector.setPosition(645, 18);
        pinballGroup.addActor(ballCollector);
    }

    private void initSpring(){
        spring = new Spring();
        spring.setPosition(726, 135);
        pinballGroup.addActor(spring);
    }

    private void initBeatButton(){
        beatButton = new Image(Images.getInstance().getImage("pinball", "button"));
        beatButton.addListener(new BeatButtonListener());
        beatButton.setSize(234, 234);
        beatButton.setPosition(278, 435);
        beatButton.setScaling(Scaling.stretch);
        pinballGroup.addActor(beatButton);
    }

    private void initModel(){
        // The model schedules its own physics timer when it is built.
        model = new PinballModel();
    }

    @Override
    public void show() {
        model.resetModel();
        // The ball and flipper images go with the bodies the reset destroyed.
        for(Actor actor : modelActors){
            actor.remove();
        }
        modelActors.clear();
        // Restores the start state: ball on the spring, three balls in the collector, spring
        // relaxed and the beat button shown again.
        spring.setNeedDrawBall(true);
        ballCollector.setBallCount(3);
        pinballRunning = false;
        spring.setBeatPercent(0);

        super.show();
    }

    @Override
    public void backPressed() {
        // Stopping the model first keeps its timer from stepping the world while the menu is
        // shown.
        model.setModelRunning(false);
        Lab.getInstance().showMainMenuScreen();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The beat button is hidden once a ball is in play and only comes back after show clears
        // pinballRunning.
        beatButton.setVisible(!pinballRunning);
        super.render(delta);

        // Physics outlines are drawn after the stage with the same batch.
        model.debug(batch);
    }

    class BeatButtonListener extends InputListener{
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Each press starts compressing from zero; returning true claims the touch so this
            // listener also gets touchUp.
            spring.setBeatPercent(0);
            spring.setPowering(true);
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            spring.setPowering(false);
            // Spring.act adds the frame time while powering, so about half a second of holding
            // reaches the 0.5 threshold.
            if(spring.canBeat()){
                pinballRunning = true;
                spring.setNeedDrawBall(false);
                fireBall();
                initBeatters();
            }else{
                spring.setBeatPercent(0);
                spring.setNeedDrawBall(true);
                // Releasing too early costs one ball from the collector.
                ballCollector.setBallCount(ballCollector.getBallCount() - 1);
            }
            super.touchUp(event, x, y, pointer, button);
        }

        private void fireBall(){
            Image ball = new Image(Images.getInstance().getImage("game-balls", "steel-1"));
            ball.setSize(35, 35);
            ball.setOrigin(ball.getWidth() / 2f, ball.getHeight() / 2f);
            // The ball starts where the spring last drew it, and the compression, about 0.5 to 1,
            // becomes the launch power.
            ball.setPosition(spring.getX(), spring.getBallY());
            pinballGroup.addActor(ball);
            // Tracking it in modelActors lets show remove it when the model's bodies are
            // destroyed.
            modelActors.add(ball);
            model.addBall(ball, spring.getBeatPercent());
            model.setModelRunning(true);
        }

        private void initBeatters(){
            Actor beatter = new Beatter(true);
            beatter.setPosition(249, 63);
            pinballGroup.addActor(beatter);
            modelActors.add(beatter);
            // The model hinges a body to this actor; the actor is tracked like the ball so show
            // clears it.
            model.createLeftBeatter(beatter);
        }
    }

    class DebugListener extends InputListener{
        @Override
        public boolean keyDown(InputEvent event, int keycode) {
            // Left shift is the only input on this screen that fires the flipper.
            if(keycode == Input.Keys.SHIFT_LEFT){
                model.leftBeat();
            }
            return super.keyDown(event, keycode);
        }
    }
}
