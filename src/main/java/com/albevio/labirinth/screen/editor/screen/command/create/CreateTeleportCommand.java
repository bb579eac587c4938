/*
 * Adds a Teleport centred on (x, y). There is no lookup by name, so several teleports can exist at
 * once.
 */
package com.albevio.labirinth.screen.editor.screen.command.create;

import com.albevio.labirinth.screen.editor.screen.command.EditCommand;
import com.albevio.labirinth.screen.editor.screen.object.Teleport;

/**
 * Создание телепорта
 */
public class CreateTeleportCommand extends EditCommand {
	private Teleport teleport;
	private float x;
	private float y;
	
	public CreateTeleportCommand(float x, float y) {
		super();
		this.x = x;
		this.y = y;
	}

	@Override
	public void edit() {
		if (teleport == null) {
			teleport = new Teleport();
		}
		teleport.setPosition(x - teleport.getWidth() / 2, y - teleport.getHeight() / 2);
		screen.addActor(teleport);
		// Called only after the teleport has been positioned and added to the screen.
		teleport.initTeleportSupporter();
	}
	
	@Override
	public void performCancel() {
		teleport.remove();
	}

}
