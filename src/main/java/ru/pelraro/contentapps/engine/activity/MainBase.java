/*
 * Abstract main screen that holds app-wide static state: the most recently created instance in
 * INSTANCE, and the distributor identifiers that LoginPage passes with each login request. It also
 * holds flags and extras keys shared with other screens. Subclasses supply the search field.
 */
package ru.pelraro.contentapps.engine.activity;

import android.os.Bundle;
import android.widget.EditText;

import ru.pelraro.contentapps.engine.interfaces.MainCapabilityInterface;

public abstract class MainBase extends SideBarActivity implements MainCapabilityInterface {

	public static MainBase INSTANCE;
	public static String CURRENT_DISTRIBUTOR = "";
	public static String FIRST_DISTRIBUTOR = "";
	public static final String EXTRA_FROM_ARTICLE_SEARCH = "extra_from_search";
	public static final String EXTRA_START_FROM = "start_from";
	public static final String EXTRA_ADD_TO_BACK_STACK = "extra_add_toBack_stack";
	public static final String EXTRA_START_PUSH = "push_start";
	public static final String EXTRA_START_ARTICLE = "start_article";

	public static String HOCKEY_APP_ID = "";
	public static String FLURRY_APP_ID = "Inited in subclass";

	public static boolean active;
	public static boolean returnToMainPage = false;
	public static String APP_UID = "";

	protected EditText search;

	public EditText getSearchField() {
		return search;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// INSTANCE is overwritten by each new instance and is not cleared here.
		INSTANCE = this;
		
	}
}
