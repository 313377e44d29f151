/*
 * Callbacks for a dialog's accept and reject buttons.
 */
package com.eldelin.fuugo.core.ui.dialogs;

public interface DialogActionListener {
	public void onAccept();
	public void onReject();
}
