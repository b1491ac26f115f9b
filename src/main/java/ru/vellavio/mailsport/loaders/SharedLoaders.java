/*
 * Static network helpers for posting comments and managing push notifications. sendComment posts a
 * comment and maps the server answer to an Error, whose type reports success as well as failure.
 * getSubsribe and pushUnsubscribeAll change subscriptions for the stored UID and mirror a success
 * in PrefManager. The push methods run that work in an operation started with startAsync and leave
 * the outcome in observer.m_param1. sendSettings first makes sure a UID exists, then refreshes the
 * stored subscriptions through getSubscribedEvents, and last posts the push settings.
 */
package ru.vellavio.mailsport.loaders;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.utils.Converters;
import ru.vellavio.mailsport.utils.URLManager;
import ru.pelraro.contentapps.engine.beans.CommentsBean;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.mailnews.St;
import ru.pelraro.sport.GCMIntentService;

public class SharedLoaders {
	
	/**
	 * Status values returned by sendSettings.
	 */
	public static final int NO_REG_ID = 0;
	public static final int NO_UID = 1;
	public static final int SUCCESS = 2;
	public static final int FAIL = 3;
	
	/**
	 * Never throws; the returned Error has type SUCCESS on success, so callers test its type
	 * rather than null.
	 */
	public static ru.pelraro.contentapps.engine.utils.Error sendComment(AsyncTask<? extends Object, ? extends Object, ? extends Object> parentThread, long articleId, String commentText, CommentsBean parentComment){
		try{
			String url = URLManager.getInstance().getUrl(URLManager.getInstance().POST_COMMENT);
	
			StringBuilder params = new StringBuilder();
			params.append("news_id=");
			params.append(articleId);
			// reply_id is sent only for a reply to an existing comment.
			if(parentComment != null)
			{
				params.append("&reply_id=");
				params.append(parentComment.getId());
			}
			params.append("&comment_text=");
			// The one-argument URLEncoder.encode uses the platform default charset.
			params.append(URLEncoder.encode(commentText));
				
			String answer = HttpUtils.getContent(url, parentThread, params.toString(), true);
			JSONObject jsAnswer = new JSONObject(answer);
			// Any "result" key counts as success, whatever its value.
			if(jsAnswer.has("result"))
			{
				//все хорошо!
				return new ru.pelraro.contentapps.engine.utils.Error(ru.pelraro.contentapps.engine.utils.Error.Type.SUCCESS, null);
			}
			// A missing "error" object makes getJSONObject throw, which leads to the final OTHER
			// result; an error object without a code gives -1 and also ends in OTHER.
			int errorCode = jsAnswer.getJSONObject("error").optInt("code", -1);
			if(errorCode != -1)
			{
				// Example: code 499 gives NEED_AUTH and code 500 gives RESPONSE, each with the
				// code attached.
				ru.pelraro.contentapps.engine.utils.Error exc = new ru.pelraro.contentapps.engine.utils.Error(errorCode == 499 ? ru.pelraro.contentapps.engine.utils.Error.Type.NEED_AUTH : ru.pelraro.contentapps.engine.utils.Error.Type.RESPONSE, null);
				exc.setCode(errorCode);
				return exc;
			}
		}catch(ru.pelraro.contentapps.engine.utils.Error exc)
		{
			// Errors raised by HttpUtils come back unchanged, so a type such as HTTP_CONNECT
			// survives.
			return exc;
		}catch (Exception e) {		
			e.printStackTrace();
		}
		return new ru.pelraro.contentapps.engine.utils.Error(ru.pelraro.contentapps.engine.utils.Error.Type.OTHER, null);
	}

	/**
	 * Returns null on success, otherwise an Error.
	 */
	static ru.pelraro.contentapps.engine.utils.Error getSubsribe(boolean subscribe, final long matchId, long raceId, long teamId, St.SyncAsycOper oper){
	    try{
    	String url = subscribe ? URLManager.getInstance().PUSH_SET_SUBSCRIBE
    			: URLManager.getInstance().PUSH_SET_UNSUBSCRIBE;
		url += "?uid=" + PrefManager.getInstance().getUID();
		url += "&ext_events=1";
		url += URLManager.getInstance().ANDROID_DEVICE_PARAM;
		// When both matchId and raceId are positive, raceId wins because it is assigned later:
		// match 5 and race 7 save 7. teamId never reaches prefs.
		long itemSave = 0;
		if(matchId > 0)
		{
		    url += "&match_id="+matchId;
		    itemSave = matchId;
		}
		if(raceId > 0)
		{
		    url += "&race_id="+raceId;
		    itemSave = raceId;
		}
		if(teamId > 0)
		{
		    url += "&team_id="+teamId;
		}

		String answer = HttpUtils.getUrlContent(url);	
		JSONObject jsAnswer = new JSONObject(answer);
		// Any "error" key gives OTHER and leaves the local subscriptions untouched.
		if(jsAnswer.opt("error") != null)
		{
			return new ru.pelraro.contentapps.engine.utils.Error(ru.pelraro.contentapps.engine.utils.Error.Type.OTHER, null);
		}
		// Prefs change only after the server has accepted the request.
		if(itemSave > 0) PrefManager.getInstance().changeSubscribedMatch(itemSave, subscribe);
	    }catch(Throwable exc)
	    {
		// Because Throwable is caught, an Error keeps its type and any other failure becomes
		// OTHER.
		return exc instanceof ru.pelraro.contentapps.engine.utils.Error ? (ru.pelraro.contentapps.engine.utils.Error)exc : new ru.pelraro.contentapps.engine.utils.Error(ru.pelraro.contentapps.engine.utils.Error.Type.OTHER, null);
	    }
	    return null;
	}
	
	public static void pushSubscribe(final boolean subscribe, final long matchId, final long raceId, final long teamId, St.UniObserver observer){
	    St.SyncAsycOper oper = new St.SyncAsycOper(observer){

		@Override
		public void makeOper(St.UniObserver observer) {
		    // A null m_param1 tells the observer the call succeeded.
		    observer.m_param1 = getSubsribe(subscribe, matchId, raceId, teamId, this);
		}
	    };
	    oper.startAsync();
	}

	public static void pushUnsubscribeAll(St.UniObserver observer){
	    St.SyncAsycOper oper = new St.SyncAsycOper(observer){
		@Override
		public void makeOper(St.UniObserver observer) {
		    try{
	        	String url = URLManager.getInstance().PUSH_SET_UNSUBSCRIBE_ALL;
        		String param = "?uid=" + PrefManager.getInstance().getUID();
        		param += URLManager.getInstance().ANDROID_DEVICE_PARAM;
        		url += param;
        		String answer = HttpUtils.getUrlContent(url);	
        		JSONObject jsAnswer = new JSONObject(answer);
        		if(jsAnswer.opt("error") != null)
        		{
        			observer.m_param1 = new ru.pelraro.contentapps.engine.utils.Error(ru.pelraro.contentapps.engine.utils.Error.Type.OTHER, null);
        		}else
        		{
        		    // Local subscriptions are cleared only when the server reports no error.
        		    PrefManager.getInstance().resetSubscribes();
        		    observer.m_param1 = null;
        		}	
	    	    }catch(Throwable exc)
		    {
	    	    	observer.m_param1 = exc instanceof ru.pelraro.contentapps.engine.utils.Error ? (ru.pelraro.contentapps.engine.utils.Error)exc : new ru.pelraro.contentapps.engine.utils.Error(ru.pelraro.contentapps.engine.utils.Error.Type.OTHER, null);
		    }
		}
	    };
	    oper.startAsync();
	}
	
	/**
	 * Returns NO_REG_ID, NO_UID, FAIL or SUCCESS; it blocks on network calls on the calling
	 * thread.
	 */
	public static int sendSettings(Context context) {
		String fileName = "REG_PUSH";
		String regId = PrefManager.getInstance().getRegId();
		int res = NO_REG_ID;
		// Without a registration id nothing is sent and NO_REG_ID is returned.
		if("".equals(regId))
		{
			Log.d(fileName, "no reg id");
		}else
		{	
			String uid = PrefManager.getInstance().getUID();
			String imei = St.getIMEI(context);
			Log.d(fileName, "uid is " + uid);
			if("".equals(uid))
			{
				// Set before the request so that the catch below returns FAIL.
				res = FAIL;
				try
				{
					StringBuilder getUIDUrl = new StringBuilder(URLManager.getInstance().getUrl(
							URLManager.getInstance().PUSH_GET_UID));
					// The IMEI is appended only when it is non-empty.
					if(!TextUtils.isEmpty(imei))
					{
						getUIDUrl.append("&IMEI=");
						getUIDUrl.append(imei);
					}
					String resultGetUid = HttpUtils.getContent(getUIDUrl.toString(), null, false);
					Log.d(fileName, "get uid return " + resultGetUid);
					JSONObject json = new JSONObject(resultGetUid);
					// A missing "UID" key throws and returns FAIL; an empty value returns NO_UID.
					uid = json.getString("UID");
					Log.d(fileName, "uid is " + uid);
					if(TextUtils.isEmpty(uid))
					{
						return NO_UID;
					}
					// Stored so that later calls skip this fetch.
					PrefManager.getInstance().setUID(uid);
				}catch(Exception e)
				{
					return res;
				}
			}
			// A null result leaves the stored subscriptions as they were.
			St.LongStr ar = getSubscribedEvents();
			if(ar != null)
			{
				PrefManager.getInstance().setSubscribes(ar.toString());
			}
			JSONObject jsSettings = GCMIntentService.getPushParams(context, regId, uid);
			// Reset to FAIL, so only a run that gets through toJSONObjectResult without throwing
			// reaches SUCCESS.
			res = FAIL;
			try
			{
				Log.d(fileName, "sending settings ");
				String urlSettings = URLManager.getInstance().getUrl(URLManager.getInstance().PUSH_SET_SETTINGS);
				String resultSetSettings = HttpUtils.getContent(urlSettings, null, jsSettings, false);
				Log.d(fileName, "settings answer " + resultSetSettings);
				// The return value is ignored; if the call throws, res stays FAIL.
				Converters.getInstanceConverters().toJSONObjectResult(resultSetSettings);					
				res = SUCCESS;
			}catch(Exception e)
			{}
		}
		return res;
	}
	
	/**
	 * Returns null when no UID is stored or on any failure.
	 */
	public static St.LongStr getSubscribedEvents(){
		St.LongStr res = null;
		String uid = PrefManager.getInstance().getUID();
		if(!TextUtils.isEmpty(uid))
		{
			String url = URLManager.getInstance().getUrl(URLManager.getInstance().PUSH_GET_SUBSCRIBED_EVENTS);	
			String putParams = "&uid=" + uid + URLManager.getInstance().ANDROID_DEVICE_PARAM;
			try{
				String answer = HttpUtils.getUrlContent(url + putParams);	
				JSONObject jsAnswer = new JSONObject(answer);
				JSONObject evts = jsAnswer.getJSONObject("events");
				res = new St.LongStr();
				// Ids from three fixed keys are merged in this order, and a missing key is
				// skipped. Example: football [3,4] and hockey [9] give 3, 4, 9.
				for(int i = 0; i < 3; i++)
				{
					String key = "biathlon";
					if(i == 1) 
					{
						key = "football";
					}else if(i == 2)
					{
						key = "hockey";
					}
					JSONArray ids = evts.optJSONArray(key);
					if(ids != null)
					{
						for(int j = 0; j < ids.length(); j++) res.add(ids.getLong(j));
					}
				}
			}catch(Throwable exc)
			{
				// A failure midway discards the ids already collected.
				res = null;
			}
		}
		
		return res;		
	}
}
