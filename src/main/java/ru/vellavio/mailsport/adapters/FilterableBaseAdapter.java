/*
 * Shows only the underlying positions that isShown accepts for the current filter.
 * notifyDataSetChanged rebuilds a map from visible positions to real ones, and the final getCount
 * and getView both go through that map. Subclasses supply the total capacity and a getView that
 * receives the real position.
 */
package ru.vellavio.mailsport.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class FilterableBaseAdapter extends BaseAdapter {

    public abstract int getCapacity();

    public abstract View getView(int position, View convertView, ViewGroup parent, int reflected);

    protected boolean isShown(int index, String filter) {
        return true;
    }

    @Override
    public final int getCount() {
        return reflectMapCount;
    }

    private String filter = "";

    // maps filtered positions to real positions
    private int[] reflectMap = new int[0];

    private int reflectMapCount = 0;

    @Override
    public void notifyDataSetChanged() {
        int capacity = getCapacity();
        // With capacity 5 where only 0, 2 and 4 are shown, the map becomes [0, 2, 4] and the count
        // becomes 3.
        reflectMap = new int[capacity];
        reflectMapCount = 0;
        for (int i = 0; i < capacity; i++) {
            if (isShown(i, filter))
                reflectMap[reflectMapCount++] = i;
        }
        super.notifyDataSetChanged();
    }

    /**
     * Only stores the filter; the visible rows change at the next notifyDataSetChanged call.
     */
    public final FilterableBaseAdapter setFilter(String filter) {
        if (filter == null)
            this.filter = "";
        else
            this.filter = filter;
        return this;
    }

    public int toRealPosition(int position) {
        return reflectMap[position];
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The subclass receives the real position first and the visible position as reflected.
        return getView(reflectMap[position], convertView, parent, position);
    }
}
