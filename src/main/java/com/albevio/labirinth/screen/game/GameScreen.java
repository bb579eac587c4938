/*
 * Runs one level of a tilt-maze ball game on a libGDX stage backed by a Box2D world.
 * loadAndPlayLevel either reuses the current level or clears the stage, then builds walls, holes,
 * teleports and the ball from the play Level's object configs, and fades the ball in before play
 * starts. A java.util.Timer steps the world every 22 ms through PhysicsTask, where tilt or a
 * desktop drag sets world gravity, or through JoystickPhysicsTask, where the joystick sets the
 * ball's velocity. Each tick syncs the ball image and its hit circles, and every third tick tests
 * them against holes, finish holes and teleports. A hole fall schedules a FallToHoleTask, or after
 * enough falls may show a video dialog; a finish hole schedules a FinishTask that stores progress
 * and shows the win panel. The gameRunning flag, shared by the render and timer threads, gates
 * every physics tick and is set true only by LoadBallRunnable and continueGame.
 */
package com.albevio.labirinth.screen.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.ReflectionPool;
import com.albevio.labirinth.DeviceInfo;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.ball.BallConfig;
import com.albevio.labirinth.box.BoxConfig;
import com.albevio.labirinth.box.BoxStorage;
import com.albevio.labirinth.screen.BaseScreen;
import com.albevio.labirinth.screen.editor.EditorScreen;
import com.albevio.labirinth.screen.game.joystick.BallJoystick;
import com.albevio.labirinth.screen.game.level.Level;
import com.albevio.labirinth.screen.game.object.InvisiblePolygonWall;
import com.albevio.labirinth.screen.game.object.MapObject;
import com.albevio.labirinth.screen.game.object.Teleport;
import com.albevio.labirinth.screen.game.object.Wall;
import com.albevio.labirinth.screen.game.task.DisableBallRunnable;
import com.albevio.labirinth.screen.game.task.FallToHoleTask;
import com.albevio.labirinth.screen.game.task.TeleportBallRunnable;
import com.albevio.labirinth.screen.menu.level.BuyDialog;
import com.albevio.labirinth.screen.menu.level.NoAccountDialog;
import com.albevio.labirinth.sys.OSCommands;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Most fields are written on one thread and read on the other: the render thread acts and draws
 * the stage, while the physics task runs on the java.util.Timer thread and moves the ball, checks
 * holes and adds actions.
 */
public class GameScreen extends BaseScreen {

    public final static boolean DEBUG = false;

    /**
     * Pixels per Box2D metre. Stage positions are divided by 60 going into the world and
     * multiplied by 60 coming out.
     */
    public static final float WORLD_SCALE = 60;
    public static final float GRAVITY_MULT = 150;
    /**
     * This is read from Gdx.graphics when the class loads, so the class must not load before the
     * graphics backend exists. On a 1280 px wide screen it is 17 * 1280 / 3200 = 6.8, so a 1 m/s²
     * tilt reading gives a gravity of 6.8 on that axis.
     */
    private static final float BASE_ACCELEROMETER_SENSITIVITY = 17 * Gdx.graphics.getWidth() / 3200f;
    /**
     * Simulated seconds per world.step, 1/45 s (about 22.2 ms), close to the 22 ms period at which
     * the physics timer fires.
     */
    private static final float PHYSICS_TIME = 0.022222223f;

    /**
     * The sprite edge length in stage pixels, a fixed share of the screen width. For a 1280 px
     * width it is about 46.98 px, which makes HALF_BALL_SIZE about 23.49 px.
     */
    public static final float BALL_SIZE = 0.0367f * Gdx.graphics.getWidth();
    public static final float HALF_BALL_SIZE = BALL_SIZE / 2;
    /**
     * Two fifths of the sprite size. It is used as the radius of the
     * outer "near a hole" circle.
     */
    public static final float OUTER_BALL_RADIUS = BALL_SIZE / 5 * 2;
    /**
     * This is 2/9 of the sprite size, used as the radius of ballCircle in the hole, finish and
     * teleport tests. At 1280 px it is about 10.44 px, much smaller than the Box2D fixture radius
     * of half the sprite, so the ball must roll well over a hole before it counts.
     */
    public static final float PHYSIC_BALL_SIZE = BALL_SIZE / 9 * 2;

    /**
     * The hole uses the same share of the width as the ball. addHole uses half of it as the hole
     * circle radius, about 23.49 px at 1280 px.
     */
    public static final float HOLE_SIZE = 0.0367f * Gdx.graphics.getWidth();
    /**
     * At 1280 px this is about 74.88 px. addTeleport sets the trigger circle radius to a third of
     * it, about 24.96 px.
     */
    public static final float TELEPORT_SIZE = 0.0585f * Gdx.graphics.getWidth();
    /**
     * Holds up to 300 free InvisiblePolygonWall objects and starts with room for 100. addPolyblock
     * obtains walls from it and clearPolyblocks returns them.
     */
    private Pool<InvisiblePolygonWall> invisibleBlocksPool = new ReflectionPool<InvisiblePolygonWall>(InvisiblePolygonWall.class, 100, 300);
    /**
     * Every wall taken from invisibleBlocksPool for the current level, kept so clearPolyblocks can
     * return them all together.
     */
    private Array<InvisiblePolygonWall> polygonWalls = new Array<InvisiblePolygonWall>();

    /**
     * Ball centre and hit radius in stage pixels. Each physics task constructor replaces this
     * field with a fresh Circle, so a task must exist before initBallBody calls updateBallCircles.
     */
    private Circle ballCircle;
    /**
     * Same centre as ballCircle with OUTER_BALL_RADIUS. An overlap with a hole only raises the
     * tilt sensitivity and never counts as a fall.
     */
    private Circle outerBallCircle = new Circle();
    private Image ball;
    private Background background;
    private WinPanel winPanel;
    private BaseScreen editorScreen;
    private PausePanel pausePanel;
    /**
     * Set by touchWall and cleared by clearGameState. FinishTask reads it to record a level
     * finished without touching a wall.
     */
    private boolean wallTouched;
    /**
     * Cleared by loadLevel only when a different level is loaded, so it survives retries of the
     * same level. FinishTask reads it for the finished-without-falling record.
     */
    private boolean fallToHole;


    /**
     * Circles taken from Pools in addHole, centred on each ordinary hole. clearHoles returns them
     * to the pool.
     */
    private Array<Circle> holes;
    /**
     * Finish-hole circles, built and freed the same way as holes.
     */
    private Array<Circle> finishHoles;
    /**
     * Trigger circles made by addTeleport. teleport() matches them back to their owners through
     * teleportObjects.
     */
    private Array<Circle> teleports;
    private Array<Teleport> teleportObjects;

    /**
     * Reset to the base value on every physics tick and raised by 1.2 in checkHoles when the outer
     * circle touches a hole. updateAccelerometer reads it on the render thread.
     */
    private float accelerometerSensitivity = BASE_ACCELEROMETER_SENSITIVITY;
    private Vector2 tmpWorldGravity = new Vector2();
    /**
     * When false, each physics tick only mutes the move sound and neither steps the world nor
     * checks holes.
     */
    private boolean gameRunning = false;
    /**
     * Maps a level object name to the MapObject subclass that loadLevel pools and places. Names
     * without an entry are handled by hand in loadLevel.
     */
    private ObjectMap<String, Class<? extends MapObject>> mapObjectClasses = new ObjectMap<String, Class<? extends MapObject>>();

    private ShapeRenderer shapeRenderer;
    /**
     * When false, world steps still run, but the ball image and hit circles stop following the
     * body.
     */
    private boolean updateBallPosition = true;
    /**
     * Turned off by teleport() while the ball is carried to its target, and turned on again by
     * enabledCheckTeleports.
     */
    private boolean checkTeleports = true;
    /**
     * The trigger circle the ball was last inside. checkTeleports keeps it while the ball stays in
     * it, so arriving inside a teleport does not fire it again at once.
     */
    private Circle lastTeleportCircle;
    private BallContactListener ballContactListener = new BallContactListener();
    /**
     * Set by LoadBallRunnable when play starts. FinishTask and postVideoDialogFall use it to get
     * the level time in whole seconds.
     */
    private long startTime;
    /**
     * Set by show() and turned into seconds in hide(), which adds them to the total play time in
     * settings.
     */
    private long playTime;

    private int levelTime;

    /**
     * Calibration offsets loaded from settings on each show(). updateAccelerometer adds them to
     * the raw readings.
     */
    private float accelDx;
    private float accelDy;
    /**
     * True only while play is on. pauseGame, hole falls and the video dialog clear it so the back
     * button cannot open the pause panel then.
     */
    private boolean allowPause;
    /**
     * Set by setSettingsMode before leaving for settings. show() then keeps the loaded level
     * instead of reloading it, and clears the flag.
     */
    private boolean settingsMode;
    /**
     * Holds boxName, a hyphen and the level number, for example "<boxName>-3" for level 3.
     * loadAndPlayLevel compares against it to tell a retry from a new level.
     */
    private String lastLevelName;
    private boolean vibroEnabled;
    /**
     * Static copy of the stage, set by the constructor.
     */
    static Stage mStage;
    private BallConfig ballConfig;

    /**
     * Static count of show() calls. A return from settings cancels its own increment, so only
     * fresh starts add to it.
     */
    private static int playCount;
    private Animation ballAnimation;
    /**
     * Reused by clearPhysicWorld as the target that World.getBodies fills.
     */
    private Array<Body> bodies = new Array<Body>(50);


    /**
     * Ball start position in Box2D metres, taken from the "ball" object config. Because of the
     * shape offset in initBallBody, this is the sprite's bottom-left corner divided by
     * WORLD_SCALE.
     */
    float initBallPositionX;
    float initBallPositionY;
    private boolean isOnline = true;

    //video ad
    private VideoDialog mVideoDialog;
    /**
     * Static count of hole falls on the current level. show() restores it from saved try counts
     * when playing the last opened level, and checkHoles uses it to decide on the video dialog.
     */
    private static int holeCount = 0;
    /**
     * False only for balls named "1" or "2". The physics tick uses it to choose between the steel
     * and the jump move sound.
     */
    private boolean playSteelMoveSound;
    private boolean editorMode = false;


    private BallJoystick ballJoystick;
    /**
     * Read from settings in the constructor, in loadAndPlayLevel and in changeInputType. It
     * decides which physics task runs and whether setGravity has any effect.
     */
    private boolean isJoystickActive;


    /**
     * Added as the last step of the finish-hole sequence, so the finish animation starts at the
     * ball's position once the ball has slid into the hole and faded out.
     */
    class FinishHoleAnimationRunnable implements Runnable {

        @Override
        public void run() {
            HoleAnimation anim = HoleAnimation.initFinish(Lab.getInstance().sets().getBallName(), ball.getX(), ball.getY());
            stage.addActor(anim);
        }
    }

    /**
     * A single instance is shared by every hole fall. setHole must be called before the action
     * holding it runs, because run() reads the hole at that moment.
     */
    class HoleAnimationRunnable implements Runnable {

        private Circle hole;


        public void setHole(Circle hole) {
            this.hole = hole;
        }

        @Override
        public void run() {
            // The hole's centre minus its radius is the position addHole gave the hole image, so
            // the animation sits exactly over the hole.
            HoleAnimation anim = HoleAnimation.init(Lab.getInstance().sets().getBallName(), hole.x - hole.radius, hole.y - hole.radius);
            stage.addActor(anim);
        }
    }

    /**
     * Runs 1.5 s after loadBall starts the fade-in. Only from then on do physics ticks run, the
     * pause button work and the level timer count.
     */
    class LoadBallRunnable implements Runnable {

        @Override
        public void run() {
            gameRunning = true;
            updateBallPosition = true;
            startTime = System.currentTimeMillis();
            allowPause = true;
        }
    }

    private Runnable loadBallRunnable = new LoadBallRunnable();
    private Runnable finishHoleAnimationRunnable = new FinishHoleAnimationRunnable();
    private HoleAnimationRunnable holeAnimationRunnable = new HoleAnimationRunnable();

    /**
     * Used on desktop only. It turns a mouse drag into world gravity so the level can be played
     * without an accelerometer, and adds key shortcuts.
     */
    class DesktopMouseAccelerometer extends InputListener {
        float touchX, touchY;

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            touchX = x;
            touchY = y;
            // Returning true claims the touch, so the stage keeps sending touchDragged and touchUp
            // to this listener.
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            GameScreen.this.setGravity(0, 0);
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            float dx = touchX - x;
            float dy = touchY - y;
            // Gravity points from the press point toward the cursor at a quarter of the distance.
            // A 20 px drag to the right gives x gravity 5, and a drag of 40 px or more reaches
            // setGravity's clamp of 10.
            GameScreen.this.setGravity(-dx / 4, -dy / 4);
        }

        /**
         * 'w' shows a bonus win panel on the bonus screen and otherwise toggles the normal win
         * panel. 'e' runs the active physics task's FinishTask at once on this input thread, as if
         * a finish hole had been reached. Only the bonus case consumes the key.
         */
        @Override
        public boolean keyTyped(InputEvent event, char character) {
            if (character == 'w' && Lab.getInstance().isBonusScreenNow()) {
                BonusWinPanel winPanel = new BonusWinPanel();
                winPanel.show();
                stage.addActor(winPanel);
                return true;
            } else if (character == 'w') {
                if (GameScreen.this.winPanel.isVisible()) {
                    GameScreen.this.winPanel.hide();
                } else {
                    stage.addActor(GameScreen.this.winPanel);
                    GameScreen.this.winPanel.show();
                }
            } else if (character == 'e') {
                (isJoystickActive ? joystickTask.finishTask : physicTask.finishTask).run();
            }
            return super.keyTyped(event, character);
        }
    }

    /**
     * Shared by both physics tasks. teleport() sets the target on teleportBallRunnable before
     * queuing it behind disableBallRunnable.
     */
    private TeleportBallRunnable teleportBallRunnable = new TeleportBallRunnable();
    private DisableBallRunnable disableBallRunnable = new DisableBallRunnable();


    /**
     * Builds the shared arrays, the name-to-class table, the background and the ball image, then
     * starts the physics task for the input mode in settings. No level is loaded here; that is
     * done by show().
     */
    public GameScreen(Batch batch) {
        super(batch);
        needAd = false;
        shapeRenderer = new ShapeRenderer();
        holes = new Array<Circle>();
        finishHoles = new Array<Circle>();
        teleports = new Array<Circle>();
        teleportObjects = new Array<Teleport>();
        registerMapObjects();
        initBackground();
        initBall();


        isJoystickActive = Lab.getInstance().sets().isJoystickActive();
        if (isJoystickActive) {
            if (ballJoystick != null) {
                ballJoystick.remove();
            }
            startJoystickPhysicsTask();
        } else {
            initPhysics();
        }

        // On other platforms, tilt comes from updateAccelerometer in render.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
            stage.addListener(new DesktopMouseAccelerometer());
        mStage = stage;
    }


    /**
     * Asks the platform to check version and permissions first. On devices below SDK 16 the buy
     * dialog needs an account; without one, a no-account dialog is shown unless the locale font
     * name is "hi", in which case nothing is shown.
     */
    public void showBuyDialog() {
        Lab.getInstance().sendCommand(OSCommands.Command.CHECK_VERSION_AND_PERMISSIONS);
        DeviceInfo info = Lab.getInstance().getDeviceInfo();
        if (!info.isSdk16OrHigher()) {
            Lab.getInstance().sendCommand(OSCommands.Command.HAS_ACCOUNT);
            boolean hasAccount = Lab.getInstance().hasAccount();
            if (hasAccount) {
                BuyDialog dialog = BuyDialog.create(true);
                dialog.setGameScreen(this);
                dialog.setShowAnimation(false);
                stage.addActor(dialog);
            } else if (!Lab.getInstance().getLocaleFontName().equals("hi")) {
                NoAccountDialog noAccountDialog = NoAccountDialog.create();
                noAccountDialog.withAnimation(false);
                stage.addActor(noAccountDialog);
            }
        } else {
            BuyDialog dialog = BuyDialog.create(true);
            dialog.setGameScreen(this);
            dialog.setShowAnimation(false);
            stage.addActor(dialog);
        }
    }


    public Stage getStage() {
        return stage;
    }

    /**
     * Only "wall" and "teleport" get MapObject classes. Any other object name in a level has to be
     * handled by the name checks in loadLevel.
     */
    public void registerMapObjects() {
        registerMapObjectClass("wall", Wall.class);
        registerMapObjectClass("teleport", Teleport.class);
    }

    private void registerMapObjectClass(String name, Class<? extends MapObject> mapObjectClass) {
        mapObjectClasses.put(name, mapObjectClass);
    }

    public void setEditorScreen(BaseScreen editorScreen) {
        this.editorScreen = editorScreen;
    }

    /**
     * Places a pooled hole image whose bottom-left corner is at (x, y) and records a circle
     * centred on it. Example at a 1280 px width: x = 100 gives a centre x of about 123.49 and a
     * radius of about 23.49. The image is named "game-object" so clearGameState returns it to
     * Pools.
     */
    public void addHole(float x, float y, boolean isFinish) {
        Image holeImage = Pools.obtain(Image.class);
        holeImage.setName("game-object");

        TextureRegionDrawable drawable;

        // A fresh pooled drawable is obtained when the image has none or already has a
        // TextureRegionDrawable; otherwise the current drawable is cast and reused.
        if (holeImage.getDrawable() == null || holeImage.getDrawable() instanceof TextureRegionDrawable) {
            drawable = Pools.obtain(TextureRegionDrawable.class);
        } else {
            drawable = (TextureRegionDrawable) holeImage.getDrawable();
        }

        if (isFinish) {
            drawable.setRegion(Images.getInstance().getImage("finish-hole"));
        } else {
            drawable.setRegion(Images.getInstance().getImage("hole"));
        }
        holeImage.setDrawable(drawable);
        holeImage.setSize(HOLE_SIZE, HOLE_SIZE);
        holeImage.setOrigin(HOLE_SIZE / 2, HOLE_SIZE / 2);
        holeImage.setPosition(x, y);
        stage.addActor(holeImage);

        // Pooled as well and returned by clearHoles. The circle goes to finishHoles or holes
        // depending on isFinish.
        Circle holeCircle = Pools.obtain(Circle.class);
        holeCircle.set(HOLE_SIZE / 2 + x, HOLE_SIZE / 2 + y, HOLE_SIZE / 2);

        if (isFinish) {
            finishHoles.add(holeCircle);
        } else {
            holes.add(holeCircle);
        }
    }

    /**
     * Each axis is clamped to [-10, 10] before it goes to the world. In joystick mode the call is
     * ignored, so world gravity stays at the zero it was created with and the joystick's
     * velocities are the only drive.
     */
    public void setGravity(float x, float y) {
        if (!isJoystickActive) {
            x = MathUtils.clamp(x, -10, 10);
            y = MathUtils.clamp(y, -10, 10);
            tmpWorldGravity.set(x, y);
            world.setGravity(tmpWorldGravity);
        }
    }

    /**
     * Sets the ball's velocity directly instead of a force, so the ball follows the stick with no
     * inertia. ballBody must not be null here.
     */
    public void setGravityFromJoystick(float velX, float velY) {
        ballBody.setLinearVelocity(new Vector2(velX, velY));
    }

    /**
     * Zeroes the ball's velocity if a body exists. World gravity is left untouched.
     */
    public void resetGravity() {
        if (ballBody != null) {
            ballBody.setLinearVelocity(new Vector2(0, 0));
        }
    }

    /**
     * Scales feedback by the ball speed in m/s. At 3 m/s the wall sound plays at 3 / 6 = 0.5 and,
     * with vibration on, the phone vibrates for 60 ms. Vibration needs a squared speed above 1,
     * meaning faster than 1 m/s.
     */
    public void touchWall() {
        wallTouched = true;
        if (ballBody != null) {
            float speed = ballBody.getLinearVelocity().len();

            Lab.getInstance().sounds().playSound(ballConfig.ballSound, speed / 6);
            if (vibroEnabled && ballBody.getLinearVelocity().len2() > 1) Gdx.input.vibrate((int) (20 * speed));
        }
    }


    /**
     * Rebuilt by initPhysics, startJoystickPhysicsTask and changeInputType. Walls, invisible walls
     * and the ball body all live in it.
     */
    private World world;
    private PhysicsTask physicTask;
    private JoystickPhysicsTask joystickTask;

    /**
     * A daemon thread, so it does not keep the JVM alive. Only one timer runs at a time because
     * each restart cancels the previous one.
     */
    private Timer worldTimer;
    private Box2DDebugRenderer debugRenderer;
    private Body ballBody;

    /**
     * Creates a zero-gravity world and starts PhysicsTask on a new timer with 22 ms between runs.
     * The gravity is then set from tilt or mouse input.
     */
    private void initPhysics() {
        world = new World(new Vector2(0, 0), true);
        world.setContactListener(ballContactListener);
        physicTask = new PhysicsTask();
        // Cancelling the old timer stops its task, so two tasks never step the same world at once.
        if (worldTimer != null) {
            worldTimer.cancel();
        }
        worldTimer = new Timer("worldTime", true);
        // Timer.schedule waits a fixed 22 ms after each run rather than keeping a fixed rate, so a
        // slow tick delays the following ones.
        worldTimer.schedule(physicTask, 0, 22);
        debugRenderer = new Box2DDebugRenderer();

    }

    /**
     * Builds the dynamic ball body at initBallPositionX/Y. Its density and restitution are
     * placeholders that loadBall replaces with the selected ball's values.
     */
    private void initBallBody() {
        FixtureDef fixDef = new FixtureDef();
        CircleShape ballBodyCircle = new CircleShape();


        // Half the sprite size in metres. At a 1280 px width that is 46.98 / 60 / 2, about 0.39 m.
        ballBodyCircle.setRadius(BALL_SIZE / WORLD_SCALE / 2);
        fixDef.shape = ballBodyCircle;
        fixDef.density = 100;
        fixDef.friction = 0;
        fixDef.restitution = 0.3f;

        // Moving the circle half a sprite up and right makes the body position match the sprite's
        // bottom-left corner. updateBallCircles can then multiply the position by WORLD_SCALE and
        // pass it straight to Image.setPosition.
        ballBodyCircle.setPosition(new Vector2(BALL_SIZE / 2 / WORLD_SCALE, BALL_SIZE / 2 / WORLD_SCALE));

        BodyDef ballBodyDef = new BodyDef();
        ballBodyDef.position.x = initBallPositionX;
        ballBodyDef.position.y = initBallPositionY;
        // A sleeping body would ignore later gravity changes from tilt, so sleep is turned off.
        ballBodyDef.allowSleep = false;
        ballBodyDef.type = BodyDef.BodyType.DynamicBody;
        // Box2D keeps the body from spinning; the physics tick sets the image rotation from the
        // velocity direction instead.
        ballBodyDef.fixedRotation = true;

        ballBody = world.createBody(ballBodyDef);
        ballBody.createFixture(fixDef);
        updateBallCircles();
    }

    /**
     * Converts the body position to stage pixels for the image, then centres both hit circles on
     * the sprite. For a body at (2, 3) m the image goes to (120, 180), and at a 1280 px width the
     * circles are centred at about (143.49, 203.49).
     */
    public void updateBallCircles() {
        float newX = ballBody.getPosition().x * WORLD_SCALE;
        float newY = ballBody.getPosition().y * WORLD_SCALE;
        ball.setPosition(newX, newY);
        ballCircle.set(HALF_BALL_SIZE + newX, HALF_BALL_SIZE + newY, PHYSIC_BALL_SIZE);
        outerBallCircle.set(ballCircle.x, ballCircle.y, OUTER_BALL_RADIUS);
    }

    public void initBackground() {
        background = new Background();
        stage.addActor(background);
    }

    /**
     * Adds another Background actor and replaces the field with it. The earlier Background stays
     * wherever it already is.
     */
    public void resetBackground() {
        background = new Background();
        stage.addActor(background);
    }

    /**
     * Creates the ball image with a drawable that loadBall later casts to TextureRegionDrawable to
     * change the ball region. The centred origin makes setRotation spin the ball about its middle.
     */
    private void initBall() {
        ball = new Image(Images.getInstance().getBall());
        ball.setSize(BALL_SIZE, BALL_SIZE);
        ball.setOrigin(ball.getWidth() / 2, ball.getHeight() / 2);
    }

    /**
     * Physics is not stepped here; the timer task does that. Render only advances stage actions,
     * draws, and polls tilt while the game is running.
     */
    @Override
    public void render(float delta) {
        Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(delta);

        stage.draw();

        if (gameRunning) {
            updateAccelerometer();
        }


    }

    /**
     * Outlines the hole, finish-hole and teleport circles in red, green and yellow, using the
     * batch's matrices so the outlines match the stage.
     */
    private void debug() {
        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(Color.RED);
        for (int i = 0, end = holes.size; i < end; i++) {
            Circle hole = holes.get(i);
            shapeRenderer.circle(hole.x, hole.y, hole.radius);
        }
        shapeRenderer.setColor(Color.GREEN);
        for (int i = 0, end = finishHoles.size; i < end; i++) {
            Circle hole = finishHoles.get(i);
            shapeRenderer.circle(hole.x, hole.y, hole.radius);
        }
        shapeRenderer.setColor(Color.YELLOW);
        for (Circle teleport : teleports) {
            shapeRenderer.circle(teleport.x, teleport.y, teleport.radius);
        }
        shapeRenderer.end();
    }

    /**
     * Runs only on Android; the desktop uses mouse dragging instead.
     */
    private void updateAccelerometer() {
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            // Device Y drives world X and minus device X drives world Y, which fits a landscape
            // layout. The saved calibration offsets cancel the tilt they were set at (the X offset
            // is stored negated, as the calibrate screen shows that axis).
            float dx = accelerometerSensitivity * (Gdx.input.getAccelerometerY() + accelDx);
            float dy = -accelerometerSensitivity * (Gdx.input.getAccelerometerX() - accelDy);
            // Linear damping of 1 is set again on every frame, so the ball slows on its own and
            // does not keep speeding up under steady tilt.
            ballBody.setLinearDamping(1);
            // The dead zone: if both axes are below 1, gravity becomes zero. With the 6.8
            // sensitivity of a 1280 px screen, a tilt reading under about 0.15 m/s² on both axes
            // leaves the ball with no pull.
            if (Math.abs(dx) < 1 && Math.abs(dy) < 1) {
                dx = 0;
                dy = 0;
            }
            setGravity(dx, dy);
        }
    }


    /**
     * Pixels to metres, for example 120 px becomes 2 m.
     */
    public float toPhysicWorld(float size) {
        return size / WORLD_SCALE;
    }

    /**
     * Tears the level down completely: stops play, returns pooled actors, clears the hole,
     * teleport and wall lists, empties the stage, resets hidden win and pause panels, and destroys
     * every body. ballBody ends null, so the next loadBall builds a new one.
     */
    public void clearGameState() {
        wallTouched = false;
        gameRunning = false;
        updateBallPosition = false;
        // Pooled actors must be freed while the stage still lists them; clearChildren further down
        // leaves nothing to walk.
        for (Actor actor : stage.getActors()) {
            if (actor instanceof MapObject) {
                Pools.free(actor);
                ((MapObject) actor).dispose();
            }
            if ("game-object".equals(actor.getName())) {
                Pools.free(actor);
            }
        }

        clearHoles();
        clearTeleports();
        clearPolyblocks();

        // This also removes the ball, the background and any panels. loadLevel and loadBall add
        // back what the next round needs.
        stage.getRoot().clearChildren();
        setupWinPanel();
        setupPausePanel();
        clearPhysicWorld();
    }





    /**
     * Destroys every body, walls and ball alike, using the reusable bodies array. The world itself
     * stays, so a level can be built into it again.
     */
    private void clearPhysicWorld() {
        world.getBodies(bodies);
        for (int i = 0; i < bodies.size; i++) {
            Body body = bodies.get(i);
            world.destroyBody(body);
        }
        ballBody = null;
    }

    /**
     * The circles are returned to Pools before the arrays are emptied, because after clear() the
     * references would be lost.
     */
    private void clearHoles() {
        Pools.freeAll(holes);
        Pools.freeAll(finishHoles);
        holes.clear();
        finishHoles.clear();
    }

    /**
     * The teleport circles were made with new, so they are simply dropped.
     */
    private void clearTeleports() {
        teleports.clear();
        teleportObjects.clear();
    }

    /**
     * Returns the walls to invisibleBlocksPool. Their bodies are destroyed separately by
     * clearPhysicWorld.
     */
    private void clearPolyblocks() {
        invisibleBlocksPool.freeAll(polygonWalls);
        polygonWalls.clear();
    }


    /**
     * Created once and reused; each reset clears it and hides it.
     */
    private void setupWinPanel() {
        if (winPanel == null) {
            winPanel = new WinPanel();
        }
        winPanel.clear();
        winPanel.setVisible(false);
    }

    private void setupPausePanel() {
        if (pausePanel == null) {
            pausePanel = new PausePanel();
        }
        pausePanel.setVisible(false);
    }


    /**
     * Checks connectivity, loads vibration and calibration settings, and loads the level unless
     * the screen is coming back from settings. It then restores the saved hole count when the
     * level being played is the last one opened in its box.
     */
    @Override
    public void show() {
        super.show();
        isOnline = true;
        Lab.getInstance().sendCommand(OSCommands.Command.CHECK_INTERNET_CONNECTION);
        isOnline = Lab.getInstance().isOnline();
        vibroEnabled = Lab.getInstance().sets().isVibroEnabled();
        // A fresh start resets the play timer and blocks pausing until LoadBallRunnable allows it
        // again after the fade-in.
        if (!settingsMode) {
            playTime = System.currentTimeMillis();
            allowPause = false;
            loadAndPlayLevel();
        } else {
            // hide() has already counted the time before settings.
            playTime = System.currentTimeMillis();
            // Combined with the increment below, a return from settings leaves playCount
            // unchanged.
            playCount--;
        }
        // Read again on every show so that a calibration changed in settings applies at once.
        accelDx = Lab.getInstance().sets().getCalibrateDx();
        accelDy = Lab.getInstance().sets().getCalibrateDy();
        settingsMode = false;
        playCount++;
        if (playCount >= 10) {
        }


        // Any exception here, such as when no box is selected, leaves holeCount at its current
        // value.
        try {

            String box = Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName;
            getLevelNumber();
            int playLevel = Lab.getInstance().sets().getPlayLevelNumber();
            BoxStorage bs = Lab.getInstance().boxStorage();
            int lastLevel = bs.getLastOpenedLevel(box);
            if (playLevel == lastLevel) {
                holeCount = Lab.getInstance().sets().getTryCountsForLevel(box, playLevel);

            }


        } catch (Exception e) {

        }

        Lab.getInstance().sendCommand(OSCommands.Command.HIDE_ADS);
    }


    /**
     * Passing false also stops the ball, so it does not drift while its image is frozen. ballBody
     * must exist when false is passed.
     */
    public void setUpdateBallPosition(boolean updateBallPosition) {
        this.updateBallPosition = updateBallPosition;
        if (!updateBallPosition) {
            ballBody.setLinearVelocity(0, 0);
        }
    }

    /**
     * Adds the seconds since playTime to the stored total, and stops physics ticks while the
     * screen is hidden.
     */
    @Override
    public void hide() {
        gameRunning = false;
        int levelPlayTimeInSeconds = (int) (System.currentTimeMillis() - playTime) / 1000;
        Lab.getInstance().sets().increasePlayTimeInSeconds(levelPlayTimeInSeconds);
        super.hide();
    }

    /**
     * On a retry of the last loaded level outside editor mode, only the ball is reloaded and the
     * level objects stay in place. Otherwise the stage and world are cleared and rebuilt from the
     * Level. The joystick, if used, is built last because it needs the new ball body.
     */
    public void loadAndPlayLevel() {
        if (winPanel != null)
            winPanel.remove();
        if (Lab.getInstance().sets().getSelectedBoxConfig() != null) {
            String box = Lab.getInstance().sets().getSelectedBoxConfig().boxName;
            int levelNumber = Lab.getInstance().sets().getPlayLevelNumber();
            String fullLevelName = box + "-" + levelNumber;
            // editorMode forces a full reload, because a level just edited can share its name with
            // the last loaded one.
            if (fullLevelName.equals(lastLevelName) && !editorMode) {
                loadBall();
                return;
            }
        }
        clearGameState();
        loadLevel();
        loadBall();


        // Settings are read again here, so a mode switch takes effect on the next full load.
        isJoystickActive = Lab.getInstance().sets().isJoystickActive();

        if (isJoystickActive) {
            if (ballJoystick != null) {
                ballJoystick.remove();
            }
            loadJoystick();
        }


    }

    /**
     * Wires a new joystick to the ball image and body and puts it above the level actors. ballBody
     * should already exist when this runs.
     */
    private void loadJoystick() {
        ballJoystick = new BallJoystick(stage, isJoystickActive, this);
        ballJoystick.setJoystickBounds();
        ballJoystick.setBallImage(ball);
        ballJoystick.setBallBody(ballBody);
        ballJoystick.bringToFront();
    }


    /**
     * Builds the play Level's objects into the stage and world. Each config is copied and scaled
     * first; registered names become pooled MapObjects, and "ball", "hole", "finish-hole" and
     * "polyblock" are handled here. Configs with any other name are skipped.
     */
    public void loadLevel() {
        if (Lab.getInstance().sets().getSelectedBoxConfig() != null) {
            String box = Lab.getInstance().sets().getSelectedBoxConfig().boxName;
            int levelNumber = Lab.getInstance().sets().getPlayLevelNumber();
            String fullLevelName = box + "-" + levelNumber;
            // fallToHole is reset only when the level actually changes, so falls during retries of
            // the same level still count against the no-fall record.
            if (!fullLevelName.equals(lastLevelName)) {
                lastLevelName = fullLevelName;
                fallToHole = false;
            }
        }
        Level level = Lab.getInstance().sets().getPlayLevel();
        // Without a Level nothing is placed, so after clearGameState the stage stays empty apart
        // from what loadBall adds.
        if (level == null) {
            return;
        }
        if (!level.getProperty("background").equals("")) {
            background.setBackground(level.getProperty("background"));
            stage.addActor(background);
        }

        // The property has the form "width;height", for example "1024;600". Levels without it are
        // treated as designed at 800 x 480.
        if (!level.getProperty("editor_size").equals("")) {
            String[] sizeParts = level.getProperty("editor_size").split(";");
            int width = Integer.parseInt(sizeParts[0]);
            int height = Integer.parseInt(sizeParts[1]);
            MapObject.setEditorSize(width, height);
        } else {
            MapObject.setEditorSize(800, 480);
        }
        // The scaled copy is used from here on, so the Level's own configs are never changed.
        for (ObjectConfig objectConfig : level.configs) {
            ObjectConfig config = getScaledIfCustomMapConfig(objectConfig);

            // The ball, hole and finish-hole copies are freed at once because only their
            // coordinates are needed. A polyblock copy is handed to its wall and stays in use.
            if (mapObjectClasses.get(config.name) == null) {
                if (config.name.equals("ball")) {
                    initBallPositionX = toPhysicWorld(config.x);
                    initBallPositionY = toPhysicWorld(config.y);
                    moveBallToStartPosition();
                    Pools.free(config);
                } else if (config.name.equals("hole")) {
                    addHole(config.x, config.y, false);
                    Pools.free(config);
                } else if (config.name.equals("finish-hole")) {
                    addHole(config.x, config.y, true);
                    Pools.free(config);
                } else if (config.name.equals("polyblock")) {
                    // Polyblocks are invisible: they get a physics body but are never added to the
                    // stage.
                    addPolyblock(config);
                }
                continue;
            }
            // The object takes the config and makes its body before joining the stage, so it
            // collides as soon as physics ticks again.
            MapObject mapObject = Pools.obtain(mapObjectClasses.get(config.name));
            mapObject.setConfig(config);

            mapObject.initPhysics(world);
            stage.addActor(mapObject);
        }
    }

    /**
     * Returns a pooled copy with stage coordinates. A custom map goes through MapScaleUtils;
     * otherwise the coordinates are multiplied by MapObject's scale factors, so with scaleX 1.6, x
     * = 400 becomes 640.
     */
    private ObjectConfig getScaledIfCustomMapConfig(ObjectConfig config) {
        ObjectConfig result = Pools.obtain(ObjectConfig.class);
        result.copyProperties(config);

        if (result.getProperty("custom-map").equals("true")) {
            result.x = MapScaleUtils.convertWithDx(config.x);
            result.y = MapScaleUtils.convertWithDy(config.y);
        } else {
            result.x *= MapObject.scaleX;
            result.y *= MapObject.scaleY;
        }

        return result;
    }


    /**
     * When ballBody is still null after clearGameState, only the image moves here; loadBall sets
     * the new body's transform afterwards.
     */
    private void moveBallToStartPosition() {
        setBallPosition(initBallPositionX, initBallPositionY);
        ball.setPosition(initBallPositionX * WORLD_SCALE, initBallPositionY * WORLD_SCALE);

        if (ballBody != null) {
            ballBody.setLinearVelocity(0, 0);
        }
    }

    /**
     * Position in metres, with the angle reset to zero. It has no effect until the ball body
     * exists.
     */
    public void setBallPosition(float x, float y) {
        if (ballBody != null) {
            ballBody.setTransform(x, y, 0);
        }
    }


    /**
     * Rebuilds the body if it is missing or has no fixture, applies the selected ball's look,
     * density and restitution, and starts the fade-in that ends with play starting. It also runs
     * on a retry, putting the existing ball back at its start.
     */
    private void loadBall() {
        if (ballBody == null || ballBody.getFixtureList().size == 0) {
            initBallBody();
        }
        String ballName = Lab.getInstance().sets().getBallName();
        ballConfig = Lab.getInstance().ballStorage().getBallConfig(ballName);

        // Balls "1" and "2" use the jump sound while rolling; every other ball uses the steel
        // sound.
        if (!(ballName.equals("1") || ballName.equals("2"))) {
            playSteelMoveSound = true;
        } else {
            playSteelMoveSound = false;
        }


        ballAnimation = ballConfig.createBallAnimation();
        TextureRegion ballRegion = Images.getInstance().getImage(ballConfig.pack, ballConfig.region);

        ((TextureRegionDrawable) ball.getDrawable()).setRegion(ballRegion);

        ballBody.setTransform(initBallPositionX, initBallPositionY, 0);

        // The ball starts fully transparent and fades in over 1 s. A separate sequence starts play
        // at 1.5 s, half a second after it is fully visible.
        ball.setColor(new Color(1, 1, 1, 0));
        ball.addAction(Actions.fadeIn(1));
        ball.addAction(Actions.sequence(Actions.delay(1.5f), Actions.run(loadBallRunnable)));
        stage.addActor(ball);

        // The fixture from initBallBody is first in the list, so this overwrites its placeholder
        // density and restitution.
        Fixture ballFix = ballBody.getFixtureList().first();
        ballFix.setDensity(ballConfig.density);
        ballFix.setRestitution(ballConfig.restitution);

        moveBallToStartPosition();
    }

    /**
     * Registers a teleport by a trigger circle at the centre of its TELEPORT_SIZE box. The circle
     * is given to the Teleport so teleport() can later find the object that owns the circle the
     * ball entered.
     */
    public void addTeleport(Teleport teleport) {
        Circle teleportCircle = new Circle(teleport.getX() + TELEPORT_SIZE / 2, teleport.getY() + TELEPORT_SIZE / 2, TELEPORT_SIZE / 3);
        teleports.add(teleportCircle);
        teleport.setTeleportCircle(teleportCircle);
        teleportObjects.add(teleport);
    }

    /**
     * Takes a wall from the pool, gives it the config and builds its body in the current world. It
     * is tracked so clearPolyblocks can return it.
     */
    private void addPolyblock(ObjectConfig config) {
        InvisiblePolygonWall wall = invisibleBlocksPool.obtain();
        wall.setConfig(config);
        wall.initPhysics(world);
        polygonWalls.add(wall);
    }


    /**
     * Clears the video ad flag, if set, before the base resume runs.
     */
    @Override
    public void resume() {
        if (Lab.getInstance().isVideoAdIsVisible()) {
            Lab.getInstance().setVideoAdVisibility(false);
        }
        super.resume();
    }

    /**
     * Handles back in order: editor mode returns to the editor; a visible dialog is closed;
     * otherwise, if the win panel is not showing, the pause panel is closed or opened. Nothing
     * happens while the win panel is showing.
     */
    @Override
    public void backPressed() {
        if (editorMode) {
            Lab.getInstance().setEditorScreen();
            editorMode = false;
        } else if (Lab.getInstance().getDialogInterface() != null && Lab.getInstance().getDialogInterface().isDialogVisible()) {
            // When the dialog closed without a win, the level restarts. On the last opened level
            // the saved try count is replaced by "<level>-0", for example "7-0" for level 7.
            if (Lab.getInstance().getDialogInterface().isDialogVisible()) {
                Lab.getInstance().getDialogInterface().hideDialog();
                if (!winPanel.isVisible()) {
                    Lab.getInstance().unsetDialogInterface();
                    int levelNumber = Lab.getInstance().sets().getPlayLevelNumber();
                    String box = Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName;
                    BoxStorage bs = Lab.getInstance().boxStorage();
                    int lastLevel = bs.getLastOpenedLevel(box);
                    if (lastLevel == levelNumber) {
                        Lab.getInstance().sets().saveTryCountsForLevel(
                                Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName, levelNumber + "-0");
                    }
                    Lab.getInstance().showGameScreen();
                }
            }
        } else if (!winPanel.isVisible()) {
            // If the pause panel is on the stage, back closes it; otherwise the game pauses, but
            // only while allowPause is set.
            if (pausePanel.hasParent()) {
                pausePanel.hide();
            } else {
                if (allowPause) {
                    pauseGame();
                }
            }
        }
    }

    /**
     * Stops physics and blocks a second pause, then shows the pause panel on top with the level
     * number and the current hole count.
     */
    private void pauseGame() {
        gameRunning = false;
        allowPause = false;
        pausePanel.setVisible(true);
        pausePanel.setLevelNumber(getLevelNumber());
        pausePanel.setHoleCount(holeCount);
        stage.addActor(pausePanel);
        pausePanel.toFront();
        pausePanel.show();
    }

    public int getLevelNumber() {
        return Lab.getInstance().sets().getPlayLevelNumber();
    }

    /**
     * Restarts physics ticks only; allowPause is left unchanged.
     */
    public void continueGame() {
        gameRunning = true;
    }

    public void setSettingsMode() {
        settingsMode = true;
    }

    /**
     * Marks that the ball fell during this level, so FinishTask does not record a no-fall finish.
     */
    public void fallToHole() {
        fallToHole = true;
    }

    public Actor getBall() {
        return ball;
    }

    /**
     * Re-enables the teleport checks that teleport() turns off at the start of a jump.
     */
    public void enabledCheckTeleports() {
        checkTeleports = true;
    }

    public void setLastTeleportCircle(Circle teleportCircle) {
        this.lastTeleportCircle = teleportCircle;
    }


    public World getWorld() {
        return world;
    }

    /**
     * Shows the video dialog and lets the ball fall into the hole. Both physics tasks call it from
     * their timer thread; the dialog and the ball's actions are made on the render thread, which
     * acts and draws the stage.
     */
    private void postVideoDialogFall(final Circle hole) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                mVideoDialog = VideoDialog.createVideoDialog();
                Lab.getInstance().showAnimation(false);
                Lab.getInstance().setRunOnMainThread(true);

                // Seconds from the start of play to the fall. The value is rounded down because of
                // the integer division.
                levelTime = (int) (System.currentTimeMillis() - startTime) / 1000;
                mVideoDialog.setLevelTime(levelTime);

                Lab.getInstance().sounds().playFallToHoleSound();

                holeAnimationRunnable.setHole(hole);

                Action moveToCenterAction =
                        Actions.sequence(
                                Actions.moveTo(hole.x - ball.getWidth() / 2, hole.y - ball.getHeight() / 2, 0.1f),
                                Actions.color(new Color(1, 1, 1, 0)),
                                Actions.run(holeAnimationRunnable));
                ball.addAction(moveToCenterAction);
                stage.addActor(mVideoDialog);
            }
        });
    }

    /**
     * The tick used in tilt and mouse mode. Each run advances the animation frame and rotation,
     * steps the world and syncs the ball, then checks holes, finishes and teleports every third
     * tick and sets the move sound every tenth tick.
     */
    class PhysicsTask extends TimerTask {

        private int tickCount;
        private FallToHoleTask fallToHoleTask = new FallToHoleTask();
        private float totalAnimTime = 0;
        private Teleport sourceTeleport;
        private Teleport targetTeleport;

        /**
         * Replaces the shared ballCircle, so ball position updates go to a circle created together
         * with this task.
         */
        public PhysicsTask() {
            ballCircle = new Circle();
        }


        /**
         * At 22 ms between runs, checks come about every 66 ms and sound updates about every 220
         * ms.
         */
        public void run() {
            if (!gameRunning) {
                // While play is stopped, the move sound is muted on every tick.
                Lab.getInstance().sounds().changeMoveVolume(0);
            } else if (!isJoystickActive) {
                // Reset first, so the near-hole boost from checkHoles lasts only until the next
                // tick.
                accelerometerSensitivity = BASE_ACCELEROMETER_SENSITIVITY;
                float angle = ballBody.getLinearVelocity().angleRad();
                float linearVelocity = ballBody.getLinearVelocity().len();
                // Below 0.05 m/s the heading is unreliable, so the last rotation is kept instead
                // of snapping to angle 0. The factor 57.2957795 converts radians to degrees.
                if (linearVelocity >= 0.05f) {
                    ball.setRotation(angle * 57.2957795f);
                }
                // The animation advances with distance rolled: at 3 m/s each tick moves it on by
                // 0.05 s of animation time, and a still ball keeps its frame.
                totalAnimTime += linearVelocity / 60;
                ((TextureRegionDrawable) ball.getDrawable()).setRegion((TextureRegion) ballAnimation.getKeyFrame(totalAnimTime));

                // One step of PHYSICS_TIME with 8 velocity and 3 position iterations.
                world.step(PHYSICS_TIME, 8, 3);

                if (updateBallPosition) {
                    updateBallCircles();
                }


                tickCount++;
                if (tickCount % 3 == 0) {
                    checkHoles();
                    checkFinishHoles();
                    checkTeleports();
                }


                // The move volume is speed / 10, capped at 0.6: 4 m/s gives 0.4, and any speed of
                // 6 m/s or more gives 0.6.
                if (tickCount % 10 == 0) {
                    float moveVolume = MathUtils.clamp(linearVelocity / 10, 0, 0.6f);
                    if (playSteelMoveSound) {
                        Lab.getInstance().sounds().playSteelSound(moveVolume);
                    } else {
                        Lab.getInstance().sounds().playJumpSound(moveVolume);
                    }
                }

            }


        }

        /**
         * Only the first hole in list order that the ball reaches is handled, because both
         * branches break. A real overlap counts a fall and starts the fall handling; an overlap
         * with only the outer circle raises tilt sensitivity by 20% for this tick.
         */
        private void checkHoles() {
            for (Circle hole : holes) {
                if (hole.overlaps(ballCircle)) {
                    // The static count grows with every fall, so the tenth fall on a level (count
                    // 9 to 10) can bring the video dialog below.
                    holeCount++;

                    // The ad counter is kept by Lab; at 15 or more it is reset and a full-screen
                    // ad is requested.
                    if (Lab.getInstance().getHoleCountForFullScreenAd() >= 15) {
                        Lab.getInstance().resetHoleCountForFullscreenAd();
                        Lab.getInstance().sendCommand(OSCommands.Command.FULL_SCREEN_ADMOB);
                    }

                    int level = Lab.getInstance().sets().getPlayLevelNumber();
                    String box = "";
                    // Any exception here, such as when no box is selected, leaves box as the empty
                    // string, which rules out the video dialog branch below.
                    try {
                        box = Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName;
                    } catch (Exception e) {

                    }
                    BoxStorage bs = Lab.getInstance().boxStorage();
                    int lastLevel = bs.getLastOpenedLevel(box);

                    boolean lasLevelOpened;
                    if (level == lastLevel) {
                        lasLevelOpened = true;
                    } else {
                        lasLevelOpened = false;
                    }

                    boolean lastLevelInBox;
                    if (level == Lab.getInstance().boxStorage().getLevelCount(box)) {
                        lastLevelInBox = true;
                    } else {
                        lastLevelInBox = false;
                    }

                    // The video dialog is offered only after ten or more falls on the last opened
                    // level of a named box that is not "bonus" and not on its final level.
                    // Example: level 4 of 20 with level 4 last opened and holeCount 10 qualifies;
                    // level 20 of 20 does not.
                    if (holeCount >= 10 && lasLevelOpened && !box.equals("") && !box.equals("bonus") && !lastLevelInBox) {
                        // When online, the dialog replaces the fall task; the ball animation is
                        // queued on the render thread by postVideoDialogFall.
                        if (isOnline) {
                            gameRunning = false;
                            allowPause = false;
                            postVideoDialogFall(hole);

                        } else {
                            // When offline, the fall goes ahead as usual and the count starts
                            // again from zero, so the dialog check waits for another ten falls.
                            gameRunning = false;
                            Lab.getInstance().sounds().playFallToHoleSound();

                            holeAnimationRunnable.setHole(hole);

                            Action moveToCenterAction =
                                    Actions.sequence(
                                            Actions.moveTo(hole.x - ball.getWidth() / 2, hole.y - ball.getHeight() / 2, 0.1f),
                                            Actions.color(new Color(1, 1, 1, 0)),
                                            Actions.run(holeAnimationRunnable));
                            ball.addAction(moveToCenterAction);

                            // Cancelling first means a pending fall task is dropped and the new
                            // schedule starts a full second after this fall.
                            fallToHoleTask.cancel();
                            com.badlogic.gdx.utils.Timer.schedule(fallToHoleTask, 1);


                            allowPause = false;
                            holeCount = 0;
                        }
                    } else {
                        gameRunning = false;
                        Lab.getInstance().sounds().playFallToHoleSound();

                        holeAnimationRunnable.setHole(hole);

                        Action moveToCenterAction =
                                Actions.sequence(
                                        Actions.moveTo(hole.x - ball.getWidth() / 2, hole.y - ball.getHeight() / 2, 0.1f),
                                        Actions.color(new Color(1, 1, 1, 0)),
                                        Actions.run(holeAnimationRunnable));
                        ball.addAction(moveToCenterAction);

                        fallToHoleTask.cancel();
                        com.badlogic.gdx.utils.Timer.schedule(fallToHoleTask, 1);

                        allowPause = false;
                    }

                    break;
                } else if (hole.overlaps(outerBallCircle)) {
                    accelerometerSensitivity = BASE_ACCELEROMETER_SENSITIVITY * 1.2f;
                    break;
                }
            }
        }

        /**
         * A libGDX Timer task, so it runs on the render thread one second after the finish hole is
         * reached. Editor mode and the bonus screen take short paths; a normal level unlocks the
         * next level for free boxes, saves its time and records, decides on the buy dialog and
         * shows the win panel.
         */
        class FinishTask extends com.badlogic.gdx.utils.Timer.Task {

            @Override
            public void run() {
                if (editorMode) {
                    Lab.getInstance().setScreen(EditorScreen.getInstance());
                    editorMode = false;
                } else if (Lab.getInstance().isBonusScreenNow()) {

                    BonusWinPanel bonusWinPanel = new BonusWinPanel();
                    bonusWinPanel.show();
                    stage.addActor(bonusWinPanel);
                } else {
                    String box = Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName;
                    int level = Lab.getInstance().sets().getPlayLevelNumber();
                    // The next level is opened only when the game was not started from the editor,
                    // this level is the last one opened or later, and the box is free.
                    if (editorScreen == null && Lab.getInstance().boxStorage().getLastOpenedLevel(box) <= level) {
                        if (!Lab.getInstance().sets().getSelectedBoxConfig().boxForMoney) {
                            Lab.getInstance().boxStorage().openNextLevel(Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName);
                        }
                    }


                    // Whole seconds since LoadBallRunnable ran, counted with an integer division.
                    levelTime = (int) (System.currentTimeMillis() - startTime) / 1000;
                    int bestTime = Lab.getInstance().boxStorage().getLevelTime(box, level);
                    // A best time of 0 means none is stored yet. Example: best 45 and this run 38
                    // saves 38; best 30 and this run 38 keeps 30. The old best is still passed to
                    // the win panel below.
                    if (levelTime < bestTime || bestTime == 0) {
                        Lab.getInstance().boxStorage().setLevelTime(box, level, levelTime);
                    }

                    // The records are only ever set to true here and never cleared, so a run that
                    // touched a wall does not erase an earlier clean finish.
                    if (!wallTouched) {
                        Lab.getInstance().boxStorage().setLevelFinishedWithoutTouchWall(box, level, true);
                    }

                    if (!fallToHole) {
                        Lab.getInstance().boxStorage().setLevelFinishedWithoutFallToHole(box, level, true);
                    }

                    boolean boxForMoney = Lab.getInstance().sets().getSelectedBoxConfig().boxForMoney;
                    boolean thisBoxLevelFinished;
                    if (Lab.getInstance().boxStorage().getOpenedLevelCount(box) >= Lab.getInstance().sets().getSelectedBoxConfig().openedLevels.length) {
                        thisBoxLevelFinished = true;
                    } else {
                        thisBoxLevelFinished = false;
                    }
                    boolean inCustomPack = Lab.getInstance().isCustomLevelPackOpened();
                    boolean lastLevelInBox;
                    if (level == Lab.getInstance().sets().getSelectedBoxConfig().openedLevels.length) {
                        lastLevelInBox = true;
                    } else {
                        lastLevelInBox = false;
                    }

                    Lab.getInstance().sets().incTotalWinCount();
                    BoxStorage bs = Lab.getInstance().boxStorage();
                    BoxConfig selectedBoxConfig = Lab.getInstance().sets().getSelectedBoxConfig();
                    // The buy dialog is offered in a paid box when the next level exists (level +
                    // 1 up to levelCount), is not yet opened, and no custom pack is open. Example:
                    // level 5 of 20 with level 5 last opened gives 6 > 5 and 6 <= 20, so it is
                    // shown.
                    if (boxForMoney
                            && level + 1 > bs.getLastOpenedLevel(selectedBoxConfig.boxUnicalName)
                            && level + 1 <= selectedBoxConfig.levelCount
                            && !Lab.getInstance().isCustomLevelPackOpened()
                            ) {
                        winPanel.setShowBuyDialog(true);
                    } else if(selectedBoxConfig.isDownloadable
                            && boxForMoney
                            && level + 1 > bs.getLastOpenedLevel(selectedBoxConfig.boxUnicalName)
                            && level + 1 <= selectedBoxConfig.levelCount
                            && !Lab.getInstance().isCustomLevelPackOpened()) {
                        winPanel.setShowBuyDialog(true);
                    } else {
                        winPanel.setShowBuyDialog(false);
                    }

                    // Stops ticks in case play was restarted during the one-second delay.
                    gameRunning = false;

                    // A finished level no longer needs its saved fall count.
                    Lab.getInstance().sets().deleteTryCountsForLevel(box);


                    // Compares with the box's full level count from BoxStorage.
                    winPanel.setLastLevelInBox(level == Lab.getInstance().boxStorage().getLevelCount(box));

                    winPanel.setLevelNumber(level);
                    winPanel.setTime(levelTime, bestTime);
                    stage.addActor(winPanel);
                    winPanel.show();
                }


            }
        }

        private FinishTask finishTask = new FinishTask();

        /**
         * Like a hole fall, but on the first finish hole touched the ball slides to the centre,
         * fades, plays the finish animation, and finishTask runs one second later.
         */
        private void checkFinishHoles() {
            for (Circle hole : finishHoles) {
                if (hole.overlaps(ballCircle)) {
                    gameRunning = false;
                    Action moveToCenterAction =
                            Actions.sequence(
                                    Actions.moveTo(hole.x - ball.getWidth() / 2, hole.y - ball.getHeight() / 2, 0.1f),
                                    Actions.color(new Color(1, 1, 1, 0)),
                                    Actions.run(finishHoleAnimationRunnable));
                    ball.addAction(moveToCenterAction);
                    Lab.getInstance().sounds().playFinishSound();

                    // No cancel comes before this call because gameRunning is already false, so no
                    // further check can reach it before the task runs.
                    com.badlogic.gdx.utils.Timer.schedule(finishTask, 1);

                    break;

                }


            }

        }

        /**
         * A jump fires only when the ball enters a teleport circle other than the one it is
         * already in. The method returns while the ball overlaps any teleport, so
         * lastTeleportCircle is kept and sitting on a teleport, or landing on the target, does not
         * retrigger it.
         */
        private void checkTeleports() {
            if (checkTeleports) {
                boolean collideWithTeleport = false;

                for (Circle teleport : teleports) {
                    if (teleport.overlaps(ballCircle)) {
                        if (teleport != lastTeleportCircle) {
                            lastTeleportCircle = teleport;// from source teleport
                            teleport();
                        }
                        return;
                    }
                }
                // Reached only when no teleport overlaps the ball, so leaving every teleport
                // forgets the last one and the next entry can fire.
                if (!collideWithTeleport) {
                    lastTeleportCircle = null;
                }
            }
        }

        /**
         * Finds the Teleport that owns the entered circle and its pair. Checks are turned off
         * first, then the ball is disabled, moved to the centre of the source while shrinking to
         * nothing over 0.2 s, and handed to teleportBallRunnable with the target.
         */
        private void teleport() {
            sourceTeleport = null;
            targetTeleport = null;

            // Turned off before the lookup; enabledCheckTeleports turns checks back on.
            checkTeleports = false;

            for (Teleport teleport : teleportObjects) {
                if (teleport.isTeleportCircle(lastTeleportCircle)) {
                    sourceTeleport = teleport;
                    Lab.getInstance().sounds().playTeleportSound(teleport.getTeleportColor());
                    break;
                }
            }

            for (Teleport teleport : teleportObjects) {
                if (teleport.isTeleportPair(sourceTeleport)) {
                    targetTeleport = teleport;
                    break;
                }
            }

            // With no owner or no pair, nothing moves.
            if (sourceTeleport == null || targetTeleport == null) {
                return;
            }


            // Centres the ball sprite on the source teleport: at a 1280 px width the x offset is
            // (74.88 - 46.98) / 2, about 13.95 px.
            Action inTeleportAction = Actions.parallel(
                    Actions.moveTo(sourceTeleport.getX() + (TELEPORT_SIZE - BALL_SIZE) / 2
                            , sourceTeleport.getY() + (sourceTeleport.getHeight() - ball.getHeight()) / 2, 0.2f),
                    Actions.scaleTo(0, 0, 0.2f));
            teleportBallRunnable.setTeleport(targetTeleport);
            ball.addAction(Actions.sequence(Actions.run(disableBallRunnable), inTeleportAction, Actions.run(teleportBallRunnable)));
        }
    }

    /**
     * On space, runs PhysicsTask's FinishTask at once; physicTask is only created in tilt mode.
     */
    class DebugListener extends InputListener {
        @Override
        public boolean keyDown(InputEvent event, int keycode) {
            if (event.getKeyCode() == Input.Keys.SPACE) {
                physicTask.finishTask.run();
            }
            return super.keyDown(event, keycode);
        }
    }

    /**
     * An empty name matches no "box-level" name, so the next loadAndPlayLevel does a full reload.
     */
    public void clearLastLevelName() {
        lastLevelName = "";
    }

    public void setAllowPause(boolean allowPause) {
        this.allowPause = allowPause;
    }

    public void hidePausePanel() {
        pausePanel.hide();
    }

    public int getCurrentLevelTime() {
        return levelTime;
    }

    public void unsetSettingsMode() {
        settingsMode = false;
    }

    public void setEditorMode(boolean editorMode) {
        this.editorMode = editorMode;
    }



    /**
     * The joystick mode version of initPhysics: a new zero-gravity world and timer with
     * JoystickPhysicsTask at the same 22 ms interval.
     */
    public void startJoystickPhysicsTask() {
        world = new World(new Vector2(0, 0), true);
        world.setContactListener(ballContactListener);
        joystickTask = new JoystickPhysicsTask();
        if (worldTimer != null) {
            worldTimer.cancel();
        }
        worldTimer = new Timer("worldTimer", true);
        worldTimer.schedule(joystickTask, 0, 22);

        debugRenderer = new Box2DDebugRenderer();

    }

    /**
     * Disposes the old world with its bodies and builds a new one for the new mode. The level must
     * be reloaded afterwards.
     */
    public void changeInputType() {
        // Read first so the branch below follows the new setting.
        isJoystickActive = Lab.getInstance().sets().isJoystickActive();
        if (ballJoystick != null) {
            ballJoystick.remove();
        }
        world.dispose();
        ballBody = null;

        if (isJoystickActive) {
            loadJoystick();
            startJoystickPhysicsTask();
        } else {
            initPhysics();
        }
    }

    public BallJoystick getBallJoystick() {
        return ballJoystick;
    }

    /**
     * The joystick mode tick. It matches PhysicsTask except that run() does not check
     * isJoystickActive, and the ball moves by the velocity that setGravityFromJoystick sets
     * instead of by world gravity.
     */
    class JoystickPhysicsTask extends TimerTask {

        private int tickCount;
        private FallToHoleTask fallToHoleTask = new FallToHoleTask();
        private float totalAnimTime = 0;
        private Teleport sourceTeleport;
        private Teleport targetTeleport;

        /**
         * Like PhysicsTask, this replaces the shared ballCircle that updateBallCircles writes to.
         */
        public JoystickPhysicsTask() {
            ballCircle = new Circle();
        }


        /**
         * Runs whenever gameRunning is true. The world step keeps the ball moving with the
         * velocity last set by setGravityFromJoystick.
         */
        public void run() {
            if (!gameRunning) {
                Lab.getInstance().sounds().changeMoveVolume(0);
            } else {
                // Has the same effect here as in PhysicsTask, although in joystick mode tilt is
                // not used to drive the ball.
                accelerometerSensitivity = BASE_ACCELEROMETER_SENSITIVITY;
                float angle = ballBody.getLinearVelocity().angleRad();
                float linearVelocity = ballBody.getLinearVelocity().len();
                if (linearVelocity >= 0.05f) {
                    ball.setRotation(angle * 57.2957795f);
                }
                totalAnimTime += linearVelocity / 60;
                ((TextureRegionDrawable) ball.getDrawable()).setRegion((TextureRegion) ballAnimation.getKeyFrame(totalAnimTime));

                world.step(PHYSICS_TIME, 8, 3);

                if (updateBallPosition) {
                    updateBallCircles();
                }


                tickCount++;
                if (tickCount % 3 == 0) {
                    checkHoles();
                    checkFinishHoles();
                    checkTeleports();
                }


                if (tickCount % 10 == 0) {
                    float moveVolume = MathUtils.clamp(linearVelocity / 10, 0, 0.6f);
                    if (playSteelMoveSound) {
                        Lab.getInstance().sounds().playSteelSound(moveVolume);
                    } else {
                        Lab.getInstance().sounds().playJumpSound(moveVolume);
                    }
                }

            }


        }

        /**
         * Works like PhysicsTask.checkHoles, with the same ten-fall video dialog rule and the same
         * one-second fall task.
         */
        private void checkHoles() {
            for (Circle hole : holes) {
                if (hole.overlaps(ballCircle)) {
                    holeCount++;

                    if (Lab.getInstance().getHoleCountForFullScreenAd() >= 15) {
                        Lab.getInstance().resetHoleCountForFullscreenAd();
                        Lab.getInstance().sendCommand(OSCommands.Command.FULL_SCREEN_ADMOB);
                    }

                    int level = Lab.getInstance().sets().getPlayLevelNumber();
                    String box = "";
                    try {
                        box = Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName;
                    } catch (Exception e) {

                    }
                    BoxStorage bs = Lab.getInstance().boxStorage();
                    int lastLevel = bs.getLastOpenedLevel(box);

                    boolean lasLevelOpened;
                    if (level == lastLevel) {
                        lasLevelOpened = true;
                    } else {
                        lasLevelOpened = false;
                    }

                    boolean lastLevelInBox;
                    if (level == Lab.getInstance().boxStorage().getLevelCount(box)) {
                        lastLevelInBox = true;
                    } else {
                        lastLevelInBox = false;
                    }

                    // Same rule as in PhysicsTask: ten or more falls on the last opened, non-final
                    // level of a named, non-bonus box.
                    if (holeCount >= 10 && lasLevelOpened && !box.equals("") && !box.equals("bonus") && !lastLevelInBox) {
                        if (isOnline) {
                            gameRunning = false;
                            allowPause = false;
                            postVideoDialogFall(hole);

                        } else {
                            gameRunning = false;
                            Lab.getInstance().sounds().playFallToHoleSound();

                            holeAnimationRunnable.setHole(hole);

                            Action moveToCenterAction =
                                    Actions.sequence(
                                            Actions.moveTo(hole.x - ball.getWidth() / 2, hole.y - ball.getHeight() / 2, 0.1f),
                                            Actions.color(new Color(1, 1, 1, 0)),
                                            Actions.run(holeAnimationRunnable));
                            ball.addAction(moveToCenterAction);

                            fallToHoleTask.cancel();
                            com.badlogic.gdx.utils.Timer.schedule(fallToHoleTask, 1);


                            allowPause = false;
                            holeCount = 0;
                        }
                    } else {
                        gameRunning = false;
                        Lab.getInstance().sounds().playFallToHoleSound();

                        holeAnimationRunnable.setHole(hole);

                        Action moveToCenterAction =
                                Actions.sequence(
                                        Actions.moveTo(hole.x - ball.getWidth() / 2, hole.y - ball.getHeight() / 2, 0.1f),
                                        Actions.color(new Color(1, 1, 1, 0)),
                                        Actions.run(holeAnimationRunnable));
                        ball.addAction(moveToCenterAction);

                        fallToHoleTask.cancel();
                        com.badlogic.gdx.utils.Timer.schedule(fallToHoleTask, 1);

                        allowPause = false;
                    }

                    break;
                } else if (hole.overlaps(outerBallCircle)) {
                    accelerometerSensitivity = BASE_ACCELEROMETER_SENSITIVITY * 1.2f;
                    break;
                }
            }
        }

        /**
         * Same steps as PhysicsTask's FinishTask, but owned by this task. The desktop 'e' key runs
         * this one in joystick mode.
         */
        class FinishTask extends com.badlogic.gdx.utils.Timer.Task {

            @Override
            public void run() {
                if (editorMode) {
                    Lab.getInstance().setScreen(EditorScreen.getInstance());
                    editorMode = false;
                } else if (Lab.getInstance().isBonusScreenNow()) {

                    BonusWinPanel bonusWinPanel = new BonusWinPanel();
                    bonusWinPanel.show();
                    stage.addActor(bonusWinPanel);
                } else {
                    String box = Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName;
                    int level = Lab.getInstance().sets().getPlayLevelNumber();
                    if (editorScreen == null && Lab.getInstance().boxStorage().getLastOpenedLevel(box) <= level) {
                        if (!Lab.getInstance().sets().getSelectedBoxConfig().boxForMoney) {
                            Lab.getInstance().boxStorage().openNextLevel(Lab.getInstance().sets().getSelectedBoxConfig().boxUnicalName);
                        }
                    }


                    levelTime = (int) (System.currentTimeMillis() - startTime) / 1000;
                    int bestTime = Lab.getInstance().boxStorage().getLevelTime(box, level);
                    if (levelTime < bestTime || bestTime == 0) {
                        Lab.getInstance().boxStorage().setLevelTime(box, level, levelTime);
                    }

                    if (!wallTouched) {
                        Lab.getInstance().boxStorage().setLevelFinishedWithoutTouchWall(box, level, true);
                    }

                    if (!fallToHole) {
                        Lab.getInstance().boxStorage().setLevelFinishedWithoutFallToHole(box, level, true);
                    }

                    boolean boxForMoney = Lab.getInstance().sets().getSelectedBoxConfig().boxForMoney;
                    boolean thisBoxLevelFinished;
                    if (Lab.getInstance().boxStorage().getOpenedLevelCount(box) >= Lab.getInstance().sets().getSelectedBoxConfig().openedLevels.length) {
                        thisBoxLevelFinished = true;
                    } else {
                        thisBoxLevelFinished = false;
                    }
                    boolean inCustomPack = Lab.getInstance().isCustomLevelPackOpened();
                    boolean lastLevelInBox;
                    if (level == Lab.getInstance().sets().getSelectedBoxConfig().openedLevels.length) {
                        lastLevelInBox = true;
                    } else {
                        lastLevelInBox = false;
                    }

                    Lab.getInstance().sets().incTotalWinCount();
                    BoxStorage bs = Lab.getInstance().boxStorage();
                    BoxConfig selectedBoxConfig = Lab.getInstance().sets().getSelectedBoxConfig();
                    if (boxForMoney
                            && level + 1 > bs.getLastOpenedLevel(selectedBoxConfig.boxUnicalName)
                            && level + 1 <= selectedBoxConfig.levelCount
                            && !Lab.getInstance().isCustomLevelPackOpened()
                            ) {
                        winPanel.setShowBuyDialog(true);
                    } else if(selectedBoxConfig.isDownloadable
                            && boxForMoney
                            && level + 1 > bs.getLastOpenedLevel(selectedBoxConfig.boxUnicalName)
                            && level + 1 <= selectedBoxConfig.levelCount
                            && !Lab.getInstance().isCustomLevelPackOpened()) {
                        winPanel.setShowBuyDialog(true);
                    } else {
                        winPanel.setShowBuyDialog(false);
                    }

                    gameRunning = false;

                    Lab.getInstance().sets().deleteTryCountsForLevel(box);


                    winPanel.setLastLevelInBox(level == Lab.getInstance().boxStorage().getLevelCount(box));

                    winPanel.setLevelNumber(level);
                    winPanel.setTime(levelTime, bestTime);
                    stage.addActor(winPanel);
                    winPanel.show();
                }


            }
        }

        private FinishTask finishTask = new FinishTask();

        /**
         * Same as PhysicsTask.checkFinishHoles: the first finish hole touched stops play and
         * schedules this task's finishTask after one second.
         */
        private void checkFinishHoles() {
            for (Circle hole : finishHoles) {
                if (hole.overlaps(ballCircle)) {
                    gameRunning = false;
                    Action moveToCenterAction =
                            Actions.sequence(
                                    Actions.moveTo(hole.x - ball.getWidth() / 2, hole.y - ball.getHeight() / 2, 0.1f),
                                    Actions.color(new Color(1, 1, 1, 0)),
                                    Actions.run(finishHoleAnimationRunnable));
                    ball.addAction(moveToCenterAction);
                    Lab.getInstance().sounds().playFinishSound();

                    com.badlogic.gdx.utils.Timer.schedule(finishTask, 1);

                    break;

                }


            }

        }

        /**
         * Same entry rule as PhysicsTask.checkTeleports, sharing lastTeleportCircle and
         * checkTeleports with it through the outer screen.
         */
        private void checkTeleports() {
            if (checkTeleports) {
                boolean collideWithTeleport = false;

                for (Circle teleport : teleports) {
                    if (teleport.overlaps(ballCircle)) {
                        if (teleport != lastTeleportCircle) {
                            lastTeleportCircle = teleport;// from source teleport
                            teleport();
                        }
                        return;
                    }
                }
                if (!collideWithTeleport) {
                    lastTeleportCircle = null;
                }
            }
        }

        /**
         * Same jump sequence as PhysicsTask.teleport, using the shared disable and teleport
         * runnables.
         */
        private void teleport() {
            sourceTeleport = null;
            targetTeleport = null;

            checkTeleports = false;

            for (Teleport teleport : teleportObjects) {
                if (teleport.isTeleportCircle(lastTeleportCircle)) {
                    sourceTeleport = teleport;
                    Lab.getInstance().sounds().playTeleportSound(teleport.getTeleportColor());
                    break;
                }
            }

            for (Teleport teleport : teleportObjects) {
                if (teleport.isTeleportPair(sourceTeleport)) {
                    targetTeleport = teleport;
                    break;
                }
            }

            if (sourceTeleport == null || targetTeleport == null) {
                return;
            }


            Action inTeleportAction = Actions.parallel(
                    Actions.moveTo(sourceTeleport.getX() + (TELEPORT_SIZE - BALL_SIZE) / 2
                            , sourceTeleport.getY() + (sourceTeleport.getHeight() - ball.getHeight()) / 2, 0.2f),
                    Actions.scaleTo(0, 0, 0.2f));
            teleportBallRunnable.setTeleport(targetTeleport);
            ball.addAction(Actions.sequence(Actions.run(disableBallRunnable), inTeleportAction, Actions.run(teleportBallRunnable)));
        }
    }

}
