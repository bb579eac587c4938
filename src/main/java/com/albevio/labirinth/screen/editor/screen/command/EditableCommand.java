/*
 * Sets an object's editable flag, and on undo writes the negation of the stored flag rather than a
 * recorded earlier value.
 */
package com.albevio.labirinth.screen.editor.screen.command;

import com.albevio.labirinth.screen.editor.screen.object.BaseObject;

public class EditableCommand extends EditCommand {
    private BaseObject object;
    private boolean editable;
    
    public EditableCommand(BaseObject object, boolean editable) {
        this.object = object;
        this.editable = editable;
    }

    @Override
    public void edit() {
        object.setEditable(editable);
    }

    @Override
    public void performCancel() {
        object.setEditable(!editable);
    }
}
