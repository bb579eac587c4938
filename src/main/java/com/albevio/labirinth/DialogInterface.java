/*
 * Contract for checking whether a dialog is visible, hiding it and detaching the implementation.
 */
package com.albevio.labirinth;

public interface DialogInterface {
	public boolean isDialogVisible();
	public void hideDialog();
	public void unsetInterface();
}
