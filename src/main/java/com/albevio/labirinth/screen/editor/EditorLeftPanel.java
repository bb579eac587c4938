/*
 * Builds the level editor's control overlay: a vertical strip of tool buttons on the left and a
 * horizontal bar of action buttons along the top, each sized from the screen size. Every button's
 * listener forwards the press to the EditorScreen singleton: create, remove, rotate, bring to
 * front, copy, paste, undo, redo, play, save or exit. The six strip buttons act as one exclusive
 * choice through toolButtons. The constructor sizes topGroup and leftGroup first because
 * initLeftButtonGroup reads their sizes, and initControls needs the button groups that method
 * creates. Neither group is added as a child of this panel; they are handed out through getters,
 * and setVisible and bringToFront act on them directly.
 */
package com.albevio.labirinth.screen.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.screen.editor.screen.object.BaseObject;
import com.albevio.labirinth.screen.game.level.Level;
import com.albevio.labirinth.ui.ScaleButton;

public class EditorLeftPanel extends Group {

    /**
     * Serves as both the left strip's width and the top bar's height; for example, 1920 px wide
     * gives about 161.3 px. It is read once at class initialization, so Gdx.graphics must already
     * be set when the class first loads.
     */
    public static final float PANEL_WIDTH = Gdx.graphics.getWidth() * 0.084f;

    private ScaleButton createBallButton;
    private ScaleButton createHoleButton;
    private ScaleButton createTeleportButton;
    private ScaleButton createFinishButton;
    private ScaleButton createWallButton;
    private ScaleButton removeButton;

    private Group leftButtonGroup;
    private Group topButtonGroup;

    private ScaleButton exitButton;
    private ScaleButton saveButton;
    private ScaleButton playButton;

    private ScaleButton undoButton;
    private ScaleButton redoButton;

    private ScaleButton copyBtn;
    private ScaleButton pasteBtn;

    private ScaleButton rotateClockwiseBtn;
    private ScaleButton rotateNonClockwiseBtn;
    private ScaleButton toFrontBtn;

    private Group topGroup;
    private Group leftGroup;

    /**
     * Holds the six strip buttons so a click can unselect all but one; it is filled at the end of
     * initControls, and the listeners read it only when clicked.
     */
    private ScaleButton toolButtons[];


    public EditorLeftPanel() {
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        topGroup = new Group();
        leftGroup = new Group();

        // The top bar spans the width left over beside the strip, so the two never overlap; at
        // 1920x1080 it is about 1758.7 by 161.3.
        topGroup.setSize(Gdx.graphics.getWidth() - PANEL_WIDTH, PANEL_WIDTH);
        leftGroup.setSize(PANEL_WIDTH, Gdx.graphics.getHeight());

        // Places the bar at the top-right, since scene2d's y axis grows upward: y = 1080 - 161.3 =
        // 918.7 at that size, while leftGroup stays at the origin at full height.
        topGroup.setPosition(PANEL_WIDTH, Gdx.graphics.getHeight() - PANEL_WIDTH);

        initLeftButtonGroup();
        initControls();
    }

    private void initLeftButtonGroup() {
        leftButtonGroup = new Group();

        leftButtonGroup.setSize(PANEL_WIDTH, leftGroup.getHeight());
        leftGroup.addActor(leftButtonGroup);

        // The lining is added before the table that initControls adds later, so it is drawn
        // underneath the buttons.
        Image lining = new Image(Images.getInstance().getImage("editor-touchpad", "left-lining"));
        lining.setSize(leftButtonGroup.getWidth(), leftButtonGroup.getHeight());
        leftButtonGroup.addActor(lining);

        topButtonGroup = new Group();
        topButtonGroup.setSize(Gdx.graphics.getWidth() - PANEL_WIDTH, PANEL_WIDTH);
        topGroup.addActor(topButtonGroup);


        Image topLining = new Image(Images.getInstance().getImage("editor-touchpad", "top-lining"));
        topLining.setSize(topButtonGroup.getWidth(), topButtonGroup.getHeight());
        topButtonGroup.addActor(topLining);
    }

    private void initControls() {
        Table leftContentTable = new Table();
        // Each table takes its parent group's size and packs its cells from the top.
        leftContentTable.setFillParent(true);
        leftContentTable.top();

        Table topContentTable = new Table();
        topContentTable.setFillParent(true);
        topContentTable.top();

        // Each strip button gets a listener bound to the name later passed to createObject; this
        // name need not match the image region, as the teleport button shows.
        createBallButton = new ScaleButton("editor-touchpad", "ball", "editor-touchpad", "ball-highlight");
        createBallButton.addListener(new CreateObjectClickListener("ball", createBallButton));
        // editorButtonSize must run before the cell is sized from getWidth(), and expandY spreads
        // the rows over the strip's height.
        createBallButton.editorButtonSize();
        leftContentTable.add(createBallButton).size(createBallButton.getWidth()).expandY();
        leftContentTable.row();

        createHoleButton = new ScaleButton("editor-touchpad", "hole", "editor-touchpad", "hole-highlight");
        createHoleButton.addListener(new CreateObjectClickListener("hole", createHoleButton));
        createHoleButton.editorButtonSize();
        leftContentTable.add(createHoleButton).size(createHoleButton.getWidth()).expandY();
        leftContentTable.row();

        createTeleportButton = new ScaleButton("editor-touchpad", "teleport-hole", "editor-touchpad", "teleport-hole-highlight");
        createTeleportButton.addListener(new CreateObjectClickListener("teleport", createTeleportButton));
        createTeleportButton.editorButtonSize();
        leftContentTable.add(createTeleportButton).size(createTeleportButton.getWidth()).expandY();
        leftContentTable.row();

        createFinishButton = new ScaleButton("editor-touchpad", "finish-hole", "editor-touchpad", "finish-hole-highlight");
        createFinishButton.addListener(new CreateObjectClickListener("finish-hole", createFinishButton));
        createFinishButton.editorButtonSize();
        leftContentTable.add(createFinishButton).size(createFinishButton.getWidth()).expandY();
        leftContentTable.row();

        createWallButton = new ScaleButton("editor-touchpad", "wall", "editor-touchpad", "wall-highlight");
        createWallButton.addListener(new CreateObjectClickListener("wall", createWallButton));
        createWallButton.editorButtonSize();
        leftContentTable.add(createWallButton).size(createWallButton.getWidth()).expandY();
        leftContentTable.row();

        // Removal shares the strip's exclusive selection but switches the editor into removing
        // mode instead of creating an object.
        removeButton = new ScaleButton("editor-touchpad", "exit", "editor-touchpad", "exit-highlight");
        removeButton.addListener(new RemoveClickListener(removeButton));
        removeButton.editorButtonSize();
        leftContentTable.add(removeButton).size(removeButton.getWidth()).expandY();
        leftContentTable.row();

        rotateNonClockwiseBtn = new ScaleButton("editor-touchpad", "rotate-non-clockwise");
        // Inserted at index 0 so this listener handles touchDown ahead of any listener already on
        // the button.
        rotateNonClockwiseBtn.getListeners().insert(0, new RotateNonClockwiseClickListener());
        rotateNonClockwiseBtn.editorButtonSize();
        // The top table is a single row with no row() calls; a gap of 0.3% of width separates
        // paired buttons and 3% ends a group, for example 5.76 px versus 57.6 px at 1920 wide.
        topContentTable.add(rotateNonClockwiseBtn).size(rotateNonClockwiseBtn.getWidth()).expandY().padRight(Gdx.graphics.getWidth() * 0.003f);

        rotateClockwiseBtn = new ScaleButton("editor-touchpad", "rotate-clockwise");
        rotateClockwiseBtn.getListeners().insert(0, new RotateClockwiseClickListener());
        rotateClockwiseBtn.editorButtonSize();
        topContentTable.add(rotateClockwiseBtn).size(rotateClockwiseBtn.getWidth()).expandY().padRight(Gdx.graphics.getWidth() * 0.03f);


        toFrontBtn = new ScaleButton("editor-touchpad", "to-front");
        toFrontBtn.addListener(new ToFrontClickListener());
        toFrontBtn.editorButtonSize();
        topContentTable.add(toFrontBtn).size(toFrontBtn.getWidth()).expandY().padRight(Gdx.graphics.getWidth() * 0.03f);

        undoButton = new ScaleButton("editor-touchpad", "undo");
        undoButton.addListener(new UndoClickListener());
        undoButton.editorButtonSize();
        topContentTable.add(undoButton).size(undoButton.getWidth()).expandY().padRight(Gdx.graphics.getWidth() * 0.003f);

        redoButton = new ScaleButton("editor-touchpad", "redo");
        redoButton.addListener(new RedoClickListener());
        redoButton.editorButtonSize();
        topContentTable.add(redoButton).size(redoButton.getWidth()).expandY().padRight(Gdx.graphics.getWidth() * 0.03f);

        copyBtn = new ScaleButton("editor-touchpad", "copy");
        copyBtn.addListener(new CopyClickListener());
        copyBtn.editorButtonSize();
        topContentTable.add(copyBtn).size(copyBtn.getWidth()).expandY().padRight(Gdx.graphics.getWidth() * 0.003f);

        // The paste button gets a second image; CopyClickListener calls pasteBtn.setSelected once
        // something is copied.
        pasteBtn = new ScaleButton("editor-touchpad", "paste-hid", "editor-touchpad", "paste");
        pasteBtn.addListener(new PasteClickListener());
        pasteBtn.editorButtonSize();
        topContentTable.add(pasteBtn).size(pasteBtn.getWidth()).expandY().padRight(Gdx.graphics.getWidth() * 0.03f);

        playButton = new ScaleButton("editor-touchpad", "play");
        playButton.addListener(new PlayClickListener());
        playButton.editorButtonSize();
        topContentTable.add(playButton).size(playButton.getWidth()).expandY().padRight(Gdx.graphics.getWidth() * 0.003f);

        saveButton = new ScaleButton("editor-touchpad", "save");
        saveButton.addListener(new SaveClickListener());
        saveButton.editorButtonSize();
        topContentTable.add(saveButton).size(saveButton.getWidth()).expandY().padRight(Gdx.graphics.getWidth() * 0.003f);



        exitButton = new ScaleButton("editor-touchpad", "menu");
        exitButton.addListener(new ExitClickListener());
        exitButton.editorButtonSize();
        topContentTable.add(exitButton).size(exitButton.getWidth()).expandY().padRight(Gdx.graphics.getWidth() * 0.003f);

        leftButtonGroup.addActor(leftContentTable);
        topButtonGroup.addActor(topContentTable);


        toolButtons = new ScaleButton[]{
                createBallButton, createHoleButton,
                createTeleportButton,
                createFinishButton,
                createWallButton,
                removeButton
        };

        // Only the highlight is set here; createObject is not called until a tool button is
        // clicked.
        createBallButton.setSelected();
    }

    /**
     * Raises both overlay groups within their parent; ToFrontClickListener calls this after
     * raising an object so the controls are raised again above it.
     */
    public void bringToFront() {
        topGroup.toFront();
        leftGroup.toFront();
    }

    public Group getTopGroup() {
        return topGroup;
    }

    public Group getLeftGroup() {
        return leftGroup;
    }

    /**
     * Does not call super, so the panel's own visible flag is unchanged; only the two groups are
     * shown or hidden.
     */
    @Override
    public void setVisible(boolean isVisible) {
        leftGroup.setVisible(isVisible);
        topGroup.setVisible(isVisible);
    }

    /**
     * Turns the selected wall a step every 100 ms while the button is held; the two rotate buttons
     * differ only in the way they turn it.
     */
    abstract class RotateWallListener extends InputListener {

        /**
         * Set back to false on each touchDown and to true on touchUp; the worker loop ends once it
         * reads true.
         */
        private volatile boolean fingerIsOver = false;
        // Counts presses, so a worker left from an earlier quick tap stops when a new press starts.
        private volatile int presses = 0;

        /**
         * Pointer entry is ignored.
         */
        @Override
        public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {

        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            super.touchDragged(event, x, y, pointer);
        }

        /**
         * Returning true makes scene2d send the matching touchUp to this listener; without it the
         * flag that stops the worker would never be set.
         */
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            fingerIsOver = false;
            presses++;
            startRotating();
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            super.touchUp(event, x, y, pointer, button);
            fingerIsOver = true;
        }

        /**
         * The do-while turns the wall at least once, 100 ms after the press. Since the stop check
         * follows each posted turn, a 450 ms hold turns at 100, 200, 300, 400 and 500 ms, which is
         * five turns. Both fields are volatile so this worker thread sees the input thread's
         * writes.
         */
        private void startRotating() {
            final int press = presses;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    do {
                        try {
                            Thread.sleep(100);
                            // The wall is turned on the render thread, between frames.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        turnSelectedWall();
                                        // Each single turn is reported through edit(), as the
                                        // other editing listeners do after a change.
                                        EditorScreen.getInstance().edit();
                                    } catch (Exception e) { e.printStackTrace(); }
                                }
                            });
                        } catch (Exception e) { e.printStackTrace(); }
                    } while (!fingerIsOver && press == presses);
                }
            }).start();
        }

        /**
         * Runs on the render thread; any exception it throws is printed by the catch in the posted
         * runnable, and the hold loop keeps going.
         */
        abstract void turnSelectedWall();
    }

    class RotateNonClockwiseClickListener extends RotateWallListener {
        @Override
        void turnSelectedWall() {
            EditorScreen.getInstance().getSelectedWall().rotateNonClockWise();
        }
    }

    class RotateClockwiseClickListener extends RotateWallListener {
        @Override
        void turnSelectedWall() {
            EditorScreen.getInstance().getSelectedWall().rotateClockWise();
        }
    }

    class ToFrontClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // An exception from any step ends the click silently, so the later steps are then
            // skipped.
            try {
                BaseObject object = EditorScreen.getInstance().getSelectedObject();
                object.bringObjectToFront();
                EditorScreen.getInstance().edit();
                bringToFront();
            } catch (Exception e) {}
        }
    }

    class PasteClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            try {
                BaseObject object = EditorScreen.getInstance().getCopiedObject();
                // The copy is pasted 50 units left of and below the copied object: an object at
                // (300, 200) is pasted at (250, 150).
                EditorScreen.getInstance().pasteObject(object.getX() - 50, object.getY() - 50);
            } catch (Exception e) {}
        }
    }

    class CopyClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            BaseObject object = EditorScreen.getInstance().getSelectedObject();
            // Ball and finish-hole objects are never copied; for them, and with nothing selected,
            // the click has no effect.
            if (object != null && !object.getName().equals("ball") && !object.getName().equals("finish-hole")) {
                pasteBtn.setSelected();
                EditorScreen.getInstance().setCopyObject();
            }
        }
    }

    class PlayClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // prepareLevel runs before the level is handed to the settings and the editor's game
            // screen is shown.
            Level level = EditorScreen.getInstance().getLevel();
            level.prepareLevel();

            Lab.getInstance().sets().setPlayLevel(level);
            Lab.getInstance().showEditorGameScreen();
        }
    }

    class UndoClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            EditorScreen.getInstance().undo();
            // leftButtonGroup is raised within leftGroup after each undo, and likewise after each
            // redo below.
            leftButtonGroup.toFront();
        }
    }

    class RedoClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            EditorScreen.getInstance().redo();
            leftButtonGroup.toFront();
        }
    }

    class RemoveClickListener extends ClickListener {
        private ScaleButton button;

        public RemoveClickListener(ScaleButton button) {
            this.button = button;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Switches the editor to removing mode, then updates the highlights as the create
            // buttons do.
            EditorScreen.getInstance().startRemoving();

            button.setSelected();
            // Compares by reference, so every other tool button is unselected and exactly one
            // strip button stays highlighted.
            for (ScaleButton toolButton : toolButtons) {
                if (toolButton != button) toolButton.unselect();
            }
        }
    }

    class CreateObjectClickListener extends ClickListener {
        private String objectName;
        private ScaleButton button;

        public CreateObjectClickListener(String objectName, ScaleButton button) {
            this.objectName = objectName;
            this.button = button;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The object name given at construction, such as "ball" or "teleport", selects what
            // the editor creates.
            EditorScreen.getInstance().createObject(objectName);

            button.setSelected();
            for (ScaleButton toolButton : toolButtons) {
                if (toolButton != button) toolButton.unselect();
            }
        }
    }

    class SaveClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Saving is left entirely to the editor screen; this listener changes no state of the
            // panel.
            EditorScreen.getInstance().saveChanges();
        }
    }

    class ExitClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Leaving the editor is left to the editor screen; this panel is not hidden here.
            EditorScreen.getInstance().exit();
        }
    }
}
