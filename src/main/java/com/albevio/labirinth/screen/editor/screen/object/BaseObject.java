/*
 * Base scene2d Image for the level objects placed in the editor, with the object's settings kept
 * in an ObjectConfig stored as the actor's user object. The listeners added in the constructor do
 * the editing: a click deletes the object in remove mode, a left-button drag or keys move or
 * resize it, the mouse wheel rotates it, and any touch selects it in the EditorScreen singleton.
 * Moves, rotations, deletions and flag changes are passed to that screen as commands. A wheel
 * rotation is committed from act() only after 500 ms without further scrolling. Visibility and the
 * edit lock are stored as the string properties "invisible" and "editable" in the config.
 */
package com.albevio.labirinth.screen.editor.screen.object;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.screen.editor.EditorBackground;
import com.albevio.labirinth.screen.editor.EditorDialog;
import com.albevio.labirinth.screen.editor.EditorScreen;
import com.albevio.labirinth.screen.editor.screen.command.DeleteCommand;
import com.albevio.labirinth.screen.editor.screen.command.EditableCommand;
import com.albevio.labirinth.screen.editor.screen.command.MoveActorCommand;
import com.albevio.labirinth.screen.editor.screen.command.RotateActorCommand;
import com.albevio.labirinth.screen.editor.screen.command.VisibleCommand;
import com.albevio.labirinth.screen.game.ObjectConfig;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Базовый редактируемый объект
 *
 */
public class BaseObject extends Image {
	//Возможно ли вращение
	protected boolean allowRotation = false;
	//Удаляемый объект
	protected boolean removeMode;
	//Перетаскиваемый объект
	protected boolean dragMode;
	//Объект кликнут
	private boolean isObjectClicked = false;
	//Кастомное условие нахождения объекта выше всех остальных
	protected boolean isOnFront = false;
	//Попап меню
	private static JPopupMenu popupMenu;
	//Состояние вращения колесиком мыши
	private boolean rotated;
	/**
	 * Rotation before the first wheel step of the current burst; it becomes the old angle of the
	 * RotateActorCommand.
	 */
	private float startAngle;
	/**
	 * Time in ms of the latest wheel step, which checkFixRotation measures the pause from.
	 */
	private long lastRotationTime;
	
	public void setObjectClicked(boolean isObjectClicked) {
		this.isObjectClicked = isObjectClicked;
	}
	
	public void setRemoveMode(boolean removeMode) {
		this.removeMode = removeMode;
	}
	
	public void setDragMode(boolean dragMode) {
		this.dragMode = dragMode;
	}
	
	/**
	 * Параметры объекта
	 */
	public ObjectConfig getConfig() {
		// Casts the user object, so it throws ClassCastException if setUserObject was given
		// anything other than an ObjectConfig; setName, updateVisibility and isEditable all go
		// through here.
		return (ObjectConfig) getUserObject();
	}
	
	public BaseObject() {
		super();
		// Default 50x50 size and ball texture; subclasses set their own name, size and drawable
		// after super().
		setWidth(50);
		setHeight(50);
		setDrawable(new TextureRegionDrawable(Images.getInstance().getBall()));
		addListener(new RotateListener());
		addListener(new RemoveListener());
		addListener(new DragListener());
		addListener(new RightMouseClickListener());
		// Set last. The setUserObject override immediately runs updateVisibility on this new
		// config.
		setUserObject(new ObjectConfig());
		
	}
	
	@Override
	public void setName(String name) {
		// getConfig must already return a config, so this works only once the constructor has set
		// the user object; subclasses call it after super().
		super.setName(name);
		getConfig().name = name;
	}
	
	/**
	 * Скрыть попап
	 */
	public static void hidePopupMenu() {
		// popupMenu is static and shared by all objects; while it is null this does nothing.
		if (popupMenu != null) {
			popupMenu.setVisible(false);
		}
	}
	
	@Override
	public void setUserObject(Object userObject) {
		// Replacing the config re-applies the tint from its invisible flag at once.
		super.setUserObject(userObject);
		updateVisibility();
	}
	
	/**
	 * Обработчик удаления
	 *
	 */
	class RemoveListener extends ClickListener {

		@Override
		public void clicked(InputEvent event, float x, float y) {
			// Only acts while removeMode is set; the deletion is sent as a DeleteCommand through
			// performCommand and does not remove the actor directly.
			if (removeMode) {
				EditorScreen.getInstance().performCommand(new DeleteCommand(BaseObject.this));
			}
		}
		
	}
	
	/**
	 * Обработчик перетаскивания
	 *
	 */
	class DragListener extends InputListener {
		/**
		 * Drag start position, used as the from-point of the MoveActorCommand on touchUp.
		 */
		private float startX;
		private float startY;
		/**
		 * Set by any drag event, so a plain click records no move.
		 */
		private boolean moved;
		
		/**
		 * Offset from the actor's corner to the grab point in stage coordinates, so the object
		 * keeps its grip instead of jumping its corner to the pointer; e.g. a corner at (100, 80)
		 * grabbed at (110, 95) gives dx=10 and dy=15.
		 */
		private float dx;
		private float dy;
		/**
		 * Reused for every conversion to avoid allocating per event.
		 */
		private Vector2 tmpVector = new Vector2();

		@Override
		public boolean touchDown(InputEvent event, float x, float y,
				int pointer, int button) {
			// Only the left button (0) starts a drag, and only if the event was not stopped
			// already and the object is not locked. Returning true makes this listener receive the
			// following touchDragged and touchUp for this pointer.
			if (!event.isStopped() && button == 0 && isEditable()) {
				event.stop();
				moved = false;
				startX = getX();
				startY = getY();
				tmpVector.set(x, y);
				tmpVector = localToStageCoordinates(tmpVector);
				dx = tmpVector.x - getX();
				dy = tmpVector.y - getY();
				return true;
			}
			return false;
		}
		@Override
		public void touchDragged(InputEvent event, float x, float y,
				int pointer) {
			tmpVector.set(x, y);
			moved = true;
			tmpVector = localToStageCoordinates(tmpVector);
			// The move is refused when the pointer leaves the area inside the border walls. That
			// happens when x is below PADDING+WALL_SIZE or at least the screen width minus
			// WALL_SIZE, or y is below WALL_SIZE or above the height minus (PADDING+WALL_SIZE).
			// The test uses the pointer and not the actor's edges, so part of the object can still
			// reach past the border.
			if (!(tmpVector.x<EditorBackground.PADDING+EditorBackground.WALL_SIZE ||tmpVector.x>=Gdx.graphics.getWidth()-EditorBackground.WALL_SIZE || tmpVector.y>Gdx.graphics.getHeight()-(EditorBackground.PADDING+EditorBackground.WALL_SIZE) || tmpVector.y<EditorBackground.WALL_SIZE)) {
				setPosition(tmpVector.x - dx, tmpVector.y - dy);
				isObjectClicked = false;
			}
			// Called on every drag event, including ones where the position was refused.
			EditorScreen.getInstance().edit();
		}
		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer,
				int button) {
			if (moved) {
				// One MoveActorCommand covers the whole drag from the start to the final position.
				// It is recorded with addCommand while the actor already stands at its new place.
				EditorScreen.getInstance().addCommand(new MoveActorCommand(BaseObject.this, startX, startY, getX(), getY()));
			}
			isObjectClicked = false;
		}
		
		
		@Override
		public boolean keyDown(InputEvent event, int keycode) {
			// Locked objects ignore keys.
			if (!isEditable()) {
				return false;
			}
			// Arrow keys resize by 5 units, with UP and RIGHT growing and DOWN and LEFT shrinking,
			// and W/A/S/D move by 5 units. These changes are not recorded as commands and the size
			// is not clamped, so e.g. a 10-high object pressed DOWN three times reaches -5.
			switch (keycode) {
			case Keys.UP:
				setSize(getWidth(), getHeight() + 5);
				break;
			case Keys.DOWN:
				setSize(getWidth(), getHeight() - 5);
				break;
			case Keys.LEFT:
				setSize(getWidth() - 5, getHeight());
				break;
			case Keys.RIGHT:
				setSize(getWidth() + 5, getHeight());
				break;
			case Keys.A:
				setPosition(getX() - 5, getY());
				break;
			case Keys.D:
				setPosition(getX() + 5, getY());
				break;
			case Keys.S:
				setPosition(getX(), getY() - 5);
				break;
			case Keys.W:
				setPosition(getX(), getY() + 5);
				break;
			}
			return super.keyDown(event, keycode);
		}
		@Override
		public void enter(InputEvent event, float x, float y, int pointer,
				Actor fromActor) {
			// Hovering gives this object the keyboard focus, so the keys above act on the object
			// under the pointer.
			getStage().setKeyboardFocus(BaseObject.this);
		}
	}
	
	/**
	 * Обработчик вращения колесика мыши
	 *
	 */
	class RotateListener extends InputListener {
		@Override
		public boolean mouseMoved(InputEvent event, float x, float y) {
			// Moving the mouse over the object routes both wheel and key events to it.
			getStage().setScrollFocus(BaseObject.this);
			getStage().setKeyboardFocus(BaseObject.this);
			return super.mouseMoved(event, x, y);
		}
		@Override
		public boolean scrolled(InputEvent event, float x, float y, float amountX, float amount) {
			
			// Only the first wheel step of a burst stores startAngle, so the final command spans
			// the whole burst.
			if (!rotated) {
				startAngle = getRotation();
			}
			rotated = true;
			// Each wheel unit turns the object by 3 degrees; e.g. an amount of 2 adds 6, and a
			// negative amount turns it the other way.
			setRotation(getRotation() + amount * 3);
			lastRotationTime = System.currentTimeMillis();
			
			return super.scrolled(event, x, y, amountX, amount);
		}
	}
	
	/**
	 * Убеждается, что угол поворота зафиксирован после последнего изменения
	 */
	private long currentRotationTime;
	/**
	 * Each frame checks whether a wheel burst has ended before the normal actions run.
	 */
	@Override
	public void act(float delta) {
		checkFixRotation();
		super.act(delta);
	}
	
	private void checkFixRotation() {
		if (rotated) {
			currentRotationTime = System.currentTimeMillis();
			// A pause of 500 ms ends the burst; e.g. with the last step at t=1000, the first frame
			// at t≥1500 records one RotateActorCommand from startAngle to the current angle. It
			// then plays a 0.1 s grow to 1.1 and a 0.1 s shrink back as a visual cue.
			if (currentRotationTime - lastRotationTime >= 500) {
				rotated = false;
				
				currentRotationTime = System.currentTimeMillis();
				lastRotationTime = System.currentTimeMillis();
				//Добавление поворота в список комманд
				EditorScreen.getInstance().addCommand(new RotateActorCommand(this, startAngle, getRotation()));
				addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.1f), Actions.scaleTo(1, 1, 0.1f)));
			}
		}
	}
	
	/**
	 * Converts the editor x to the unpadded field by scaling with width/(width-PADDING) and then
	 * subtracting PADDING; e.g. with a width of 800 and PADDING 80 the scale is 800/720, so x=360
	 * maps to 400-80=320.
	 */
	public float getOriginalX(){
		float newWidth=Gdx.graphics.getWidth()-(EditorBackground.PADDING);
		float scaleProp=Gdx.graphics.getWidth()/newWidth;
		float newX=getX()*scaleProp;
		return newX-EditorBackground.PADDING;
	}
	/**
	 * Uses the same kind of ratio on the height, but no offset is subtracted from y.
	 */
	public float getOriginalY(){
		float newHeight=Gdx.graphics.getHeight()-(EditorBackground.PADDING);
		float scaleProp=Gdx.graphics.getHeight()/newHeight;
		return getY()*scaleProp;
	}
	/**
	 * Same kind of ratio, but the reduced width also loses two WALL_SIZE_SCALE, so the factor is
	 * larger than getXScaleOriginal's.
	 */
	public float getXScaleDouble(){
		float newWidth=Gdx.graphics.getWidth()-(EditorBackground.PADDING+EditorBackground.WALL_SIZE_SCALE*2);
		float scaleProp=Gdx.graphics.getWidth()/newWidth;
		return scaleProp;
	}
	public float getYScaleDouble(){
		float newHeight=Gdx.graphics.getHeight()-(EditorBackground.PADDING+EditorBackground.WALL_SIZE_SCALE*2);
		float scaleProp=Gdx.graphics.getHeight()/newHeight;
		return scaleProp;
	}
	
	public float getXScaleOriginal(){
		float newWidth=Gdx.graphics.getWidth()-(EditorBackground.PADDING);
		float scaleProp=Gdx.graphics.getWidth()/newWidth;
		return scaleProp;
	}
	public float getYScaleOriginal(){
		float newHeight=Gdx.graphics.getHeight()-(EditorBackground.PADDING);
		float scaleProp=Gdx.graphics.getHeight()/newHeight;
		return scaleProp;
	}	
	/**
	 * Добавляет возможность перенести объект на передний план или назад
	 */
	public void bringObjectToFront(){
		// Toggles the object between the front and the back of its parent's draw order. The first
		// call brings it forward and the next sends it back, with isOnFront tracking only this
		// method's calls.
		if(isOnFront){
			isOnFront=false;
			toBack();
			
		}
		else{
			isOnFront=true;
			toFront();
		}
	}
	
	/**
	 * Нажатие на объекте: выбирает объект. Содержит построение попап-меню
	 *
	 */
	class RightMouseClickListener extends InputListener {
		
		@Override
		public boolean touchDown(InputEvent event, float x, float y,
				int pointer, int button) {
			// A touch-down with any button selects the object; returning true also claims touchUp
			// for this listener.
			EditorScreen.getInstance().setSelectedObject(BaseObject.this);
			return true;
			
		}
		
		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer,
				int button) {
		}
		
		private void showPopupMenu() {
		}
		
		private JPopupMenu createPopupMenu() {
			// Builds a new Swing menu whose item listeners all act on the enclosing object; the
			// lock and invisible checkboxes start from the current config values.
			JPopupMenu toReturn = new JPopupMenu();
			JMenuItem copyItem = new JMenuItem("Копировать");
			copyItem.addActionListener(new CopyListener());
			toReturn.add(copyItem);
			JMenuItem deleteItem = new JMenuItem("Удалить");
			deleteItem.addActionListener(new DeleteListener());
			toReturn.add(deleteItem);
			
			JCheckBoxMenuItem editableItem = new JCheckBoxMenuItem("Запретить редактирование");
			editableItem.addActionListener(new EditableListener());
			editableItem.setSelected(!isEditable());
			toReturn.add(editableItem);
			JCheckBoxMenuItem visibleItem = new JCheckBoxMenuItem("Невидимый");
			// Checked only when the invisible property is the exact string "true".
			visibleItem.setSelected(getConfig().getProperty("invisible").equals("true"));
			visibleItem.addActionListener(new VisibleListener(visibleItem));
			toReturn.add(visibleItem);
			
			JMenuItem toFront = new JMenuItem("На передний план");
			toFront.addActionListener(new FrontListener());
			toReturn.add(toFront);
			
			return toReturn;
		}
		
		
		class EditableListener implements ActionListener {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Toggles the lock by issuing an EditableCommand with the opposite of the current
				// state.
				EditorScreen.getInstance().performCommand(new EditableCommand(BaseObject.this, !isEditable()));
				
			}
			
		}
		
		class FrontListener implements ActionListener {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				toFront();
				
			}
			
		}
		
		class VisibleListener implements ActionListener {
			private JCheckBoxMenuItem checkbox;
			
			public VisibleListener(JCheckBoxMenuItem checkbox) {
				super();
				this.checkbox = checkbox;
			}

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Swing flips the checkbox before actionPerformed, so isSelected is the new
				// invisible state and its negation is the visible flag passed to VisibleCommand.
				EditorScreen.getInstance().performCommand(new VisibleCommand(BaseObject.this, !checkbox.isSelected()));
				
			}
			
		}
		
		class DeleteListener implements ActionListener {

			@Override
			public void actionPerformed(ActionEvent e) {
				EditorScreen.getInstance().performCommand(new DeleteCommand(BaseObject.this));
			}
			
		}
		
		class CopyListener implements ActionListener {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Copy only stores this object in the last EditorDialog; nothing is added to the
				// stage here.
				EditorDialog.getLastInstance().setCopyObject(BaseObject.this);
			}
			
		}
		
	}

	public void setObjectVisible(boolean visible) {
		// Stores the inverse of visible as the string "true" or "false" under invisible, then
		// re-applies the tint.
		if (visible) {
			getConfig().setProperty("invisible", "false");
		} else {
			getConfig().setProperty("invisible", "true");
		}
		updateVisibility();
	}

	public void updateVisibility() {
		// Only the exact string "true" dims the object to 20% alpha; any other value restores
		// opaque white.
		if (getConfig().getProperty("invisible").equals("true") ) {
			setColor(new Color(1, 1, 1, 0.2f));
		} else {
			setColor(Color.WHITE);
		}
		
	}
	
	public void setEditable(boolean editable) {
		// Stored as "true" or "false" by string concatenation.
		getConfig().setProperty("editable", "" + editable);
	}
	
	public boolean isEditable() {
		// An empty value also counts as editable; any other value, such as "false", locks the
		// object.
		return getConfig().getProperty("editable").equals("true")|| getConfig().getProperty("editable").equals("");
	}
	
}
