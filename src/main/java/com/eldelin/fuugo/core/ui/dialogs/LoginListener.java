/*
 * Callbacks for a dialog appearing and for it being cancelled or dismissed.
 */
package com.eldelin.fuugo.core.ui.dialogs;

public interface LoginListener {
	public void onShown();
	public void onCancel();
}
