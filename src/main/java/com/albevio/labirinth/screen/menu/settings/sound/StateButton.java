/*
 * An image button that toggles between two drawables on each click. Its state is simply which
 * drawable is shown. It starts enabled, and its own flip listener is registered first, so
 * listeners added later see the new state.
 */
package com.albevio.labirinth.screen.menu.settings.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.albevio.labirinth.Images;
import com.albevio.labirinth.ui.ScaleButton;

public class StateButton extends ScaleButton {

	/**
	 * Computed once when the class loads, from the screen width at that moment, so later resizes
	 * do not change it. For example, 640 pixels wide gives 149.
	 */
	public static final float SIZE = Gdx.graphics.getWidth() * 0.2328125f;
	
	private Drawable enabledState, disabledState;
	
	public StateButton(String enabledPack, String enabledRegion, String disabledPack, String disabledRegion) {
		super(enabledPack, enabledRegion);
		setSize(SIZE, SIZE);
		
		enabledState = new TextureRegionDrawable(Images.getInstance().getImage(enabledPack, enabledRegion));
		disabledState = new TextureRegionDrawable(Images.getInstance().getImage(disabledPack, disabledRegion));
		
		setEnabled(true);
		addListener(new SwitchStateClickListener());
	}
	
	public void setEnabled(boolean enabled) {
		if (enabled) {
			setDrawable(enabledState);
		} else {
			setDrawable(disabledState);
		}
	}
	
	// the shown drawable holds the button's state
	public boolean isEnabled() {
		// This is a reference comparison against the stored enabled drawable, so any other
		// drawable set through setDrawable reads as disabled.
		return getDrawable() == enabledState;
	}
	
	class SwitchStateClickListener extends ClickListener {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			setEnabled(!isEnabled());
		}
	}
}
