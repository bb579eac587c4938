/*
 * Places the one ball of the level. edit() either adds this command's Ball centred on (x, y), or,
 * when an actor named "ball" is already on the stage, moves that actor there and hands a
 * MoveActorCommand to screen.replaceCommand.
 */
package com.albevio.labirinth.screen.editor.screen.command.create;

import com.albevio.labirinth.screen.editor.screen.command.EditCommand;
import com.albevio.labirinth.screen.editor.screen.command.MoveActorCommand;
import com.albevio.labirinth.screen.editor.screen.object.Ball;

/**
 * Создание шарика
 */
public class CreateBallCommand extends EditCommand {
	private Ball ball;
	private float x;
	private float y;
	
	public CreateBallCommand(float x, float y) {
		super();
		this.x = x;
		this.y = y;
	}

	@Override
	public void edit() {
		// The Ball is built once and kept, so running edit() again after performCancel re-adds the
		// same actor.
		if (ball == null) {
			ball = new Ball();
		}
		if (screen.getStage().getRoot().findActor("ball") == null) {
			screen.addActor(ball);
			// The position is the lower-left corner, so half the size is subtracted to centre the
			// ball on the click; e.g. a width of 40 at x=100 gives x=80.
			ball.setPosition(x - ball.getWidth() / 2, y - ball.getHeight() / 2);
		} else {
			// An existing ball is reused instead of adding a second one, so the level keeps at
			// most one actor named "ball".
			ball = (Ball) screen.getStage().getRoot().findActor("ball");
			float newX = x - ball.getWidth() / 2;
			float newY = y - ball.getHeight() / 2;
			screen.replaceCommand(new MoveActorCommand(ball, ball.getX(), ball.getY(), newX, newY));
			ball.setPosition(newX, newY);
		}
	}
	
	@Override
	public void performCancel() {
		ball.remove();
	}

}
