/*
 * Runs the main menu as a small pinball toy: a Box2D ball, moved by device tilt on Android or by
 * dragging elsewhere, bounces between screen walls, an arch-shaped title and round jumpers placed
 * over the menu buttons. The constructor lays out the actors, and show() then wipes the world
 * shared with the game screen and rebuilds every body from those actors, so the layout must exist
 * first. Each render advances physics in fixed 1/50 s steps and copies the body position onto the
 * ball image. When the ball overlaps a jumper, that button's highlight flashes, the ball is kicked
 * back and the button name is recorded. A run of hits ending in a set order of four names opens an
 * achievement, destroys the play button's body and slides the button aside; the teleport beneath
 * it then loads the bonus level when the ball rolls into it.
 */
package com.albevio.labirinth.screen.menu.main;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Timer;
import com.albevio.labirinth.DeviceInfo;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.screen.BaseScreen;
import com.albevio.labirinth.screen.editor.EditorScreen;
import com.albevio.labirinth.screen.game.ObjectConfig;
import com.albevio.labirinth.screen.game.level.Level;
import com.albevio.labirinth.screen.game.object.Teleport;
import com.albevio.labirinth.screen.menu.level.NoAccountDialog;
import com.albevio.labirinth.sys.OSCommands;
import com.albevio.labirinth.ui.ScaleButton;

import static com.badlogic.gdx.Gdx.graphics;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

public class MainMenuScreen extends BaseScreen {

    /**
     * Pixels per Box2D metre; asPh divides by it, and updatePhysics multiplies by it to map the
     * body back to screen pixels.
     */
    private static final float P_SCALE_COEF = 80;

    private ScaleButton playButton;

    private Image title;

    /**
     * The world belongs to the game screen, so that screen must exist when this one is built, and
     * setupPhysics clears whatever it left in the world.
     */
    private World world = Lab.getInstance().getGameScreen().getWorld();
    private Body ballBody;
    /**
     * Links each jumper circle to its static body so that one body, the remove-ads or play jumper,
     * can later be destroyed; entries are overwritten on each setupPhysics.
     */
    private ObjectMap<Circle, Body> cBodies = new ObjectMap<Circle, Body>();
    private Image ballActor;
    /**
     * Reused on every physics step to hold the ball's screen-space circle for the overlap test,
     * avoiding an allocation per step.
     */
    private Circle tmpBallCircle = new Circle();
    /**
     * Tilt calibration offsets, reloaded from settings on every show and applied in updatePhysics.
     */
    private float accelDx;
    private float accelDy;
    /**
     * Time not yet stepped; updatePhysics takes one 1/50 s slice from it per frame.
     */
    float physElapsedTime = 0.0f;

    private Vector2 tmpGravity = new Vector2();

    /**
     * Current play jumper; createPlayJumperAndLight replaces it after the combo, and
     * synchronizePlayJumper moves whichever circle it holds.
     */
    private Circle playJumper;
    private ExitDialog exitDialog;
    private ScaleButton removeAdsButton;
    private Circle adCircle;

    /**
     * Time since the last jumper hit; it is reset only on a hit, so a single touch is not counted
     * again within 0.05 s.
     */
    private float elapsedTimeToCheckJumpers;
    /**
     * Checked by checkPinballGame; with it false, hits are still recorded but never matched.
     */
    private boolean PINBALL_ENABLED = true;
    /**
     * Names of hit buttons in hit order, taken from the highlight images' user objects; cleared on
     * show.
     */
    private Array<String> pinballCombo = new Array<String>();
    /**
     * The play jumper whose body the combo destroys; it is set to null afterwards so that body is
     * never destroyed twice.
     */
    private Circle playButtonCircle;
    private Teleport teleport;

    /**
     * The last four recorded hits must equal these names, in this order, for checkPinballGame to
     * fire.
     */
    private String[] combo = {"achieve", "settings", "info", "info"};

    private Image playLight;

    /**
     * Every jumper circle: addCircleBodies builds a body for each, and updatePhysics tests the
     * ball against each, so removing a circle here stops both.
     */
    private Array<Circle> jumpingCircles;
    /**
     * Maps a jumper to the image flashed when it is hit; the image's user object is the name
     * recorded in pinballCombo.
     */
    private ObjectMap<Circle, Image> highlightInfos;
    EditorScreen editorScreen;
    /**
     * Builds the actors only; physics bodies wait for show(), because setupPhysics reads the
     * title's bounds and the jumper circles created here.
     */
    public MainMenuScreen(Batch batch) {
        super(batch);
        needAd = false;
        jumpingCircles = new Array<Circle>();
        highlightInfos = new ObjectMap<Circle, Image>();
        stage.addListener(new GravityListener());
        setupActors();

        // A stage action rather than a timer, so these 0.1 s checks run only while the stage acts,
        // on the render thread.
        stage.addAction(Actions.forever(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
            @Override
            public void run() {
                synchronizePlayJumper();
                updatePurchaseButton();
            }
        }))));

        needAd = false;

        // Pressing S starts the same shrink-and-load sequence as rolling the ball into the
        // teleport.
        stage.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (keycode == Input.Keys.S) {
                    showBonusLevel();
                }
                return true;
            }
        });
    }

    private void openLevelEditorScreen() {
        Lab.getInstance().setEditorLevelScreen();
    }

    /**
     * Keeps the play jumper circle and its highlight on the button while a moveBy action slides
     * it; only the circle moves, not any Box2D body. The circle can lag the button by up to 0.1 s.
     */
    private void synchronizePlayJumper() {
        playJumper.setPosition(playButton.getX() + playButton.getWidth() / 2, playButton.getY() + playButton.getHeight() / 2);
        playLight.setPosition(playButton.getX(), playButton.getY());
        // The ball's centre must lie inside the teleport's rectangle. The teleport is centred
        // under the play button, where the play jumper's static body stands until the combo
        // destroys it. The empty-actions test stops a second trigger while showBonusLevel's shrink
        // action is still running.
        if ((ballActor.getX(Align.center) >= teleport.getX() && ballActor.getX(Align.center) <= teleport.getRight())
                && (ballActor.getY(Align.center) >= teleport.getY() && ballActor.getY(Align.center) <= teleport.getTop())
                && ballActor.getActions().size == 0) {
            showBonusLevel();
        }
    }

    private void showBonusLevel() {
        // Stops the ball before the 0.2 s shrink so it stays over the teleport while shrinking;
        // show() later restores its scale and clears its actions.
        ballBody.setLinearVelocity(new Vector2(0, 0));
        ballBody.setAngularVelocity(0);
        ballActor.addAction(sequence(scaleTo(0.1f, 0.1f, 0.2f), run(new Runnable() {
            @Override
            public void run() {
                // Runs when the shrink completes, still inside the stage's action processing: the
                // velocity is zeroed again, then bonus level 1 is set up and the screen switches.
                moveBallToInitPositionTeleport();
                Level bonusLevel = Level.loadLevel("bonus", 1);
                Lab.getInstance().sets().setPlayLevel(bonusLevel); // установка уровня из настроечного экрана
                Lab.getInstance().sets().setPlayLevelNumber(1); // текущий уровень
                Lab.getInstance().getGameScreen().unsetSettingsMode(); // режим тестовой игры из редактора
                Lab.getInstance().sets().setBoxConfig(null); // ящик не используется
                Lab.getInstance().showGameScreen(); // переключаем экран - вперёд!
                Lab.getInstance().resetMainMenuScreen();
            }
        })));
    }

    /**
     * Polled every 0.1 s. Once ads are removed, the button is hidden and, a single time, its
     * jumper leaves jumpingCircles and its body is destroyed; nulling adCircle keeps this from
     * repeating, and later setupPhysics calls do not rebuild that body.
     */
    private void updatePurchaseButton() {
        if (removeAdsButton != null) {
            removeAdsButton.setVisible(!Lab.getInstance().sets().isAdsRemoved());
            if (adCircle != null) {
                if (Lab.getInstance().sets().isAdsRemoved()) {
                    jumpingCircles.removeValue(adCircle, true);
                    world.destroyBody(cBodies.get(adCircle));
                    adCircle = null;
                }
            }
        }
    }

    /**
     * Called from show(). It destroys every body in the shared world, then rebuilds walls, title
     * outline, ball and jumpers, so repeated shows never stack duplicate bodies.
     */
    private void setupPhysics() {
        Array<Body> bodies = new Array<Body>(world.getBodyCount());
        world.getBodies(bodies);
        for (Body body : bodies) {
            world.destroyBody(body);
        }
        bodies.clear();
        ballBody = null;
        initWalls();
        initTitlePhysic();
        createBall();

        addCircleBodies();
    }

    /**
     * Jumper bodies are static and 0.9 of the circle's radius, so the full-size overlap test in
     * updatePhysics is met slightly before the ball touches the body, letting jumpBall do the
     * bounce. Example: a 30 px jumper gets a 27 px body, which is 0.3375 m.
     */
    private void addCircleBodies() {
        for (Circle circle : jumpingCircles) {
            BodyDef bdef = new BodyDef();
            bdef.active = true;
            bdef.allowSleep = false;
            bdef.type = BodyDef.BodyType.StaticBody;

            Body jumperBody = world.createBody(bdef);
            CircleShape jumperCircle = new CircleShape();
            jumperCircle.setRadius(asPh(circle.radius * 0.9f));
            FixtureDef fdef = new FixtureDef();
            fdef.density = 100;
            fdef.friction = 0.5f;
            fdef.restitution = 0.5f;
            fdef.shape = jumperCircle;
            jumperBody.createFixture(fdef);
            cBodies.put(circle, jumperBody);
            // Circle coordinates are stage pixels, converted here to metres for the body position.
            jumperBody.setTransform(asPh(circle.x), asPh(circle.y), 0);
            jumperCircle.dispose();
        }
    }

    /**
     * Builds a static chain loop of ten points from the title's unscaled bounds. The loop runs up
     * the left side, over an arch peaking at the top centre, down the right side, and back along a
     * bottom edge that rises to 40% of the height in the middle. The title's pulsing scale is not
     * followed; the body keeps the bounds from when show() ran.
     */
    private void initTitlePhysic() {
        ChainShape chainShape = new ChainShape();
        chainShape.createLoop(new float[]{
                asPh(title.getX() + title.getWidth() * 0.05f), asPh(title.getY()), asPh(title.getX()), asPh(title.getY() + title.getHeight() * 0.55f),
                asPh(title.getX() + title.getWidth() * 0.25f), asPh(title.getY() + title.getHeight() * 0.88f), asPh(title.getX() + title.getWidth() / 2), asPh(title.getY() + title.getHeight()),
                asPh(title.getX() + title.getWidth() * 0.75f), asPh(title.getY() + title.getHeight() * 0.88f), asPh(title.getX() + title.getWidth()), asPh(title.getY() + title.getHeight() * 0.55f),
                asPh(title.getX() + title.getWidth() * 0.95f), asPh(title.getY()), asPh(title.getX() + title.getWidth() * 0.75f), asPh(title.getY() + title.getHeight() * 0.30f),
                asPh(title.getX() + title.getWidth() / 2), asPh(title.getY() + title.getHeight() * 0.40f), asPh(title.getX() + title.getWidth() * 0.25f), asPh(title.getY() + title.getHeight() * 0.30f),
        });

        FixtureDef fixtureDefinition = new FixtureDef();
        fixtureDefinition.shape = chainShape;

        BodyDef titleDefinition = new BodyDef();
        titleDefinition.type = BodyDef.BodyType.StaticBody;
        Body titleBody = world.createBody(titleDefinition);
        titleBody.createFixture(fixtureDefinition);
        chainShape.dispose();
    }

    private void initBackground() {
        Image background = new Image(Images.getInstance().getImage("common-menu", "background"));
        background.setSize(graphics.getWidth(), graphics.getHeight());
        stage.addActor(background);
    }

    private void initPlayButton() {
        // The button is 24.06% of the screen width, and its centre sits at 45% of the screen
        // height: on an 800x480 screen it is 192.48 px square at (303.76, 119.76), with its centre
        // at (400, 216).
        float buttonSize = graphics.getWidth() * 0.2406f;
        playButton = new ScaleButton("main-menu", "play-button");
        playButton.addListener(new PlayClickListener());
        playButton.setSize(buttonSize, buttonSize);
        playButton.setPosition((graphics.getWidth() - buttonSize) / 2, (graphics.getHeight() * 0.90f - buttonSize) / 2);

        // The teleport is centred on the play button and added to the stage before it, so the
        // button draws over it until it slides away.
        teleport = new Teleport();
        ObjectConfig config = new ObjectConfig();
        config.setProperty("color", "blue");
        config.setProperty("number", "1");
        teleport.setConfig(config);
        teleport.setPosition(playButton.getX(Align.center), playButton.getY(Align.center), Align.center);
        stage.addActor(teleport);

        stage.addActor(playButton);

        createPlayJumperAndLight();
    }

    /**
     * Puts the play button's jumper and its highlight where the button stands now; the secret combo
     * calls it again once the button has moved.
     */
    private void createPlayJumperAndLight() {
        // Registers the circle in jumpingCircles. A call made after setupPhysics gets no body
        // until the next show(), so until then the ball is turned back only by jumpBall through
        // the overlap check.
        playJumper = createJumper(playButton.getX() + playButton.getWidth() / 2, playButton.getY() + playButton.getHeight() / 2, playButton.getWidth() / 2 * 0.85f);

        playLight = new Image(Images.getInstance().getImage("main-menu", "play-button-highlight"));
        playLight.setUserObject("play");
        playLight.setSize(playButton.getWidth(), playButton.getHeight());
        playLight.setOrigin(playLight.getWidth() / 2, playLight.getHeight() / 2);
        playLight.setPosition(playButton.getX(), playButton.getY());
        // Scaled about its centre by 133/110, so the highlight reaches past the button by about
        // 10% of its width on each side.
        playLight.setScale(133f / 110f);
        playLight.setVisible(false);
        stage.addActor(playLight);

        highlightInfos.put(playJumper, playLight);
        playButtonCircle = playJumper;
    }

    private void initTitle() {
        float titleWidth = graphics.getWidth() * 0.7046f;
        float titleHeight = graphics.getWidth() * 0.1578f;
        title = new Image(Images.getInstance().getImage("main-menu", "title"));
        title.setSize(titleWidth, titleHeight);
        title.setOrigin(title.getWidth() / 2, title.getHeight() / 2);
        // Pulses between 95% and full size about its centre, one full cycle every 2 s.
        title.addAction(forever(sequence(scaleTo(0.95f, 0.95f, 1f), scaleTo(1f, 1f, 1f))));
        // The top edge sits at 85% of the screen height; width and height both derive from the
        // screen width, which keeps the image's proportions.
        title.setPosition((graphics.getWidth() - titleWidth) / 2, graphics.getHeight() * 0.85f - titleHeight);
        stage.addActor(title);
    }

    private void createBall() {
        // Example: on an 800 px wide screen the ball is 40 px, a radius of 20 px or 0.25 m.
        float ballSize = graphics.getWidth() * 0.05f;
        // The image survives repeated show() calls; only the body is recreated, because
        // setupPhysics has just destroyed the old one.
        if (ballActor == null) {
            ballActor = new Image(Images.getInstance().getImage("main-menu", "ball"));
            ballActor.setSize(ballSize, ballSize);
            ballActor.setOrigin(ballSize / 2, ballSize / 2);
            stage.addActor(ballActor);
        }

        // Density is left unset; Box2D gives a dynamic body with zero total mass a mass of 1.
        FixtureDef fdef = new FixtureDef();

        // Now create a CircleShape which will be used to create a fixture:
        CircleShape dynamicCircle = new CircleShape();
        dynamicCircle.setRadius(asPh(ballSize / 2));

        fdef.shape = dynamicCircle;
        fdef.restitution = 0.6f;
        fdef.friction = 0.2f;

        // Now create a BodyDef for the case of a dynamic object (objects that move):
        BodyDef bdef = new BodyDef();
        bdef.fixedRotation = true;
        // Sleep is off because changing the world's gravity does not wake a sleeping Box2D body,
        // and the ball must react to every tilt or drag.
        bdef.allowSleep = false;
        bdef.type = BodyDef.BodyType.DynamicBody;

        ballBody = world.createBody(bdef);
        ballBody.createFixture(fdef);
        dynamicCircle.dispose();

        moveBallToInitPosition();
    }

    /**
     * Records the jumper for overlap tests and, at the next setupPhysics, for a body; the caller
     * attaches its highlight.
     */
    private Circle createJumper(float x, float y, float radius) {
        Circle circle = new Circle(x, y, radius);
        jumpingCircles.add(circle);
        return circle;
    }

    private void moveBallToInitPosition() {
        // Starts the ball at the horizontal centre, 90% up the screen, above the title whose top
        // is at 85%. A random integer force of -10..10 on each axis gives it a nudge for the next
        // step only.
        ballBody.setTransform(asPh(graphics.getWidth() * 0.5f), asPh(graphics.getHeight() * 0.90f), 0);
        ballBody.applyForceToCenter(new Vector2(MathUtils.random(-10, 10), MathUtils.random(-10, 10)), true);
    }

    /**
     * Only stops the ball; createBall resets its position on the next show().
     */
    private void moveBallToInitPositionTeleport() {
        ballBody.setLinearVelocity(new Vector2(0, 0));
        ballBody.setAngularVelocity(0);
    }

    private void initBottomButtons() {
        // All small buttons are 9.14% of the screen width with a 2% margin: 73.12 px and 16 px on
        // an 800 px wide screen. The bottom row runs right to left from settings, each button 0.9
        // of a size further left, so neighbours overlap by a tenth.
        float buttonSize = graphics.getWidth() * 0.0914f;
        float buttonPad = graphics.getWidth() * 0.02f;
        ScaleButton backButton = new ScaleButton("main-menu", "exit-button");
        backButton.addListener(new ExitFromGameListener());
        backButton.setSize(buttonSize, buttonSize);
        backButton.setPosition(buttonPad, buttonPad);
        stage.addActor(backButton);

        // Each small button gets a jumper at 80% of its half width plus a hidden highlight; the
        // user object set on the next line is the name checkPinballGame compares.
        Circle backCircle = createJumper(backButton.getX() + backButton.getWidth() / 2, backButton.getY() + backButton.getHeight() / 2, backButton.getWidth() / 2 * 0.8f);
        createLightForSmallButton(backButton, backCircle, Images.getInstance().getImage("main-menu", "back-button-light"));
        highlightInfos.get(backCircle).setUserObject("back");

        ScaleButton settingsButton = new ScaleButton("common", "settings-button");
        settingsButton.addListener(new SettingsClickListener());
        settingsButton.setSize(buttonSize, buttonSize);
        settingsButton.setPosition(graphics.getWidth() - buttonSize - buttonPad, buttonPad);
        stage.addActor(settingsButton);

        Circle settingsCircle = createJumper(settingsButton.getX() + settingsButton.getWidth() / 2, settingsButton.getY() + settingsButton.getHeight() / 2, settingsButton.getWidth() / 2 * 0.8f);
        createLightForSmallButton(settingsButton, settingsCircle, Images.getInstance().getImage("main-menu", "settings-button-light"));
        highlightInfos.get(settingsCircle).setUserObject("settings");

        ScaleButton infoButton = new ScaleButton("main-menu", "info-button");
        infoButton.addListener(new InfoClickListener());
        infoButton.setSize(buttonSize, buttonSize);
        infoButton.setPosition(settingsButton.getX() - 0.9f * buttonSize, buttonPad);
        stage.addActor(infoButton);

        Circle infoCircle = createJumper(infoButton.getX() + infoButton.getWidth() / 2, infoButton.getY() + infoButton.getHeight() / 2, infoButton.getWidth() / 2 * 0.8f);
        createLightForSmallButton(infoButton, infoCircle, Images.getInstance().getImage("main-menu", "info-button-light"));
        highlightInfos.get(infoCircle).setUserObject("info");

        ScaleButton achievementsButton = new ScaleButton("main-menu", "achievements-button");
        achievementsButton.addListener(new AchieveClickListener());
        achievementsButton.setSize(buttonSize, buttonSize);
        achievementsButton.setPosition(infoButton.getX() - 0.9f * buttonSize, buttonPad);
        stage.addActor(achievementsButton);

        Circle achieveCircle = createJumper(achievementsButton.getX() + achievementsButton.getWidth() / 2, achievementsButton.getY() + achievementsButton.getHeight() / 2, achievementsButton.getWidth() / 2 * 0.8f);
        createLightForSmallButton(achievementsButton, achieveCircle, Images.getInstance().getImage("main-menu", "achievements-button-light"));
        highlightInfos.get(achieveCircle).setUserObject("achieve");

        removeAdsButton = new ScaleButton("ads", "ads");
        removeAdsButton.addListener(new RemoveAdsListener());
        removeAdsButton.setSize(buttonSize, buttonSize);
        removeAdsButton.setPosition(buttonPad, graphics.getHeight() - removeAdsButton.getHeight() - buttonPad);
        stage.addActor(removeAdsButton);

        // Kept in a field so updatePurchaseButton can remove this jumper once ads are bought.
        adCircle = createJumper(removeAdsButton.getX() + removeAdsButton.getWidth() / 2, removeAdsButton.getY() + removeAdsButton.getHeight() / 2, removeAdsButton.getWidth() / 2 * 0.8f);
        createLightForSmallButton(removeAdsButton, adCircle, Images.getInstance().getImage("ads", "ads_highlighted"));
        highlightInfos.get(adCircle).setUserObject("remove-ads");

        ScaleButton techSupportBtn = new ScaleButton("languages", "support-button");
        techSupportBtn.setSize(buttonSize, buttonSize);
        techSupportBtn.addListener(new TechSupportClickListener());
        // The x position uses the height, which equals the width because the button is square.
        techSupportBtn.setPosition(graphics.getWidth() - techSupportBtn.getHeight() - buttonPad, graphics.getHeight() - techSupportBtn.getHeight() - buttonPad);
        stage.addActor(techSupportBtn);

        Circle techCircle = createJumper(techSupportBtn.getX()+techSupportBtn.getWidth()/2, techSupportBtn.getY() + techSupportBtn.getHeight()/2, techSupportBtn.getWidth()/2*0.8f);
        createLightForSmallButton(techSupportBtn, techCircle, Images.getInstance().getImage("languages", "support-button-highlight"));
        highlightInfos.get(techCircle).setUserObject("tech-support");

        ScaleButton editorBtn = new ScaleButton("editor-touchpad", "editor-button");
        editorBtn.setSize(buttonSize, buttonSize);
        editorBtn.addListener(new EditorButtonClickListener());
        editorBtn.setPosition(achievementsButton.getX() - 0.9f * buttonSize, buttonPad);
        stage.addActor(editorBtn);

        Circle editorCircle = createJumper(editorBtn.getX() + editorBtn.getWidth() / 2, editorBtn.getY() + editorBtn.getHeight() / 2, editorBtn.getWidth() / 2 * 0.8f);
        createLightForSmallButton(editorBtn, editorCircle, Images.getInstance().getImage("editor-touchpad", "editor-button-highlight"));
        highlightInfos.get(editorCircle).setUserObject("editor-btn");
    }

    /**
     * Unlike the play light, these highlights are unscaled and cover the button exactly.
     */
    private void createLightForSmallButton(Actor sourceButton, Circle jumperCircle, TextureRegion region) {
        Image buttonLight = new Image(region);
        buttonLight.setSize(sourceButton.getWidth(), sourceButton.getHeight());
        buttonLight.setPosition(sourceButton.getX(), sourceButton.getY());
        highlightInfos.put(jumperCircle, buttonLight);
        buttonLight.setVisible(false);
        stage.addActor(buttonLight);
    }

    private void initExitDialog() {
        exitDialog = new ExitDialog();
        exitDialog.setVisible(false);
        stage.addActor(exitDialog);
    }

    private void initWalls() {
        // setAsBox takes half extents, so each wall is 2*wallSize thick, centred wallSize/2 inside
        // the screen edge. On a 480 px high screen wallSize is 9.6 px (0.12 m), and the top wall
        // spans 465.6 to 484.8 px, reaching 14.4 px into the view.
        float wallSize = asPh(graphics.getHeight() * 0.02f);
        FixtureDef topWallFdef = new FixtureDef();
        PolygonShape topWallShape = new PolygonShape();
        topWallShape.setAsBox(asPh(graphics.getWidth() / 2f), wallSize, new Vector2(asPh(graphics.getWidth() / 2f), asPh(graphics.getHeight()) - wallSize / 2), 0);
        topWallFdef.shape = topWallShape;
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        Body topWallBody = world.createBody(bodyDef);
        topWallBody.createFixture(topWallFdef);
        topWallShape.dispose();


        FixtureDef bottomWallFdef = new FixtureDef();
        PolygonShape bottomWallShape = new PolygonShape();
        bottomWallShape.setAsBox(asPh(graphics.getWidth() / 2f), wallSize, new Vector2(asPh(graphics.getWidth() / 2f), wallSize / 2), 0);
        bottomWallFdef.shape = bottomWallShape;
        BodyDef bBodyDef = new BodyDef();
        bBodyDef.type = BodyDef.BodyType.StaticBody;
        Body bottomWallBody = world.createBody(bBodyDef);
        bottomWallBody.createFixture(bottomWallFdef);
        bottomWallShape.dispose();


        // left wall
        FixtureDef leftWall = new FixtureDef();
        PolygonShape leftWallShape = new PolygonShape();
        leftWallShape.setAsBox(wallSize, asPh(graphics.getHeight() / 2f), new Vector2(wallSize / 2, asPh(graphics.getHeight() / 2f)), 0);
        leftWall.shape = leftWallShape;
        BodyDef lBodyDef = new BodyDef();
        lBodyDef.type = BodyDef.BodyType.StaticBody;
        Body leftBody = world.createBody(lBodyDef);
        leftBody.createFixture(leftWall);
        leftWallShape.dispose();

        // right wall
        FixtureDef rightWall = new FixtureDef();
        PolygonShape rightWallShape = new PolygonShape();
        rightWallShape.setAsBox(wallSize, asPh(graphics.getHeight() / 2f), new Vector2(asPh(graphics.getWidth()) - wallSize / 2, asPh(graphics.getHeight() / 2f)), 0);
        rightWall.shape = rightWallShape;
        BodyDef rwBodyDef = new BodyDef();
        rwBodyDef.type = BodyDef.BodyType.StaticBody;
        Body rBody = world.createBody(rwBodyDef);
        rBody.createFixture(rightWall);
        rightWallShape.dispose();
    }

    /**
     * Converts stage pixels to metres; for example, 40 px becomes 0.5 m.
     */
    private float asPh(float dim) {
        return dim / P_SCALE_COEF;
    }


    @Override
    public void render(float delta) {
        super.render(delta);
        // Both timers accumulate real frame time, and updatePhysics consumes them.
        physElapsedTime += delta;
        elapsedTimeToCheckJumpers += delta;
        updatePhysics();
    }

    private void updatePhysics() {
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            // On Android, gravity follows the tilt less the tilt it was calibrated at (the X offset
            // is stored negated). The accelerometer Y drives world X and X drives world Y. Each is
            // scaled by screen size relative to 800x480, so a wider screen gets stronger sideways
            // gravity.
            tmpGravity.set(2.5f * (Gdx.input.getAccelerometerY() + accelDx) * (graphics.getWidth() / 800.0f), -2.5f * (Gdx.input.getAccelerometerX() - accelDy) * (graphics.getHeight() / 480.0f));
            world.setGravity(tmpGravity);
        }
        // At most one 1/50 s step runs per frame, and the remainder is kept: a 0.05 s frame steps
        // once and leaves 0.03 s for the next frame. A frame that leaves the total under 0.02 s
        // skips stepping and jumper checks.
        if (physElapsedTime >= 1 / 50f) {
            physElapsedTime -= 1 / 50f;
            world.step(1 / 50f, 6, 12);
            // Converts the body centre back to pixels and offsets it by half the image size,
            // because actor positions are bottom-left corners.
            float newX = ballBody.getWorldCenter().x * P_SCALE_COEF - ballActor.getWidth() / 2;
            float newY = ballBody.getWorldCenter().y * P_SCALE_COEF - ballActor.getHeight() / 2;
            ballActor.setPosition(newX, newY);
            tmpBallCircle.set(ballActor.getX() + ballActor.getWidth() / 2, ballActor.getY() + ballActor.getHeight() / 2, ballActor.getWidth() / 2);
            // Only the first overlapping jumper in list order is handled per step. After a hit, no
            // jumper is tested for 0.05 s, which gives jumpBall time to carry the ball clear.
            if (elapsedTimeToCheckJumpers >= 0.05f) {
                for (Circle jumpCircle : jumpingCircles) {
                    if (tmpBallCircle.overlaps(jumpCircle)) {
                        elapsedTimeToCheckJumpers = 0;
                        tryHighlightImage(jumpCircle);
                        jumpBall();
                        break;
                    }
                }
            }
        }
        if (ballBody.getLinearVelocity().len() < 1) {

        }
        if (ballBody.getLinearVelocity().len() <= 0.01f) {

        }
    }

    /**
     * A jumper without a highlight entry is still bounced by updatePhysics, but it plays no sound,
     * shows no flash and does not count toward the combo.
     */
    private void tryHighlightImage(Circle jumpCircle) {
        Image highlightImage = highlightInfos.get(jumpCircle);
        if (highlightImage != null) {
            pinballCombo.add(highlightImage.getUserObject().toString());
            Lab.getInstance().sounds().playHit();
            // Shows the highlight for 0.1 s, then hides it again.
            highlightImage.addAction(sequence(visible(true), delay(0.1f), visible(false)));
            checkPinballGame();
        }
    }

    /**
     * Compares the last four recorded names with combo, index for index. For a size of 6, i runs
     * 2..5 and the combo index is 4 - (6 - i), giving 0..3. Older entries are ignored, so any run
     * of hits ending in achieve, settings, info, info matches.
     */
    private void checkPinballGame() {
        if (PINBALL_ENABLED) {
            boolean comboRealized = false;
            if (pinballCombo.size >= 4) {
                comboRealized = true;
                for (int i = pinballCombo.size - combo.length; i < pinballCombo.size; i++) {
                    String button = pinballCombo.get(i);
                    String comboButton = combo[combo.length - (pinballCombo.size - i)];
                    if (!button.equals(comboButton)) {
                        comboRealized = false;
                        break;
                    }
                }
            }
            if (comboRealized) {
                // Runs after 0.01 s. Each match opens the achievement again, but the button moves
                // only while its centre is within 10 px of the screen centre, which holds until it
                // has slid once; show() recentres it.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        Lab.getInstance().sets().openAchieve("secret-level-opened");
                        if (Math.abs(playButton.getX(Align.center) - graphics.getWidth() / 2f) < 10) {
                            // Slides left by an eighth of the screen width over 1 s, and
                            // synchronizePlayJumper drags the jumper circle and highlight along
                            // with it.
                            playButton.addAction(Actions.moveBy(-graphics.getWidth() / 8f, 0, 1));

                            if (playButtonCircle != null) {
                                // Destroying the body leaves the area over the teleport open to
                                // the ball; the circle itself stays in jumpingCircles and keeps
                                // following the button.
                                world.destroyBody(cBodies.get(playButtonCircle));
                                playButtonCircle = null;
                            }


                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Waits for the 1 s move to finish, then builds a new
                                        // jumper and highlight at the button's new position, on
                                        // the render thread that walks them.
                                        Thread.sleep(2000);
                                        Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                createPlayJumperAndLight();
                                            }
                                        });
                                    } catch (Exception e) {
                                        // If the sleep throws, the exception is printed and the
                                        // new jumper is never built.
                                        e.printStackTrace();
                                    }
                                }
                            }).start();


                        }
                    }
                }, 0.01f);
            }
        }
    }

    /**
     * Bounces the ball off a jumper by hand: the body is moved back by its velocity divided by 80,
     * then the velocity is reversed and boosted. Example: a velocity of (4, -8) shifts the body by
     * (-0.05, +0.1) m; flipping gives (-6, 12), the 12 is cut to 1.2, and the final velocity is
     * (-12, 2.4).
     */
    private void jumpBall() {
        float velX = ballBody.getLinearVelocity().x;
        float velY = ballBody.getLinearVelocity().y;
        float x = ballBody.getPosition().x;
        float y = ballBody.getPosition().y;

        ballBody.setTransform(x - asPh(velX), y - asPh(velY), 0);

        velX *= -1.5f;
        velY *= -1.5f;

        // A component near zero after flipping is replaced by a random value in -5..5, so a
        // straight hit still leaves at an angle; a component of 10 or more is divided by 10 before
        // the final doubling.
        if (Math.abs(velX) <= 0.1f) velX = MathUtils.random(-5f, 5f);
        if (Math.abs(velY) <= 0.1f) velY = MathUtils.random(-5f, 5f);
        if (Math.abs(velX) >= 10) velX /= 10;
        if (Math.abs(velY) >= 10) velY /= 10;
        ballBody.setLinearVelocity(velX * 2, velY * 2);
    }

    @Override
    public void backPressed() {
        // Back first closes the native dialog if one is open; otherwise it sends the rate-dialog
        // command.
        if (Lab.getInstance().getDialogInterface() != null && Lab.getInstance().getDialogInterface().isDialogVisible()) {
            Lab.getInstance().getDialogInterface().hideDialog();
        } else {
            showExitDialog();
        }
    }

    @Override
    public void show() {
        // The ball image is null only before the first show, because createBall makes it.
        // Resetting the scale and dropping pending actions undoes the bonus-level shrink, so the
        // teleport check in synchronizePlayJumper can fire again.
        if (ballActor != null) {
            ballActor.setScale(1);
            ballActor.clearActions();
        }
        // Forgets hits from the previous visit, so a combo has to be completed within a single
        // visit.
        pinballCombo.clear();
        performLoad();
        float buttonSize = graphics.getWidth() * 0.2406f;
        // Recentres the play button that the combo may have slid away, so the 10 px test in
        // checkPinballGame passes again; the formula matches initPlayButton.
        playButton.setPosition((graphics.getWidth() - buttonSize) / 2, (graphics.getHeight() * 0.90f - buttonSize) / 2);
        // When the setting asks for it, requests a version and permission check and, on SDK 16 or
        // higher without granted permissions, opens the SD card dialog over the menu.
        if(Lab.getInstance().sets().askForPermissionsAtStart()) {
            Lab.getInstance().sendCommand(OSCommands.Command.CHECK_VERSION_AND_PERMISSIONS);
            DeviceInfo deviceInfo = Lab.getInstance().getDeviceInfo();
            if (deviceInfo.isSdk16OrHigher()) {
                if (!deviceInfo.hasGrantedPermissions()) {
                    SDCardDialog sdCardDialog = SDCardDialog.create();
                    stage.addActor(sdCardDialog);
                }
            }
        }
        super.show();
    }

    private void performLoad() {
        // Calibration is read again here, so a change made in settings takes effect when the menu
        // is shown.
        accelDx = Lab.getInstance().sets().getCalibrateDx();
        accelDy = Lab.getInstance().sets().getCalibrateDy();
        Lab.getInstance().sounds().playMusic();
        setupPhysics();
    }

    /**
     * Order sets drawing order: the background first, the title after the play button, and the
     * exit dialog last so it lies on top.
     */
    private void setupActors() {
        initBackground();
        initPlayButton();
        initTitle();
        initBottomButtons();
        initExitDialog();
    }

    private void switchExitDialogVisibility() {
        if (exitDialog.isVisible()) {
            hideExitDialog();
        } else {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        // Sends only the rate-dialog command; the ExitDialog actor is not touched.
        Lab.getInstance().sendCommand(OSCommands.Command.SHOW_RATE_DIALOG);
    }

    private void hideExitDialog() {
    }

    /* ---------------- Слушатели ---------------
    ---------------------------------------------- */
    class EditorButtonClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Deferred with postRunnable so it runs after the current input handling. On SDK 16 or
            // higher without granted permissions, it asks for them and opens the editor only if
            // isPermissionGranted already reports true right after the request; in all other cases
            // it opens the editor directly.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Lab.getInstance().sendCommand(OSCommands.Command.CHECK_VERSION_AND_PERMISSIONS);
                    DeviceInfo deviceInfo = Lab.getInstance().getDeviceInfo();
                    if (deviceInfo.isSdk16OrHigher()) {
                        if (!deviceInfo.hasGrantedPermissions()) {
                            Lab.getInstance().sendCommand(OSCommands.Command.ASK_FOR_PERMISSIONS);
                            if (Lab.getInstance().isPermissionGranted()) {
                                openLevelEditorScreen();
                            }
                        } else {
                            openLevelEditorScreen();
                        }
                    } else {
                        openLevelEditorScreen();
                    }
                }
            });
        }
    }

    static class InfoClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Lab.getInstance().showInfoScreen();
        }
    }

    static class SettingsClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Lab.getInstance().sets().setReturnFromSettingsToGameScreen(false);
            Lab.getInstance().showSettingsScreen();
        }
    }

    class TechSupportClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Each click adds a new dialog actor to the stage.
            TechSupportDialog techSupportDialog = TechSupportDialog.create();
            stage.addActor(techSupportDialog);
        }
    }

    static class AchieveClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Lab.getInstance().showAchieveScreen();
        }
    }

    static class PlayClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Lab.getInstance().showBoxScreen();
        }
    }

    class ExitFromGameListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            showExitDialog();
        }
    }

    class RemoveAdsListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Below SDK 16 an account is required: with one, the ad-removal command is sent, and
            // without one, a NoAccountDialog with its video option off is shown, except when the
            // locale font name is "hi", where nothing happens. SDK 16 or higher sends the command
            // straight away.
            Lab.getInstance().sendCommand(OSCommands.Command.CHECK_VERSION_AND_PERMISSIONS);
            DeviceInfo deviceInfo = Lab.getInstance().getDeviceInfo();
            if (!deviceInfo.isSdk16OrHigher()) {
                Lab.getInstance().sendCommand(OSCommands.Command.HAS_ACCOUNT);
                boolean hasAccount = Lab.getInstance().hasAccount();
                if (hasAccount) {
                    Lab.getInstance().sendCommand(OSCommands.Command.REMOVE_ADS);
                } else if (!Lab.getInstance().getLocaleFontName().equals("hi")) {
                    NoAccountDialog noAccountDialog = NoAccountDialog.create();
                    noAccountDialog.setShowVideoDialog(false);
                    stage.addActor(noAccountDialog);
                }
            } else {
                Lab.getInstance().sendCommand(OSCommands.Command.REMOVE_ADS);
            }
        }
    }

    /**
     * Off Android, dragging sets gravity to the drag offset from the touch-down point, clamped to
     * ±10 per axis, and releasing sets it to zero; on Android, updatePhysics replaces it with the
     * tilt before every step. Example: a drag 30 px right and 5 px down gives a gravity of (10,
     * -5).
     */
    class GravityListener extends InputListener {
        private float touchX;
        private float touchY;

        @Override
        public boolean keyDown(InputEvent event, int keycode) {
            // P opens the pinball screen; S sets bonus level 1 and shows the game screen without
            // the shrink animation.
            if (keycode == Input.Keys.P) {
                Lab.getInstance().showPinballScreen();
            } else if (keycode == Input.Keys.S) {
                Lab.getInstance().sets().setPlayLevel(Level.loadLevel("bonus", 1));
                Lab.getInstance().showGameScreen();
            }
            return super.keyDown(event, keycode);
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            touchX = x;
            touchY = y;
            return true;
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            float dragX = x - touchX;
            float dragY = y - touchY;
            world.setGravity(new Vector2(MathUtils.clamp(dragX, -10, 10), MathUtils.clamp(dragY, -10, 10)));
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // With zero gravity, the ball keeps the velocity it had and is slowed only by
            // contacts.
            world.setGravity(new Vector2(0, 0));
        }
    }
}
