/*
 * Places the one finish hole of the level, working like the ball command. edit() adds this
 * command's FinishHole centred on (x, y) unless an actor named "finish-hole" already exists. In
 * that case it moves the existing hole to the new centre and passes a MoveActorCommand from the
 * old to the new corner to screen.replaceCommand.
 */
package com.albevio.labirinth.screen.editor.screen.command.create;

import com.albevio.labirinth.screen.editor.screen.command.EditCommand;
import com.albevio.labirinth.screen.editor.screen.command.MoveActorCommand;
import com.albevio.labirinth.screen.editor.screen.object.FinishHole;

/**
 * Создание финишной дырки
 */
public class CreateFinishHoleCommand extends EditCommand {
	private FinishHole finishHole;
	private float x;
	private float y;
	
	public CreateFinishHoleCommand(float x, float y) {
		super();
		this.x = x;
		this.y = y;
	}

	@Override
	public void edit() {
		if (finishHole == null) {
			finishHole = new FinishHole();
		}
		if (screen.getStage().getRoot().findActor("finish-hole") == null) {
			screen.addActor(finishHole);
			finishHole.setPosition(x - finishHole.getWidth() / 2, y - finishHole.getHeight() / 2);
		} else {
			// The lookup name must match the one set in the FinishHole constructor, or a second
			// finish hole would be added.
			finishHole = (FinishHole) screen.getStage().getRoot().findActor("finish-hole");
			float newX = x - finishHole.getWidth() / 2;
			float newY = y - finishHole.getHeight() / 2;
			screen.replaceCommand(new MoveActorCommand(finishHole, finishHole.getX(), finishHole.getY(), newX, newY));
			finishHole.setPosition(newX, newY);
		}
	}
	
	@Override
	public void performCancel() {
		finishHole.remove();
	}

}
