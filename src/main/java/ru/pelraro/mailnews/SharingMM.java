/*
 * Shares a news item, gallery, infographic or story either through a server call made as the
 * logged-in user or through Android intents. The constructor turns the content kind and id into a
 * query fragment. execute() either calls the share endpoint or opens LoginPage with this object
 * registered as its listener, so onSuccessLogin resumes the share. The request runs in
 * St.SyncAsycOper and hands an Error to an observer that closes the progress dialog and routes the
 * result to onShareEnd. showShareMenu maps a chooser position to a SHARE_TYPE_* code, which
 * sharingAction then dispatches.
 */
package ru.pelraro.mailnews;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;

import org.json.JSONObject;

import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.utils.URLManager;
import ru.pelraro.contentapps.engine.activity.LoginPage;
import ru.pelraro.contentapps.engine.utils.Error;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.vellavio.mailsport.fragments.ChooserDialog;
import ru.pelraro.ctrl.CustomProgress;
import ru.pelraro.sport.R;

public class SharingMM implements LoginPage.OnSuccesLogin
{
	/**
	 * Content kinds that choose the parameter name in getShareParam; SHARE_UNDEF or any unknown
	 * value gives an empty name.
	 */
	public static final int SHARE_UNDEF = 0;
	public static final int SHARE_NEWS = 1;
	public static final int SHARE_GALLERY = 2;
	public static final int SHARE_INFOGRAPHIC = 3;
	public static final int SHARE_STORY = 4;

	/**
	 * Полный список def
	 */
	public static final int SHARE_TYPE_UNDEF = 0;
	/**
	 * 1 - поделиться через MM. В случае, если пользователь не авторизован в приложении, отображаем ему authorization flow, после которого расшариваем автоматом. В случае, если произошла ошибка при шаринге, отображаем тост.
	 */
	public static final int SHARE_TYPE_MM = 1;
	/**
	 * 2 - поделиться через браузер
	 */
	public static final int SHARE_TYPE_BROWSER = 2;
	/**
	 * 3 - поделиться через стандартный интент "Поделиться", с заполнением полей для шаринга ссылок
	 */
	public static final int SHARE_TYPE_SHARING = 3;
	/**
	 * 4 - поделиться через почту
	 */
	public static final int SHARE_TYPE_MAIL = 4;



	/**
	 * Fragment such as "news_id=5", appended after "&" to the share URL.
	 */
	String m_shareParam;
	Context m_context;
	/**
	 * Holds the constructor's content kind, yet showShareMenu compares it with SHARE_TYPE_UNDEF;
	 * both constants equal 0.
	 */
	int m_type;
	

	public SharingMM(int type, long id, Context c) 
	{
		m_type =	type;
		m_shareParam = getShareParam(type, id);
		m_context = c;
	}

	/**
	 * Example: (SHARE_GALLERY, 42) gives "gallery_id=42"; an unknown type gives "=42".
	 */
	public static String getShareParam(int type, long id)
	{
		String ret = "";
        switch (type) {
			case SHARE_NEWS:
				ret += "news_id";
				break;
			case SHARE_GALLERY:
				ret += "gallery_id";
				break;
			case SHARE_INFOGRAPHIC:
				ret += "infographics_id";
				break;
			case SHARE_STORY:
				ret += "story_id";
				break;
		}
		return ret + "=" + id;
	}
	
	public void execute()
	{	
		if(PrefManager.getInstance().isUserLogin())
		{
			share();
		}
		else
		{
			login();
		}
	}
	
	/**
	 * SUCCESS calls destroy, which does nothing. NEED_AUTH asks yes/no and starts login only on
	 * the positive button. Any other type shows the no-network toast.
	 */
	private void onShareEnd(Error err)
	{
		switch (err.getType()) {
			case SUCCESS:
				destroy();
				break;
	
			case NEED_AUTH:
				try
				{
					// The array needs at least three entries, used in order as the dialog's three
					// strings.
					String[] r = m_context.getResources().getStringArray(R.array.alert_NeedAuth);
					St.YesNoDialog(m_context, r[0], r[1], r[2], new St.OnButtonListener()
					{
						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
							try
							{
								if(arg1 == DialogInterface.BUTTON_POSITIVE)
								{
									login();
								}
							}
							catch(Throwable e)
							{
								//Что-то глобально пошло не так
							}
						}
					});
				} 
				catch (Exception e) 
				{
				}
				
				break;
	
			default:
				St.toast(m_context, m_context.getString(R.string.toast_NoNewtwork));
				break;
		}
	}
	
	private void share()
	{
		// Shown before the async operation starts and dismissed only in the observer, so it stays
		// up for the whole request.
		final CustomProgress progress = new CustomProgress(m_context);
		progress.getTextView().setText(R.string.progress_sharing_mm);
		progress.show();
		
		St.UniObserver obs = new St.UniObserver()
		{
			@Override
			public int OnObserver(Object param1, Object param2)
			{
				progress.dismiss();
				onShareEnd((Error)param1);
				return 0;
			}
		};
		
		St.SyncAsycOper op = new St.SyncAsycOper(obs)
		{
			@Override
			public void makeOper(St.UniObserver obs)
			{
				// Defaults to OTHER, so a failure that is not an Error ends in the toast branch.
				Error err = new Error(Error.Type.OTHER, null);
				
				try
				{
					String str = HttpUtils.getContent(URLManager.getInstance().getUrl(URLManager.getInstance().SHARE) + "&" + m_shareParam, this, true);
					JSONObject hash = new JSONObject(str);
					
					// A "result" key alone marks success.
					if(hash.has("result"))
					{
						err = new Error(Error.Type.SUCCESS, null);
					}
					
					{
						// Runs even after success: with no "error" object, getJSONObject throws,
						// which is caught below and keeps the earlier err. Codes 501 and 499
						// override it with NEED_AUTH.
						int i1 = hash.getJSONObject("error").getInt("code");
						if(i1 == 501 || i1 == 499)
						{
							err = new Error(Error.Type.NEED_AUTH, null);
						}
					}
				}
				catch(Error e)
				{
					err = e;
				}
				catch(Exception e)
				{
				}
				
				// Passed to the observer, which reads it back as param1.
				obs.m_param1 = err;
			}
		};
		op.execute();
	}
	
	private void login()
	{
		try
		{
			// The listener is a static field, so the most recently started login resumes only its
			// own SharingMM.
			LoginPage.loginListener = this;
			Intent intent=new Intent(m_context, LoginPage.class);
			m_context.startActivity(intent);
		}
		catch (Throwable e)
		{
		}
	}
	
	void destroy()
	{
	}

	/**
	 * Returns false without showing the menu when the context is not a FragmentActivity, or when
	 * m_type is UNDEF and xtra is null.
	 */
	public boolean showShareMenu(final ChooserDialog.OnDialogResultListener listener, String xtra)
	{
		if( !(m_context instanceof FragmentActivity) || (m_type == SHARE_TYPE_UNDEF && xtra == null))
			return false;

		// Sizes: UNDEF with xtra gives 1 slot holding only xtra. Otherwise 4 fixed items, or 5
		// with xtra at index 4.
		String ar[] = new String[(m_type == SHARE_TYPE_UNDEF) ? 1 : ((xtra != null) ? 5 : 4)];
		if(m_type != SHARE_TYPE_UNDEF) {
			ar[0] = m_context.getString(R.string.share_link);
			ar[1] = m_context.getString(R.string.share_mail);
			ar[2] = m_context.getString(R.string.share_browser);
			ar[3] = m_context.getString(R.string.share_mm);
		}
		if(xtra != null) ar[ar.length-1] = xtra;
		ChooserDialog dlg = ChooserDialog.newInstance(m_context.getString(R.string.share_menu_title), ar);
		dlg.setOnDialogResultListener(new ChooserDialog.OnDialogResultListener()
		{
			@Override
			public void onDialogResult(int position) {
				int type = SHARE_TYPE_UNDEF;
				// When m_type is UNDEF, position 0 is the xtra item and maps to SHARE_TYPE_UNDEF,
				// as does position 4, the xtra item in the five-entry menu.
				switch(position) {
					case 0:
						if(m_type != SHARE_TYPE_UNDEF) type = SHARE_TYPE_SHARING;
						break;
					case 1:
						type = SHARE_TYPE_MAIL;
						break;
					case 2:
						type = SHARE_TYPE_BROWSER;
						break;
					case 3:
						type = SHARE_TYPE_MM;
						break;
				}
				listener.onDialogResult(type);
			}
		});
		dlg.show(((FragmentActivity)m_context).getSupportFragmentManager(), "Chhoser");
		return true;
	}

	public void sharingAction(int sharingType, String sharingUrl, String sharingTitle, String sharingMsg /*Только для Email*/)
	{
		// Also returns for SHARE_TYPE_MM, even though that path does not use the URL.
		if (TextUtils.isEmpty(sharingUrl))
		{
			return;
		}

		switch (sharingType)
		{
			case SHARE_TYPE_MM:
				execute();
				break;

			case SHARE_TYPE_BROWSER:
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(sharingUrl));
				m_context.startActivity(i);
				break;

			case SHARE_TYPE_SHARING:
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				String shareBody = sharingUrl;
				intent.putExtra(Intent.EXTRA_TEXT, shareBody);
				m_context.startActivity(Intent.createChooser(intent, m_context.getString(R.string.share_link)));
				break;

			case SHARE_TYPE_MAIL:
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/html");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sharingTitle);
				// The HTML string is converted by Html.fromHtml into styled text. Title and
				// message are inserted unescaped.
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<h4>Новости@Mail.Ru: " + sharingTitle + "</h4><br>" + sharingMsg + "<p>Читать полностью: " + sharingUrl + "</p>" + "<p>Отправлено из приложения Sport@Mail.Ru для Android: https://play.google.com/store/apps/details?id=" + m_context.getPackageName() + "</p>"));

				m_context.startActivity(Intent.createChooser(emailIntent, m_context.getString(R.string.share_mail)));
				break;  

		}
	}
	
	@Override
	public void onSuccessLogin()
	{
		// Called after LoginPage succeeds, skipping the login check in execute.
		share();
	}
}
