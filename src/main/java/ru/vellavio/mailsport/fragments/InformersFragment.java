/*
 * Shows a full-screen list with exactly two rows from InformersAdapter: position 0 comes from
 * getWeatherRow, and every other position from getJamUpRow.
 */
package ru.vellavio.mailsport.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class InformersFragment extends Fragment {
	private ListView mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list is built in code with MATCH_PARENT in both directions rather than inflated from
		// a layout resource.
		mList = new ListView(getActivity());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mList.setLayoutParams(lp);
		return mList;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mList.setAdapter(new InformersAdapter());
	}

	private class InformersAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The count is fixed at 2, so getView is only asked for positions 0 and 1.
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		/**
		 * Every row reports id 0, and getItem returns null for all positions.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position==0){
				return getWeatherRow();
			} else {
				return getJamUpRow();
			}

		}

		private View getWeatherRow() {
			View ret = new View(getActivity());
			return ret;
		}

		private View getJamUpRow() {
			View ret = new View(getActivity());
			return ret;
		}

	}

}
