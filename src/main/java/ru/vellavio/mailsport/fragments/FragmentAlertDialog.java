/*
 * A DialogFragment that shows an AlertDialog built from a builder passed in through setBuilder
 * before it is shown; both setters return this so calls can be chained.
 */
package ru.vellavio.mailsport.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class FragmentAlertDialog extends DialogFragment {
	
	private AlertDialog.Builder dialogBuilder;

	public static FragmentAlertDialog newInstance() {
		FragmentAlertDialog af = new FragmentAlertDialog();
        return af;
    }
	
	/**
	 * The builder lives only in this field, not in the arguments, so an instance recreated by the
	 * system has none.
	 */
	public FragmentAlertDialog setBuilder(AlertDialog.Builder builder) {
		this.dialogBuilder = builder;
		return this;
	}

	public FragmentAlertDialog setFADCancelable(boolean cancelable){
		this.setCancelable(cancelable);
		return this;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Recreated by the system (rotation, restore) without its builder: it goes, unshown.
		if (dialogBuilder == null) {
			setShowsDialog(false);
			dismissAllowingStateLoss();
			return null;
		}
		return dialogBuilder.create();
    }
}
