/*
 * Feeds a sidebar list from a table where each row pairs a text resource id with a drawable
 * resource id; each entry becomes one text row with its icon on the left.
 */
package ru.vellavio.mailsport.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.pelraro.sport.R;

/**
 * Адаптер для сайдбара
 * 
 */
public class SideBarAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Each inner array holds the text id at index 0 and the drawable id at index 1; a null table
     * gives an empty list.
     */
    private int[][] textImagesId;

    public SideBarAdapter(Context context, int[][] textImagesId) {
        this.inflater = LayoutInflater.from(context);
        this.textImagesId = textImagesId;
    }

    @Override
    public int getCount() {
        return textImagesId == null ? 0 : textImagesId.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The text resource id doubles as the row id.
        return textImagesId[position][0];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.sidebar_item, parent, false);
        }
        // The root of the sidebar_item layout must be a TextView, because the inflated view is
        // cast and used as one directly.
        TextView text = (TextView) convertView;        
        text.setText(textImagesId[position][0]);
        // Only the left drawable is set; 0 leaves the other three sides empty.
        text.setCompoundDrawablesWithIntrinsicBounds(textImagesId[position][1], 0, 0, 0);
        
        return convertView;
    }
}
