/*
 * Shows a titled list of strings as a dialog and reports the tapped position to an
 * OnDialogResultListener before dismissing itself. The title and items come from the arguments set
 * by newInstance, then from saved state, or else default to an empty title and an empty list. The
 * listener lives only in a field and is not saved. A dialog recreated from saved state therefore
 * just dismisses on a tap until setOnDialogResultListener is called again.
 */
package ru.vellavio.mailsport.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ru.pelraro.sport.R;

public class ChooserDialog extends DialogFragment implements AdapterView.OnItemClickListener {

	private static final String TITLE_KEY = "title";
	private static final String CONTENT_KEY = "content";
	
	private String title;
	private String[] content;
	
	private OnDialogResultListener listener;
	
	public static ChooserDialog newInstance(String title, String[] content) {
		ChooserDialog f = new ChooserDialog();
		Bundle args = new Bundle();
		args.putString(TITLE_KEY, title);
		args.putStringArray(CONTENT_KEY, content);
		f.setArguments(args);
		return f;
	}
	
	public void setOnDialogResultListener(OnDialogResultListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Drops the window title; the layout shows its own title view.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ChooserDialog);
		
		Bundle args = getArguments();
		
		if(args != null && args.containsKey(TITLE_KEY))
			title = args.getString(TITLE_KEY);
		else
		if(savedInstanceState != null && savedInstanceState.containsKey(TITLE_KEY))
			title = savedInstanceState.getString(TITLE_KEY);
		else
			title = "";
		
		if(args != null && args.containsKey(CONTENT_KEY))
			content = args.getStringArray(CONTENT_KEY);
		else
		if(savedInstanceState != null && savedInstanceState.containsKey(CONTENT_KEY))
			content = savedInstanceState.getStringArray(CONTENT_KEY);
		else
			content = new String[0];
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Null values are left out of the saved state.
		if(title != null)
			outState.putString(TITLE_KEY, title);
		
		if(content != null)
			outState.putStringArray(CONTENT_KEY, content);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chooser_dialog, container, false);
		
		TextView titleView = (TextView)view.findViewById(R.id.title);
		titleView.setText(title);
		
		// Each item is inflated from chooser_dialog_item, and its string is placed in the view
		// with id text.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.chooser_dialog_item, R.id.text, content);
		
		ListView list = (ListView)view.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The position is an index into content, since this list has no header rows.
		if(listener != null)
			listener.onDialogResult(position);
		
		// Dismisses even when no listener is set.
		dismiss();
	}
	
	/**
	 * position is the index of the chosen string in the content array passed to newInstance.
	 */
	public interface OnDialogResultListener {
		public void onDialogResult(int position);
	}
	
}
