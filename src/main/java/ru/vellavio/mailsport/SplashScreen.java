/*
 * Shows a splash background while two background tasks run one after the other: ClearDB empties
 * cached content tables, then RubricLoader loads informer settings and sport rubrics. RubricLoader
 * tries the network first, falls back to the database and stores fresh data, resolves a city from
 * the device's last known location, and sets up push registration. Its outcome travels as a
 * Message through a BufferedHandler to onBufferedHandle. That method starts Main with the rubric
 * list, first warns that only cached data is available, or offers only to close when nothing could
 * be loaded. RubricLoader must not start before ClearDB finishes, which is why ClearDB's
 * post-execute launches it.
 */
package ru.vellavio.mailsport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.vellavio.mailsport.beans.InformerSettingsBean;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.fragments.FragmentAlertDialog;
import ru.vellavio.mailsport.loaders.SharedLoaders;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.parsers.JSONParser;
import ru.vellavio.mailsport.utils.Converters;
import ru.vellavio.mailsport.utils.URLManager;
import ru.pelraro.contentapps.engine.activity.BaseFragmentActivity;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.utils.BufferedHandler;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;
import ru.pelraro.mailnews.St;
import ru.pelraro.sport.R;

public class SplashScreen extends BaseFragmentActivity implements BufferedHandler.OnBufferedHandlerListener{

	/**
	 * Intent extra key under which runMain hands the loaded rubric list to Main.
	 */
	public static final String RUBRICS_EXTRA = "rubrics";
	// Время отображения заставки по умолчанию
	private static final long DEFAULT_SPLASH_SCREEN_DURATION_MS = 100;
	/**
	 * Carries the loader's result from the background task to onBufferedHandle; this activity is
	 * its listener only between onResume and onPause.
	 */
	private BufferedHandler handler;
	/**
	 * Kept in a field so onDestroy can recycle it; it must not be used after the activity is
	 * destroyed.
	 */
	private Bitmap bgrd;
	/**
	 * Holds the running task: first the ClearDB instance, then the RubricLoader that ClearDB
	 * starts when it finishes.
	 */
	private AsyncTask <Void, Void, Boolean> loader;

	/**
	 * NO_NETWORK equals 0, the arg1 value RubricLoader sends on failure, so onBufferedHandle tests
	 * arg1 against it; both constants also select the dialog shown by showAlertDialog.
	 */
	private static final int NO_NETWORK = 0;
	private static final int NO_NETWORK_AND_DB = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		bgrd = BitmapFactory.decodeResource(getResources(), R.drawable.bg_login);
		findViewById(R.id.splash_main).setBackgroundDrawable(new BitmapDrawable(getResources(), bgrd));

		handler = new BufferedHandler();

		// Cache clearing must finish before rubrics load, so only ClearDB is started here and it
		// chains the loader itself.
		loader = new ClearDB();
		loader.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bgrd.recycle();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers this activity as the receiver and resumes the handler; onPause undoes both in
		// reverse order, so the listener is set only while the handler is resumed.
		handler.setOnBufferedHandlerListener(this);
		handler.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.pause();
		handler.setOnBufferedHandlerListener(null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBufferedHandle(Message msg) {
		// arg1 is 0 when neither the network nor the database gave usable data. For example,
		// failed settings loads from both sources give arg1 0, and the user is shown the
		// NO_NETWORK_AND_DB dialog, whose only button closes the app.
		if (msg.arg1 == NO_NETWORK) {
			showAlertDialog(NO_NETWORK_AND_DB, null);
		} else {
			ArrayList<RubricSport> result = (ArrayList<RubricSport>) msg.obj;
			// arg2 is 0 when the rubrics came from the database. The network is then marked
			// unreachable and a dialog is shown before Main starts with the cached list.
			if (msg.arg2 == 0) {
				NetworkReachableChecker.INSTANCE.setUnreachable();
				showAlertDialog(NO_NETWORK, result);
			} else {
				runMain(result);
			}
		}
	}

	/**
	 * Shows a non-cancelable dialog whose texts come from a string array: index 0 is the message
	 * and index 1 the button label. NO_NETWORK continues into Main with extra; NO_NETWORK_AND_DB
	 * finishes the activity. Any exception while building or showing it is swallowed, leaving no
	 * dialog.
	 */
	private void showAlertDialog(int message, Serializable extra){
		switch (message){
		case NO_NETWORK:
			try{ 
				String[] mainButtonsText = getResources().getStringArray(R.array.alert_NoNetwork);
				AlertDialog.Builder builder =  new AlertDialog.Builder(this)
				.setMessage(mainButtonsText[0])
				.setPositiveButton(mainButtonsText[1], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						runMain(extra);
					}
				});
				FragmentAlertDialog.newInstance().setFADCancelable(false).setBuilder(builder).show(getSupportFragmentManager(), "dialog");
			}
			catch (Exception e1){}
			break;

		case NO_NETWORK_AND_DB:
			try{ 
				String[] mainButtonsText = getResources().getStringArray(R.array.alert_NoNetworkAndData);
				AlertDialog.Builder builder =  new AlertDialog.Builder(this)
				.setMessage(mainButtonsText[0])
				.setPositiveButton(mainButtonsText[1], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				FragmentAlertDialog.newInstance().setFADCancelable(false).setBuilder(builder).show(getSupportFragmentManager(), "dialog");
			}
			catch (Exception e1){}
			break;
		}
	}	

	/**
	 * Starts Main with the action and every extra of the intent that opened the splash, such as a
	 * notification payload, plus the rubric list. The splash then finishes, so it is not left on
	 * the back stack.
	 */
	public void runMain(Serializable extra) {
		Intent mainPageIntent = new Intent(this, Main.class);
		Log.i("PUSH_DBG", "SPLASH: LAUNCHING MAIN: Action=" + getIntent().getAction());
		mainPageIntent.setAction(getIntent().getAction());
		String nItemExtra = getIntent().getStringExtra("notification");
		Log.i("PUSH_DBG", "SPLASH: LAUNCHING MAIN: EXTRA_NOTIFICATION=" + nItemExtra);
		mainPageIntent.putExtras(getIntent());
		mainPageIntent.putExtra(RUBRICS_EXTRA, extra);
		startActivity(mainPageIntent);
		finish();
	}
	
	/**
	 * Each step tries the network first and falls back to the database, and only network data is
	 * written back. doInBackground returns false when settings or rubrics cannot be had from
	 * either source. result and fromNetwork are read afterwards in safeOnPostExecute on the main
	 * thread.
	 */
	private class RubricLoader extends SafeAsyncTask<Void, Void, Boolean> {

		private ArrayList<RubricSport> result;
		/**
		 * Reflects only the rubric fetch: it is reset before that fetch, so settings loaded from
		 * the network do not count.
		 */
		private boolean fromNetwork ;

        @Override
		protected Boolean doInBackground(Void... arg0) {

			// Start time for the minimum splash duration check near the end.
			long timeStart = System.currentTimeMillis();

			String resultString = null;
			InformerSettingsBean isb = null;
			fromNetwork = false;
			try {
				resultString = HttpUtils.getContent(URLManager.getInstance().GET_INFORMER_COMPETITIONS, this, false);
				JSONArray jsonArray = Converters.getInstanceConverters().toJSONArrayResult(resultString);
				isb = JSONParser.getInstanceJSONParser().getInformerSettingsBean(jsonArray);
				fromNetwork=true;
			} catch (Exception e) {
				try {
					isb=DatabaseManager.getInstanceDatabaseManager().getInformerSettingsBean();
				} catch (Exception e2) {}
			}
			// Without informer settings from either source, nothing else is loaded and the task
			// reports failure.
			if (isb == null) {
				return false;
			}
			if (fromNetwork) {
				try {
					DatabaseManager.getInstanceDatabaseManager().addInformerSettingsBean(isb);
				} catch (Exception e) {
				}
			}
			resultString=null;
			ArrayList<RubricSport> sport = null;
			// Reset so that only the rubric fetch decides whether rubrics are stored and what arg2
			// reports.
			fromNetwork = false;
			try {
				resultString = HttpUtils.getContent(URLManager.getInstance().GET_RUBRICS, this, false);
				JSONArray jsonArray = Converters.getInstanceConverters().toJSONArrayResult(resultString);
				sport = JSONParser.getInstanceJSONParser().getRubricsSport(jsonArray); 
				fromNetwork = true;
			} catch (Exception e) {
				try {
					sport = DatabaseManager.getInstanceDatabaseManager().getRubricSport();
				} catch (Exception e2) {}
			}

			// Runs only while no informer city is chosen. The last known coordinates go out as the
			// lon and lat query parameters, and a non-empty reply's id and name become the city
			// for both informers and news. Any failure here is ignored and does not change the
			// result.
			if (!PrefManager.getInstance().isCityForInformersSelected()) {
				try {
					Location currentLocation = getLastKnownLocation();
					if (currentLocation != null) {
						StringBuilder sb = new StringBuilder(URLManager.getInstance().GET_MY_CITY);
						sb.append("?").append("lon=").append(currentLocation.getLongitude());
						sb.append("&").append("lat=").append(currentLocation.getLatitude());
						resultString = HttpUtils.getContent(sb.toString(), this, false);
						JSONObject jsnObject = Converters.getInstanceConverters().toJSONObjectResult(resultString);
						if (jsnObject.length() != 0) {
							int id = jsnObject.getInt("id");
							String name = jsnObject.getString("name");
							PrefManager.getInstance().setCityForInformers(name, id);
							PrefManager.getInstance().setCityForNews(name, id);
						}
					}
				} catch (Exception e) {}
			}

			// An empty list counts as failure, the same as no list.
			if ((sport == null) || (sport.size()==0)) return false;
			else {
				if (fromNetwork) {
					try {
						DatabaseManager.getInstanceDatabaseManager().addRubricSport(sport);
					} catch (Exception e) {
					}
				}
				result = Converters.getInstanceConverters().normalizeRubricsSport(sport);

				// When no push rubrics are saved yet, every loaded rubric id is saved, so a first
				// run subscribes to all of them.
				if (PrefManager.getInstance().getPushRubrics().length() == 0) {
					ArrayList<Long> savedRubrics = new ArrayList<Long>();
					for(RubricSport r: result) {
						savedRubrics.add(r.getId());
					}
					PrefManager.getInstance().setPushRubrics(new St.LongStr(savedRubrics).toString());
				}

				// Push setup needs API level 8 or higher. An empty registration id means the
				// device is not registered yet, so registration is requested; otherwise the
				// current settings are sent.
				if (Build.VERSION.SDK_INT >= 8) {
					String regId = getPushRegisterId(SplashScreen.this);
					if ("".equals(regId))
						GCMRegistrar.register(SplashScreen.this, "YOUR_GCM_SENDER_ID");
					else
						SharedLoaders.sendSettings(getApplicationContext());
				}
				// The main entry is prepended after the push ids were saved, so it is never among
				// them.
				result.add(0, RubricSport.getMainSport());
				// Pads the load to DEFAULT_SPLASH_SCREEN_DURATION_MS: a load taking 40 ms sleeps
				// another 60 ms, and one taking 100 ms or more does not sleep.
				long timeDelta = System.currentTimeMillis() - timeStart;
				if (timeDelta < DEFAULT_SPLASH_SCREEN_DURATION_MS)
					try {
						Thread.sleep(DEFAULT_SPLASH_SCREEN_DURATION_MS-timeDelta);
					} catch (InterruptedException e) {}

				return true;
			}
		}

        /**
         * Returns the last known location of the first provider, in getAllProviders order, that
         * has one, or null when none does.
         */
        public Location getLastKnownLocation() {
        	LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        	List<String> providers = locationManager.getAllProviders();
        	Location bestLocation = null;
        	for (String provider: providers) {
        		bestLocation = locationManager.getLastKnownLocation(provider);
        		if (bestLocation != null) {
        			break;
        		}
        	}
        	return bestLocation;
        }

		@Override
		protected void safeOnPostExecute(Boolean result) {
			if (!isCancelled()) {
				// Packs the outcome: arg1 is 1 on success and 0 on failure, arg2 is 1 when rubrics
				// came from the network, and obj is the list. A cancelled task sends nothing.
				handler.sendMessage(handler.obtainMessage(0, result?1:0, fromNetwork?1:0, this.result));
			}
		}
	}
	
	/**
	 * Deletes cached content tables before the rubrics load. The deletions are split into two try
	 * blocks, so an SQLException skips only the rest of its own block; the result is always true.
	 */
	private class ClearDB extends SafeAsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				DatabaseManager.getInstance().deleteNewsBloc();
				DatabaseManager.getInstance().deleteNewsMain();
				DatabaseManager.getInstance().deleteMainPageNews();
				DatabaseManager.getInstance().deleteGalleriesBloc();
				DatabaseManager.getInstance().deleteInfographics();
				DatabaseManager.getInstance().deleteStoryBloc();
				DatabaseManager.getInstance().deleteStoryMain();
				DatabaseManager.getInstance().deleteNewsTag();
				DatabaseManager.getInstance().deleteSearchNews();
				DatabaseManager.getInstanceDatabaseManager().deleteInformerFHBean();
				DatabaseManager.getInstanceDatabaseManager().deleteInformerBBean();
				DatabaseManager.getInstanceDatabaseManager().deleteCompetition();
				DatabaseManager.getInstanceDatabaseManager().deleteBiathlonRace();
			} catch (SQLException e) {
			}
			try {
				DatabaseManager.getInstanceDatabaseManager().deleteLocality();
				DatabaseManager.getInstance().deleteGalleries();
				DatabaseManager.getInstance().deleteArticles();
				DatabaseManager.getInstanceDatabaseManager().deleteCompetTableBean();
				DatabaseManager.getInstanceDatabaseManager().deleteCompetMatchesBean();
				DatabaseManager.getInstanceDatabaseManager().deleteMatchFootball();
				DatabaseManager.getInstanceDatabaseManager().deleteMatchHockey();
				DatabaseManager.getInstanceDatabaseManager().deleteMatchBiathlon();
				DatabaseManager.getInstanceDatabaseManager().deleteBiathlonOverall();
			} catch (SQLException e) {
			}
			return true;
		}

		@Override
		protected void safeOnPostExecute(Boolean result) {
			// Chains the rubric loader only after clearing is done, unless this task was
			// cancelled.
			if (!isCancelled()) {
				loader = new RubricLoader();
				loader.execute();
			}
		}
	}
	
	/**
	 * Returns the push registration id, or an empty string below API level 8 or when any device,
	 * manifest or lookup call throws. Callers treat the empty string as not registered.
	 */
	public static String getPushRegisterId(Context context) {
		String regid = "";
		if (Build.VERSION.SDK_INT >= 8)
			try {
				GCMRegistrar.checkDevice(context);
				GCMRegistrar.checkManifest(context);
				regid = GCMRegistrar.getRegistrationId(context);
			} catch (Throwable t) {
			}
		return regid;
	}
}
