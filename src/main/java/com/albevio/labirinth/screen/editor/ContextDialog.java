/*
 * Full-screen editor popup that dims the screen and offers either a single paste action or copy,
 * delete and bring-to-front actions for one editor object. create builds it, grows it from scale 0
 * about its centre and registers it with Lab as the active dialog. Each button listener then calls
 * hideDialog, which shrinks it, unregisters it, turns editor create mode back on and finally
 * returns it to the libGDX pool. Callers set the click position and the target object before the
 * buttons are used.
 */
package com.albevio.labirinth.screen.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Pools;
import com.albevio.labirinth.DialogInterface;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.Lab;
import com.albevio.labirinth.screen.editor.screen.command.DeleteCommand;
import com.albevio.labirinth.screen.editor.screen.object.BaseObject;
import com.albevio.labirinth.screen.menu.settings.ButtonPanel;

public class ContextDialog extends Group implements DialogInterface {

    private static final TextureRegion DARK_SHADOW =
            Images.getInstance().getImage("common", "dark-shadow");

    private ButtonPanel copyPanel;
    private ButtonPanel deletePanel;
    private ButtonPanel bringToFrontPanel;
    private ButtonPanel pastePanel;

    private Table panelsTable;

    private BaseObject baseObject;

    private float xPos;
    private float yPos;

    private HideRunnable hideRunnable = new HideRunnable();

    /**
     * Holds the state that isDialogVisible reports; it turns false as soon as hideDialog starts,
     * while the actor is still shrinking on screen.
     */
    private boolean isVisible = false;

    public ContextDialog(boolean showPasteBtn) {
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        initPanelAndButtons(showPasteBtn);
    }

    private void initPanelAndButtons(boolean isPasteActivated) {
        // Gap between panels is 1.6% of the screen height, 30.72 px on a 1920 px screen.
        float panelPad = Gdx.graphics.getHeight() * 0.016f;
        panelsTable = new Table();
        // The table is tall enough for three panels and the two gaps between them, and its top
        // edge sits at 70% of the screen height; in paste mode the single panel is centred in that
        // same area by the table's default alignment.
        panelsTable.setSize(Gdx.graphics.getWidth(),
                ButtonPanel.PANEL_HEIGHT * 3 + panelPad * 2);
        panelsTable.setY(
                Gdx.graphics.getHeight() * 0.7f - panelsTable.getHeight()
        );

        if (isPasteActivated) {
            pastePanel = new ButtonPanel();
            pastePanel.addButtonListener(new PasteClickListener());

            panelsTable.add(pastePanel).space(panelPad).row();

            pastePanel.setText("Вставить");
        } else {

            copyPanel = new ButtonPanel();
            copyPanel.addButtonListener(new CopyClickListener());

            panelsTable.add(copyPanel).space(panelPad).row();

            deletePanel = new ButtonPanel();
            deletePanel.addButtonListener(new DeleteClickListener());

            panelsTable.add(deletePanel).space(panelPad).row();

            bringToFrontPanel = new ButtonPanel(true);
            bringToFrontPanel.addButtonListener(new BringToFrontClickListener());

            panelsTable.add(bringToFrontPanel).space(panelPad).row();

            copyPanel.setText("Копировать");
            deletePanel.setText("Удалить");
            bringToFrontPanel.setText("На передний план");
        }
        addActor(panelsTable);
    }

    @Override
    public void setVisible(boolean visible) {
        isVisible = visible;

        // Raising to front keeps the dialog above actors that were added after it.
        toFront();
        super.setVisible(visible);
    }

    @Override
    public void hideDialog() {
        // The scale-down plays before the actor is hidden and removed, and the pool release runs
        // last, after the actor has left the stage. Taps pass through it while it shrinks.
        addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.2f),
                Actions.hide(), Actions.removeActor(), Actions.run(hideRunnable)));
        setTouchable(Touchable.disabled);

        isVisible = false;

        unsetInterface();

        // Restores editor create mode as the dialog goes away.
        EditorScreen.getInstance().setCreateMode(true);
    }

    @Override
    public void unsetInterface() {
        Lab.getInstance().unsetDialogInterface();
    }

    @Override
    public boolean isDialogVisible() {
        return isVisible;
    }

    public static ContextDialog create(boolean isPasteActivated) {
        ContextDialog cd = new ContextDialog(isPasteActivated);
        cd.setVisible(true);
        cd.setScale(0);
        // A centred origin makes the scale-up and the later scale-down grow and shrink about the
        // screen middle instead of the corner.
        cd.setOrigin(cd.getWidth() / 2, cd.getHeight() / 2);

        cd.addAction(Actions.scaleTo(1, 1, 0.2f));

        Lab.getInstance().setDialogInterface(cd);

        return cd;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The shadow takes the group's colour, alpha included, so it follows any colour change on
        // the dialog.
        batch.setColor(getColor());
        batch.draw(DARK_SHADOW, 0, 0, getWidth(), getHeight());

        super.draw(batch, parentAlpha);
    }

    public void setClickPosition(float x, float y) {
        xPos = x;
        yPos = y;
    }

    public void setBaseObject(BaseObject baseObject) {
        this.baseObject = baseObject;
    }

    class PasteClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Hides first, then pastes at the position stored by setClickPosition.
            hideDialog();
            EditorScreen.getInstance().pasteObject(xPos, yPos);
        }
    }

    class CopyClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            hideDialog();
        }
    }

    class DeleteClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The delete runs as an editor command, so setBaseObject must have been called first
            // because the target comes from that field.
            EditorScreen.getInstance().performCommand(new DeleteCommand(baseObject));
            hideDialog();
        }
    }

    class BringToFrontClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Reorders the target among its parent's children; setBaseObject must already have
            // been called.
            baseObject.toFront();
            hideDialog();
        }
    }
    class HideRunnable implements Runnable {
        @Override
        public void run() {
            Pools.free(ContextDialog.this);
        }
    }
}
