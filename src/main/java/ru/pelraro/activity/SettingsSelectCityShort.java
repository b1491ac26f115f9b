/*
 * Shows a searchable list of countries and cities from CityDataAdapter, filtered by the lowercased
 * search text. Tapping a country that has cities narrows the list to it. Tapping anything else
 * saves it as the widget's geo location, but only if its id differs from the stored one, then
 * refreshes widgets and closes. A BufferedHandler is wired to this activity between resume and
 * pause; its messages dismiss the progress dialog and pick an alert by result code. Back first
 * clears a country filter before leaving the screen.
 */
package ru.pelraro.activity;

import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.ctrl.CustomProgress;
import ru.pelraro.mailnews.St;
import ru.pelraro.mailnews.adapters.CityDataAdapter;
import ru.pelraro.contentapps.engine.utils.BufferedHandler;
import ru.pelraro.widget.R;
import ru.pelraro.widget.WidgetSettings;

public class SettingsSelectCityShort extends BaseFlurryFragmentActivity implements BufferedHandler.OnBufferedHandlerListener {

	public static final long	COUNTRY_ID	= 0;

	/**
	 * Result codes carried in msg.arg1 of FROM_CITY_NAME_LOADER messages; any other arg1 is
	 * handled like NO_NETWORK.
	 */
	private static final int NO_NETWORK = 0;
	private static final int NO_CITY_NAME = 1;
	private static final int SUCCESS = 2;

	/**
	 * Expected msg.what for results handled in onBufferedHandle.
	 */
	private static final int FROM_CITY_NAME_LOADER = 1;
	
	protected BufferedHandler handler;

	public static final String	GEO_FOR_NEWS		= "geoForNews";
	
    private boolean geoForNews;
	private ListView list;

	private EditText search;

	private TextView title;

	protected CityDataAdapter adapter;
	protected CustomProgress	mLoadingDialog;
	
	private AsyncTask<Void, Void, Message> loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		
		
		// Intent extras take precedence over saved state; with neither, the flag is false.
		// onSaveInstanceState writes it back.
		Bundle params = getIntent().getExtras();
		if (params != null && params.containsKey(GEO_FOR_NEWS)) {
			geoForNews = params.getBoolean(GEO_FOR_NEWS);
		} else if (savedInstanceState != null && savedInstanceState.containsKey(GEO_FOR_NEWS)) {
			geoForNews = savedInstanceState.getBoolean(GEO_FOR_NEWS);
		} else {
			geoForNews = false;
		}


		mLoadingDialog = new CustomProgress(this);
		mLoadingDialog.setCancelable(true);

		handler = new BufferedHandler();

		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				// Each row view carries its CityEntry as its tag.
				final CityDataAdapter.CityEntry ce = (CityDataAdapter.CityEntry) v.getTag();
				// A country without cities is chosen directly, like a city.
				if (ce.isCountry() && adapter.hasCities(adapter.getPosition(ce))) {
					adapter.setCountry((CityDataAdapter.CityEntry) v.getTag());
					// Clearing the search text resets the adapter's filter through
					// afterTextChanged.
					search.setText("");
				} else {
					setPrefCityName(ce.name, ce.getId());
					finish();
				}
			}
		});
		adapter = new CityDataAdapter(this);
		list.setAdapter(adapter);

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.select_city_title);

		search = (EditText)findViewById(R.id.searchBox);
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// setFilter returns the adapter, so the notify call is chained onto it.
				adapter.setFilter(s.toString().toLowerCase()).notifyDataSetChanged();
			}
		});
		
		// The dialog is shown before loading and dismissed from the observer once data arrives;
		// exceptions in that callback are ignored.
		mLoadingDialog.show();
		adapter.loadData(new St.UniObserver(){@Override
			public int OnObserver(Object first, Object second) {try{
			adapter.notifyDataSetChanged();mLoadingDialog.dismiss();
			}catch (Throwable t) {}
			return 0;
		}});
		
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(GEO_FOR_NEWS, geoForNews);
	}
	
	protected void onCityChanged(String name, long id) {
		WidgetSettings.INSTANCE.saveGeoId(id, name);
		WidgetSettings.refreshWidgets(this);
	}
	
	private void setPrefCityName(String name, long id) {
		// Choosing the already stored city saves nothing and only closes the screen.
		boolean update = id != WidgetSettings.INSTANCE.geoId;

		if (update) {
			onCityChanged(name, id);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This mirrors onPause: the listener is attached before resume() and removed only after
		// pause().
		handler.setOnBufferedHandlerListener(this);
		handler.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.pause();
		handler.setOnBufferedHandlerListener(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if(loader != null) {
			loader.cancel(true);
		}
	}

	/**
	 * Walks every provider in the order the manager lists them and returns the first non-null fix,
	 * not necessarily the newest. Returns null when no provider has one.
	 */
	public Location getLastKnownLocation() {

		LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
		List<String> providers = locationManager.getAllProviders();
		for (String provider : providers) {
			Location l = locationManager.getLastKnownLocation(provider);
			if (l != null) {
				return l;
			}
		}
		return null;
	}
	
	@Override
    public void onBufferedHandle(Message msg) {
    	// The dialog is dismissed for every message, whatever its what value.
    	if(mLoadingDialog != null){
    		mLoadingDialog.dismiss();
    	}
    	
    	if(msg.what == FROM_CITY_NAME_LOADER) {
    		if(msg.arg1 == NO_CITY_NAME) {
    			showAlertDialog(NO_CITY_NAME);
    		} else if(msg.arg1 == SUCCESS) {
    			showAlertDialog(SUCCESS, msg.arg2, (String) msg.obj);
    		} else {
    			showAlertDialog(NO_NETWORK);
    		}
    	}
	}
	
    /**
     * Shorthand with id 0 and no text.
     */
    public void showAlertDialog(int key) {
    	showAlertDialog(key, 0, null);
    }
    
    public void showAlertDialog(int key, int id, String obj) {
    	try {
    		
    		// Only NO_NETWORK produces a user alert; other keys and their id and text are ignored,
    		// and exceptions are swallowed.
    		switch (key) {
				case NO_NETWORK:
					St.UserAlert(this,getString(R.string.noNetwork),null,null);
					break;
				default:
					break;
			}
    	} catch(Exception e) {
    	}
        
    }
    
	@Override
	public void onBackPressed() {
		// While a country filter is active, back clears it and the search text instead of closing.
		if(adapter.isFilterByCountry()) {
			adapter.setCountry(null);
			search.setText("");
		} else {
			super.onBackPressed();
		}
	}
	
}
