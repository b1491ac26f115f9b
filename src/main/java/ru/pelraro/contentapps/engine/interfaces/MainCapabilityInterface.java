/*
 * Lets an activity expose an EditText search field, whose text SearchFragment.updateSearch moves
 * into its own box.
 */
package ru.pelraro.contentapps.engine.interfaces;

import android.widget.EditText;

public interface MainCapabilityInterface {

	public EditText getSearchField();
	
}
