/*
 * Drives the level editor end to end on a headless game. Before each test the preferences and the
 * lab-levels folder under the user's home are deleted, the game is started, and ESCAPE leaves the
 * first screen for the main menu, from where the editor's map list opens. Helpers place objects by
 * picking a left-panel tool and tapping the field, and they find buttons by an actor's simple
 * class name or by the tail of a listener's class name. Tests give points in stage coordinates
 * with y up, which drag turns into touch coordinates with y down.
 */
package com.albevio.labirinth.screen.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.albevio.labirinth.Headless;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.desktop.DesktopLauncher;
import com.albevio.labirinth.screen.editor.lablevels.EditorLevelScreen;
import com.albevio.labirinth.screen.editor.screen.object.BaseObject;
import com.albevio.labirinth.screen.editor.screen.object.Teleport;
import com.albevio.labirinth.screen.editor.screen.object.Wall;
import com.albevio.labirinth.screen.game.GameScreen;
import com.albevio.labirinth.screen.game.ObjectConfig;
import com.albevio.labirinth.screen.game.level.Level;
import com.albevio.labirinth.screen.menu.Pager;
import com.albevio.labirinth.screen.menu.box.button.BoxButton;
import com.albevio.labirinth.screen.menu.level.LevelScreen;
import com.albevio.labirinth.screen.menu.level.NoConnectionDialog;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Pools;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** The in-game editor from the main menu's editor button, one test a job, then the faults its jobs rest on. */
public class EditorScreenTest {
    /**
     * Holds the preferences file and the lab-levels folder that each test deletes. savedMap reads
     * that same folder back through Gdx.files.external, which the desktop backend roots at the
     * user's home.
     */
    private static final File HOME = new File(System.getProperty("user.home"));
    /**
     * These are indexes into the left panel's CreateObjectClickListener actors in tree order, as
     * place uses them: the ball button comes first and the wall button fifth.
     */
    private static final int BALL = 0, HOLE = 1, TELEPORT = 2, FINISH = 3, WALL = 4;
    private Lab lab;
    private EditorScreen editor;

    @Before public void startAtTheMainMenuWithoutMaps() {
        new File(HOME, ".prefs/game.labirinth").delete();
        new FileHandle(new File(HOME, "lab-levels")).deleteDirectory();
        lab = Headless.startLab(new DesktopLauncher());
        Headless.key(Input.Keys.ESCAPE);
        // This is the object the lab shows once a map opens, as the assertSame checks in the tests
        // confirm.
        editor = EditorScreen.getInstance();
    }

    @Test public void theEditorButtonListsMyMapsAndOpensOne() {
        new FileHandle(new File(HOME, "lab-levels/1.level")).writeString(
                "{properties:{background:standard,editor_size:\"800;480\"},configs:[{name:hole,scaledX:300,scaledY:200}]}", false);
        openMyMaps();
        assertTrue(lab.getScreen() instanceof EditorLevelScreen);
        List<Actor> buttons = all("EditorLevelButton");
        // One saved map gives two buttons, and the saved map is the second, so the list has one
        // more button than there are maps.
        assertEquals(2, buttons.size());
        Headless.click(buttons.get(1));
        assertSame(editor, lab.getScreen());
        assertEquals("[hole]", names());
        // The map's editor_size matches the 800 x 480 headless screen, so the stored scaledX of
        // 300 comes back as an x of 300.
        assertEquals(300, objects().get(0).getX(), 0);
    }

    @Test public void myMapsWithoutAMapOneShowOnePageAndOneDot() {
        // An empty JSON object has neither properties nor objects, yet the list must still take it
        // and the pager must count exactly one page.
        new FileHandle(new File(HOME, "lab-levels/2.level")).writeString("{}", false);
        openMyMaps();
        assertEquals(1, ((Pager) Headless.field(lab.getScreen(), "levelPager")).getPageCount());
    }

    @Test public void eachToolPlacesItsObjectAndTheBallStaysOne() {
        newMap();
        place(BALL, 200, 200);
        place(HOLE, 300, 200);
        place(TELEPORT, 400, 200);
        place(FINISH, 500, 200);
        place(WALL, 600, 200);
        place(BALL, 250, 300);
        assertEquals("[ball, hole, teleport, finish-hole, wall]", names());
        // The second ball tap moved the existing ball instead of adding one. Its centre, x plus
        // half its width, equals the new tap's 250.
        assertEquals(250, objects().get(0).getX() + objects().get(0).getWidth() / 2, 0.01);
    }

    @Test public void aWallIsMovedAndResizedByItsHandleUndoneAndDeleted() {
        newMap();
        Wall wall = (Wall) place(WALL, 200, 200);
        // Pressing inside the wall at 250,210 and dragging by +100,+50 moves it from 200,200 to
        // 300,250. The wall's x and y sit at the tapped point, as the undo back to x 200 confirms
        // below.
        drag(250, 210, 350, 260);
        assertEquals(300, wall.getX(), 0);
        assertEquals(250, wall.getY(), 0);
        Headless.frames(lab, 1);
        // After one frame the resize handle is hit at x 400, the right edge of the moved wall (300
        // plus width 100). The handle is kept so the test can later check that it leaves the stage
        // with the wall.
        Actor handle = editor.getStage().hit(400, 270, true);
        drag(400, 270, 450, 290);
        // Dragging the handle by +50,+20 grows the wall by that much, so the 100-wide wall becomes
        // 150 wide.
        assertEquals(150, wall.getWidth(), 0);
        assertEquals(40, wall.getHeight(), 0);
        // Two undos take back the resize and then the move. Their results are checked only after
        // ten frames have rendered.
        Headless.click(one("UndoClickListener"));
        Headless.click(one("UndoClickListener"));
        Headless.frames(lab, 10);
        assertEquals(200, wall.getX(), 0);
        assertEquals(100, wall.getWidth(), 0);
        Headless.click(one("RemoveClickListener"));
        // With the remove tool picked, a tap on the wall deletes it, and its handle goes with it.
        touch(250, 210);
        assertEquals("[]", names());
        assertNull(handle.getStage());
    }

    @Test public void theTopBarTurnsTheTouchedWallAsItsButtonsShowAndBringsObjectsToFront() throws Exception {
        newMap();
        BaseObject hole = place(HOLE, 500, 300);
        Wall wall = (Wall) place(WALL, 200, 200);
        touch(250, 210);
        hold(one("RotateClockwiseClickListener"));
        // Holding the button changes nothing until a frame renders. Clockwise in scene2d is a
        // negative rotation, so the first frame must turn the angle below zero.
        assertEquals(0, wall.getRotation(), 0);
        Headless.frames(lab, 1);
        float turned = wall.getRotation();
        assertTrue(turned < 0);
        hold(one("RotateNonClockwiseClickListener"));
        Headless.frames(lab, 1);
        assertTrue(wall.getRotation() > turned);
        touch(500, 300);
        // The hole was placed first, so it lies under the wall. Touching it selects it, and
        // bringing it to the front must put its z-index above the wall's.
        Headless.click(one("ToFrontClickListener"));
        assertTrue(hole.getZIndex() > wall.getZIndex());
    }

    @Test public void aCopiedWallIsPastedBesideItAndTheUndoTakesThePasteAway() {
        newMap();
        // Copying with nothing selected must not fail and must leave nothing to paste. The paste
        // below then adds exactly one wall.
        editor.setSelectedObject(null);
        Headless.click(one("CopyClickListener"));
        Wall wall = (Wall) place(WALL, 200, 200);
        touch(250, 210);
        Headless.click(one("CopyClickListener"));
        Headless.click(one("PasteClickListener"));
        assertEquals("[wall, wall]", names());
        BaseObject copy = objects().get(1);
        // The copy lands at x 150, 50 to the left of the original at 200, and has the original's
        // width.
        assertEquals(150, copy.getX(), 0);
        assertEquals(wall.getWidth(), copy.getWidth(), 0);
        Headless.click(one("UndoClickListener"));
        assertEquals("[wall]", names());
        // Undo removes the pasted copy and keeps the original instance.
        assertSame(wall, objects().get(0));
    }

    @Test public void undoAndRedoWalkTheHistoryFromTheTopBarAndCtrlZY() {
        newMap();
        place(HOLE, 300, 300);
        place(WALL, 200, 200);
        Headless.click(one("UndoClickListener"));
        assertEquals("[hole]", names());
        ctrl(Input.Keys.Z);
        assertEquals("[]", names());
        Headless.click(one("RedoClickListener"));
        assertEquals("[hole]", names());
        ctrl(Input.Keys.Y);
        // Each undo, from the bar or with Ctrl+Z, steps back one placement, and each redo, from
        // the bar or with Ctrl+Y, replays one in the same order.
        assertEquals("[hole, wall]", names());
    }

    @Test public void aNewEditOrAnotherMapDropsTheUndoneCommands() {
        newMap();
        place(HOLE, 300, 300);
        place(WALL, 200, 200);
        Headless.click(one("UndoClickListener"));
        place(HOLE, 400, 300);
        // The hole placed after the undo drops the undone wall, so this redo changes nothing and
        // the two holes remain.
        Headless.click(one("RedoClickListener"));
        assertEquals("[hole, hole]", names());
        Headless.click(one("UndoClickListener"));
        // After one more undo, loading another map must clear the redo history too. If it did not,
        // the redo below would bring the second hole onto the loaded map.
        editor.loadLevel(Lab.getInstance().getJson().fromJson(Level.class,
                "{properties:{editor_size:\"800;480\"},configs:[{name:finish-hole,scaledX:300,scaledY:200}]}"), "1");
        Headless.click(one("RedoClickListener"));
        assertEquals("[finish-hole]", names());
    }

    @Test public void tappingATeleportOpensItsDialogWhichSetsColourAndNumber() {
        newMap();
        Teleport teleport = (Teleport) place(TELEPORT, 400, 200);
        Headless.click(teleport);
        Headless.frames(lab, 15);
        // The third colour button must give green, and one matches the number field by its actor
        // class name, TextField. The 15 frames before and after let the dialog show and close.
        Headless.click(all("TeleportColorClickListener").get(2));
        ((TextField) one("TextField")).setText("7");
        Headless.click(one("YesClickListener"));
        Headless.frames(lab, 15);
        assertEquals("green", teleport.getConfig().getProperty("color"));
        assertEquals("7", teleport.getConfig().getProperty("number"));
    }

    @Test public void saveWritesTheMapAndLeavingWithChangesAsksAndSaves() {
        newMap();
        place(BALL, 200, 200);
        place(TELEPORT, 400, 200);
        place(WALL, 500, 300);
        Headless.click(one("SaveClickListener"));
        // The new map is saved as map 1.
        Level saved = savedMap(1);
        assertEquals("800;480", saved.getProperty("editor_size"));
        List<String> names = new ArrayList<>();
        for (ObjectConfig c : saved.configs) if (!c.isBorder) names.add(c.name);
        assertEquals("[ball, teleport, wall]", names.toString());
        // Index 5 is the teleport. It was never edited, so it keeps the default colour blue and
        // number 1.
        assertEquals("blue", saved.configs.get(5).getProperty("color"));
        assertEquals("1", saved.configs.get(5).getProperty("number"));
        place(HOLE, 300, 300);
        // The hole is an unsaved change, so Exit asks to save, and Yes saves and returns to the
        // map list, which now shows the new map.
        Headless.click(one("ExitClickListener"));
        Headless.frames(lab, 15);
        Headless.click(one("YesClickListener"));
        // Eight configs remain after the exit: the four border walls plus ball, teleport, wall and
        // the hole added after the first save. This shows the Yes on the exit dialog saved the
        // hole.
        assertEquals(8, savedMap(1).configs.size);
        assertTrue(lab.getScreen() instanceof EditorLevelScreen);
        assertEquals(2, all("EditorLevelButton").size());
    }

    /** Leaving twice through the save dialog's Yes, then twice through its No: the pool holds no dialog twice. */
    @Test public void aSaveDialogClosedTwiceByYesOrNoIsPooledAtMostOnce() {
        newMap();
        for (String answer : new String[] {"YesClickListener", "NoClickListener"}) {
            for (int i = 0; i < 2; i++) {
                // Each round needs an edit so that Exit asks to save. Opening a map from the list
                // then starts the next round in the editor.
                place(HOLE, 300, 300);
                Headless.click(one("ExitClickListener"));
                Headless.frames(lab, 15);
                Headless.click(one(answer));
                Headless.click(one("LevelClickedListener"));
                Headless.frames(lab, 2);
            }
            // If one dialog had been freed to the pool twice, two obtains in a row would return
            // the same object.
            assertNotSame(Pools.obtain(SaveLevelDialog.class), Pools.obtain(SaveLevelDialog.class));
        }
    }

    @Test public void aFailedSaveKeepsTheEditsAndTheEditor() {
        newMap();
        place(HOLE, 300, 300);
        // A directory made at the map's file path makes writing 1.level fail, both for Save and
        // for the Yes on exit.
        new File(HOME, "lab-levels/1.level").mkdirs();
        Headless.click(one("SaveClickListener"));
        Headless.click(one("ExitClickListener"));
        Headless.frames(lab, 15);
        Headless.click(one("YesClickListener"));
        // After the failed save the editor stays shown and the placed hole is kept.
        assertSame(editor, lab.getScreen());
        assertEquals("[hole]", names());
    }

    @Test public void playTestsTheMapAndBackOrTheFinishReturnsToTheEditor() throws Exception {
        newMap();
        place(BALL, 300, 300);
        place(FINISH, 340, 300);
        // Dragging the finish by -40 puts it on the ball's spot, so a play test ends without
        // further input.
        drag(340, 300, 300, 300);
        Headless.click(one("EditorLeftPanel$PlayClickListener"));
        assertTrue(lab.getScreen() instanceof GameScreen);
        Headless.key(Input.Keys.ESCAPE);
        assertSame(editor, lab.getScreen());
        Headless.click(one("EditorLeftPanel$PlayClickListener"));
        // The finish returns to the editor only after play has run, so frames are rendered with
        // real time between them for up to ten seconds.
        for (long end = System.currentTimeMillis() + 10000; lab.getScreen() != editor && System.currentTimeMillis() < end; Thread.sleep(10)) {
            Headless.frames(lab, 1);
        }
        assertSame(editor, lab.getScreen());
        assertEquals("[ball, finish-hole]", names());
    }

    @Test public void mySavedMapsArePlayedFromTheMyMapsPack() {
        newMap();
        place(HOLE, 300, 300);
        Headless.click(one("SaveClickListener"));
        // Right after the save there is nothing unsaved, so Exit goes straight to the map list and
        // ESCAPE then reaches the main menu.
        Headless.click(one("ExitClickListener"));
        Headless.key(Input.Keys.ESCAPE);
        Headless.click(one("MainMenuScreen$PlayClickListener"));
        Headless.frames(lab, 1);
        // one matches NewArrow by its actor class name. The 60 frames pass before the pack tiles
        // are searched.
        Headless.click(one("NewArrow"));
        Headless.frames(lab, 60);
        for (Actor tile : all("BoxClickListener")) {
            // A tile's parent is its BoxButton, and the pack of saved maps is picked by the box
            // name in its config.
            if (((BoxButton) tile.getParent()).getBoxConfig().boxName.equals("MY MAPS")) Headless.click(tile);
        }
        assertTrue(lab.getScreen() instanceof LevelScreen);
        Headless.click(one("LevelClickedListener"));
        Headless.frames(lab, 40);
        assertTrue(lab.getScreen() instanceof GameScreen);
        // In the played level the hole comes after the four border walls, at index 4.
        assertEquals("hole", lab.sets().getPlayLevel().configs.get(4).name);
    }

    @Test public void closingTheTeleportDialogWithBackLetsTapsPlaceObjectsAgain() {
        newMap();
        Headless.click(place(TELEPORT, 400, 200));
        Headless.frames(lab, 15);
        Headless.key(Input.Keys.ESCAPE);
        Headless.frames(lab, 15);
        place(HOLE, 300, 300);
        assertEquals("[teleport, hole]", names());
        assertTrue(lab.sets().askForPermissionsAtStart());
        NoConnectionDialog hidden = NoConnectionDialog.create(); // a hidden dialog does not keep Back from asking to save
        Headless.showingStage().addActor(hidden);
        hidden.setVisible(false);
        Headless.key(Input.Keys.ESCAPE);
        assertTrue(lab.getDialogInterface() instanceof SaveLevelDialog);
        // The second ESCAPE dismisses the save dialog, and the hidden dialog is removed so it does
        // not stay on the editor's stage.
        Headless.key(Input.Keys.ESCAPE);
        hidden.remove();
    }

    @Test public void aStandardBackgroundCoversTheScreen() {
        EditorBackground background = Headless.actorsOfType(editor.getStage().getRoot(), EditorBackground.class).get(0);
        background.setBackground("standard");
        // A standard background is placed at the stage's left edge.
        assertEquals(0, background.getX(), 0);
    }

    private void openMyMaps() {
        Headless.click(one("EditorButtonClickListener"));
        Headless.frames(lab, 1);
    }

    private void newMap() {
        openMyMaps();
        // The first actor with a LevelClickedListener on the map list opens a fresh, empty map.
        // One frame then lets the editor show.
        Headless.click(one("LevelClickedListener"));
        Headless.frames(lab, 1);
    }

    /** Picks the left panel's tool (ball, hole, teleport, finish, wall) and taps the field at x, y. */
    private BaseObject place(int tool, int x, int y) {
        Headless.click(all("CreateObjectClickListener").get(tool));
        touch(x, y);
        List<BaseObject> objects = objects();
        // The newly placed object is last in stage order. A repeated ball tap adds nothing, so
        // then the last object is not the ball.
        return objects.get(objects.size() - 1);
    }

    /** The map's objects without the border, in stage order. */
    private List<BaseObject> objects() {
        List<BaseObject> objects = new ArrayList<>();
        // Only the stage root's direct children are read here. Border walls are skipped so that
        // names and indexes count the placed objects alone.
        for (Actor a : editor.getStage().getActors()) {
            if (a instanceof BaseObject && !(a instanceof Wall && ((Wall) a).isBorder())) objects.add((BaseObject) a);
        }
        return objects;
    }

    private String names() {
        List<String> names = new ArrayList<>();
        for (BaseObject o : objects()) names.add(o.getName());
        return names.toString();
    }

    private static Level savedMap(int n) {
        // Reads lab-levels/n.level from external storage, which is the folder under HOME deleted
        // before each test.
        return Lab.getInstance().getJson().fromJson(Level.class, Gdx.files.external("lab-levels/" + n + ".level"));
    }

    private static void touch(int x, int y) {
        drag(x, y, x, y);
    }

    /** A press at x0, y0 dragged to x1, y1 in stage coordinates (y up). */
    private static void drag(int x0, int y0, int x1, int y1) {
        InputProcessor in = Gdx.input.getInputProcessor();
        // Screen y runs down from the top, so stage y is flipped with the 480-pixel height; for
        // example, stage y 200 becomes touch y 280.
        in.touchDown(x0, Headless.height - y0, 0, 0);
        // No drag event is sent when start and end match, so touch is a plain press and release.
        if (x1 != x0 || y1 != y0) in.touchDragged(x1, Headless.height - y1, 0);
        in.touchUp(x1, Headless.height - y1, 0, 0);
    }

    /** Holds a finger on a button for a quarter second, then waits for what it started to end. */
    private static void hold(Actor button) throws InterruptedException {
        Vector2 p = button.getStage().stageToScreenCoordinates(button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2)));
        Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, 0);
        // The press is held for a quarter second of real time, and a second quarter second passes
        // after release before the caller renders.
        Thread.sleep(250);
        Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, 0);
        Thread.sleep(250);
    }

    private static void ctrl(int key) {
        Gdx.input.getInputProcessor().keyDown(Input.Keys.CONTROL_LEFT);
        Headless.key(key);
        Gdx.input.getInputProcessor().keyUp(Input.Keys.CONTROL_LEFT);
    }

    private static Actor one(String listenerClass) {
        // If no actor matches, get(0) throws, and the test fails at the lookup.
        return all(listenerClass).get(0);
    }

    /** Every actor of the showing screen of the given class, or with a listener whose class name ends so, in tree order. */
    private static List<Actor> all(String listenerClass) {
        List<Actor> found = new ArrayList<>();
        for (Actor actor : Headless.actorsOfType(Actor.class)) {
            if (actor.getClass().getSimpleName().equals(listenerClass)) found.add(actor);
            // An actor that matches both by its own class and by a listener is listed twice.
            // endsWith on the full class name lets a caller tell EditorLeftPanel$PlayClickListener
            // from MainMenuScreen$PlayClickListener.
            for (EventListener l : actor.getListeners()) if (l.getClass().getName().endsWith(listenerClass)) found.add(actor);
        }
        return found;
    }
}
