/*
 * Keeps a flat list of countries, each followed by its cities, for a filterable list. loadData
 * first reads a cache file and, if that fails, downloads the city tree, parses it and rewrites the
 * cache; the observer gets null or an error string in m_param1. Countries and cities share one id
 * space because COUNTRY_ADD is added to country ids. setCountry limits isShown to the rows between
 * one country and the next, and a lowercase substring match on the name narrows them further.
 */
package ru.pelraro.mailnews.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import ru.pelraro.mailnews.St;
import ru.pelraro.webimage.WebUtils;
import ru.pelraro.contentapps.engine.constants.DataFields;
import ru.vellavio.mailsport.adapters.FilterableBaseAdapter;
import ru.pelraro.widget.R;

public class CityDataAdapter extends FilterableBaseAdapter implements DataFields 
{
	final static String LISTFILE = "cities.txt";
	Context m_c;
	LayoutInflater m_inflater;

	public static class CityEntry 
	{
		int id;
		public String name;
		
		public CityEntry(String name, int id, boolean isCountry)
		{
			this.name = name;
			// Example: country id 7 is stored as 100007, city id 7 as 7. A city id of 100000 or
			// more would be taken for a country.
			this.id = isCountry ? id + CityEntry.COUNTRY_ADD : id;
		}
		
		/**
		 * Passes false, but the parsed id already carries the offset: "100007 Spain" still yields
		 * a country.
		 */
		public static CityEntry fromString(String s) {
			int f = s.indexOf(' ');
			int id = Integer.decode(s.substring(0, f));
			// skip the separator written by appendToStringBuffer
			String name = s.substring(f + 1);
			return new CityEntry(name, id, false);
		}
		
		public final static int COUNTRY_ADD = 100000;
		
		public final boolean isCountry() { return id >= COUNTRY_ADD; }
		/**
		 * Removes the offset, so country 100007 and city 7 both report 7.
		 */
		public final int getId() { return id >= COUNTRY_ADD ? id - COUNTRY_ADD : id; } 
		
		public final StringBuffer appendToStringBuffer(StringBuffer sb) {
			return sb.append(id).append(' ').append(name);
		}
		
		@Override
		public String toString() {
			return appendToStringBuffer(new StringBuffer()).toString();
		}
	}

	/**
	 * Order matters: hasCities, getCityCountry and setCountry rely on each country directly
	 * preceding its cities.
	 */
	Vector<CityEntry> arCity = new Vector<CityEntry>(); 

	public CityDataAdapter(Context c)
	{
		m_c = c;
		m_inflater = (LayoutInflater)m_c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void loadData(St.UniObserver endObserver) {
		St.SyncAsycOper oper = new St.SyncAsycOper(endObserver) {
			@Override
			public void makeOper(St.UniObserver obs) {
				try {
					obs.m_param1 = null;
					
					if(!loadFromFile()) {
						// The host comes from the news.api.host system property, with a fallback
						// default.
						String countries = WebUtils.getUrlContent(System.getProperty("news.api.host", "http://api.example") + "/news/v1/getCityTree");
						if(!parseCityTree(countries)) {
							obs.m_param1 = "error parse city tree";
						}
						else {
							saveToFile();
							obs.m_param1 = null;
						}
					}
				}
				catch(Throwable e) {
					obs.m_param1 = e.toString();
					e.printStackTrace();
				}
			}
		};
		oper.startAsync();
	}

	public boolean parseCityTree(String jsonBuf)
	{
		boolean ret = false;
		try
		{
			// The list is cleared first, so a parse that fails partway leaves a partial list while
			// returning false.
			arCity.clear();
			
			Object obj = new JSONTokener(jsonBuf).nextValue();
			// A top level that is not an array throws ClassCastException, caught below.
			JSONArray ar = (JSONArray)obj;		
			
			for(int i = 0, sz = ar.length(); i < sz; ++i)
			{
				// Each entry's own result is ignored; bad entries are skipped inside
				// parseTreeEntry.
				parseTreeEntry(ar.optJSONObject(i));
			}
			
			ret = true;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * True when the next row exists and is a city; for [Spain, Madrid, France], position 0 is true
	 * and 2 is false.
	 */
	public final boolean hasCities(int pos) {
		return pos < arCity.size() - 1 && 
		         !arCity.get(pos + 1).isCountry(); 
	}
	
	/**
	 * Matches the stored id, then walks back to the nearest earlier country. An unknown id leaves
	 * cityPos at -1, so the loop is skipped and null is returned.
	 */
	public CityEntry getCityCountry(long cityId) {
		int cityPos = -1;
		for(int i = 0; i < arCity.size(); ++i) {
			if(arCity.get(i).id == cityId) {
				cityPos = i;
				break;
			}
		}

		for(int i = cityPos - 1; i >= 0; --i) {
			CityEntry ce = arCity.get(i);
			if(ce.isCountry()) return ce; 
		}
		return null;
	}

	/**
	 * An empty country name drops the whole entry with its cities. A non-object item throws, which
	 * is caught, keeping the cities added so far but returning false.
	 */
	public boolean parseTreeEntry(JSONObject hash) {
		boolean ret = false;
		try {
			String name = hash.optString("name");
			int id = hash.optInt("id");
			if(!TextUtils.isEmpty(name)) {
				arCity.add(new CityEntry(name, id, true));				
				
				JSONArray cities = hash.optJSONArray("items");
				if(cities != null) {
					for(int i = 0, sz = cities.length(); i < sz; ++i) {
						JSONObject city = (JSONObject)cities.get(i);
						name = city.optString("name");
						id = city.optInt("id");
						
						if(!TextUtils.isEmpty(name)) {
							arCity.add(new CityEntry(name, id, false));
						}
					}
				}
				
				ret = true;
			}
		} catch (Throwable e) {}
		return ret;
	}

	@Override
	public int getItemViewType(int pos) { 
		CityEntry ce = arCity.get(pos);
		return ce != null && ce.isCountry() ? 0 : 1;
	}

	/**
	 * Returns null; callers read the CityEntry from the view tag set in getView.
	 */
	@Override public Object getItem(int arg0) { return null; }
	@Override public long getItemId(int arg0) { return 0; }
	@Override public int getCapacity() { return arCity.size(); }
	
	public int getPosition(CityEntry ce) {
		int pos = 0;
		for(CityEntry c : arCity) {
			if(c == ce) {
				return pos;
			}
			pos++;
		}
		return -1;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			int filteredPosition) {
		// The inflated root is cast to TextView below, so the layout root must be one.
		if(convertView == null)
			convertView = m_inflater.inflate(R.layout.select_city_item, null);

		final CityEntry entry = arCity.get(position);
		
		TextView tv = (TextView)convertView;
		tv.setText(entry.name);
		boolean isCountry = entry.isCountry();
		// Color, padding and typeface are set on every call because recycled views keep values
		// from their previous row.
		tv.setTextColor(0xFF000000);
		if(isCountry) {
			tv.setPadding(10, tv.getPaddingTop(), tv.getPaddingRight(), tv.getPaddingBottom());
			if(hasCities(position)) {
				tv.setTypeface(Typeface.DEFAULT_BOLD);
			}
			else {
				tv.setTypeface(Typeface.DEFAULT);
			}
		}
		else {
			tv.setTypeface(Typeface.DEFAULT);
			tv.setPadding(20, tv.getPaddingTop(), tv.getPaddingRight(), tv.getPaddingBottom());
		}
		convertView.setTag(entry);

		return convertView;
	}


	/**
	 * Position of the chosen country row and of the next country row, or the list size; -1 means
	 * no filter.
	 */
	int filterStart = -1;
	int filterEnd = -1;
	
	public boolean isFilterByCountry() {
		return filterStart >= 0;
	}

	/**
	 * Example: [C1, a, b, C2, c]; choosing C1 gives start 0 and end 3, choosing C2 gives start 3
	 * and end 5. Null clears the range without notifying.
	 */
	public void setCountry(CityEntry ce) {
		if(ce != null) {
			filterStart = -1;
			filterEnd = -1;
			int pos = 0;
			for(CityEntry e : arCity) {
				if(e.isCountry()) {
					if(e.getId() == ce.getId()) {
						filterStart = pos;
					}
					else {
						if(filterStart > -1) {
							filterEnd = pos;
							break;
						}
					}
				}
				pos++;
			}
			if(filterStart > -1 && filterEnd < 0) {
				filterEnd = pos;
			}
			notifyDataSetChanged();
		}
		else {
			filterStart = -1;
			filterEnd = -1;
		}
	}

	@Override
	protected boolean isShown(int pos, String filter) {
		// Both bounds are excluded, so the country row itself is hidden.
		if(filterStart >= 0 && (pos <= filterStart || pos >= filterEnd)) 
			return false;

		if(TextUtils.isEmpty(filter)) return true;
		CityEntry ce = arCity.get(pos);
		// Only the name is lowercased, so the filter must already be lowercase.
		return ce.name.toLowerCase().contains(filter);
	}

	private boolean saveToFile() {
		boolean ret = false;
		DataOutputStream os = null;
		try {
			File f = new File(m_c.getCacheDir(), LISTFILE);
			f.delete();
			os = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f), 8 * 1024));
			// Format: an int count, then one writeUTF string per entry as "id name".
			os.writeInt(arCity.size());
			for(CityEntry ce : arCity) {
				os.writeUTF(ce.toString());
			}
			os.close();
			ret = true;
		}
		catch(Throwable e) {}
		finally {
			try { if(os != null) os.close(); } catch(Throwable e) {}
		}
		return ret;
	}
	
	/**
	 * A missing file throws, returning false with the list already cleared.
	 */
	private boolean loadFromFile() {
		DataInputStream is = null;
		try {
			arCity.clear();
			File f = new File(m_c.getCacheDir(), LISTFILE);
			is = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
			int sz = is.readInt();
			for(int i = 0; i < sz; ++i) {
				arCity.add(CityEntry.fromString(is.readUTF()));
			}
			return true;
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
		finally {
			try { if(is != null) is.close(); } catch(Throwable e) {}
		}
		return false;
	}
}
