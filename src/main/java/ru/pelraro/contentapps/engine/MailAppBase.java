/*
 * Application base that exposes the running instance statically and leaves the main theme to
 * subclasses.
 */
package ru.pelraro.contentapps.engine;

import android.app.Application;
import android.os.AsyncTask;

import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;

public abstract class MailAppBase extends Application{

	private static MailAppBase INSTANCE;
	
	
	@Override
	public void onCreate() {
		// SafeAsyncTask.initType runs before the instance is published and before super.onCreate;
		// getInstance returns null until this method has run.
		SafeAsyncTask.initType();
		INSTANCE=this;
		super.onCreate();
	}
	
	public static MailAppBase getInstance()
	{
		return INSTANCE;
	}
	
	public abstract int getMainAppTheme();
	
	private class AsynkTaskInitialiser extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		
	}
}
