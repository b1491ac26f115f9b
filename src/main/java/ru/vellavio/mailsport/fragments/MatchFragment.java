/*
 * Shows one match's details for football, hockey or biathlon and lets the user subscribe to push
 * notices for it. The match id and sport type come from the arguments or saved state in onCreate,
 * and onActivityCreated picks the adapter by type. Each resume or rotation runs onRefresh, which
 * starts the sport's loader with a BufferedHandler. The handler delivers results to
 * onBufferedHandle only while a listener is set between onResume and onPause, either passing data
 * to the adapter or showing a blocking error. Subscribing goes through m_subscriber, which first
 * offers to turn pushes on via enablePushes when they are off.
 */
package ru.vellavio.mailsport.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import ru.vellavio.mailsport.adapters.AbstractMatchAdapter;
import ru.vellavio.mailsport.adapters.MatchBiathlonAdapter;
import ru.vellavio.mailsport.adapters.MatchFootballAdapter;
import ru.vellavio.mailsport.adapters.MatchHockeyAdapter;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.loaders.MatchBiathlonLoader;
import ru.vellavio.mailsport.loaders.MatchFootballLoader;
import ru.vellavio.mailsport.loaders.MatchHockeyLoader;
import ru.vellavio.mailsport.loaders.SharedLoaders;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.pelraro.contentapps.engine.fragment.PullToRefreshBaseFragment;
import ru.pelraro.contentapps.engine.managers.UpdateManager;
import ru.pelraro.contentapps.engine.utils.BufferedHandler;
import ru.pelraro.ctrl.CustomProgress;
import ru.pelraro.ctrl.SubscribeLayout;
import ru.pelraro.mailnews.St;
import ru.pelraro.sport.R;

public class MatchFragment extends PullToRefreshBaseFragment implements BufferedHandler.OnBufferedHandlerListener {

	private static final String	KEY_MATCH_ID = "matchId";
	private static final String	KEY_SPORT_TYPE = "sportType";
	
	private Long matchId;
	private RubricSport.Type type;
	private AbstractMatchAdapter adapter;
	private BufferedHandler handler;
	
	/**
	 * Passed to each match adapter; subscription state is read from PrefManager by match id.
	 */
	SubscribeLayout.Subscriber m_subscriber = new SubscribeLayout.Subscriber()
	{
		@Override
		public boolean isSubscribed() {
			return PrefManager.getInstance().hasSubscribedMatch(matchId);
		}
		@Override
		public void onSubscribe(final boolean subscribe) {
			// Subscribing with pushes off first asks to enable them; unsubscribing, or subscribing
			// with pushes on, goes straight to the server call.
			if(!PrefManager.getInstance().isPushEnabled() && subscribe)
				enablePushes(subscribe,true);
			else{
				 final CustomProgress prog = new CustomProgress(getActivity());
				 prog.show();
				 // Biathlon ids go in the second id slot with 0 in the first; other sports put the
				 // match id first and 0 second.
				 SharedLoaders.pushSubscribe(subscribe, type == RubricSport.Type.BIATHLON ? 0L : matchId, type == RubricSport.Type.BIATHLON ? matchId : 0, 0,
					new St.UniObserver(){
						@Override
						public int OnObserver(final Object param, final Object param2) {
							prog.dismiss();
							if(subscribe){
								// A non-null first observer argument counts as failure, so the
								// subscription is shown only when it is null; unsubscribing always
								// shows unsubscribed.
								boolean fail=param!=null;
								setSubscribe(!fail);
							}else
								setSubscribe(false);
							
							return 0;
						}
					});
			}
		}
		
	};
	
	public static MatchFragment newInstance(long match_id, RubricSport.Type type) {
		MatchFragment f = new MatchFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		args.putLong(KEY_MATCH_ID, match_id);
		args.putSerializable(KEY_SPORT_TYPE,type);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle args = getArguments();
		// Arguments win over saved state; with neither, match id 0 and FOOTBALL are used.
		if (args != null && args.containsKey(KEY_MATCH_ID)) {
			matchId = args.getLong(KEY_MATCH_ID);
			type = (RubricSport.Type) args.getSerializable(KEY_SPORT_TYPE);
		} else if (savedInstanceState != null && savedInstanceState.containsKey(KEY_MATCH_ID)) {
			matchId = savedInstanceState.getLong(KEY_MATCH_ID);
			type = (RubricSport.Type) savedInstanceState.getSerializable(KEY_SPORT_TYPE);
		} else {
			matchId = 0L;
			type = RubricSport.Type.FOOTBALL;
		}

		showFooter(false);
		setUpdateIn30sec(true);
		UpdateManager.INSTANCE.setFragment(new WeakReference<>(this));
		handler = new BufferedHandler();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(KEY_MATCH_ID, matchId);
		outState.putSerializable(KEY_SPORT_TYPE, type);
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		RefreshLoadHelpers.MATCH.addObserver(matchId, this);
		// HOCKEY and any other type not listed get the hockey adapter.
		switch(type) {
			case BIATHLON:
				adapter = new MatchBiathlonAdapter(getActivity(),m_subscriber); break;
			case FOOTBALL:
				adapter = new MatchFootballAdapter(getActivity(),m_subscriber); break;
			case HOCKEY:
			default:
				adapter = new MatchHockeyAdapter(getActivity(),m_subscriber);
		}
	
		setAdapter(adapter);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// While paused the handler has no listener, so loader results are not applied to a stopped
		// fragment.
		handler.pause();
		handler.setOnBufferedHandlerListener(null);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		handler.setOnBufferedHandlerListener(this);
		handler.resume();
		
		// Each resume reloads the match.
		this.onRefresh();
		
	}
	
	@Override
	public void onDestroy() {
		adapter.onDestroy();		
		super.onDestroy();
	}
	
	public void onDetermineHeight(int height) {
		adapter.setHeight(height);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		adapter.close();
	}

	@Override
	public void onLastItemVisible() {

	}

	@Override
	public void onRefresh() {
		// While this match id is captured, no new loader starts and the pull is cancelled.
		if (RefreshLoadHelpers.MATCH.isCaptured(matchId)) {
			cancelRefresh();
		} else {
			// Any type other than FOOTBALL or HOCKEY uses the biathlon loader.
			if (type == RubricSport.Type.FOOTBALL) {
				(new MatchFootballLoader(matchId, handler)).execute();
			} else if (type == RubricSport.Type.HOCKEY) {
				(new MatchHockeyLoader(matchId, handler)).execute();
			} else {
				(new MatchBiathlonLoader(matchId, handler)).execute();
			}
		}
	}

	@Override
	public String getPrefix() {
		// e.g. match id 42 gives "match42".
		return "match" + String.valueOf(matchId);
	}
	
	@Override
	public void onBufferedHandle(Message msg) {
		// A message with no object is treated as a failed load and shows the alert.
		if (msg.obj == null)
			showErrorAllert();
		else
			adapter.setMatchData(msg);
	}

	public void onNewsRefreshPost(boolean state, int code) {
		super.onNewsRefresh(state, code);
	}
	
	@Override
	public void onNewsRefresh(final boolean state, final int code) {
		// On the main thread the base handling runs at once; otherwise it is posted to the list
		// view.
		if (Looper.getMainLooper().equals(Looper.myLooper())){
			onNewsRefreshPost(state, code);
		}else{
			pullRefreshList.post(new Runnable() {
				
				@Override
				public void run() {
					onNewsRefreshPost(state, code);
				}
			});
		}
			
	}
	
	public void setCheckedListAdapter(final int mode) {
		if(adapter != null){
			adapter.setCheckedListAdapter(mode);
		}
		
	}
	
	private void showErrorAllert() {
		try {
			// The string array supplies the message at index 0 and the button label at index 1;
			// pressing the button closes the whole activity.
			final String data[] = getResources().getStringArray(R.array.alert_LoadNoNewtwork);
			final FragmentAlertDialog fad = FragmentAlertDialog.newInstance().setFADCancelable(true);
			fad.setBuilder(new AlertDialog.Builder(getActivity())
					.setMessage(data[0])
					.setPositiveButton(data[1], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							getActivity().finish();			
						}
					}));
			fad.show(getFragmentManager(), "dialog");
		} catch(Exception e) {}
	}

	public long getMatchDate() {
		// Before onActivityCreated there is no adapter, so 0 and an empty title are returned.
		return adapter != null ? adapter.getMatchDate() : 0;
	}
	
	public String getMatchTitle() {
		return adapter != null ? adapter.getMatchTitle() : "";
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After rotation the adapter is told first, then the match is loaded again.
		adapter.onRotate();
		this.onRefresh();
	}
	
	public void enablePushes(final boolean subscribe,boolean ask) {
		// With ask set, a yes/no dialog is shown, and only the positive button calls this method
		// again with ask false.
		if (ask){
			St.YesNoDialog(
					getActivity(),
					getString(R.string.pushEnable),
					null,
					new St.UniObserver()
					{
						@Override
						public int OnObserver(final Object param1,final Object param2)
						{
							if( ((Integer)param1) == DialogInterface.BUTTON_POSITIVE)
								enablePushes(subscribe,false);
							
							return 0;
						}
					});
		}else
			(new St.SyncAsycOper(null)
			{
				@Override
				public void makeOper(final St.UniObserver obs) {
					// Pushes are switched on before sending settings, then kept on only if
					// sendSettings returns 2.
					PrefManager.getInstance().setPushEnabled(true);
					int code=SharedLoaders.sendSettings(getActivity());
					PrefManager.getInstance().setPushEnabled(code==2);
				}
				@Override
				protected void onPostExecute(final Void result) {
					// Once pushes are on, onSubscribe no longer takes the enable branch, so the
					// pending subscribe goes to the server; otherwise a general error toast is
					// shown.
					if(PrefManager.getInstance().isPushEnabled())
						m_subscriber.onSubscribe(subscribe);
					else
						St.toast(getActivity(),getString(R.string.general_error));
				}
			}).execute();
	}
	
}
