/*
 * Binds biathlon result rows to a list, with one header row placed before the results. setObjects
 * stores the list and refreshes the view. getCount, getViewType and getView all count that extra
 * header row, so position n above zero shows result n-1. Row views come from ViewFactory by type,
 * and their text fields are cached in a tag holder so recycled rows can reuse them.
 */
package ru.vellavio.mailsport.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ru.vellavio.mailsport.beans.MatchBiathlonResult;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.pelraro.sport.R;

public class MatchBiathlonResultAdapter extends OptimizedBaseAdapter {

    private static class ViewHolder {
        public TextView num;
        public TextView country;
        public TextView sportsman;
        public TextView result;
    }

    /**
     * Stays null until setObjects runs, and getCount reports zero rows while it is null.
     */
    private ArrayList<MatchBiathlonResult> data;

    public MatchBiathlonResultAdapter(Context context) {
        super(context);
    }


    public void setObjects(ArrayList<MatchBiathlonResult> result) {
        data = result;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Adds one row for the header, so three results give a count of four. A null list gives
        // zero rows, so getView never reads from data.
        return data == null ? 0 : data.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getViewType(int position) {
        // Position 0 gets type 35, the header. Every other position gets type 34, which getView
        // fills from data.
        return position == 0 ? 35 : 34;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getViewType(position);
        ViewHolder holder;
        // A new view is built for its type and its field lookups are cached in a holder. A
        // recycled view reuses the holder it already carries. Lookups that find nothing leave
        // holder fields null; only type 34 writes to those fields.
        if (convertView == null) {
            convertView = ViewFactory.createView(getInflater(), viewType);
            holder = new ViewHolder();
            holder.num = (TextView) convertView.findViewById(R.id.num);
            holder.country = (TextView) convertView.findViewById(R.id.country);
            holder.sportsman = (TextView) convertView.findViewById(R.id.sportsman);
            holder.result = (TextView) convertView.findViewById(R.id.result);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (viewType == 34) {
            // The header takes position 0, so position 1 reads data index 0.
            MatchBiathlonResult item = data.get(position - 1);
            holder.num.setText(String.valueOf(item.getPlace()));
            holder.country.setText(item.getCountry());
            holder.sportsman.setText(item.getNames());
            holder.result.setText(item.getResult());
        }
        return convertView;
    }
}
