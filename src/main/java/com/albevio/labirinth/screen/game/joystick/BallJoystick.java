/*
 * Shows an on-screen touchpad that appears where the player touches the stage and turns knob
 * deflection into gravity for the game screen. A stage-level listener moves the pad under each new
 * touch and forwards a synthetic touch down so the pad takes over tracking. When a drag leaves the
 * pad's area, the listener makes the pad glide after the finger. The pad's change listener passes
 * scaled knob percentages to the game screen. When a touch ends, a helper thread waits 1.5 s and
 * then hides the pad on the render thread if no new touch has begun.
 */
package com.albevio.labirinth.screen.game.joystick;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.albevio.labirinth.screen.game.GameScreen;

import java.lang.reflect.Field;

public class BallJoystick {
    /**
     * Knob percentages run from -1 to 1, so the gravity sent to the game screen spans -5 to 5 on
     * each axis.
     */
    private static final float SPEED = 5f;
    /**
     * Both sides are derived from the screen width, which keeps the pad square; at 1280 px wide
     * each side is 217.6 px and each half is 108.8 px.
     */
    private static final float TOUCHPAD_WIDTH = Gdx.graphics.getWidth() * 0.17f;
    private static final float TOUCHPAD_HEIGHT = Gdx.graphics.getWidth() * 0.17f;
    private static final float HALF_WIDTH = TOUCHPAD_WIDTH / 2f;
    private static final float HALF_HEIGHT = TOUCHPAD_HEIGHT / 2f;

    private Image ball;
    private Body ballBody;
    private Action moveAction;
    /**
     * Set on every stage touch down, so the first change that follows the pad reappearing is
     * consumed without altering gravity.
     */
    private boolean wasJustShown = false;

    /**
     * Last drag point that triggered a glide, in stage coordinates; it is -1 until the first such
     * drag, and the polling thread compares it with the pad's current position.
     */
    private float lastTouchX = -1f,
            lastTouchY = -1f;

    private Skin touchpadSkin;
    private Touchpad.TouchpadStyle touchpadStyle;
    private Drawable touchBackground;
    private Drawable touchKnob;
    private Touchpad touchpad;
    private Stage stage;
    private HideJoystickThread hideJoystickThr;
    private ShowTouchpadListener showTouchpadListener;
    private GameScreen gameScreen;
    /**
     * One event instance is reused for every synthetic touch down forwarded to the touchpad.
     */
    private InputEvent fakeTouchDownEvent;

    public BallJoystick(Stage stage, boolean visible, final GameScreen gameScreen){
        touchpadSkin = new Skin();
        touchpadSkin.add("joystick-background", new Texture("data/images/joystick-background.png"));
        touchpadSkin.add("joystick-knob", new Texture("data/images/joystick-knob.png"));

        //Creating a touchpad
        touchpadStyle = new Touchpad.TouchpadStyle();

        touchBackground = touchpadSkin.getDrawable("joystick-background");
        touchKnob = touchpadSkin.getDrawable("joystick-knob");
        touchpadStyle.background = touchBackground;
        touchpadStyle.knob = touchKnob;
        //Create new Touchpad with the created style
        touchpadStyle.knob.setMinWidth(Gdx.graphics.getWidth() * 0.065f);
        touchpadStyle.knob.setMinHeight(Gdx.graphics.getWidth() * 0.065f);
        // The first argument is the dead zone radius in pixels, inside which the knob reports no
        // deflection.
        touchpad = new Touchpad(10, touchpadStyle);

        this.stage = stage;
        stage.addActor(touchpad);
        touchpad.setVisible(visible);

        hideJoystickThr = new HideJoystickThread();
        touchpad.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, Actor actor) {
                // Change events arrive while the knob is dragged and also on release; a release
                // starts the hide countdown.
                if(touchpad.isTouched()) {
                    float deltaX = ((Touchpad) actor).getKnobPercentX();
                    float deltaY = ((Touchpad) actor).getKnobPercentY();

                    if(!wasJustShown)
                        gameScreen.setGravityFromJoystick(deltaX * SPEED, deltaY * SPEED);
                    else
                        wasJustShown = false;
                } else {
                    // A Thread can be started only once, so each countdown needs a fresh instance.
                    hideJoystickThr = new HideJoystickThread();
                    hideJoystickThr.startThread();
                }
            }
        });

        showTouchpadListener = new ShowTouchpadListener();
        stage.addListener(showTouchpadListener);
        this.gameScreen = gameScreen;
        fakeTouchDownEvent = new InputEvent();
        fakeTouchDownEvent.setType(InputEvent.Type.touchDown);
        // Starting a countdown at construction means a pad created visible hides after 1.5 s
        // unless it is touched.
        hideJoystickThr = new HideJoystickThread();
        hideJoystickThr.startThread();
        touchpad.toFront();

        // With no duration set, the action applies 0.5 alpha on the first stage act and then
        // finishes.
        AlphaAction alpha = new AlphaAction();
        alpha.setAlpha(0.5f);
        touchpad.addAction(alpha);
    }

    public void setJoystickBounds(){
        touchpad.setBounds(15, 15, TOUCHPAD_WIDTH, TOUCHPAD_HEIGHT);
    }

    public void showJoystick(){
        touchpad.setVisible(true);
    }

    public void hideJoystick(){
        touchpad.setVisible(false);
        // Hiding also resets gravity, so no joystick value stays applied while the pad is
        // invisible.
        gameScreen.resetGravity();
    }

    public void setBallImage(Image ball){
        this.ball = ball;
        // setZIndex clamps an index past the end to the last position, which puts the pad above
        // all its siblings.
        touchpad.setZIndex(Integer.MAX_VALUE);
    }

    public void setBallBody(Body ballBody){
        this.ballBody = ballBody;
    }

    private void resetKnobPosition(){
        try {
            // Touchpad offers no setter for the knob, so its private knobPosition field is reached
            // by reflection and set to the pad's local centre; any failure only prints the stack
            // trace and leaves the knob where it was.
            Field f = Touchpad.class.getDeclaredField("knobPosition"); //NoSuchFieldException
            f.setAccessible(true);
            Vector2 knobPosition = (Vector2) f.get(touchpad); //IllegalAccessException
            knobPosition.set(HALF_WIDTH, HALF_HEIGHT);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void bringToFront(){
        touchpad.toFront();
    }

    /**
     * The listener is detached before the touchpad is removed. stopListen also blocks any callback
     * already in flight. The skin's textures are disposed with it.
     */
    public void remove(){
        stage.removeListener(showTouchpadListener);
        touchpad.remove();
        showTouchpadListener.stopListen();
        touchpadSkin.dispose();
    }

    /**
     * Polls every 50 ms for as long as the touchpad reports a touch. If the last glide target lies
     * inside the pad's area, widened by half a side below and to the left, the running glide is
     * cancelled on the render thread.
     */
    private void startCheckJoystickPositionThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(touchpad.isTouched())
                    try {
                        if (lastTouchX <= touchpad.getX() + TOUCHPAD_WIDTH &&
                                lastTouchX >= touchpad.getX() - HALF_WIDTH &&
                                lastTouchY <= touchpad.getY() + TOUCHPAD_HEIGHT&&
                                lastTouchY >= touchpad.getY() - HALF_HEIGHT) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    touchpad.removeAction(moveAction);
                                }
                            });
                        }
                        Thread.sleep(50);
                    } catch (Exception e){}
            }
        }).start();
    }

    class HideJoystickThread extends Thread {
        public HideJoystickThread(){}

        public void startThread() {
            // These two steps run on the caller's thread before the countdown starts, so any glide
            // stops and gravity resets at once, whether or not the pad ends up hidden.
            touchpad.removeAction(moveAction);
            gameScreen.resetGravity();
            start();
        }

        @Override
        public void run() {
            try {
                // After 1.5 s the pad is hidden only if no new touch has started meanwhile. The
                // check and the hiding run on the render thread.
                sleep(1500);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (!touchpad.isTouched())
                            hideJoystick();
                    }
                });
            }catch (Exception e){}
        }
    }

    class ShowTouchpadListener extends InputListener{
        private boolean canListen = true;

        @Override
        public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            super.touchDragged(event, x, y, pointer);

            // True when the drag leaves a box that runs from half a side left of and below the
            // pad's corner to a full side right of and above it. Example at 1280 px wide with the
            // pad at x 100: a drag at x 400 exceeds 317.6, so the pad glides to x 291.2 over 0.7
            // s.
            boolean needSetNewLocation = x < touchpad.getX() - TOUCHPAD_WIDTH / 2f ||
                    x > touchpad.getX() + TOUCHPAD_WIDTH ||
                    y < touchpad.getY() - TOUCHPAD_HEIGHT / 2f ||
                    y > touchpad.getY() + TOUCHPAD_HEIGHT;

            if (canListen && touchpad.isTouched() && needSetNewLocation) {
                lastTouchX = x;
                lastTouchY = y;
                // The previous glide is removed first, so only one move action drives the pad at a
                // time.
                touchpad.removeAction(moveAction);
                moveAction = Actions.moveTo(x - TOUCHPAD_WIDTH / 2f, y - TOUCHPAD_HEIGHT / 2f, 0.7f);
                touchpad.addAction(moveAction);
            }
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Centres the pad on the touch point, shows it and then hands the touch over to it.
            if(canListen) {
                wasJustShown = true;
                touchpad.setBounds(x - TOUCHPAD_WIDTH / 2f, y - TOUCHPAD_HEIGHT / 2f, TOUCHPAD_WIDTH, TOUCHPAD_HEIGHT);
                showJoystick();
                Vector2 stagePos = new Vector2(x - TOUCHPAD_WIDTH / 2f, y - TOUCHPAD_HEIGHT / 2f);

                // forward a synthetic touch down so the touchpad starts tracking this touch
                fakeTouchDownEvent.setStageX(stagePos.x);
                fakeTouchDownEvent.setStageY(stagePos.y);
                fakeTouchDownEvent.setTarget(touchpad);
                touchpad.notify(fakeTouchDownEvent, false);

                // Started after the forwarded touch down, so touchpad.isTouched() is already true
                // when the polling loop first checks it.
                startCheckJoystickPositionThread();
                resetKnobPosition();
            }
            // Returning true even while disabled keeps touchDragged and touchUp for this touch
            // coming to this listener.
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            super.touchUp(event, x, y, pointer, button);
            if(canListen) {
                // A release anywhere on the stage starts the same hide countdown as a release on
                // the touchpad itself.
                hideJoystickThr = new HideJoystickThread();
                hideJoystickThr.startThread();
            }
        }

        public void stopListen(){
            canListen = false;
        }
    }
}
