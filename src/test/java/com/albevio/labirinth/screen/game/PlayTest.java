/*
 * Plays the shipped levels end to end on one headless Lab started for the whole class. Each test
 * picks a level through clickLevel, then play waits for the game screen and the start delay. It
 * then tilts the world with setGravity and renders until a condition holds. Before each test,
 * stored progress, external levels and the last played level are cleared. After each one, gravity,
 * scheduled timer tasks and the dialog registration are reset, so the next test starts on a still
 * board. The helpers reach private fields such as the win panel and the level buttons through
 * Headless.field.
 */
package com.albevio.labirinth.screen.game;

import static com.albevio.labirinth.Headless.actorsOfType;
import static com.albevio.labirinth.Headless.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.albevio.labirinth.Headless;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.desktop.DesktopLauncher;
import com.albevio.labirinth.screen.game.level.Level;
import com.albevio.labirinth.screen.game.object.Teleport;
import com.albevio.labirinth.screen.game.object.Wall;
import com.albevio.labirinth.screen.menu.level.BrokenMapDialog;
import com.albevio.labirinth.screen.menu.level.LevelButton;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.List;

/** Playing the shipped levels: a level button, the ball driven by tilt (GameScreen.setGravity, as the mouse and
 *  the accelerometer do), the physics and checks on their timer, the panels and dialogs that follow. */
public class PlayTest {
    private static Lab lab;

    @BeforeClass public static void start() { lab = Headless.startLab(new DesktopLauncher()); }

    /**
     * Runs before each test so no test sees progress, user levels or a last played level left by
     * another.
     */
    @Before public void clean() {
        Gdx.app.getPreferences("game.labirinth").clear();
        Gdx.files.external("lab-levels").deleteDirectory();
        lab.resetBoxStorage();
        Level.resetLastPlayLevel();
    }

    @After public void stopPlay() {
        lab.getGameScreen().setGravity(0, 0);
        // Drops scheduled tasks, such as the physics and checks that run on the timer, so none of
        // them fires into the next test.
        Timer.instance().clear();
        lab.unsetDialogInterface(); // the broken-map dialog stays registered with Lab
        Gdx.files.external("lab-levels").deleteDirectory();
    }

    @Test public void aLevelLoadsFromItsBoxWithItsObjectsInPlace() throws Exception {
        GameScreen game = play("1", 1);
        List<Wall> walls = actorsOfType(Wall.class);
        assertEquals(6, walls.size());
        Wall upper = walls.get(0);
        assertEquals(380, upper.getX(), 0.01); assertEquals(300, upper.getY(), 0.01);
        assertEquals(20, upper.getWidth(), 0.01); assertEquals(164, upper.getHeight(), 0.01);
        assertEquals(2, walls.stream().filter(Actor::isVisible).count());
        assertEquals(745, lastOf("game-object").getX(), 0.01);
        assertEquals(60, game.getBall().getX(), 0.5); assertEquals(240, game.getBall().getY(), 0.5);
        assertEquals(7, game.getWorld().getBodyCount());
    }

    @Test public void anOriginalMapPlacesItsObjectsInTheDesignSpaceWithAPolyblock() throws Exception {
        // Marks level 3 as reached, as finishing level 2 would, so its button on the level list
        // can be clicked.
        lab.boxStorage().setLastOpenedLevel("1", 3);
        GameScreen game = play("1", 3);
        // 1280x800 fits 800x480 at 0.6, 16 px in from the left
        assertEquals(76, game.getBall().getX(), 0.5); assertEquals(228, game.getBall().getY(), 0.5);
        // 768 is the full 1280 design width times 0.6.
        assertEquals(768, actorsOfType(Wall.class).get(0).getWidth(), 0.01);
        Array<Body> bodies = new Array<Body>();
        game.getWorld().getBodies(bodies);
        Vector2 top = new Vector2(), v = new Vector2();
        // The polyblock is taken to be the body whose first fixture is a three-vertex polygon; its
        // highest vertex is tracked in body-local box2d units.
        for (Body b : bodies) if (b.getFixtureList().first().getShape() instanceof PolygonShape
                && ((PolygonShape) b.getFixtureList().first().getShape()).getVertexCount() == 3) {
            for (int i = 0; i < 3; i++) {
                ((PolygonShape) b.getFixtureList().first().getShape()).getVertex(i, v);
                if (v.y > top.y) top.set(v);
            }
            // The local vertex is moved by the body position and then multiplied by WORLD_SCALE to
            // give screen pixels.
            top.add(b.getPosition()).scl(GameScreen.WORLD_SCALE);
        }
        // 400 = 16 + 0.6 × 640, the middle of the design width, and 312 = 0.6 × 520.
        assertEquals(400, top.x, 0.5); assertEquals(312, top.y, 0.5);
    }

    @Test public void theBallFallsIntoAHoleAndTheLevelRestartsWithTheFallCounted() throws Exception {
        GameScreen game = play("1", 1);
        // Pulls straight down so the ball drops into a hole; the loop waits for the stored fall
        // count to reach 1.
        game.setGravity(0, -10);
        Headless.renderUntil(lab, () -> lab.sets().getTotalFallToHoleCount() == 1);
        game.setGravity(0, 0);
        // After the restart the ball is back at the same start point that the loading test checks.
        assertEquals(60, game.getBall().getX(), 0.5); assertEquals(240, game.getBall().getY(), 0.5);
    }

    @Test public void theBallPassesATeleportToItsPair() throws Exception {
        lab.boxStorage().setLastOpenedLevel("1", 2);
        GameScreen game = play("1", 2);
        assertEquals(2, actorsOfType(Teleport.class).size());
        // A gentle push right; the ball reaches the far side only through the teleport pair.
        game.setGravity(2, 0);
        // a wall splits the board at x 390..410; only the pair at x 500 gets the ball across
        Headless.renderUntil(lab, () -> game.getBall().getX() > 410);
        game.setGravity(0, 0);
        // The ball is expected to come out near the second teleport at x 500, within 30 px.
        assertEquals(509, game.getBall().getX(), 30);
    }

    @Test public void touchingAWallCounts() throws Exception {
        GameScreen game = play("1", 1);
        game.setGravity(-10, 0);
        // Rolling left until x is under 17 presses the ball against the board's left edge, which
        // is the touch being counted; a gentle push right then brings it to the finish.
        Headless.renderUntil(lab, () -> game.getBall().getX() < 17);
        game.setGravity(2, 0);
        Headless.renderUntil(lab, () -> winPanel(game).isVisible());
        assertFalse(lab.boxStorage().isLevelFinishedWithoutTouchWall("1", 1));
    }

    @Test public void theFinishSavesTheTimeOpensTheNextLevelShowsTheWinPanelAndNextPlaysIt() throws Exception {
        GameScreen game = play("1", 1);
        game.setGravity(2, 0);
        Headless.renderUntil(lab, () -> winPanel(game).isVisible());
        // Gravity only ever pushed right here, so the level is also recorded as finished without
        // touching a wall.
        assertTrue(lab.boxStorage().getLevelTime("1", 1) > 0);
        assertEquals(2, lab.boxStorage().getLastOpenedLevel("1"));
        assertTrue(lab.boxStorage().isLevelFinishedWithoutTouchWall("1", 1));
        Headless.frames(lab, 30);
        Headless.click((Actor) field(winPanel(game), "nextButton"));
        // Level 2 is recognised by its two teleports.
        Headless.renderUntil(lab, () -> actorsOfType(Teleport.class).size() == 2);
        assertEquals(2, lab.sets().getPlayLevelNumber());
    }

    @Test public void aMissingLevelFileBringsTheBrokenMapDialog() throws Exception {
        FileHandle dir = Gdx.files.external("lab-levels");
        // Copies level 1 as external levels 1 and 2 and resets the storage so both are listed;
        // deleting 2.level afterwards leaves level 2 listed with no file behind it.
        for (int n = 1; n <= 2; n++) dir.child(n + ".level").writeString(Gdx.files.internal("data/boxes/1/1.level").readString(), false);
        lab.resetBoxStorage();
        dir.child("2.level").delete();
        clickLevel("external", 2);
        Headless.renderUntil(lab, () -> !actorsOfType(BrokenMapDialog.class).isEmpty());
    }

    @Test public void aCalibratedOffsetCancelsTheTiltItWasSetAt() throws Exception {
        Application app = Gdx.app;
        // The proxy reports Android as the application type and forwards every other call to the
        // real app, so the accelerometer path is taken.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class},
                (p, m, a) -> m.getName().equals("getType") ? Application.ApplicationType.Android : m.invoke(app, a));
        // Fixed tilt of (3, -4); the input processor is kept on Headless.INPUT so clicks still
        // reach the stage.
        Gdx.input = new MockInput() {
            @Override public float getAccelerometerX() { return 3; }
            @Override public float getAccelerometerY() { return -4; }
            @Override public void setInputProcessor(InputProcessor p) { Headless.INPUT.setInputProcessor(p); }
            @Override public InputProcessor getInputProcessor() { return Headless.INPUT.getInputProcessor(); }
        };
        try {
            lab.showCalibrateScreen();
            Headless.frames(lab, 1);
            Headless.click((Actor) field(lab.getScreen(), "calibrateButton"));
            GameScreen game = play("1", 1);
            // Calibrating at (3, -4) and then playing at the same tilt must leave zero gravity.
            assertEquals(0, game.getWorld().getGravity().len(), 0.001);
        } finally {
            // Puts the global app and input back even when an assertion fails, since later tests
            // share them.
            Gdx.app = app;
            Gdx.input = Headless.INPUT;
        }
    }

    private GameScreen play(String box, int level) throws Exception {
        clickLevel(box, level);
        Headless.renderUntil(lab, () -> lab.getScreen() == lab.getGameScreen());
        Headless.frames(lab, 100); // the ball fades in; play starts 1.5 s after show
        return lab.getGameScreen();
    }

    /**
     * Selects the box, opens its level list and lays it out for one frame, then clicks the scale
     * button of the button whose levelNumber equals level; if no button matches, nothing is
     * clicked.
     */
    private void clickLevel(String box, int level) throws Exception {
        lab.sets().setBoxConfig(lab.boxStorage().getConfigByName(box));
        lab.showLevelScreen();
        Headless.frames(lab, 1);
        for (LevelButton b : actorsOfType(LevelButton.class)) {
            if (field(b, "levelNumber").equals(level)) Headless.click((Actor) field(b, "scaleButton"));
        }
    }

    private static WinPanel winPanel(GameScreen game) {
        return (WinPanel) field(game, "winPanel");
    }

    /**
     * Returns the last actor in actorsOfType order with that name, or null when there is none.
     */
    private static Actor lastOf(String name) {
        Actor found = null;
        for (Actor a : actorsOfType(Actor.class)) if (name.equals(a.getName())) found = a;
        return found;
    }
}
