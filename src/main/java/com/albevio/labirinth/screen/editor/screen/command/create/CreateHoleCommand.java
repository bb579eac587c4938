/*
 * Adds a new Hole centred on (x, y). There is no lookup by name, so any number of holes can be
 * placed.
 */
package com.albevio.labirinth.screen.editor.screen.command.create;

import com.albevio.labirinth.screen.editor.screen.command.EditCommand;
import com.albevio.labirinth.screen.editor.screen.object.Hole;

/**
 * Создание дырки
 */
public class CreateHoleCommand extends EditCommand {
	private Hole hole;
	private float x;
	private float y;
	
	public CreateHoleCommand(float x, float y) {
		super();
		this.x = x;
		this.y = y;
	}

	@Override
	public void edit() {
		// Built once and reused when edit() runs again after performCancel.
		if (hole == null) {
			hole = new Hole();
		}
		hole.setPosition(x - hole.getWidth() / 2, y - hole.getHeight() / 2);
		screen.addActor(hole);
	}
	
	@Override
	public void performCancel() {
		hole.remove();
	}

}
