/*
 * Login screen that takes a user name and password and runs a background task for a two-step
 * Blowfish handshake over HTTPS. The task pulls a session token and its expiry out of the reply.
 * The result goes as a Message through a BufferedHandler to onBufferedHandle. The activity sets
 * itself as that handler's listener in onResume and clears it in onPause. onBufferedHandle stores
 * the token in PrefManager. On success it saves the login, calls the static loginListener once and
 * goes back; otherwise it shows an error for the status. A domain chooser fills in the part after
 * '@'.
 */
package ru.pelraro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import ru.vellavio.mailsport.adapters.LoginAutocompliteAdapter;
import ru.vellavio.mailsport.beans.PairLongString;
import ru.vellavio.mailsport.constants.Strings;
import ru.vellavio.mailsport.fragments.ChooserDialog;
import ru.vellavio.mailsport.fragments.ChooserDialog.OnDialogResultListener;
import ru.vellavio.mailsport.fragments.FragmentAlertDialog;
import ru.vellavio.mailsport.fragments.ProgressLoadingDialog;
import ru.vellavio.mailsport.interfaces.DialogOnCancelListener;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.utils.BufferedHandler;
import ru.vellavio.mailsport.utils.Converters;
import ru.vellavio.mailsport.utils.Error;
import ru.vellavio.mailsport.utils.HttpUtils;
import ru.vellavio.mailsport.utils.MD5;
import ru.vellavio.mailsport.utils.MailAuthBlowfish;
import ru.pelraro.sport.R;
import ru.pelraro.sport.St;

public class LoginPage extends BaseFragmentActivity implements
		BufferedHandler.OnBufferedHandlerListener
{

	/**
	 * Status codes carried in Message.arg1. WRONG_LOGIN is the default, so any failure other than
	 * the two typed Error cases reports it.
	 */
	private final static int WRONG_LOGIN = 0;
	private final static int HTTP_ERROR = 1;
	private final static int SUCCESS = 2;
	private final static int HTTP_ERROR_TIMEOUT = 3;

	private AutoCompleteTextView login;
	private LoginAutocompliteAdapter loginAdapter;
	private EditText passwd;
	private TextView forget;
	private BufferedHandler handler;
	private ProgressLoadingDialog mLoadingDialog;

	public static interface OnSuccesLogin
	{
		public void onSuccessLogin();
	}

	/**
	 * One-shot callback: after a successful login onBufferedHandle calls it, then sets it to null,
	 * so a caller must set it again before each login.
	 */
	public static OnSuccesLogin loginListener;

	/**
	 * Both fields share this listener. Only the password field starts a login: when event is null
	 * (an IME action) or on key down, so the up event of the same key does not start a second one.
	 * It returns true to consume the action; for the login field it returns false and default
	 * handling applies.
	 */
	TextView.OnEditorActionListener m_editActionListener = new TextView.OnEditorActionListener()
	{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			if (v.getId() == R.id.passwd)
			{
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
				{
					onLogin();
				}
				return true;
			}

			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The handler is created before the layout, so onResume and onPause can use it even when
		// inflation fails and finish() is called.
		handler = new BufferedHandler();
		try
		{
			setContentView(R.layout.login_page);
			initWidgets();
		}
		catch (Throwable e)
		{
			finish();
		}
	}

	private void initWidgets()
	{
		loginAdapter = new LoginAutocompliteAdapter(this);
		// Saved logins feed the autocomplete list.
		loginAdapter.setObjects(PrefManager.INSTANCE.getLogins());

		login = (AutoCompleteTextView) findViewById(R.id.login);
		login.setAdapter(loginAdapter);
		login.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				login.setText(loginAdapter.getItem(position));
				passwd.requestFocus();
			}
		});
		login.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Only an '@' typed as the last character opens the chooser: "ivan@" opens it,
				// "ivan@m" does not.
				if (s != null && s.length() > 0 && s.charAt(s.length() - 1) == '@' )
				{
					showDomainsMenu();
				}
			}
		});
		int black = getResources().getColor(android.R.color.black);
		login.setTextColor(black);

		// Dropdown rows use the same text size as the field.
		loginAdapter.setTextSize(login.getTextSize());
		passwd = (EditText) findViewById(R.id.passwd);
		forget = (TextView) findViewById(R.id.forget);
		login.setOnEditorActionListener(m_editActionListener);
		passwd.setOnEditorActionListener(m_editActionListener);
		St.showEditKeyboard(login);

		forget.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Indices into alert_ExtLink as used here: 0 is the title, 1 the confirm button, 2
				// the cancel button. Confirm opens the password reminder page in a browser.
				String alertText[] = getResources().getStringArray(
						R.array.alert_ExtLink);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						v.getContext());
				builder.setTitle(alertText[0]);
				builder.setPositiveButton(alertText[1],
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{
								Intent i = new Intent(Intent.ACTION_VIEW,
										Uri.parse("http://m.portal.example/cgi-bin/passremind"));
								startActivity(i);
							}
						});
				builder.setNegativeButton(alertText[2],
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		findViewById(R.id.register).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Same dialog as the forgot link, but confirm opens the signup page.
				String alertText[] = getResources().getStringArray(
						R.array.alert_ExtLink);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						v.getContext());
				builder.setTitle(alertText[0]);
				builder.setPositiveButton(alertText[1],
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{
								Intent i = new Intent(Intent.ACTION_VIEW,
										Uri.parse("http://m.portal.example/cgi-bin/signup"));
								startActivity(i);
							}
						});
				builder.setNegativeButton(alertText[2],
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		
		findViewById(R.id.login_at).setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showDomainsMenu();
				
			}
		});

		findViewById(R.id.enter).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onLogin();
			}
		});

		// One loading dialog is created and reused. While it is added, onLogin starts no new task,
		// so repeated taps during a request are ignored.
		mLoadingDialog = ProgressLoadingDialog.newInstance();
		mLoadingDialog.setCancelable(true);

	}

	public void onLogin()
	{
		// The user name is lowercased; the password is used exactly as typed.
		String userName = login.getText().toString().toLowerCase();
		String password = passwd.getText().toString();

		// With an empty name or password the stored session is cleared and an error toast is
		// shown, without any network call.
		if (userName.length() == 0 || password.length() == 0)
		{
			PrefManager.INSTANCE.userLogout();
			Toast.makeText(this, R.string.login_error, Toast.LENGTH_LONG)
					.show();
		}
		else if (!mLoadingDialog.isAdded())
		{
			new Login(getSupportFragmentManager(), handler, userName, password)
					.execute();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The listener is attached before resume; onPause detaches it in the reverse order.
		handler.setOnBufferedHandlerListener(this);
		handler.resume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		handler.pause();
		handler.setOnBufferedHandlerListener(null);
	}

	/**
	 * onPreExecute runs on the UI thread, doInBackground does both network requests, and
	 * onPostExecute hands the result Message to the handler.
	 */
	private class Login extends AsyncTask<Void, Void, Message>
	{
		public static final String STATIC_KEY = "YOUR_STATIC_KEY";

		private FragmentManager fm;
		private BufferedHandler handler;
		private String login;
		private String passwd;

		public Login(FragmentManager fm, BufferedHandler handler, String login,
				String passwd)
		{
			this.fm = fm;
			this.login = login;
			this.passwd = passwd;
			this.handler = handler;

		}

		@Override
		protected void onPreExecute()
		{
			// The name is stored before the request; onBufferedHandle reads it back through
			// getUserName to add it to the saved logins.
			PrefManager.INSTANCE.setUserName(login);
			mLoadingDialog.show(fm, "ProgressLoadingDialog");
			mLoadingDialog.setOnCancelListener(new DialogOnCancelListener()
			{

				@Override
				public void onCancelDialog()
				{
					// Cancelling the dialog cancels the task with interruption. A cancelled
					// AsyncTask does not call onPostExecute, so no result message is sent.
					cancel(true);
				}
			});
		}

		@Override
		protected Message doInBackground(Void... voids)
		{
			// These defaults are what the message carries if any step below throws.
			int status = WRONG_LOGIN;
			String mpopToken = "";
			long expires = 0;
			try
			{
				login = login.toLowerCase();
				// The first request sends the login encrypted with STATIC_KEY. The reply is split
				// at its first '&' into two hex strings. If there is no '&', substring(0, -1)
				// throws and the result is WRONG_LOGIN.
				String url = "https://auth.portal.example:2041/cgi-bin/bfish"
						+ "?mp=android&mmp=news&login="
						+ MailAuthBlowfish.encrypt(STATIC_KEY, login);
				String content = HttpUtils.getContent(url, this);

				int divIndex = content.indexOf('&');
				final String idBf = content.substring(0, divIndex);
				final String keyBf = content.substring(divIndex + 1);

				// Builds a 56-byte key by repeating the login bytes. For "abc" (3 bytes), 56/3 =
				// 18 copies fill bytes 0–53 and the 2 remaining bytes take "ab". A login of 56
				// bytes or more gives its first 56 bytes. An empty login never reaches here,
				// because onLogin rejects it.
				final byte[] login56bytes = new byte[56];

				final byte[] loginBytes = login.getBytes();
				// Repeat the login bytes to fill all 56 bytes
				if (loginBytes.length < 56)
				{
					final int loginSize = loginBytes.length;
					final int loginsCount = 56 / loginSize;
					final int loginRest = 56 % loginSize;
					for (int i = 0; i < loginsCount; i++)
					{
						System.arraycopy(loginBytes, 0, login56bytes, i
								* loginSize, loginSize);
					}
					if (loginRest > 0)
					{
						System.arraycopy(loginBytes, 0, login56bytes,
								loginsCount * loginSize, loginRest);
					}
				}
				else
				{
					System.arraycopy(loginBytes, 0, login56bytes, 0, 56);
				}

				byte[] idBfBytes = MailAuthBlowfish.hexStringToBytesArray(idBf);
				// The decrypted id is then read from idBfBytes, which the following lines treat as
				// the result.
				MailAuthBlowfish.decrypt(login56bytes, login56bytes.length,
						idBfBytes, idBfBytes.length);

				byte[] idBytes = idBfBytes;

				int bytesSize = idBytes.length;
				int i;
				// Find null as end of text
				for (i = 0; i < bytesSize && idBytes[i] != 0; i++)
				{
				}
				byte[] newIdBytes = new byte[i];
				System.arraycopy(idBytes, 0, newIdBytes, 0, i);
				idBytes = newIdBytes;

				String id = new String(idBytes);

				// The password proof: take the first half of the password's MD5 hex (16 of 32
				// characters), append it to the id, then MD5-hex that twice. The bytes of the
				// result decrypt keyBf into the session key.
				final String upd_pass = MD5.digest_hex(passwd);
				final String upd_pass_half = upd_pass.substring(0,
						upd_pass.length() / 2);
				final String id_plus_md5 = new StringBuffer().append(id)
						.append(upd_pass_half).toString();
				final String first_md5 = MD5.digest_hex(id_plus_md5);
				final String pass_ = MD5.digest_hex(first_md5);
				byte[] p = pass_.getBytes();
				byte[] keyBfBytes = MailAuthBlowfish.hexStringToBytesArray(keyBf);
				MailAuthBlowfish.decrypt(p, p.length, keyBfBytes,
						keyBfBytes.length);
				byte[] keyBytes = keyBfBytes;
				String key = new String(keyBytes);

				// And now we're ready to enrypt
				key = MailAuthBlowfish.encrypt(key, passwd);

				url = "https://auth.portal.example:2041/cgi-bin/auth" + "?lite=1&mob_json=1&"
						+ "simple=1&bfish=1&Login="
						+ URLEncoder.encode(login, "UTF-8") + "&Password="
						+ key;
				// The stored session is cleared before the auth request, so a failure at any later
				// step leaves the user logged out.
				PrefManager.INSTANCE.userLogout();

				String answer = HttpUtils.getContent(url, this, true, false);

				// The token is taken from "Mpop=" up to the next ';' and keeps the "Mpop=" prefix.
				// The expiry text sits between "expires=" and the next ';'. If "Mpop=" is missing,
				// substring(-1, …) throws and the result is WRONG_LOGIN.
				int mpopStart = answer.indexOf("Mpop=");
				int mpopStop = answer.indexOf(';', mpopStart);
				String expiresString = "expires=";
				int expiresStart = answer.indexOf("expires=");
				int expiresStop = answer.indexOf(';', expiresStart);
				mpopToken = answer.substring(mpopStart, mpopStop);
				expires = Converters.expiresToLong(answer.substring(
						expiresStart + expiresString.length(), expiresStop));
				status = SUCCESS;
			}
			catch (Error err)
			{
				mpopToken = "";
				expires = 0;
				// Only connect and timeout errors get their own status; other Error types stay
				// WRONG_LOGIN.
				if (err.getType() == Error.Type.HTTP_CONNECT)
				{
					status = HTTP_ERROR;
				}
				else if (err.getType() == Error.Type.TIMEOUT)
				{
					status = HTTP_ERROR_TIMEOUT;
				}
			}
			catch (Exception e)
			{
				mpopToken = "";
				expires = 0;
			}
			// what 0 marks a login result; arg1 holds the status and obj the (expires, token)
			// pair.
			Message msg = handler.obtainMessage(0, status, 0,
					new PairLongString(expires, mpopToken));
			return msg;
		}

		@Override
		protected void onPostExecute(Message msg)
		{
			// onPostExecute runs on the UI thread. It posts through the buffered handler instead
			// of calling onBufferedHandle directly.
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onBufferedHandle(Message msg)
	{
		if (msg.what == 0)
		{
			if (mLoadingDialog != null)
			{
				mLoadingDialog.dismiss();
			}
			// On a failure the session is cleared before the (empty) token is stored.
			if (msg.arg1 != SUCCESS)
			{
				PrefManager.INSTANCE.userLogout();
			}

			PairLongString params = (PairLongString) msg.obj;
			// The token is stored even on failure. PrefManager.isUserLogin then decides which
			// branch runs.
			PrefManager.INSTANCE.setUserToken(params.getName(), params.getId());
			if (PrefManager.INSTANCE.isUserLogin())
			{
				PrefManager.INSTANCE
						.addLogin(PrefManager.INSTANCE.getUserName());
				if (loginListener != null)
				{
					loginListener.onSuccessLogin();
					loginListener = null;
				}
				// Leaves the screen through the base class's back handling.
				onBackPressed();
			}
			else
			{
				// If arg1 is SUCCESS but isUserLogin is false, no switch case matches and nothing
				// is shown.
				showAlertDialog(msg.arg1);
			}
		}

	}

	void showDomainsMenu()
	{
		final ChooserDialog dialog = ChooserDialog.newInstance(
				"Выберите домен", Strings.DOMEN_CHOOSER_CONTENT);
		dialog.setOnDialogResultListener(new OnDialogResultListener()
		{

			@Override
			public void onDialogResult(int position)
			{
				// The chosen entry replaces everything from the first '@' onward, or is appended
				// when there is none. "ivan@ma" with entry P becomes "ivan" + P.
				String postfix = Strings.DOMEN_CHOOSER_CONTENT[position];
				StringBuilder loginString = new StringBuilder(
						login.getText());

				int atIndex = loginString.indexOf("@");
				if (atIndex == -1)
					loginString.append(postfix);
				else
					loginString.replace(atIndex, loginString.length(), postfix);

				login.setText(loginString);
				St.showEditKeyboard(passwd);
			}
		});
		dialog.show(getSupportFragmentManager(), "ChooserDialog");
	}

	public void showAlertDialog(int status)
	{
		switch (status)
		{
		case WRONG_LOGIN:
			// A wrong login shows a non-cancelable dialog; any exception while building or showing
			// it is swallowed.
			try
			{
				String alertText[] = getResources().getStringArray(
						R.array.alert_WrongLogin);
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setMessage(alertText[0]).setPositiveButton(
								alertText[1],
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int which)
									{
										dialog.dismiss();
									}
								});
				FragmentAlertDialog dialog = FragmentAlertDialog.newInstance()
						.setFADCancelable(false).setBuilder(builder);
				dialog.show(getSupportFragmentManager(), "dialog");
			}
			catch (Exception e)
			{
			}
			break;
		// Network failures show a short toast instead of a dialog.
		case HTTP_ERROR:
			Toast.makeText(this, R.string.toast_NoNewtwork, Toast.LENGTH_SHORT)
					.show();
			break;
		case HTTP_ERROR_TIMEOUT:
			Toast.makeText(this, R.string.toast_ErrTimeout, Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}
}
