/*
 * Callback contract with a single no-argument method for reacting to a dialog being cancelled.
 */
package ru.vellavio.mailsport.interfaces;

public interface DialogOnCancelListener {
	void onCancelDialog();
}
