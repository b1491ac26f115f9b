/*
 * Feeds an autocomplete drop-down with login names taken from the keys of a JSONObject. setObjects
 * loads every key into the shown list. The filter from getFilter scans the same object in the
 * background, keeps keys that start with the typed text, and swaps the result in as the shown
 * list. setObjects must run before any filtering, because performFiltering reads data directly.
 * getView builds plain TextViews with 10dp padding and a pixel text size.
 */
package ru.vellavio.mailsport.adapters;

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

import ru.vellavio.mailsport.utils.Converters;

public class LoginAutocompliteAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater inflater;
    private ArrayList<String> logins;
    private JSONObject data;

    /**
     * Text size in raw pixels, 10 by default. getView applies it only when it creates a view, so
     * recycled views keep their old size after setTextSize.
     */
    private float pixel;

    public LoginAutocompliteAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        logins = new ArrayList<String>(1);
        pixel = 10;
    }

    public void setObjects(JSONObject data) {
        this.data = data;
        // Clearing first drops keys left over from a previous object. The list then holds exactly
        // the current keys in iterator order.
        logins.clear();
        Iterator<String> iter = data.keys();
        while (iter.hasNext()) {
            logins.add(iter.next());
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return logins.size();
    }

    public String getItem(int position) {
        return logins.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public void setTextSize(float pixel) {
        this.pixel = pixel;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new TextView(inflater.getContext());
            // The 10dp padding is converted to pixels for the current screen density.
            int padding = Converters.dp2px(inflater.getContext(), 10);
            ((TextView)convertView).setPadding(padding, padding, padding, padding);
            ((TextView)convertView).setTextSize(TypedValue.COMPLEX_UNIT_PX, pixel);
        }
        ((TextView)convertView).setText(logins.get(position));
        return convertView;
    }

    public android.widget.Filter getFilter() {
        Filter myFiltre = new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list reference is replaced rather than filled. A later setObjects clears and
                // refills whatever list is current at that time.
                logins = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A new list is built here, and publishResults swaps it into the adapter on the
                // UI thread before notifying.
                ArrayList<String> filtered = new ArrayList<String>();
                Iterator<String> iter = data.keys();
                String login;
                while (iter.hasNext()) {
                    login = iter.next();
                    // The match is a case-sensitive prefix test. With constraint "ab", "abc" is
                    // kept but "Abc" and "xab" are not. An empty constraint keeps every key.
                    if (login.startsWith(constraint.toString())) {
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
