/*
 * Sharing helper for one content item: it builds an id query parameter, offers a chooser of share
 * methods and carries out the chosen one. The in-app network share registers this object as a
 * back-stack listener, calls the share URL in a background operation behind a progress dialog, and
 * on the result either unregisters, shows a no-network toast or offers a login. login is a
 * protected hook whose base version only reports the operation as unsupported.
 */
package ru.pelraro.contentapps.engine;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.widget.Toast;

import org.json.JSONObject;

import ru.pelraro.contentapps.engine.managers.PrefManagerBase;
import ru.pelraro.contentapps.engine.managers.URLManagerBase;
import ru.pelraro.contentapps.engine.utils.Error;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.vellavio.mailsport.fragments.ChooserDialog;
import ru.pelraro.ctrl.CustomProgress;
import ru.pelraro.mailnews.St;

public class SharingMMBase implements ActivityBackStackBase.OnActivityEvent
	{
	    /**
	     * Content types fed to getShareParam; the value 0 here equals SHARE_TYPE_UNDEF, which
	     * showShareMenu compares m_type against.
	     */
	    public static final int SHARE_NEWS = 1;
	    public static final int SHARE_GALLERY = 2;
	    public static final int SHARE_INFOGRAPHIC = 3;
	    public static final int SHARE_STORY = 4;
	    public static final int SHARE_UNDEF = 0;
	    
	    /**
	     * Share method codes that the chooser reports and sharingAction accepts.
	     */
	    public static final int SHARE_TYPE_UNDEF = 0;
	    public static final int SHARE_TYPE_MM = 1;
	    public static final int SHARE_TYPE_BROWSER = 2;
	    public static final int SHARE_TYPE_SHARING = 3;
	    public static final int SHARE_TYPE_MAIL = 4;
	   
		
		String m_shareParam;
		Context m_context;
		int m_type;
		
		/**
		 * Builds name=id: SHARE_GALLERY with id 42 gives gallery_id=42, while an unknown type
		 * yields only =42.
		 */
		public static String getShareParam(int type, long newsId)
		{
		    String shareParam = "";
		
		    switch (type)
		    {
		        case SHARE_NEWS:
		            shareParam += "news_id";
		            break;
		        case SHARE_GALLERY:
		            shareParam += "gallery_id";
		            break;
		        case SHARE_INFOGRAPHIC:
		            shareParam += "infographics_id";
		            break;
		        case SHARE_STORY:
		            shareParam += "story_id";
		    }
		
		    shareParam += "=" + newsId;
		    return shareParam;
		}
		
		public SharingMMBase(int type, long newsId, Context context)
		{
			m_type = type;
			m_shareParam = getShareParam(type, newsId);
			m_context = context;
		}
		
		/**
		 * Each call registers the listener once, dropping any earlier registration first.
		 */
		public void execute()
		{
			ActivityBackStackBase.get().removeEventListener(this);
			ActivityBackStackBase.get().addEventListener(this);
			if (PrefManagerBase.getInstanceBase().isUserLogin())
				share();
	        else
	        	login();
		}
		
		private void onShareEnd(Error err)
		{
			boolean success = false;
			boolean needAuth = false;
	        // Network failures show a toast, SUCCESS unregisters the listener and NEED_AUTH offers
	        // a login dialog. Other error types do nothing, so the listener stays registered.
	        switch (err.getType())
	        {
	        case TIMEOUT:
	        case HTTP_CONNECT:
	        case HTTP_LOAD:
	        	St.toast(m_context, m_context.getString(R.string.toast_NoNewtwork));
	        	break;
	        case SUCCESS:
	        	success = true;
	        	break;
	        case NEED_AUTH:
	        	needAuth = true;
	        	break;
	        }
	        
	        if (success)
	        	destroy();
	        else
	        if (needAuth)
	        {
	        	try
	        	{
	                // The first three entries of the string array fill the dialog; a missing entry
	                // or any dialog failure is silently ignored, and only the positive button
	                // starts a login.
	                String[] alertText = m_context.getResources().getStringArray(R.array.alert_NeedAuth);
	        		St.YesNoDialog(m_context, alertText[0], alertText[1], alertText[2], new St.OnButtonListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which==DialogInterface.BUTTON_POSITIVE)
							{
								try
								{
									login();
								} catch (Throwable th){}
							}
						}
					});
	        	} catch (Exception e)
	        	{
	        		
	        	}
	        }
		}
		
		private void share()
		{

	        // The observer dismisses this progress dialog and then passes the Error result to
	        // onShareEnd.
	        final CustomProgress progress = new CustomProgress(m_context);

	        progress.getTextView().setText(R.string.progress_sharing_mm);
	        progress.show();
			St.UniObserver obs = new St.UniObserver(){
				@Override
				public int OnObserver(Object param1, Object param2) {
					progress.dismiss();
					onShareEnd((Error)param1);
					return 0;
				}
				
			};
			St.SyncAsycOper op = new St.SyncAsycOper(obs){

				@Override
				public void makeOper(St.UniObserver obs) {
					// Starts as OTHER so that a parse failure or an error code other than 499
					// still reports a non-null failure.
					Error err = new Error(Error.Type.OTHER, null);
			    	try
		            {
		                try
		                {
		                    // The id parameter is joined with &, so the request is the SHARE URL
		                    // followed by something like &news_id=42.
		                    String content = HttpUtils.getContent(URLManagerBase.getInstanceBase().getUrl(URLManagerBase.getInstanceBase().SHARE) + "&" + m_shareParam, this, true);
		                    JSONObject request = new JSONObject(content);
		                    // Any response with a result key counts as success; otherwise the
		                    // error object's code decides, and 499 maps to NEED_AUTH.
		                    if (request.has("result"))
		                    	err = new Error(Error.Type.SUCCESS, null);
		                    else
		                    {
		                        int errorCode = request.getJSONObject("error").getInt("code");
		                        if (errorCode == 499) //need authorization
		                        {
		                        	err = new Error(Error.Type.NEED_AUTH, null);
		                        }
		                    }
		                }
		                catch (Error aue)
		                {
		                	// An Error thrown by the HTTP layer is passed on with its own type.
		                	err = aue;
		                }	                
		            }
		            catch (Exception e){}				
					// Stores the result in the observer's first parameter, which the observer
					// above casts to Error.
					obs.m_param1 = err;
				}
				
			};
			op.execute();
		}
		
		/**
		 * The base version only shows a not-supported toast; subclasses can override it with a
		 * real login.
		 */
		protected void login()
		{
			Toast.makeText(m_context, R.string.toast_op_not_supported, Toast.LENGTH_SHORT).show();
		}
		
		void destroy()
		{
			ActivityBackStackBase.get().removeEventListener(this);
		}
		
		/**
		 * Empty hook, called for every back-stack event while this object is registered;
		 * subclasses can override it.
		 */
		protected void onActivityEventInternal(int event, Activity a, Object param)
		{
			
		}		

		@Override
		public void onActivityEvent(int event, Activity a, Object param) {
			onActivityEventInternal(event, a, param);
		}
		
		public boolean showShareMenu(ChooserDialog.OnDialogResultListener listener, String addItemName)
		{
			// Returns false without showing anything when the context is not a FragmentActivity,
			// or when there is no share type and no extra item.
			if (m_context instanceof FragmentActivity&&
				!(m_type==SHARE_TYPE_UNDEF&&addItemName==null))
			{
				// Layouts: with a share type, four method items plus the extra item at index 4 if
				// one is given; without a share type, only the extra item at index 0.
				int count = addItemName!=null?5:4;
				// without a share type only the extra item is offered
				if (m_type==SHARE_TYPE_UNDEF)
					count = 1;
				String[] ar = new String[count];
				if (m_type!=SHARE_TYPE_UNDEF)
				{
					ar[0] = m_context.getString(R.string.share_link);
					ar[1] = m_context.getString(R.string.share_mail);
					ar[2] = m_context.getString(R.string.share_browser);
					ar[3] = m_context.getString(R.string.share_mm);
				}

				if (addItemName!=null)
					ar[ar.length-1] = addItemName;

				ChooserDialog dlg = ChooserDialog.newInstance(m_context.getString(R.string.share_menu_title), ar);
				dlg.setOnDialogResultListener(new ChooserDialog.OnDialogResultListener() {
					
					@Override
					public void onDialogResult(int position) {
	                    // Position 0 maps to SHARE_TYPE_UNDEF in the extra-item-only layout, and
	                    // position 4, the extra item, matches no case, so the extra item is always
	                    // reported as SHARE_TYPE_UNDEF.
	                    int sharingType = SHARE_TYPE_UNDEF;
						switch (position)
						{
						case 0:
							sharingType = m_type==SHARE_TYPE_UNDEF ? SharingMMBase.SHARE_TYPE_UNDEF : SharingMMBase.SHARE_TYPE_SHARING;
							break;
						case 1:
							sharingType = SharingMMBase.SHARE_TYPE_MAIL;
							break;
						case 2:
							sharingType = SharingMMBase.SHARE_TYPE_BROWSER;
							break;
						case 3:
							sharingType = SharingMMBase.SHARE_TYPE_MM;
	                        break;
						}
						listener.onDialogResult(sharingType);
					}
				});
				dlg.show(((FragmentActivity)m_context).getSupportFragmentManager(), "Chhoser");
				return true;
			} else
			{
				return false;
			}
		}
		
		public void sharingAction(int sharingType, String shareUrl, String shareTitle, String shareText)
		{
			// SHARE_TYPE_UNDEF and unknown codes do nothing. Browser opens the URL, MM runs the
			// in-app network share, and mail and sharing each go through a system chooser, sending
			// an HTML message or the bare URL.
			switch (sharingType)
			{
				case SHARE_TYPE_BROWSER:
					Intent i = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(shareUrl));
					m_context.startActivity(i);
					break;
				case SHARE_TYPE_MM:
					execute();
					break;
				case SHARE_TYPE_MAIL:
					
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

			        emailIntent.setType("text/html");

			        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareTitle);
			        // The body is assembled as HTML from the title, text and URL plus the app's
			        // store page, then turned into styled text by Html.fromHtml.
			        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<h4>Новости@Mail.Ru: " + shareTitle + "</h4><br>"
			        		+ shareText + "<p>Читать полностью: " + shareUrl + "</p><p>Отправлено из приложения Новости@Mail.Ru для Android: "
			        		+ "https://play.google.com/store/apps/details?id=" + m_context.getPackageName() + "</p>"));
			        m_context.startActivity(Intent.createChooser(emailIntent, m_context.getString(R.string.share_mail)));				
					break;
					
				case SHARE_TYPE_SHARING:
					Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
		            intent.setType("text/plain");

		            String consShare = shareUrl;
		            intent.putExtra(android.content.Intent.EXTRA_TEXT, consShare);
		            m_context.startActivity(android.content.Intent.createChooser(intent, m_context.getString(R.string.share_link)));
					break;

			}

        }
	}
