/*
 * Adds a Wall at (x, y).
 */
package com.albevio.labirinth.screen.editor.screen.command.create;

import com.albevio.labirinth.screen.editor.screen.command.EditCommand;
import com.albevio.labirinth.screen.editor.screen.object.Wall;

/**
 * Создание стенки
 */
public class CreateWallCommand extends EditCommand {
	private Wall wall;
	private float x;
	private float y;
	
	public CreateWallCommand(float x, float y) {
		super();
		this.x = x;
		this.y = y;
	}

	@Override
	public void edit() {
		if (wall == null) {
			wall = new Wall();
		}
		// Unlike the other create commands, (x, y) becomes the wall's lower-left corner and is not
		// used as its centre.
		wall.setPosition(x, y);
		screen.addActor(wall);
		wall.initResizeSupporter();
	}
	
	@Override
	public void performCancel() {
		wall.remove();
	}

}
