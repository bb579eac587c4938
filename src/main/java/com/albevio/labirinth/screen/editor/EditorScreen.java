/*
 * Runs the level editor: a stage where a ball, holes, a finish hole, teleports and walls are
 * placed, moved, removed and saved as a level file. Clicks in create mode and other edits become
 * EditCommand objects that pass through performCommand into an undo stack and a redo stack, and
 * the wasEdited flag they set decides whether leaving asks to save first. The remove and drag
 * modes are switched by setting flags on each BaseObject that is a direct child of the stage.
 * Saving builds a Level from each object's ObjectConfig user object and writes it as JSON under
 * external storage. Loading clears the stage and rebuilds objects from configs, scaling sizes from
 * the stored editor size to the current window.
 */
package com.albevio.labirinth.screen.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.screen.BaseScreen;
import com.albevio.labirinth.screen.editor.screen.ResolutionChanger;
import com.albevio.labirinth.screen.editor.screen.TeleportEditorDialog;
import com.albevio.labirinth.screen.editor.screen.command.EditCommand;
import com.albevio.labirinth.screen.editor.screen.command.PasteCommand;
import com.albevio.labirinth.screen.editor.screen.command.create.CreateBallCommand;
import com.albevio.labirinth.screen.editor.screen.command.create.CreateFinishHoleCommand;
import com.albevio.labirinth.screen.editor.screen.command.create.CreateHoleCommand;
import com.albevio.labirinth.screen.editor.screen.command.create.CreateTeleportCommand;
import com.albevio.labirinth.screen.editor.screen.command.create.CreateWallCommand;
import com.albevio.labirinth.screen.editor.screen.object.Ball;
import com.albevio.labirinth.screen.editor.screen.object.BaseObject;
import com.albevio.labirinth.screen.editor.screen.object.FinishHole;
import com.albevio.labirinth.screen.editor.screen.object.Hole;
import com.albevio.labirinth.screen.editor.screen.object.Teleport;
import com.albevio.labirinth.screen.editor.screen.object.Wall;
import com.albevio.labirinth.screen.game.ObjectConfig;
import com.albevio.labirinth.screen.game.level.Level;
import com.albevio.labirinth.sys.OSCommands;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class EditorScreen extends BaseScreen {

    /**
     * The static initializer builds one screen, and each constructor then overwrites this with the
     * newest instance, so getInstance returns the last screen built.
     */
    private static EditorScreen instance = new EditorScreen();
    private ContextDialog contextDialog;
    /**
     * Read by CreateListener: a click creates an object only while this is true.
     */
    private boolean createMode = true;
    private BaseObject selectedObject;
    private Wall selectedWall;
    private BaseObject copyObject;
    private JPopupMenu popupMenu;
    private boolean ctrlPressed;
    /**
     * Matched by name in CreateListener, so a click in create mode places a ball until
     * createObject picks another name.
     */
    private String creatingObjectName = "ball";
    private boolean isClicked = false;
    private EditorControlPanel editorControlPanel;
    /**
     * Set by every command and by edit(). Leaving the editor shows SaveLevelDialog only while this
     * is true.
     */
    private boolean wasEdited = false;
    /**
     * Used as the file name stem when saving; it stays empty until loadLevel or setLevelNumber
     * sets it.
     */
    private String levelNumber = "";
    /**
     * The top of each stack is the last element. performCommand and addCommand clear the redo
     * stack, so redo only works straight after undo.
     */
    private Array<EditCommand> toUndoCommands = new Array<EditCommand>();
    private Array<EditCommand> toRedoCommands = new Array<EditCommand>();
    private EditorLeftPanel editorLeftPanel;
    private CreateListener createListener = new CreateListener();
    private I18NBundle bundle;
    private Locale locale;
    /**
     * The ratio of the current window size to the editor size stored with the level being loaded.
     * For example, a level stored at 800x480 opened at 1600x960 gives 2 and 2.
     */
    private float scaleX, scaleY;

    /**
     * The background is added first so it draws behind everything. The border walls come next, and
     * the left panel and its groups are added last so they draw above the walls.
     */
    public EditorScreen() {
        super(new SpriteBatch());
        this.stage.addListener(createListener);
        this.stage.addListener(new UndoRedoListener());
        initBackground();
        createNewMap();
        instance = this;
        editorLeftPanel = new EditorLeftPanel();
        editorLeftPanel.setVisible(true);
        addActor(editorLeftPanel);
        addActor(editorLeftPanel.getLeftGroup());
        addActor(editorLeftPanel.getTopGroup());
    }

    /**
     * Reads the "locale" preference, defaulting to "en", from the node of the ResolutionChanger
     * package. It replaces Gdx.files with a new LwjglFiles before opening the internal i18n/texts
     * bundle. It runs each time a popup menu is built, so a changed language preference shows on
     * the next popup.
     */
    private void setupLocale() {
        Preferences prefs = Preferences.userNodeForPackage(ResolutionChanger.class);
        String lang = prefs.get("locale", "en");
        Gdx.files = new LwjglFiles();
        final FileHandle handle = Gdx.files.internal("i18n/texts");
        if (lang.equals("en")) {
            locale = new Locale("en", "EN");
        } else if (lang.equals("ru")) {
            locale = new Locale("ru", "RU");
        }
        bundle = I18NBundle.createBundle(handle, locale);
    }

    /**
     * Only the createMode flag is set here. Whether CreateListener is registered stays as
     * setCreateMode last left it.
     */
    @Override
    public void show() {
        super.show();
        Lab.getInstance().sendCommand(OSCommands.Command.HIDE_ADS);
        createMode = true;
    }

    /**
     * While a save dialog is shown, createMode is false, so clicks on the dialog do not also place
     * objects on the map.
     */
    public void exit() {
        if (wasEdited) {
            SaveLevelDialog saveDialog = SaveLevelDialog.create();
            addActor(saveDialog);
            createMode = false;
        } else {
            Lab.getInstance().setEditorLevelScreen();
        }
    }

    /**
     * After writing the file, a fresh map is created so the next visit starts empty. If the write
     * fails, the editor stays open with the map and its edits.
     */
    public void saveMapAndExit() {

        Gdx.app.log("MyLog", "Save and exit");
        //Saving level first
        File mapFile = new
                File(Gdx.files.getExternalStoragePath() + "lab-levels/" + levelNumber + ".level");
        // FileWriter replaces any existing file of that name. For levelNumber "3" the path is the
        // external storage path followed by lab-levels/3.level. The return in the catch block
        // skips every step after it.
        try (FileWriter fWriter = new FileWriter(mapFile)) {
            fWriter.write(getLevelString());
            fWriter.flush();
            createNewMap();
        } catch (IOException e) {
            Gdx.app.log("MyLog", "Got exception");
            e.printStackTrace();
            return;
        }
        // Resetting the storage and the level list screen before switching lets the list read the
        // newly written file.
        Lab.getInstance().resetBoxStorage();
        Lab.getInstance().resetEditorLevelScreen();
        Lab.getInstance().setEditorLevelScreen();
        wasEdited = false;
    }

    /**
     * Writes the same file as saveMapAndExit but keeps the map on stage, so editing can go on.
     * wasEdited is cleared only when the write succeeds.
     */
    public void saveChanges() {
        Gdx.app.log("MyLog", "Save changes");
        //Saving level first
        File mapFile = new File(Gdx.files.getExternalStoragePath() + "lab-levels/" + levelNumber + ".level");
        try (FileWriter fWriter = new FileWriter(mapFile)) {
            fWriter.write(getLevelString());
            fWriter.flush();
        } catch (IOException e) {
            Gdx.app.log("MyLog", "Got exception");
            e.printStackTrace();
            return;
        }
        wasEdited = false;
        Lab.getInstance().resetBoxStorage();
        Lab.getInstance().resetBoxScreen();
    }

    @Override
    public void backPressed() {
        // While a dialog is visible, back only hides it and neither leaves the editor nor asks to
        // save.
        if (Lab.getInstance().getDialogInterface() != null && Lab.getInstance().getDialogInterface().isDialogVisible()) {
            Lab.getInstance().getDialogInterface().hideDialog();
            createMode = true;
        } else if (wasEdited) {
            SaveLevelDialog saveDialog = SaveLevelDialog.create();
            addActor(saveDialog);
            createMode = false;
        } else {
            Lab.getInstance().setEditorLevelScreen();
        }
    }

    public void reset() {
        createNewMap();
    }

    /**
     * Switching to create turns off the remove and drag flags on every object on the stage, so a
     * click creates an object rather than acting on an existing one.
     */
    public void createObject(String objectName) {
        creatingObjectName = objectName;
        createMode = true;
        setRemovingModeEnabled(false);
        setDraggingModeEnabled(false);
    }

    public static EditorScreen getInstance() {
        return instance;
    }

    /**
     * The ball and the finish hole are never pasted. Other copies go through performCommand, so a
     * paste can be undone.
     */
    public void pasteObject(float touchX, float touchY) {
        if (copyObject != null && !copyObject.getName().equals("ball") && !copyObject.getName().equals("finish-hole")) {
            performCommand(new PasteCommand(copyObject, touchX, touchY));
        }
    }

    /**
     * Marks the level as edited, records the command for undo, and then runs it. A new edit drops
     * the commands that were undone. The left panel is brought to the front so newly created
     * objects never cover it.
     */
    public void performCommand(EditCommand command) {
        wasEdited = true;
        toUndoCommands.add(command);
        toRedoCommands.clear();
        // The command gets its screen before edit() runs, because it acts on this screen.
        command.setScreen(this);
        command.edit();
        editorLeftPanel.bringToFront();
    }

    /**
     * Records a command whose effect has already been applied elsewhere. It is not run here and
     * wasEdited is not changed.
     */
    public void addCommand(EditCommand command) {
        command.setScreen(this);
        toUndoCommands.add(command);
        toRedoCommands.clear();
    }

    /**
     * Overwrites the newest undo entry, so it needs at least one recorded command; with an empty
     * stack the index is -1.
     */
    public void replaceCommand(EditCommand command) {
        toUndoCommands.set(toUndoCommands.size - 1, command);
    }

    /**
     * Does nothing when the stack is empty. For example, with undo [A, B] and redo [], undo
     * cancels B and leaves [A] and [B], and a following redo runs B again and restores [A, B] and
     * [].
     */
    public void undo() {
        if (toUndoCommands.size > 0) {
            EditCommand undoCommand = toUndoCommands.pop();
            undoCommand.cancelCommand();
            toRedoCommands.add(undoCommand);
        }
    }

    public void redo() {
        if (toRedoCommands.size > 0) {
            EditCommand redoCommand = toRedoCommands.pop();
            redoCommand.edit();
            toUndoCommands.add(redoCommand);
        }
    }

    private void initBackground() {
        EditorBackground background = new EditorBackground();
        stage.addActor(background);
    }

    public void startRemoving() {
        setDraggingModeEnabled(false);
        setRemovingModeEnabled(true);
        createMode = false;
    }

    /**
     * Only direct children of the stage are visited, so BaseObjects nested inside a Group are not
     * changed.
     */
    private void setRemovingModeEnabled(boolean enabled) {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof BaseObject) {
                ((BaseObject) actor).setRemoveMode(enabled);
            }
        }
    }

    private void setDraggingModeEnabled(boolean enabled) {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof BaseObject) {
                ((BaseObject) actor).setDragMode(enabled);
            }
        }
    }

    public void startMovingAndResizing() {
        setRemovingModeEnabled(false);
        setDraggingModeEnabled(true);
        createMode = false;
    }

    /**
     * Serializes the Level built by getLevel with the shared Json instance from Lab.
     */
    public String getLevelString() {
        return Lab.getInstance().getJson().toJson(getLevel());
    }

    /**
     * Each BaseObject on the stage must carry an ObjectConfig as its user object, and its fields
     * are overwritten in place. Border walls store their actor position and their unscaled size.
     * Other walls store the original position and a size multiplied by the double scale if
     * rotated, or by the original scale if not. Non-wall objects always use the double scale. For
     * example, an unrotated wall 100 wide with an original x scale of 1.5 stores width 150 and
     * editorWidth 100.
     */
    public Level getLevel() {
        Array<ObjectConfig> configs = new Array<ObjectConfig>();
        for (Actor actor : stage.getActors()) {
            if (actor instanceof BaseObject) {
                ObjectConfig config = (ObjectConfig) actor.getUserObject();
                float objectWidth = actor.getWidth();
                float objectHeight = actor.getHeight();
                if (actor.getName().equals("wall")) {
                    Wall wall = (Wall) actor;
                    if (wall.isBorder()) {
                        //Border
                        config.x = actor.getX();
                        config.y = actor.getY();
                        config.isBorder = true;
                    } else {
                        //Not border
                        config.x = ((BaseObject) actor).getOriginalX();
                        config.y = ((BaseObject) actor).getOriginalY();
                        if (actor.getRotation() != 0) {
                            //Wall rotated
                            objectWidth = objectWidth * ((BaseObject) actor).getXScaleDouble();
                            objectHeight = objectHeight * ((BaseObject) actor).getYScaleDouble();
                        } else {
                            //Wall not rotated
                            objectWidth = objectWidth * ((BaseObject) actor).getXScaleOriginal();
                            objectHeight = objectHeight * ((BaseObject) actor).getYScaleOriginal();
                        }
                        config.isBorder = false;
                    }
                } else {
                    //Not wall
                    config.x = ((BaseObject) actor).getOriginalX();
                    config.y = ((BaseObject) actor).getOriginalY();
                    objectWidth = objectWidth * ((BaseObject) actor).getXScaleDouble();
                    objectHeight = objectHeight * ((BaseObject) actor).getYScaleDouble();
                    config.isBorder = false;
                }
                // These fields hold the on-screen position and raw actor size for every object
                // kind. loadLevel reads them back to place objects.
                config.scaledX = actor.getX();
                config.scaledY = actor.getY();
                config.width = objectWidth;
                config.height = objectHeight;
                config.editorHeight = actor.getHeight();
                config.editorWidth = actor.getWidth();
                config.rotation = actor.getRotation();
                configs.add(config);
            }
        }
        Level level = new Level();
        level.setProperty("background", "standard");
        int editorWidth = Gdx.graphics.getWidth();
        int editorHeight = Gdx.graphics.getHeight();
        // Stores the current window size, for example "1280;720", which loadLevel uses to scale
        // sizes on another screen.
        level.setProperty("editor_size", editorWidth + ";" + editorHeight);
        level.configs = configs;
        return level;
    }

    /**
     * Clears both command stacks as well, so nothing from a previous map can be undone into the
     * new one.
     */
    public void createNewMap() {
        toUndoCommands.clear();
        toRedoCommands.clear();
        clearMap();
        createWalls();
    }

    /**
     * Actors are collected first and removed afterwards, because remove() changes the stage's
     * actor array while the first loop walks it.
     */
    private void clearMap() {
        Array<Actor> toRemove = new Array<Actor>();
        for (Actor actor : stage.getActors()) {
            if (actor instanceof BaseObject) {
                toRemove.add(actor);
            }
        }
        for (Actor actor : toRemove) {
            actor.remove();
        }
    }

    /**
     * The wall thickness is 2% of the window width. At 800x480 it is 16: the side walls sit at x 0
     * and 784, from y 16 with height 448, and the bottom and top walls span all 800 at y 0 and
     * 464.
     */
    private void createWalls() {
        float wallSize = Gdx.graphics.getWidth() * 0.02f;
        addWall(0, wallSize, wallSize, Gdx.graphics.getHeight() - 2 * wallSize, 0, true);
        addWall(Gdx.graphics.getWidth() - wallSize, wallSize, wallSize, Gdx.graphics.getHeight() - 2 * wallSize, 0, true);
        addWall(0, 0, Gdx.graphics.getWidth(), wallSize, 0, true);
        addWall(0, Gdx.graphics.getHeight() - wallSize, Gdx.graphics.getWidth(), wallSize, 0, true);
        // Every actor named "wall" is matched. Since this runs straight after clearMap, that means
        // the four border walls, which become invisible and non-editable.
        for (Actor actor : stage.getActors()) {
            if ("wall".equals(actor.getName())) {
                ((BaseObject) actor).getConfig().setProperty("invisible", "true");
                ((BaseObject) actor).setEditable(false);
                ((BaseObject) actor).updateVisibility();
            }
        }
    }

    private void addWall(float x, float y, float width, float height, float rotation) {
        Wall wall = new Wall();
        wall.setSize(width, height);
        wall.setPosition(x, y);
        wall.setRotation(rotation);
        stage.addActor(wall);
        wall.initResizeSupporter();
    }

    /**
     * initResizeSupporter is called after the wall joins the stage, and the border flag is set
     * last.
     */
    private void addWall(float x, float y, float width, float height, float rotation, boolean isBorder) {
        Wall wall = new Wall();
        wall.setSize(width, height);
        wall.setPosition(x, y);
        wall.setRotation(rotation);
        stage.addActor(wall);
        wall.initResizeSupporter();
        wall.border(isBorder);
    }

    /**
     * Attaches the loaded config as the user object, so getLevel writes this same config back on
     * save. The border flag is applied only when it is true.
     */
    private void addWall(float x, float y, float width, float height, float rotation, ObjectConfig config) {
        Wall wall = new Wall();
        wall.setSize(width, height);
        wall.setPosition(x, y);
        wall.setRotation(rotation);
        stage.addActor(wall);
        wall.setUserObject(config);
        wall.initResizeSupporter();
        if (config.isBorder) {
            wall.border(config.isBorder);
        }
    }

    /**
     * No border walls are built here, so the borders come only from saved configs whose isBorder
     * is true.
     */
    public void loadLevel(Level level, String levelNumber) {
        this.levelNumber = levelNumber;
        toUndoCommands.clear();
        toRedoCommands.clear();
        clearMap();
        String sizeParts = level.getProperty("editor_size");
        // A level with no stored size is treated as made at 800x480. For example, at 1600x960 this
        // gives scale 2 and 2.
        if (sizeParts.equals("")) {
            //No stored editor size, assume 800x480
            scaleX = Gdx.graphics.getWidth() / 800f;
            scaleY = Gdx.graphics.getHeight() / 480f;
        } else {
            // For "1280;720" opened at 1920x1080, scaleX and scaleY are both 1.5.
            String[] splittedParts = sizeParts.split(";");
            int w = Integer.parseInt(splittedParts[0]);
            int h = Integer.parseInt(splittedParts[1]);
            scaleX = (float) Gdx.graphics.getWidth() / w;
            scaleY = (float) Gdx.graphics.getHeight() / h;
        }
        // Positions come from scaledX and scaledY without scaling, and only sizes are multiplied.
        // Changes go to a new ObjectConfig built from each entry and are not assigned back into
        // level.configs.
        for (ObjectConfig config : level.configs) {
            ObjectConfig cfg = new ObjectConfig(config);
            cfg.x = cfg.scaledX;
            cfg.y = cfg.scaledY;
            cfg.width = cfg.width * scaleX;
            cfg.height = cfg.height * scaleY;
            cfg.editorWidth = cfg.editorWidth * scaleX;
            cfg.editorHeight = cfg.editorHeight * scaleY;
            loadConfig(cfg);
        }
    }

    /**
     * Stretches x from a width shrunk by PADDING back to the full width, then shifts left by
     * PADDING. At width 800, x becomes x * 800 / (800 - PADDING) - PADDING.
     */
    public float getScaledX(float x) {
        float newWidth = Gdx.graphics.getWidth() - EditorBackground.PADDING;
        float scaleProp = Gdx.graphics.getWidth() / newWidth;
        float newX = x * scaleProp;
        return newX - EditorBackground.PADDING;
    }

    /**
     * Applies the same stretch to y, but without the PADDING shift.
     */
    public float getScaledY(float y) {
        float newHeight = Gdx.graphics.getHeight() - EditorBackground.PADDING;
        float scaleProp = Gdx.graphics.getHeight() / newHeight;
        return y * scaleProp;
    }

    /**
     * Configs with an unrecognized name are skipped. For a ball, hole or finish hole, only the
     * position is taken from the config.
     */
    public void loadConfig(ObjectConfig config) {
        if (config.name.equals("wall")) {
            addWall(config.x, config.y, config.editorWidth, config.editorHeight, config.rotation, config);
        } else if (config.name.equals("ball")) {
            Ball ball = new Ball();
            ball.setPosition(config.x, config.y);
            stage.addActor(ball);
        } else if (config.name.equals("hole")) {
            Hole hole = new Hole();
            hole.setPosition(config.x, config.y);
            stage.addActor(hole);
        } else if (config.name.equals("finish-hole")) {
            FinishHole finishHole = new FinishHole();
            finishHole.setPosition(config.x, config.y);
            stage.addActor(finishHole);
        } else if (config.name.equals("teleport")) {
            createTeleport(config);
        }
    }

    /**
     * Reads the "color" and "number" properties. A missing or non-numeric number makes
     * Integer.parseInt throw NumberFormatException. initTeleportSupporter runs after the teleport
     * is on the stage.
     */
    private void createTeleport(ObjectConfig config) {
        Teleport teleport = new Teleport();
		teleport.setPosition(config.x, config.y);
        teleport.setRotation(config.rotation);
        teleport.setTeleportColor(config.getProperty("color"));
        teleport.setNumber(Integer.parseInt(config.getProperty("number")));
        teleport.setUserObject(config);
		stage.addActor(teleport);
        teleport.initTeleportSupporter();
	}

    public void addActor(Actor actor) {
        stage.addActor(actor);
    }

    public Stage getStage() {
        return stage;
    }

    /**
     * Passing false unregisters the click listener entirely. Passing true builds a new
     * CreateListener and registers it.
     */
    public void setCreateMode(boolean createMode) {
        this.createMode = createMode;
        if (!createMode) {
            stage.removeListener(createListener);
        } else {
            createListener = new CreateListener();
            stage.addListener(createListener);
        }
    }

    public void showTeleportEditor(Teleport teleport) {
        setCreateMode(false);
        TeleportEditorDialog editorDialog = TeleportEditorDialog.create();
        editorDialog.setTeleport(teleport);
        getStage().addActor(editorDialog);
    }

    /**
     * Only one context dialog is shown at a time: while one is visible, this call does nothing.
     */
    public void showContextDialog(BaseObject object) {
        if (contextDialog == null || !contextDialog.isVisible()) {
            contextDialog = ContextDialog.create(false);
            contextDialog.setBaseObject(object);
            getInstance().setCreateMode(false);
            getStage().addActor(contextDialog);
        }
    }

    private void showContextDialog(boolean showPasteBtn, float x, float y) {
        if ((contextDialog == null || !contextDialog.isVisible()) &&
                (editorControlPanel == null || !editorControlPanel.isVisible())) {
            contextDialog = ContextDialog.create(showPasteBtn);
            contextDialog.setClickPosition(x, y);
            getInstance().setCreateMode(false);
            getStage().addActor(contextDialog);
        }
    }

    public void setSelectedObject(BaseObject object) {
        selectedObject = object;
    }

    /**
     * Stores the same reference as the current selection, so later changes to that object also
     * change what gets pasted.
     */
    public void setCopyObject() {
        copyObject = selectedObject;
    }

    public void setSelectedWall(Wall wall) {
        selectedWall = wall;
    }

    public Wall getSelectedWall() {
        return selectedWall;
    }

    public BaseObject getCopiedObject() {
        return copyObject;
    }

    public BaseObject getSelectedObject() {
        return selectedObject;
    }

    public void setLevelNumber(String levelNumber) {
        this.levelNumber = levelNumber;
    }

    /**
     * These let dialogs and commands set or clear the unsaved state directly.
     */
    public void edit() {
        wasEdited = true;
    }

    public void unsetEdit() {
        wasEdited = false;
    }

    class CreateListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The bounds check accepts x from PADDING up to but not including width - WALL_SIZE,
            // and y from WALL_SIZE up to height - PADDING. A click already stopped by an actor
            // underneath creates nothing, and an unrecognized creatingObjectName creates nothing.
            super.clicked(event, x, y);
            Gdx.app.log("MyLog", "Create clicked");
            if (!event.isStopped() && createMode && !(x < EditorBackground.PADDING) &&
                    !(x >= (Gdx.graphics.getWidth() - EditorBackground.WALL_SIZE)) &&
                    !(y > (Gdx.graphics.getHeight() - EditorBackground.PADDING)) &&
                    !(y < EditorBackground.WALL_SIZE)) {
                if (creatingObjectName.equals("ball")) {
                    wasEdited = true;
                    performCommand(new CreateBallCommand(x, y));
                } else if (creatingObjectName.equals("hole")) {
                    wasEdited = true;
                    performCommand(new CreateHoleCommand(x, y));
                } else if (creatingObjectName.equals("finish-hole")) {
                    wasEdited = true;
                    performCommand(new CreateFinishHoleCommand(x, y));
                } else if (creatingObjectName.equals("teleport")) {
                    wasEdited = true;
                    performCommand(new CreateTeleportCommand(x, y));
                } else if (creatingObjectName.equals("wall")) {
                    Gdx.app.log("MyLog", "Wall was created");
                    wasEdited = true;
                    performCommand(new CreateWallCommand(x, y));
                }

            }
        }
    }

    class UndoRedoListener extends InputListener {

        @Override
        public boolean keyDown(InputEvent event, int keycode) {
            // The Ctrl state is tracked across keyDown and keyUp: Ctrl+Z undoes and Ctrl+Y redoes.
            // Every key down returns true, so the stage treats each one as handled.
            if (keycode == Input.Keys.CONTROL_LEFT || keycode == Input.Keys.CONTROL_RIGHT) {
                ctrlPressed = true;
            }
            if (ctrlPressed) {
                if (keycode == Input.Keys.Z) {
                    undo();
                } else if (keycode == Input.Keys.Y) {
                    redo();
                }
            }
            return true;
        }

        @Override
        public boolean keyUp(InputEvent event, int keycode) {
            if (keycode == Input.Keys.CONTROL_LEFT || keycode == Input.Keys.CONTROL_RIGHT) {
                ctrlPressed = false;
            }
            return super.keyUp(event, keycode);
        }
    }

    class RightClickMouseListener extends InputListener {

        private float touchX;
        private float touchY;

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // isClicked is true only between a touch down and the next touch up or drag.
            isClicked = true;
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            isClicked = false;
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            isClicked = false;
        }

        @Override
        public boolean mouseMoved(InputEvent event, float x, float y) {
            System.out.println("moved at " + x + ", " + y);
            return super.mouseMoved(event, x, y);
        }

        /**
         * Hides any BaseObject popup and the previous menu, then builds a new Swing menu each
         * time. The menu is placed at the mouse position inside the most recent EditorDialog.
         */
        private void showPopupMenu() {
            BaseObject.hidePopupMenu();
            if (popupMenu != null) {
                popupMenu.setVisible(false);
            }
            popupMenu = createPopupMenu();
            final EditorDialog dialog = EditorDialog.getLastInstance();
            popupMenu.show(dialog, dialog.getMousePosition().x, dialog.getMousePosition().y);
        }

        private JPopupMenu createPopupMenu() {
            setupLocale();
            JPopupMenu toReturn = new JPopupMenu();
            JMenuItem pasteItem = new JMenuItem(bundle.get("Вставить"));
            pasteItem.addActionListener(new PasteListener());
            toReturn.add(pasteItem);
            return toReturn;
        }

        class PasteListener implements ActionListener {

            @Override
            public void actionPerformed(ActionEvent event) {
                // The object to paste comes from EditorDialog, not from this screen's copyObject,
                // and unlike pasteObject the ball and finish hole are not excluded here.
                BaseObject copyObject = EditorDialog.getLastInstance().getCopyObject();
                if (copyObject != null) {
                    performCommand(new PasteCommand(copyObject, touchX, touchY));
                }
            }
        }
    }
}
