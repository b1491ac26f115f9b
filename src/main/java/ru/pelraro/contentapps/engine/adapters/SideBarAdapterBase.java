/*
 * Fills the sidebar menu from an array of resource-id pairs: index 0 is a string id that serves as
 * both the row text and the item id, and index 1 is the drawable shown to its left. Only the first
 * row shows the extra button, which runs the settings listener.
 */
package ru.pelraro.contentapps.engine.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.pelraro.contentapps.engine.R;

public class SideBarAdapterBase extends BaseAdapter{
    
	private LayoutInflater inflater;
	/**
	 * Each entry is {textResId, leftDrawableResId}; a null array gives an empty list.
	 */
	private int[][] textImagesId;

    private View.OnClickListener mSettingsListener;
	
	public SideBarAdapterBase(Context context, int[][] textImagesId) {
		inflater = LayoutInflater.from(context);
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
		return textImagesId[position][0];
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try
		{
			if (convertView == null)
				convertView = inflater.inflate(R.layout.sidebar_item, parent, false);
			
			TextView text = (TextView)convertView.findViewById(R.id.name);

            // setText with an int resolves a string resource rather than printing the number.
            text.setText(textImagesId[position][0]);
            text.setCompoundDrawablesWithIntrinsicBounds(textImagesId[position][1], 0, 0, 0);

            View button = convertView.findViewById(R.id.button);
            // The listener and visibility are set on every bind because recycled views can move
            // between positions.
            button.setOnClickListener(mSettingsListener);
            button.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		}
		catch(Throwable t){}

		return convertView;
	}

    /**
     * Rows bound earlier keep the previous listener until they are bound again.
     */
    public void setSettingsListener(View.OnClickListener aListener)
    {
        mSettingsListener = aListener;
    }


}
