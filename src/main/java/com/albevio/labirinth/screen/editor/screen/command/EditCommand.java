/*
 * The base for undoable editor operations: edit applies a change and cancelCommand reverts it
 * through performCancel, then records that it was reverted.
 */
package com.albevio.labirinth.screen.editor.screen.command;

import com.albevio.labirinth.screen.editor.EditorScreen;

/**
 * Any editing command
 */
public abstract class EditCommand{
    protected boolean canceled;
    /**
     * This must be set before edit or undo for subclasses that use the screen, such as delete and
     * paste.
     */
    protected EditorScreen screen;

    public void setScreen(EditorScreen screen) {
        this.screen = screen;
    }

    public void cancelCommand(){
        performCancel();
        canceled = true;
    }

    public void reset(){
        canceled = false;
    }

    public abstract void edit();

    public abstract void performCancel();

    public boolean isCancelled() {
        return canceled;
    }
}
