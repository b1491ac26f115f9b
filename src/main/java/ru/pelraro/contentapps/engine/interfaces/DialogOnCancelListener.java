/*
 * Single-method callback, onCancelDialog, that an implementer supplies to react to a dialog being
 * cancelled.
 */
package ru.pelraro.contentapps.engine.interfaces;

public interface DialogOnCancelListener {

	public void onCancelDialog();
	
}
