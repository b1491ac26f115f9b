/*
 * Shows one set of biathlon overall standings in a list, with a selector at the top for switching
 * to another set. Each load runs in a Loader task: it reads the database first, with id -1 meaning
 * the default set, and only on a miss downloads and parses JSON and stores the result. The task
 * sends its result as a FROM_LOADER message through a BufferedHandler, which the fragment pauses
 * in onPause and resumes in onResume. onBufferedHandle then either shows a no-network alert or
 * fills the list, the selector label and the selector arrays. Tapping the selector opens a
 * ChooserDialog over those names, and the chosen position starts a new Loader for the matching id.
 */
package ru.vellavio.mailsport.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

import ru.vellavio.mailsport.adapters.BiathlonTotalScoreAdapter;
import ru.vellavio.mailsport.beans.BiathlonOverall;
import ru.vellavio.mailsport.beans.BiathlonOverallSelectors;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.parsers.JSONParser;
import ru.vellavio.mailsport.utils.URLManager;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.pelraro.contentapps.engine.fragment.ProgressLoadingDialog;
import ru.pelraro.contentapps.engine.interfaces.DialogOnCancelListener;
import ru.pelraro.contentapps.engine.utils.BufferedHandler;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;
import ru.pelraro.sport.R;

public class BiathlonTotalScorePage extends Fragment implements BufferedHandler.OnBufferedHandlerListener, ChooserDialog.OnDialogResultListener, View.OnClickListener {

	/**
	 * Alert kinds understood by showAlertDialog.
	 */
	private static final int NO_NETWORK = 0;
	private static final int NO_NETWORK_AND_DATA = 1;
	
	/**
	 * Message code for results posted by Loader.
	 */
	public static final int FROM_LOADER = 0;
	
	/**
	 * Loader results are sent through it; onPause pauses it and detaches the listener, and
	 * onResume reattaches the listener and resumes it.
	 */
	private BufferedHandler handler;
	
	private ProgressLoadingDialog loadingDialog;
	
	private BiathlonOverall data;
	private BiathlonTotalScoreAdapter adapter;
	/**
	 * Names and ids of the selectable standings, kept at matching indexes so that a chooser
	 * position maps straight into overallsId.
	 */
	private String[] overalls;
	private long[] overallsId;
	private View header;
	
	private Loader loader;
	
	private TextView selector;
	
	public static BiathlonTotalScorePage newInstance() {
		BiathlonTotalScorePage fragment = new BiathlonTotalScorePage();
		return fragment;
	}
	
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.biathlon_total_score, container, false);
		initWidgets(root, inflater);
		return root;
	}
	
	private void initWidgets(View root, LayoutInflater inflater) {
		handler = new BufferedHandler();
		
		loadingDialog = ProgressLoadingDialog.newInstance();
    	loadingDialog.setCancelable( true );
    	
    	selector = (TextView)root.findViewById(R.id.topselector);
    	selector.setOnClickListener(this);
    	
    	adapter = new BiathlonTotalScoreAdapter(getActivity());
    	header = ViewFactory.createView(inflater, 35);
    	// the tag keeps the sportsman column, shown only for personal standings
    	header.setTag(header.findViewById(R.id.sportsman));
    	
    	ListView list = (ListView)root.findViewById(R.id.list);
    	list.addHeaderView(header);
    	list.setAdapter(adapter);
    	
    	// An id of -1 asks for the default standings: the database lookup takes no id and the URL
    	// gets no query parameter.
    	loader = new Loader(-1);
		loader.execute();
	}
	
	private void setWidgets(BiathlonOverall result) {
		data = result;
    	
    	// A null result empties the list.
    	if(data == null) {
    		adapter.setObjects(null, false);
    	}
    	else {
    		long id = data.getId();
    		ArrayList<BiathlonOverallSelectors> selectorsData = data.getSelectors();
    		int selCount = selectorsData.size();
    		
    		boolean personal = false;
    		
    		// The arrays are reallocated only when the selector count changes; otherwise they are
    		// overwritten in place.
    		if(overalls == null || overalls.length != selCount) {
    			overalls = new String[selCount];
    			overallsId = new long[selCount];
    		}
    		
    		for(int i = 0; i < selCount; i++) {
				// The entry whose id matches the loaded standings sets the selector label and
				// decides personal; with no match the label stays as it was and personal stays
				// false.
				if(selectorsData.get(i).getId() == id) {
					selector.setText(selectorsData.get(i).getName());
					personal = selectorsData.get(i).isPersonal();
				}
				
				overalls[i] = selectorsData.get(i).getName();
				overallsId[i] = selectorsData.get(i).getId();
    		}
    		
    		// The tag holds the sportsman column view, shown only for personal standings.
    		if(personal) ((View)header.getTag()).setVisibility(View.VISIBLE);
			else ((View)header.getTag()).setVisibility(View.GONE);
    		
    		adapter.setObjects(data.getData(), personal);
    	}
	}
	
	private void showSelectDialog() {
		// The chooser opens only after a load has filled in at least one name.
		if(overalls != null) {
			if(overalls.length != 0) {
		    	ChooserDialog dialog = ChooserDialog.newInstance("Выбор зачета", overalls);
		    	dialog.setOnDialogResultListener(this);
		    	dialog.show(getFragmentManager(), "ChooserDialog");
	    	}
		}
	}
	
	@Override
    public void onPause() {
    	handler.pause();
    	handler.setOnBufferedHandlerListener(null);
    	
    	// dismissAllowingStateLoss avoids the exception that a plain dismiss raises once the state
    	// has been saved.
    	if(loadingDialog != null && loadingDialog.isAdded() && loadingDialog.isResumed())
    		loadingDialog.dismissAllowingStateLoss();
    	
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
    	handler.setOnBufferedHandlerListener(this);
    	handler.resume();
    	
    	// A loading dialog that is still showing on return is closed as well.
    	if(loadingDialog != null && loadingDialog.isAdded() && loadingDialog.isResumed())
    		loadingDialog.dismissAllowingStateLoss();
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A cancelled Loader posts no message, because safeOnPostExecute checks isCancelled.
		if(loader != null)
			loader.cancel(true);
	}
	
	@Override
	public void onBufferedHandle(Message msg) {
		switch(msg.what) {
			case FROM_LOADER: {
				BiathlonOverall result = (BiathlonOverall)msg.obj;
				// A null result means that both the database read and the download failed.
				if(result == null)
					showAlertDialog(NO_NETWORK);
				else
					setWidgets(result);
				break;
			}
		}
	}
	
	public void showAlertDialog(int id) {
		// Both alerts take their text from a string array, with the message at index 0 and the
		// button label at index 1. Exceptions, for example when the fragment is no longer
		// attached, are swallowed, and then no alert is shown.
		switch(id) {
			case NO_NETWORK:
				try {
				    String[] alertText = getResources().getStringArray(R.array.alert_Fail);
				    // A cancelable alert whose button only closes it.
				    FragmentAlertDialog.newInstance()
				                       .setFADCancelable(true)
				                       .setBuilder(
				                    		   new AlertDialog.Builder(getActivity())
				                    		       .setMessage(alertText[0])
				                    		       .setPositiveButton(alertText[1],
				                    		    		   new DialogInterface.OnClickListener() {
				                    		    			   public void onClick(DialogInterface dialog, int which) {
				                    		    			   }
				                                        }
				                    		       )
				                       )
				                       .show(getFragmentManager(), "dialog");
				} catch (Exception e) {}
				break;
			case NO_NETWORK_AND_DATA:
				try {
				    String[] alertText = getResources().getStringArray(R.array.alert_LoadNoNewtwork);
				    // A non-cancelable alert whose button finishes the activity.
				    FragmentAlertDialog.newInstance().setFADCancelable(false).setBuilder(
				    		   new AlertDialog.Builder(getActivity())
				    		       .setMessage(alertText[0])
				    		       .setPositiveButton(alertText[1],
				    		    		   new DialogInterface.OnClickListener() {
				    		    			   public void onClick(DialogInterface dialog, int which) {
				    		    				   getActivity().finish();
				    		    			   }
				                        }
				    		       )
				       )
				       .show(getFragmentManager(), "dialog");
				} catch (Exception e) {}
	            break;
		}
	}

	@Override
	public void onDialogResult(int position) {
		// Cancels the earlier load so that its result cannot replace the new selection.
		if(loader != null)
			loader.cancel(true);
		
		if(overalls != null && position < overalls.length)
			selector.setText(overalls[position]);
		
		// The position indexes overallsId in the same order as the names shown in the chooser.
		loader = new Loader(overallsId[position]);
		loader.execute();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.topselector:
				showSelectDialog();
				break;
		}
	}
	
	/**
	 * Loads one set of standings off the UI thread and hands the result to handler as a
	 * FROM_LOADER message.
	 */
	private class Loader extends SafeAsyncTask<Void, Boolean, Message> {
		
		private long id;
		
		public Loader(long id) {
			this.id = id;
		}
		
		@Override
		protected Message doInBackground(Void ... params) {
			BiathlonOverall result = null;
			
			// -1 reads the default standings from the database; any other id reads that set.
			if(id == -1) {
				try {
					result = DatabaseManager.getInstanceDatabaseManager().getBiathlonOverall();
				} catch (Exception e) {}
			}
			else {
				try {
					result = DatabaseManager.getInstanceDatabaseManager().getBiathlonOverall(id);
				} catch (Exception e) {}
			}
			
			if(result == null) {
				// The loading dialog is shown only when a network download is needed.
				publishProgress(true);
	    		
	    		StringBuilder builder = new StringBuilder(URLManager.getInstance().GET_BIATHLON_OVERALL);
				
	    		// For id 42 the URL ends in "?overall_id=42".
	    		if(id != -1)
	    			builder.append("?overall_id=").append(id);
	    		
				try {
					// A failed download or parse leaves result null. It is not cached, and it is
					// posted so that an alert is shown.
					String content = HttpUtils.getContent(builder.toString(), this, false );
		    		result = JSONParser.getInstanceJSONParser().getBiathlonOverall(new JSONObject(content));
				} catch (Exception e) {}
				
				// Only a parsed, non-null result is written to the database that the first lookup
				// reads.
				if(result != null) {
					try {
						DatabaseManager.getInstanceDatabaseManager().addBiathlonOverall(result);
					} catch (Exception e) {}
				}
			}
			
			// The message is built here but sent only from safeOnPostExecute.
			return handler.obtainMessage(FROM_LOADER, result);
		}
		
		@Override
		protected void safeOnProgressUpdate(Boolean ... values) {
			// true shows the loading dialog and false hides it.
			boolean showDialog = (Boolean)values[0];
			if ( showDialog ) {
				loadingDialog.show(getFragmentManager(), "ProgressLoadingDialog");
				// Cancelling the dialog cancels this task, so no result is posted.
				loadingDialog.setOnCancelListener( new DialogOnCancelListener() {
					@Override
					public void onCancelDialog() {
						cancel(true);
					}
				} );
			} else {
				if (loadingDialog != null && loadingDialog.isAdded() && loadingDialog.isResumed()) {
					loadingDialog.dismissAllowingStateLoss();
				}
			}
		}
		
		@Override
		protected void safeOnPostExecute(Message result) {
			// Hides the loading dialog in every case, including when it was never shown.
			publishProgress(false);
			if(!isCancelled())
				handler.sendMessage(result);
		}
	}
	
}
