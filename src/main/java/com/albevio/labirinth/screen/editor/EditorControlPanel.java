/*
 * Editor pause overlay: a full-screen shadow with a left column that holds a lined background and
 * a top-aligned table of ten square buttons for creating balls, holes, teleports, finish holes and
 * walls, removing, undo, redo, playing and exiting. The listeners forward to the EditorScreen
 * singleton, and play also to Lab. show and hide keep the isVisible flag and switch the editor's
 * create mode off and on, and hide also detaches the panel from its parent; play and exit call
 * hide before leaving the editor.
 */
package com.albevio.labirinth.screen.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.screen.game.level.Level;
import com.albevio.labirinth.ui.ScaleButton;

public class EditorControlPanel extends Group{

    /**
     * Own visibility flag returned by the isVisible override, kept apart from the actor's visible
     * property.
     */
    private boolean isVisible;

    private TextureRegion darkShadow = Images.getInstance().getImage("common", "dark-shadow");

    private Group buttonGroup;

    public EditorControlPanel() {
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        initButtonGroup();
        initControls();
    }

    private void initButtonGroup() {
        buttonGroup = new Group();
        // The column is 12.03% of the screen width, about 130 px on a 1080 px screen, over the
        // full panel height.
        buttonGroup.setSize(Gdx.graphics.getWidth() * 0.1203f, getHeight());
        addActor(buttonGroup);

        Image lining = new Image(Images.getInstance().getImage("game-jpg", "pause-lining"));
        lining.setSize(buttonGroup.getWidth(), buttonGroup.getHeight());
        buttonGroup.addActor(lining);
    }

    private void initControls() {
        Table controls = new Table();
        // Filling the column and aligning to the top lets expandY share the spare height among the
        // rows.
        controls.setFillParent(true);
        controls.top();

        ScaleButton createBallBtn = new ScaleButton("editor-icons", "ball");
        createBallBtn.addListener(new CreateObjectClickListener("ball"));
        createBallBtn.smallButtonSize();
        // smallButtonSize runs before the cell is sized, so the cell copies the button's width
        // into a square cell.
        controls.add(createBallBtn).size(createBallBtn.getWidth()).expandY();
        controls.row();

        ScaleButton createHoleBtn = new ScaleButton("editor-icons", "hole");
        createHoleBtn.addListener(new CreateObjectClickListener("hole"));
        createHoleBtn.smallButtonSize();
        controls.add(createHoleBtn).size(createHoleBtn.getWidth()).expandY();
        controls.row();

        ScaleButton createTeleportBtn = new ScaleButton("editor-icons", "teleport");
        createTeleportBtn.addListener(new CreateObjectClickListener("teleport"));
        createTeleportBtn.smallButtonSize();
        controls.add(createTeleportBtn).size(createTeleportBtn.getWidth()).expandY();
        controls.row();

        ScaleButton createFinishBtn = new ScaleButton("editor-icons", "finish-hole");
        createFinishBtn.addListener(new CreateObjectClickListener("finish-hole"));
        createFinishBtn.smallButtonSize();
        controls.add(createFinishBtn).size(createFinishBtn.getWidth()).expandY();
        controls.row();

        ScaleButton createWallBtn = new ScaleButton("editor-icons", "wall");
        createWallBtn.addListener(new CreateObjectClickListener("wall"));
        createWallBtn.smallButtonSize();
        controls.add(createWallBtn).size(createWallBtn.getWidth()).expandY();
        controls.row();

        ScaleButton removeBtn = new ScaleButton("editor-icons", "remove");
        removeBtn.addListener(new RemoveClickListener());
        removeBtn.smallButtonSize();
        controls.add(removeBtn).size(removeBtn.getWidth()).expandY();
        controls.row();

        ScaleButton undoBtn = new ScaleButton("editor-icons", "backward");
        undoBtn.addListener(new UndoClickListener());
        undoBtn.smallButtonSize();
        controls.add(undoBtn).size(undoBtn.getWidth()).expandY();
        controls.row();

        ScaleButton redoBtn = new ScaleButton("editor-icons", "forward");
        redoBtn.addListener(new RedoClickListener());
        redoBtn.smallButtonSize();
        controls.add(redoBtn).size(redoBtn.getWidth()).expandY();
        controls.row();

        ScaleButton playBtn = new ScaleButton("game", "pause-continue-button");
        playBtn.addListener(new PlayClickListener());
        playBtn.smallButtonSize();
        controls.add(playBtn).size(playBtn.getWidth()).expandY();
        controls.row();

        ScaleButton exitBtn = new ScaleButton("game", "pause-menu-button");
        exitBtn.addListener(new ExitClickListener());
        exitBtn.smallButtonSize();
        controls.add(exitBtn).size(exitBtn.getWidth()).expandY();

        buttonGroup.addActor(controls);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(getColor());
        // The shadow covers the whole screen whatever this group's position, tinted by the group's
        // colour.
        batch.draw(darkShadow, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        super.draw(batch, parentAlpha);
    }

    public void show() {
        // Only raises and flags the panel; it must already be on a stage to appear.
        toFront();
        isVisible = true;

        // Create mode stays off while the panel is up, and hide turns it back on.
        EditorScreen.getInstance().setCreateMode(false);
    }

    public void hide() {
        // Pending actions are dropped before the panel leaves its parent.
        clearActions();
        isVisible = false;
        remove();

        EditorScreen.getInstance().setCreateMode(true);
    }

    @Override
    public boolean isVisible() {
        return isVisible;
    }

    class CreateObjectClickListener extends ClickListener {

        private String objectName;

        public CreateObjectClickListener(String objectName) {
            this.objectName = objectName;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The name given to the button, such as wall, picks the object the editor creates.
            EditorScreen.getInstance().createObject(objectName);
        }
    }

    class RemoveClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            EditorScreen.getInstance().startRemoving();
        }
    }

    class ExitClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // hide runs first, so visibility and create mode are reset before the map is saved and
            // the editor is left.
            hide();
            EditorScreen.getInstance().saveMapAndExit();
        }
    }

    class PlayClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            hide();
            Level level = EditorScreen.getInstance().getLevel();
            // The edited level is prepared and stored as the level to play before the editor game
            // screen is shown.
            level.prepareLevel();
            Lab.getInstance().sets().setPlayLevel(level);

            Lab.getInstance().showEditorGameScreen();
        }
    }

    class UndoClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Create mode is switched off before the undo, and afterwards the button column is
            // moved to the top of this panel's children.
            EditorScreen.getInstance().setCreateMode(false);
            EditorScreen.getInstance().undo();
            buttonGroup.toFront();
        }
    }

    class RedoClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Same order as undo: create mode off, redo, then the button column to the front.
            EditorScreen.getInstance().setCreateMode(false);
            EditorScreen.getInstance().redo();
            buttonGroup.toFront();
        }
    }

}
