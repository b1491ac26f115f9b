/*
 * Activity with a table tab and a matches tab for a football or hockey competition, given by a
 * sport type and an agenda id. Each tab switch starts a background loader. The loader reads the
 * local database, falls back to an HTTP request parsed from JSON, stores what it got, and posts a
 * Message through a BufferedHandler. onBufferedHandle remembers the competition, stage and tour
 * ids from each delivered bean so that later loads reuse them, then passes the bean to the
 * listener a fragment registered. Fragments ask for other stages or tours through the change
 * methods.
 */
package ru.vellavio.mailsport;

import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.widget.Button;

import org.json.JSONObject;

import ru.vellavio.mailsport.beans.CompetMatchesBean;
import ru.vellavio.mailsport.beans.CompetTableBean;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.fragments.CompetitionMatchesFragment;
import ru.vellavio.mailsport.fragments.CompetitionTableFragment;
import ru.vellavio.mailsport.parsers.JSONParser;
import ru.vellavio.mailsport.utils.URLManager;
import ru.vellavio.mailsport.widgets.FragmentsTabHost;
import ru.vellavio.mailsport.widgets.TopMenu;
import ru.pelraro.contentapps.engine.activity.BaseFragmentActivity;
import ru.pelraro.contentapps.engine.fragment.ProgressLoadingDialog;
import ru.pelraro.contentapps.engine.interfaces.DialogOnCancelListener;
import ru.pelraro.contentapps.engine.utils.BufferedHandler;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;
import ru.pelraro.sport.R;

public class CompetitionPage extends BaseFragmentActivity implements BufferedHandler.OnBufferedHandlerListener, FragmentsTabHost.OnFragmentsTabChangedListener{
	public static final String TYPE = "type";
	public static final String AGENDA_ID = "agenda_id";
	private static final String TABLE = "table";
	private static final String MATCHES = "matches";
	
	/**
	 * Used as Message.what so that onBufferedHandle can tell which loader produced the result.
	 */
	private static final int FROM_TABLE_LOADER = 0;
	private static final int FROM_MATCHES_LOADER = 1;

	private TopMenu topMenu;
	private RubricSport.Type type;
	private long agendaId;
	private ProgressLoadingDialog loadingDialog;
	private BufferedHandler handler;
	
	/**
	 * -1 means no selection is known yet. Loaders leave the matching query parameter out, and they
	 * skip the first database lookup when both of their ids are -1.
	 */
	private long competitionId;
	private long stageIdTable;
	private long stageIdMatches;
	private long tourIdMatches;
	
	private CompetitionTableDataReceived tableReceivedListener; 
	private CompetitionMatchesDataReceived matchesReceivedListener;
	
	private FragmentsTabHost tabHost;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.competition_page);

		Bundle extras = getIntent().getExtras();
		if(extras != null && extras.containsKey(TYPE)){
			type = (RubricSport.Type) extras.getSerializable(TYPE);
			agendaId = extras.getLong(AGENDA_ID);
		}
		else if(savedInstanceState != null && savedInstanceState.containsKey(TYPE)){
			type = (RubricSport.Type) savedInstanceState.getSerializable(TYPE);
			agendaId = savedInstanceState.getLong(AGENDA_ID);
		}
		else{
			type = RubricSport.Type.FOOTBALL;
			agendaId = 0;
		}

		topMenu = (TopMenu) findViewById(R.id.topmenu);
		if(type == RubricSport.Type.FOOTBALL){
			topMenu.setCenterText(R.string.competition_football);
		}
		else
			topMenu.setCenterText(R.string.competition_hockey);

		initWidgets();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(TYPE, type);
		outState.putLong(AGENDA_ID, agendaId);
	}
	
	private void initWidgets(){
		// Reset to -1 so that the first load of each tab skips the database and asks the server
		// with only agenda_id.
		competitionId = -1;
		stageIdTable = -1;
		stageIdMatches = -1;
		tourIdMatches = -1;
		
		loadingDialog = ProgressLoadingDialog.newInstance();
		loadingDialog.setCancelable(true);
		handler = new BufferedHandler();
		
		tabHost = (FragmentsTabHost) findViewById(android.R.id.tabhost);
		tabHost.setOnFragmentsTabChangedListener(this);
		FragmentsTabHost.TabManager ftm = tabHost.getFragmentsTabManager();
		Bundle fragmentArgs = new Bundle();
		fragmentArgs.putSerializable(TYPE, type);
		// Both tabs get the same argument bundle, which carries only the sport type.
		ftm.addTab(tabHost.newTabSpec(TABLE).setIndicator(createTab(R.string.competition_table_table, true)), CompetitionTableFragment.class, fragmentArgs);
		ftm.addTab(tabHost.newTabSpec(MATCHES).setIndicator(createTab(R.string.competition_table_matches, false)), CompetitionMatchesFragment.class, fragmentArgs);

	}

	@Override
	protected void onPause() {
		// The handler is paused and its listener removed before the activity leaves the
		// foreground, and they are restored in onResume. The dialog is dismissed allowing state
		// loss because state may already be saved at this point.
		handler.pause();
		handler.setOnBufferedHandlerListener(null);
		if(loadingDialog != null && loadingDialog.isAdded() && loadingDialog.isResumed())
			loadingDialog.dismissAllowingStateLoss();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		handler.setOnBufferedHandlerListener(this);
		handler.resume();
		if(loadingDialog != null && loadingDialog.isAdded() && loadingDialog.isResumed())
			loadingDialog.dismissAllowingStateLoss();
	}

	@Override
	public void onBufferedHandle(Message msg) {
		// If no listener is registered the message is dropped, and the stored ids are not updated.
		// A null bean is still forwarded, but the ids from the previous delivery are kept.
		switch (msg.what) {
		case FROM_TABLE_LOADER:
			if(tableReceivedListener != null){
				CompetTableBean data = (CompetTableBean) msg.obj;
				if(data == null){
					tableReceivedListener.onDataReceived(data);
					return;
				}
				competitionId = data.getCompetitionId();
				stageIdTable = data.getStageId();
				tableReceivedListener.onDataReceived(data);
			}
			break;
		case FROM_MATCHES_LOADER:
			if(matchesReceivedListener != null){
				CompetMatchesBean data = (CompetMatchesBean) msg.obj;
				if(data == null){
					matchesReceivedListener.onDataReceived(data);
					return;
				}
				stageIdMatches = data.getStageId();
				tourIdMatches = data.getTourId();
				matchesReceivedListener.onDataReceived(data);
			}
			break;
		default:
			break;
		}
	}
	
	public void setOnCompetitionTableDataReceived(CompetitionTableDataReceived listener){
		tableReceivedListener = listener;
	}
	
	public void setOnCompetitionMatchesDataReceived(CompetitionMatchesDataReceived listener){
		matchesReceivedListener = listener;
	}

	/**
	 * The left flag picks the left or right background drawable, so the two tabs form a pair. The
	 * text is 11 dip.
	 */
	private Button createTab(int textId, boolean left){
		Button button = new Button(this);
		button.setText(textId);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		if(left)
			button.setBackgroundResource(R.drawable.bottom_selector_left_btn);
		else
			button.setBackgroundResource(R.drawable.bottom_selector_right_btn);
		return button;
	}	
	
	/**
	 * Loads a competition table for one agenda, optionally narrowed to a competition and stage,
	 * and delivers it as a FROM_TABLE_LOADER message.
	 */
	private class LoaderTable extends SafeAsyncTask<Void, Boolean, Message> {
		
		private long agendaId;
		private long competitionId;
		private long stageId;

		public LoaderTable(long agendaId, long competitionId, long stageId) {
			this.agendaId = agendaId;
			this.competitionId = competitionId;
			this.stageId = stageId;
		}

		@Override
		protected Message doInBackground(Void... params) {
			CompetTableBean result = null;
			if(competitionId != -1 || stageId != -1){
				try{
					result = DatabaseManager.getInstanceDatabaseManager().
							getCompetTable(agendaId, competitionId, stageId);
				}
				catch(Exception e){}
			}
			// A cached table counts as usable only if it has at least one season and one group.
			// For example, with competitionId 5 and stageId -1 an empty cache leads to the query
			// "?agenda_id=A&competition_id=5".
			if(result == null || result.getSeasons() == null || result.getSeasons().size() == 0 || 
					result.getGroups() == null || result.getGroups().size() == 0){
				// This shows the cancelable loading dialog. Cancelling it cancels this task, and
				// safeOnPostExecute then skips delivery.
				publishProgress(true);
				StringBuilder urlBuilder = new StringBuilder(URLManager.getInstance().GET_COMPETITION_TABLE)
				.append("?agenda_id=").append(agendaId);
				if(competitionId != -1)
					urlBuilder.append("&competition_id=").append(competitionId);
				if(stageId != -1)
					urlBuilder.append("&stage_id=").append(stageId);
				try {
					String content = HttpUtils.getContent(urlBuilder.toString(), this, false);
					JSONObject json = new JSONObject(content);
					result = JSONParser.getInstanceJSONParser().getCompetTable(json);
				}
				catch (Exception e) {
					// After a network failure the database is read again only when one of the ids
					// is -1. When both ids were -1 the first lookup was skipped, so this is the
					// only database read.
					if(competitionId == -1 || stageId == -1)
					try{
						result = DatabaseManager.getInstanceDatabaseManager().
								getCompetTable(agendaId, competitionId, stageId);
					}
					catch(Exception e1){}
				}
				try{
					// The result is written back whatever its source. Any exception here is
					// ignored, so a failed write never stops the message from being returned.
					DatabaseManager.getInstanceDatabaseManager().addCompetTable(result);
				}
				catch(Exception e){}
			}
			return handler.obtainMessage(FROM_TABLE_LOADER, result);
		}

		@Override
		protected void safeOnProgressUpdate(Boolean... values) {
			if (values[0]) {
				loadingDialog.show(getSupportFragmentManager(), "ProgressLoadingDialog");
				loadingDialog
						.setOnCancelListener(new DialogOnCancelListener() {
							@Override
							public void onCancelDialog() {
								LoaderTable.this.cancel(true);
							}
						});
			} else {
				if(loadingDialog != null && loadingDialog.isAdded() && loadingDialog.isResumed())
					loadingDialog.dismissAllowingStateLoss();
			}
		}

		@Override
		protected void safeOnPostExecute(Message result) {
			// The dialog is hidden whether or not the task was cancelled, but the message is sent
			// only when the task was not cancelled.
			publishProgress(false);
			if(!isCancelled()){
				handler.sendMessage(result);
			}
		}
	}
	
	/**
	 * Like LoaderTable, but for matches: any non-null cached result is accepted, the tour id is
	 * sent as tour_num, and parsing uses the activity's sport type.
	 */
	private class LoaderMatches extends SafeAsyncTask<Void, Boolean, Message> {
		
		private long agendaId;
		private long stageId;
		private long tourId;

		public LoaderMatches(long agendaId, long stageId, long tourId) {
			this.agendaId = agendaId;
			this.stageId = stageId;
			this.tourId = tourId;
		}

		@Override
		protected Message doInBackground(Void... params) {
			CompetMatchesBean result = null;
			if(stageId != -1 || tourId != -1){
				try{
					result = DatabaseManager.getInstanceDatabaseManager().
							getCompetMatches(agendaId, stageId, tourId);
				}
				catch(Exception e){}
			}
			// Unlike the table loader, there is no check for empty content before the network
			// request.
			if(result == null){
				publishProgress(true);
				StringBuilder urlBuilder = new StringBuilder(URLManager.getInstance().GET_COMPETITION_MATCHES)
				.append("?agenda_id=").append(agendaId);
				if(stageId != -1)
					urlBuilder.append("&stage_id=").append(stageId);
				if(tourId != -1)
					urlBuilder.append("&tour_num=").append(tourId);
				try {
					String content = HttpUtils.getContent(urlBuilder.toString(), this, false);
					JSONObject json = new JSONObject(content);
					result = JSONParser.getInstanceJSONParser().getCompetMatches(json, type);
				}
				catch (Exception e) {
					if(stageId == -1 || tourId == -1)
					try{
						result = DatabaseManager.getInstanceDatabaseManager().
								getCompetMatches(agendaId, stageId, tourId);
					}
					catch(Exception e1){}
				}
				try{
					DatabaseManager.getInstanceDatabaseManager().addCompetMatches(result);
				}
				catch(Exception e){}
			}
			return handler.obtainMessage(FROM_MATCHES_LOADER, result);
		}

		@Override
		protected void safeOnProgressUpdate(Boolean... values) {
			if (values[0]) {
				loadingDialog.show(getSupportFragmentManager(), "ProgressLoadingDialog");
				loadingDialog
						.setOnCancelListener(new DialogOnCancelListener() {
							@Override
							public void onCancelDialog() {
								LoaderMatches.this.cancel(true);
							}
						});
			} else {				
				if(loadingDialog != null && loadingDialog.isAdded() && loadingDialog.isResumed())
					loadingDialog.dismissAllowingStateLoss();
			}
		}

		@Override
		protected void safeOnPostExecute(Message result) {
			publishProgress(false);
			if(!isCancelled()){
				handler.sendMessage(result);
			}
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// The ids remembered from that tab's last delivery are reused, so returning to a tab
		// reloads the same stage or tour.
		if(TABLE.equals(tabId))
			new LoaderTable(agendaId, competitionId, stageIdTable).execute();
		else
			new LoaderMatches(agendaId, stageIdMatches, tourIdMatches).execute();
	}
	
	/**
	 * Stage is passed as -1, so the database or server chooses the stage for the new competition.
	 * The new ids come back through onBufferedHandle.
	 */
	public void changeTableStageByCompetition(long competitionId){
		new LoaderTable(agendaId, competitionId, -1).execute();
	}
	
	public void changeTableStageByStage(long stageId){
		new LoaderTable(agendaId, -1, stageId).execute();
	}
	
	/**
	 * Tour is passed as -1 so that the stage's default tour is loaded.
	 */
	public void changeMatchesStageByStage(long stageId){
		new LoaderMatches(agendaId, stageId, -1).execute();
	}
	
	/**
	 * The current matches stage is kept and only the tour changes. For example, with stage 12 and
	 * tour 3 the request carries "&stage_id=12&tour_num=3".
	 */
	public void changeMatchesStageByTour(long tourId){
		new LoaderMatches(agendaId, stageIdMatches, tourId).execute();
	}
	
	/**
	 * Implementations may receive null when neither the network nor the database produced a table.
	 */
	public interface CompetitionTableDataReceived{
		void onDataReceived(CompetTableBean data);
	}
	
	public interface CompetitionMatchesDataReceived{
		void onDataReceived(CompetMatchesBean data);
	}
}
