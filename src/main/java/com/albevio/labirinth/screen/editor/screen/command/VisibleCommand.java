/*
 * Shows or hides an object through setObjectVisible. Undo applies the opposite of the stored flag
 * rather than a recorded previous state.
 */
package com.albevio.labirinth.screen.editor.screen.command;

import com.albevio.labirinth.screen.editor.screen.object.BaseObject;

public class VisibleCommand extends EditCommand {
    private BaseObject object;
    private boolean isVisible;

    public VisibleCommand(BaseObject object, boolean isVisible) {
        this.object = object;
        this.isVisible = isVisible;
    }

    @Override
    public void edit() {
        object.setObjectVisible(isVisible);
    }

    @Override
    public void performCancel() {
        object.setObjectVisible(!isVisible);
    }

}
