/*
 * Drill-down picker that walks from countries to states to cities and stores the chosen city for
 * news or for informers. updatePage reads the children of a parent id from the local database. If
 * there are none, CityLoader fetches them from the server, saves them and posts a FROM_CITY_LOADER
 * message. All three background tasks report through the BufferedHandler to onBufferedHandle,
 * which is attached as listener only between onResume and onPause. The country page starts with a
 * synthetic "my city" row that runs CityNameLoader, which sends the last known location to the
 * server. Picking a city goes through setPrefCityName. When the stored id changes, CacheClear runs
 * and the screen then finishes. The single loader field holds the current task, and each new task
 * cancels the previous one.
 */
package ru.vellavio.mailsport;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.vellavio.mailsport.adapters.SelectCityAdapter;
import ru.vellavio.mailsport.beans.Locality;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.fragments.FragmentAlertDialog;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.parsers.JSONParser;
import ru.vellavio.mailsport.utils.Converters;
import ru.vellavio.mailsport.utils.URLManager;
import ru.vellavio.mailsport.utils.Utils;
import ru.pelraro.contentapps.engine.activity.BaseFragmentActivity;
import ru.pelraro.contentapps.engine.fragment.ProgressLoadingDialog;
import ru.pelraro.contentapps.engine.interfaces.DialogOnCancelListener;
import ru.pelraro.contentapps.engine.utils.BufferedHandler;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.sport.R;

public class SettingsSelectCity extends BaseFragmentActivity implements BufferedHandler.OnBufferedHandlerListener
{
	/**
	 * Used both as the intent extra and as the instance-state key for the geoForNews flag.
	 */
	public static final String GEO_FOR_NEWS = "geoForNews";
	/**
	 * Parent id of the top-level country list. CityLoader also tests parentId == 0 to request
	 * countries.
	 */
	public static final long COUNTRY_ID = 0;
	
	private EditText search;
	private TextView title;
	
	private ListView list;
	private SelectCityAdapter adapter;
    private boolean isCountry;
    private List<Locality> locality;
    private boolean geoForNews;
    
    private ProgressLoadingDialog mLoadingDialog;
    private BufferedHandler handler;
    /**
     * Holds at most one running task. Every launch site cancels the old one before replacing it.
     */
    private AsyncTask<Void, Void, Message> loader;
    
    private Locality myCity;
    
	/**
	 * These values go in msg.what and tell onBufferedHandle which task sent the message.
	 */
	private static final int FROM_CITY_LOADER = 0;
	private static final int FROM_CITY_NAME_LOADER = 1;
	private static final int FROM_CACHE_CLEAR = 2;    
	
	/**
	 * These values go in msg.arg1 of a CityNameLoader message and are also used as showAlertDialog
	 * types. SUCCESS equals FROM_CACHE_CLEAR, but the two are read from different fields.
	 */
	private static final int SUCCESS = 2;
	private static final int NO_NETWORK = 0;
	private static final int NO_CITY_NAME = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		
	    Bundle params = getIntent().getExtras();
		// The intent extra wins over saved state. With neither present, the city is stored for
		// informers.
		if (params != null && params.containsKey(GEO_FOR_NEWS))
		{
			geoForNews = params.getBoolean(GEO_FOR_NEWS);
		}
		else if (savedInstanceState != null && savedInstanceState.containsKey(GEO_FOR_NEWS))
		{
			 geoForNews = savedInstanceState.getBoolean(GEO_FOR_NEWS);
		}
		else
		{
			 geoForNews = false;
		}
		
		mLoadingDialog = ProgressLoadingDialog.newInstance();
        // A cancelled dialog triggers the listener each loader installs, which cancels that
        // loader.
        mLoadingDialog.setCancelable(true);
        handler = new BufferedHandler();
            
		list = (ListView)findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{                           
				// Rows that are not cities lead one level deeper.
				boolean isCity = adapter.isCity(position);
                    if (!isCity)
                    {
                    	// The search is cleared so the old filter does not hide rows on the next
                    	// level.
                    	search.setText("");
				        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        // isCountry still describes the page being left. From the country page
                        // this loads states by country id; from a state page it loads cities by
                        // state id.
                        updatePage(id, isCountry);
                            
                    }
                    else
                    {
						// "My city" entry: detect the city by location
						if (id == -1L)
                    	{
                            if (loader != null)
							{
								loader.cancel(true);	
							}
							loader = new CityNameLoader();
							((CityNameLoader)loader).execute();    		
                    	}
                    	else
                    	{
                        	String name = adapter.getName(position);
                        	Log.d("ddddddddddddd", id +" "+adapter.getItemId(position));
                        	// The row id is the city id stored in preferences.
                        	setPrefCityName(name, id);
                    	}
                    }
			}
		});
		adapter = new SelectCityAdapter(this);
		list.setAdapter(adapter);
		
		title = (TextView)findViewById(R.id.title);
		title.setText(R.string.select_country_title);
		
		search = (EditText)findViewById(R.id.searchBox);
		search.addTextChangedListener(new TextWatcher()
		{	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {	}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@SuppressLint("DefaultLocale")
			@Override
			public void afterTextChanged(Editable s)
			{
				// The filter is lowercased before the adapter is refreshed.
				SettingsSelectCity.this.adapter.setFilter(s.toString().toLowerCase()).notifyDataSetChanged();
			}
		});
		
		updatePage(COUNTRY_ID, true);		
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean(GEO_FOR_NEWS, geoForNews);
	}
	
	
	/**
	 * Compares the new id with the stored one before overwriting it. For example, stored 5 and
	 * picked 5 closes at once, while picked 7 runs CacheClear and closes when FROM_CACHE_CLEAR
	 * arrives.
	 */
	private void setPrefCityName(String name, long id)
	{
		boolean changed = false;
		
		if (geoForNews)
		{
			changed = PrefManager.getInstance().getCityIdForNews() != id; 
			PrefManager.getInstance().setCityForNews(name, id);
		}
		else
		{					
			changed = PrefManager.getInstance().getCityIdForInformers() != id; 
			PrefManager.getInstance().setCityForInformers(name, id);
		}					
		
		if (changed)
		{
			if (loader != null)
			{
				loader.cancel(true);
			}
			loader = new CacheClear();
			((CacheClear)loader).execute();
		}
		else
		{
			finish();
		}
	}

	private void updatePage(long parentId, boolean fromCountry)
	{
		// Set before loading, because setObjects and the back key read it to decide on the "my
		// city" row and where to go back.
		isCountry = (parentId == COUNTRY_ID);
		
		try 
		{
			locality = DatabaseManager.getInstanceDatabaseManager().getLocality(parentId);
		} 
		catch (Exception e) 
		{
			// A database failure is treated like an empty level, so the network is tried instead.
			locality = null;
		}
		
		// Only an empty or missing local level goes to the network. Otherwise the cached rows are
		// shown synchronously.
		if (Utils.isEmptyOrNull(locality))
		{
			if (loader != null){
				loader.cancel(true);	
			}
			loader = new CityLoader(parentId, fromCountry);
			((CityLoader)loader).execute();    			
		}
		else
		{
			setObjects(locality);
		}
	}	
	
	private void setObjects(List<Locality> data)
	{
		if (data != null 
			&& data.size() != 0)
		{
			// The title comes from the first row only, so the list is assumed to hold a single
			// level.
			boolean isCity = data.get(0).isCity();
			boolean isCounty = data.get(0).getParentId() == COUNTRY_ID;
			
			if (isCounty)
			{
				title.setText(R.string.select_country_title);
			}
			else if(isCity)
			{
				title.setText(R.string.select_city_title);
			}
			else
			{
				title.setText(R.string.select_state_title);
			}
		}
		else
		{
			title.setText(R.string.select_country_title);
		}
		
		// This inserts into the caller's list, so the synthetic row always sits at index 0 of the
		// country page.
		if (isCountry)
		{
			data.add(0, getMyCity());
		}
		adapter.setObjects(data);
		// Scrolls back to the top after each level change.
		list.setSelectionFromTop(0, 0);	
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The listener is attached only while resumed. Messages posted while paused are left to
		// BufferedHandler's pause and resume handling.
		handler.setOnBufferedHandlerListener(this);
		handler.resume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		handler.pause();
		handler.setOnBufferedHandlerListener(null);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// A cancelled task skips its onPostExecute, so no message is posted after destroy.
		if (loader != null) {
			loader.cancel(true);
		}
	}
	
	/**
	 * Returns the first non-null fix in provider order, not the newest one. It returns null when
	 * no provider has a fix.
	 */
	public Location getLastKnownLocation() 
	{
		
		// Получаем локейшен 
	    LocationManager locationManager = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	    Location returnedLocation = null, l; 
	    List<String> matchingProviders = locationManager.getAllProviders(); 
	    
	    for (String provider: matchingProviders){ 
	        l = locationManager.getLastKnownLocation(provider); 
	        if (l != null) {
	        	returnedLocation =l;
	            break;
	        } 
	    } 
	    return returnedLocation;
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event)
	{
		// Back goes up one level instead of closing. If the first row has a state, that state's
		// country's list is reloaded; otherwise, or for an empty list, the countries are shown. On
		// the country page, back finishes.
		boolean res = true;
		if (keycode == KeyEvent.KEYCODE_BACK)
		{
			if (!isCountry)
			{
				if (adapter.getCount() > 0)
				{
					boolean hasState = adapter.hasState(0);
					if(hasState)
					{
						updatePage(adapter.getCountryId(0), true);
					}
					else
					{
						updatePage(COUNTRY_ID, true);
					}
				}
				else
				{
					updatePage(COUNTRY_ID, true);
				}
			}
			else 
			{
				finish();
			}
		}
		
		else
		{
			res = super.onKeyDown(keycode, event);
		}
		return res;
	}
		
	@Override
    public void onBufferedHandle(Message msg) 
	{
        // The loading dialog is closed for every message type.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        
        if (msg.what == FROM_CITY_LOADER)
        {
            ArrayList<Locality> locality = (ArrayList<Locality>)msg.obj;
            // CityLoader swallows errors and can deliver null, so both null and an empty list are
            // reported as a network failure.
            if (Utils.isEmptyOrNull(locality))
			{
				showAlertDialog(NO_NETWORK);
			}
			else
			{
				setObjects(locality);										
			}                       
        }
        else if (msg.what == FROM_CITY_NAME_LOADER)
        {
            if (msg.arg1 == NO_CITY_NAME)
			{
				showAlertDialog(NO_CITY_NAME);
			}
			else if(msg.arg1 == SUCCESS)
			{
				// arg2 carries the city id and obj its name, as packed by CityNameLoader.
				showAlertDialog(SUCCESS, msg.arg2, (String)msg.obj);
			}
			else
			{
				showAlertDialog(NO_NETWORK);
			}
        }
		else if (msg.what == FROM_CACHE_CLEAR)
		{
			finish();
		}		
    }
	
	/**
	 * Id -1 is the value the click listener checks to start location lookup instead of saving.
	 */
	private Locality getMyCity() {
		if (myCity == null){
			myCity = new Locality();
			myCity.setCity(true);
			myCity.setCountryId(-1L);
			myCity.setParentId(-1L);
			myCity.setId(-1L);
			myCity.setName("Мой город");
		}
		return myCity;
	}

	public void showAlertDialog( int type)
	{
		showAlertDialog(type, 0, null);
	}
	
	public void showAlertDialog(int type, final int id, final String name)
	{
		// Any exception while building or showing a dialog is swallowed, and in that case no
		// dialog appears.
		try
		{
			switch(type)
			{
				case NO_NETWORK :
					{			
						// Item 0 of each string array is the message, item 1 the positive button,
						// and for SUCCESS item 2 the negative button.
						final String[] alertText=getResources().getStringArray(R.array.alert_LoadNoNewtwork);
						FragmentAlertDialog
							.newInstance()
							.setFADCancelable(false)
							.setBuilder(
								new AlertDialog.Builder(SettingsSelectCity.this)
								.setMessage(alertText[0])
									.setPositiveButton(alertText[1],
										new DialogInterface.OnClickListener() {
										@Override
										public void onClick
												(DialogInterface dialog, int which) 
										{												
											dialog.dismiss();
											// The network alert cannot be cancelled and closes the
											// whole screen.
											finish();
										}
									}))
									.show(getSupportFragmentManager(), "dialog");
						break;
					}
				case NO_CITY_NAME :
					{
						final String[] alertText=getResources().getStringArray(R.array.alert_NoCityName);
						FragmentAlertDialog
						.newInstance()
						.setFADCancelable(false)
						.setBuilder(
							new AlertDialog.Builder(SettingsSelectCity.this)
							.setMessage(alertText[0])
							.setPositiveButton(alertText[1], 
								new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {												
									dialog.dismiss();
								}
							}))
							.show(getSupportFragmentManager(), "dialog");
						break;
					}
				case SUCCESS :
					{
						final String[] alertText=getResources().getStringArray(R.array.alert_CityName);
						FragmentAlertDialog
						.newInstance()
						.setFADCancelable(false)
						.setBuilder(
							new AlertDialog.Builder(SettingsSelectCity.this)
							.setMessage(alertText[0]+name)
								.setPositiveButton(alertText[1],
									new DialogInterface.OnClickListener() {
									@Override
									public void onClick
									(DialogInterface dialog, int which) 
									{				
										// Confirming the detected city saves it the same way as
										// tapping a city row.
										setPrefCityName(name, id);
										dialog.dismiss();
									}
								})
								.setNegativeButton(alertText[2],
									new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												dialog.dismiss();
										}
									}))
									.show(getSupportFragmentManager(), "dialog");
							break;
						}
					}
				}
		catch(Exception e) 
		{
			
		}
	}
	
    /**
     * Fetches one level of localities from the server when the database has none for the parent
     * id.
     */
    private class CityLoader extends AsyncTask<Void, Void, Message>
    {
        private long parentId;
        private boolean fromCountry;

        public CityLoader(long parentId, boolean fromCountry) {
            this.parentId = parentId;
            this.fromCountry = fromCountry;
        }

        @Override
        protected void onPreExecute()
        {
            mLoadingDialog.show(
                getSupportFragmentManager(),
                "ProgressLoadingDialog");
            mLoadingDialog.setOnCancelListener(new DialogOnCancelListener() {

                @Override
                public void onCancelDialog() {
                    CityLoader.this.cancel(true);
                }
            });
        }

        @Override
        protected Message doInBackground(Void... params) {
            ArrayList<Locality> result = null;
            try 
            {
                // Zero is COUNTRY_ID, so this branch requests the country list.
                boolean isCountry = parentId == 0;
                String req;
                if (isCountry) {
                    req = URLManager.getInstance().GET_COUNTRY;
                } else {
                    if (fromCountry) {
                        req = URLManager.getInstance().GET_STATE + "?country_id=" + parentId;
                    } else {
                        req = URLManager.getInstance().GET_CITY + "?state_id=" + parentId;
                    }
                }
                
                String content = HttpUtils.getContent(req.toString(), this, false);
                
                JSONArray json = Converters.getInstanceConverters().toJSONArrayResult(content);
                // A country without states: load its cities directly
                if (!isCountry && fromCountry && json.length() == 0) {
                    req = URLManager.getInstance().GET_CITY + "?country_id=" + parentId;
                    content = HttpUtils.getContent(req.toString(), this, false);
                    json = Converters.getInstanceConverters().toJSONArrayResult(content);
                    result = JSONParser.getInstanceJSONParser().getLocality(json, parentId, true, false);
                } else {
                    // The two getLocality flags are both true only when cities are fetched by
                    // state id. They are both false for countries or states, and the no-states
                    // fallback above passes true then false.
                    result = JSONParser.getInstanceJSONParser()
                        .getLocality(json, parentId, !isCountry && !fromCountry, isCountry||fromCountry?false:true);
                }                
            } catch (Exception e) {
            }
            // Runs even when the fetch failed, so result may be null here. The storage error is
            // ignored, and a null result still reaches onBufferedHandle.
            try {
                DatabaseManager.getInstanceDatabaseManager().addLocality(result);
            }catch (Exception e) {                    
            }
            return handler.obtainMessage(FROM_CITY_LOADER, result);
        }

        @Override
        protected void onPostExecute(Message params) 
        {
            // A cancelled task posts nothing, so onBufferedHandle never sees its result.
            if (!isCancelled()) 
            {
                handler.sendMessage(params);
            }
        }
    }
    
    private class CityNameLoader extends AsyncTask<Void, Void, Message> 
    {
        @Override
        protected void onPreExecute()
        {
        	mLoadingDialog.show(getSupportFragmentManager(), "ProgressLoadingDialog");
        	mLoadingDialog.setOnCancelListener(new DialogOnCancelListener()
            {	
                @Override
                public void onCancelDialog()
                {
                	CityNameLoader.this.cancel(true);
                }
            });			
        }

        @Override
        protected Message doInBackground(Void... params)
        {
            try
            {
                // Reads the location on the background thread.
                Location loc = getLastKnownLocation();
                if (loc != null)
                {
                    StringBuilder req = new StringBuilder(URLManager.getInstance().GET_MY_CITY);
                    req.append("?lon=").append(loc.getLongitude());
                    req.append("&lat=").append(loc.getLatitude());
                    String content = HttpUtils.getContent(req.toString(), this, false);
                    JSONObject json = Converters.getInstanceConverters().toJSONObjectResult(content);
                    // An empty JSON object means the server found no city for these coordinates.
                    if (json.length() == 0) 
                    {
                        return handler.obtainMessage(FROM_CITY_NAME_LOADER, NO_CITY_NAME, 0, null);
                    }
                    else
                    {
                        // The id travels as int arg2 and is widened to long when saved.
                        int id = json.getInt("id");
                        String name = json.getString("name");

                        return handler.obtainMessage(FROM_CITY_NAME_LOADER, SUCCESS, id, name);
                    }
                }
                else
                {
                	// Having no location fix is reported like an unknown city, not as a network
                	// error.
                	return handler.obtainMessage(FROM_CITY_NAME_LOADER, NO_CITY_NAME, 0, null);
                }
            }
            catch (Exception e) 
            {
                // Any failure, including a missing id or name field, is reported as a network
                // error.
                return handler.obtainMessage(FROM_CITY_NAME_LOADER, NO_NETWORK, 0, null);
            }

        }

        @Override
        protected void onPostExecute(Message params)
        {   
            if (!isCancelled()) 
            {
                handler.sendMessage(params);
            }
        }
    }
    
    private class CacheClear extends AsyncTask<Void, Void, Message> 
	{
		/**
		 * Unlike the other loaders, this one sets no cancel listener on the dialog.
		 */
		@Override
		protected void onPreExecute() 
		{
			mLoadingDialog.show(getSupportFragmentManager(),
					"ProgressLoadingDialog");
		}

		@Override
		protected Message doInBackground(Void... params) 
		{			
			try{
				// Only the news cache is cleared. A change of informer city clears nothing, but it
				// still waits for this task before finishing.
				if (geoForNews)
				{
					DatabaseManager.getInstanceDatabaseManager().clearNews();
				}
			}catch (Exception e) 
			{
			}
			return null;
		}

		@Override
		protected void onPostExecute(Message result)
		{			
			// Sends FROM_CACHE_CLEAR without checking isCancelled, so the screen finishes through
			// onBufferedHandle.
			handler.sendEmptyMessage(FROM_CACHE_CLEAR);
		}
	}
}
