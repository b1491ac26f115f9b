/*
 * Supplies login suggestions for an auto-complete text field, using the keys of a JSON object as
 * the candidate logins. setObjects loads all keys into the list the rows are drawn from. The
 * Filter from getFilter builds a list of the keys that start with the typed text and swaps it in.
 * Each row is a plain TextView with 10 dp padding and a text size given in pixels.
 */
package ru.pelraro.contentapps.engine.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import ru.pelraro.contentapps.engine.utils.ConvertersBase;

public class LoginAutocompliteAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater inflater;
    /**
     * Keeps the full JSON object so each filter pass scans all keys, not just the subset currently
     * shown.
     */
    private JSONObject data;
    /**
     * The list rows are drawn from; setObjects refills it in place and publishResults replaces it
     * with the filtered list.
     */
    private ArrayList<String> logins;
    private float pixel;
    
    public LoginAutocompliteAdapter(Context context){
        this.inflater = LayoutInflater.from(context);
        logins = new ArrayList<String>(1);
        // Text size stays at 10 pixels until setTextSize is called.
        pixel = 10f;
    }
    
    public void setObjects(JSONObject json){
        data = json;
        logins.clear();
        // Login order follows the JSON object's key iterator.
        Iterator iter = json.keys();
        while (iter.hasNext()) {
            logins.add((String) iter.next());
        }
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return logins.size();
    }

    @Override
    public String getItem(int position) {
        return logins.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
    
    /**
     * Only rows created after this call use the new size, since getView sets the size only when it
     * builds a new TextView.
     */
    public void setTextSize(float pixel){
    	this.pixel = pixel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views keep their padding and size and only get new text.
        if(convertView == null){
            convertView = new TextView(inflater.getContext());
            int padding = ConvertersBase.getInstance().dp2px(inflater.getContext(), 10);
            ((TextView)convertView).setPadding(padding, padding, padding, padding);
              ((TextView)convertView).setTextSize(TypedValue.COMPLEX_UNIT_PX, pixel);
        }
        
        ((TextView)convertView).setText(logins.get(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; Android runs performFiltering off the main thread
        // and publishResults on it.
        Filter myFiltre = new Filter() {
            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                logins = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // This builds a new list, and publishResults swaps it in for the one getView
                // reads. setObjects must have been called first. The constraint must be
                // non-null. The prefix match is case-sensitive.
                ArrayList<String> filtered = new ArrayList<String>();
                Iterator iter = data.keys();
                while(iter.hasNext()){
                    String login = (String)iter.next();
                    if(login.startsWith(constraint.toString())){
                        filtered.add(login);
                    }
                }
                filterResults.count = filtered.size();
                filterResults.values = filtered;

                return filterResults;
            }
        };
        return myFiltre;
    }

   }
