/*
 * Lists localities from a list the caller supplies for a filterable picker, drawing each as a
 * single text row. The id and attribute getters pass their position through toRealPosition before
 * indexing the list, while isShown and getView index it directly. Rows whose locality id is -1 get
 * the MY_CITY view type and are drawn in the blue text colour.
 */
package ru.vellavio.mailsport.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.vellavio.mailsport.beans.Locality;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.pelraro.sport.R;

public class SelectCityAdapter extends FilterableBaseAdapter {

	private final static int MY_CITY = 0;
	private final static int OTHER = 1;

	private List<Locality> data;
	private LayoutInflater inflater;

	public SelectCityAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setObjects(List<Locality> data) {
		this.data = data;
		// Replaces the list reference without copying and redraws.
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return data.get(toRealPosition(position)).getId();
	}

	public String getName(int position) {
		return data.get(toRealPosition(position)).getName();
	}

	public boolean isCity(int position) {
		return data.get(toRealPosition(position)).isCity();
	}

	public boolean hasState(int position) {
		return data.get(toRealPosition(position)).hasState();
	}

	public long getCountryId(int position) {
		return data.get(toRealPosition(position)).getCountryId();
	}

	@Override
	public int getCapacity() {
		// Size of the whole list, 0 when no list has been set yet.
		return data == null ? 0 : data.size();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {

		// Reading the id also goes through toRealPosition, so the position here is the same kind
		// the other getters take.
		return getItemId(position) == -1 ? MY_CITY : OTHER;
	}

	@Override
	protected boolean isShown(int position, String constraint) {

		// Only the name is lowercased, so matching ignores case only when the constraint is
		// already lowercase.
		return data.get(position).getName().toLowerCase().contains(constraint);
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent, int filteredPosition) {

		if (convertView == null)
			convertView = (TextView) ViewFactory.createView(inflater, 16);

		((TextView) convertView).setText(data.get(position).getName());

		// The type check takes filteredPosition, while the name above is read from the list at
		// position.
		if (getItemViewType(filteredPosition) == MY_CITY)
			((TextView) convertView).setTextColor(inflater.getContext().getResources().getColor(R.color.blueText));

		return convertView;
	}
}
