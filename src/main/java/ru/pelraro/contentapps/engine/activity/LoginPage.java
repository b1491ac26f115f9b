/*
 * Signs a user in. The screen collects a login and a password, offers saved logins and mail
 * domains for completion, and runs the request on a background task. That task parses the session
 * cookie from the reply and posts the result through a BufferedHandler, whose listener is this
 * activity only between onResume and onPause. onBufferedHandle then stores the token. It either
 * finishes the screen after notifying the static loginListener or shows an error chosen by the
 * message's arg1. A second login cannot start while the loading dialog is added.
 */
package ru.pelraro.contentapps.engine.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.SocketTimeoutException;

import ru.pelraro.contentapps.engine.R;
import ru.pelraro.contentapps.engine.adapters.LoginAutocompliteAdapter;
import ru.pelraro.contentapps.engine.beans.PairLongString;
import ru.pelraro.contentapps.engine.constants.Strings;
import ru.pelraro.contentapps.engine.fragment.ProgressLoadingDialog;
import ru.pelraro.contentapps.engine.interfaces.DialogOnCancelListener;
import ru.pelraro.contentapps.engine.managers.PrefManagerBase;
import ru.pelraro.contentapps.engine.utils.AuthorizeProcessing;
import ru.pelraro.contentapps.engine.utils.ConvertersBase;
import ru.vellavio.mailsport.fragments.ChooserDialog;
import ru.pelraro.mailnews.St;
import ru.pelraro.contentapps.engine.utils.BufferedHandler;

public class LoginPage extends BaseFragmentActivity implements BufferedHandler.OnBufferedHandlerListener {

	public static interface OnSuccesLogin {
		public void onSuccessLogin();
	}

	/**
	 * Static, so it outlives the activity. onBufferedHandle calls it once on success and then
	 * clears it, so each registration fires at most once.
	 */
	public static OnSuccesLogin loginListener;

	/**
	 * These values are used as the message what, which is always WRONG_LOGIN here, and as arg1.
	 * arg1 carries the outcome: SUCCESS or one of the three failure codes.
	 */
	private static final int WRONG_LOGIN = 0;
	private static final int HTTP_ERROR = 1;
	private static final int SUCCESS = 2;
	private static final int HTTP_ERROR_TIMEOUT = 3;

	private AutoCompleteTextView login;
	private LoginAutocompliteAdapter loginAdapter;
	private EditText passwd;
	private BufferedHandler handler;
	private TextView forget;
	private ProgressLoadingDialog mLoadingDialog;

	/**
	 * Shared by both fields, but only the password field reacts. It logs in on key down, or when
	 * the IME sends an action with no key event, and returns true so the action is consumed. For
	 * the login field it returns false and leaves the default action.
	 */
	TextView.OnEditorActionListener m_editActionListener = new TextView.OnEditorActionListener() {

		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			boolean handled = false;

			if (v.getId() == R.id.passwd) {
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					onLogin();
				}
				handled = true;
			}

			return handled;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new BufferedHandler();
		// Any failure while inflating or wiring the layout closes the screen instead of leaving it
		// half built.
		try {
			setContentView(R.layout.login_page);
			initWidgets();
		} catch (Throwable e) {
			finish();
		}
	}

	private void initWidgets() {

		loginAdapter = new LoginAutocompliteAdapter(this);
		// The suggestion list is read once here. addLogin in onBufferedHandle adds to the stored
		// list after a successful sign-in.
		loginAdapter.setObjects(PrefManagerBase.getInstanceBase().getLogins());
		login = (AutoCompleteTextView) findViewById(R.id.login);
		login.setAdapter(loginAdapter);
		login.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a saved login fills the field and jumps straight to the password.
				login.setText(loginAdapter.getItem(position));
				passwd.requestFocus();
			}
		});
		login.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing '@' as the last character opens the domain chooser. For example, 'ivan@'
				// shows it but 'ivan@m' does not.
				if (s != null && s.length() > 0 && s.charAt(s.length() - 1) == '@') {
					showDomainsMenu();
				}
			}
		});

		int black = getResources().getColor(android.R.color.black);
		login.setTextColor(black);
		// Drop-down rows use the field's text size, so suggestions match what is typed.
		loginAdapter.setTextSize(login.getTextSize());
		passwd = (EditText) findViewById(R.id.passwd);
		forget = (TextView) findViewById(R.id.forget);

		login.setOnEditorActionListener(m_editActionListener);
		passwd.setOnEditorActionListener(m_editActionListener);

		St.showEditKeyboard(login);

		forget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] text = getResources().getStringArray(R.array.alert_ExtLink);
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setTitle(text[0]);
				builder.setPositiveButton(text[1], new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.pelraro.ru/cgi-bin/passremind"));
						startActivity(i);
					}
				});
				builder.setNegativeButton(text[2], new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] text = getResources().getStringArray(R.array.alert_ExtLink);
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setTitle(text[0]);
				builder.setPositiveButton(text[1], new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.pelraro.ru/cgi-bin/signup"));
						startActivity(i);
					}
				});
				builder.setNegativeButton(text[2], new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});

		findViewById(R.id.login_at).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDomainsMenu();
			}
		});

		findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLogin();
			}
		});

		// The dialog instance is created once and reused for every attempt. onLogin checks its
		// isAdded state to block parallel logins.
		mLoadingDialog = ProgressLoadingDialog.newInstance();
		mLoadingDialog.setCancelable(true);
	}

	@SuppressLint("DefaultLocale")
	public void onLogin() {
		// The login is lowercased with the default locale before it is sent and stored.
		String user = login.getText().toString().toLowerCase();
		String pass = passwd.getText().toString();

		// An empty field clears any stored session and sends no request; so does a tap while a
		// login is under way (its dialog is shown once).
		if (user.length() == 0 || pass.length() == 0) {
			PrefManagerBase.getInstanceBase().userLogout();
			Toast.makeText(this, R.string.login_error, Toast.LENGTH_LONG).show();
		} else if (!mLoadingDialog.isAdded()) {
			new Login(getSupportFragmentManager(), handler, user, pass).execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Order matters: the listener is set before the handler resumes and is cleared only after
		// the handler pauses.
		handler.setOnBufferedHandlerListener(this);
		handler.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.pause();
		handler.setOnBufferedHandlerListener(null);
	}

	private class Login extends AsyncTask<Void, Void, Message> {

		private FragmentManager fm;
		private String login;
		private String passwd;
		private BufferedHandler handler;

		public Login(FragmentManager fm, BufferedHandler handler, String login, String passwd) {
			this.fm = fm;
			this.login = login;
			this.passwd = passwd;
			this.handler = handler;
		}

		@Override
		protected void onPreExecute() {
			// The user name is stored before the request, so onBufferedHandle can add it to the
			// saved logins if the sign-in succeeds.
			PrefManagerBase.getInstanceBase().setUserName(login);
			mLoadingDialog.show(fm, "ProgressLoadingDialog");
			// Cancelling the dialog cancels the task. AsyncTask then skips onPostExecute, so no
			// result message is posted.
			mLoadingDialog.setOnCancelListener(new DialogOnCancelListener() {

				@Override
				public void onCancelDialog() {
					cancel(true);
				}
			});
		}

		@SuppressLint("DefaultLocale")
		@Override
		protected Message doInBackground(Void... params) {
			// If the package lookup fails, version stays null and is passed to authorize as is.
			String version = null;
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				version = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			AuthorizeProcessing.AuthInfo info = AuthorizeProcessing.authorize(login, passwd, version,
					MainBase.CURRENT_DISTRIBUTOR, MainBase.FIRST_DISTRIBUTOR);
			Message message;
			if (info.isOk()) {
				// The token is the cookie text from 'Mpop=' up to the next ';', keeping the
				// 'Mpop=' prefix. For example, 'Mpop=abc; expires=X;' gives the token 'Mpop=abc'
				// and the expiry text 'X', which expiresToLong converts.
				int mpopStart = info.getToken().indexOf("Mpop=");
				String token = info.getToken().substring(mpopStart, info.getToken().indexOf(';', mpopStart));
				int expiresStat = info.getToken().indexOf("expires=");
				String tokenExpires = info.getToken().substring(expiresStat + "expires=".length(),
						info.getToken().indexOf(';', expiresStat));
				long tokenExpiresTime = ConvertersBase.getInstance().expiresToLong(tokenExpires);
				message = handler.obtainMessage(WRONG_LOGIN, SUCCESS, 0,
						new PairLongString(tokenExpiresTime, token));
			} else {
				// A failed login sends an empty token with expiry 0, and arg1 tells a refused login
				// from a request that failed or timed out.
				String token = "";
				long tokenExpiresTime = 0;
				// No exception means the server refused the credentials. A SocketTimeoutException
				// maps to HTTP_ERROR_TIMEOUT, and any other exception maps to HTTP_ERROR.
				int error = info.exception == null ? WRONG_LOGIN
						: info.exception instanceof SocketTimeoutException ? HTTP_ERROR_TIMEOUT : HTTP_ERROR;
				message = handler
						.obtainMessage(WRONG_LOGIN, error, 0, new PairLongString(tokenExpiresTime, token));
			}
			return message;
		}

		@Override
		protected void onPostExecute(Message msg) {
			// Runs on the UI thread and hands the result to the handler instead of acting on it
			// directly, so delivery follows the handler's pause and resume state.
			handler.sendMessage(msg);
		}
	};

	@Override
	public void onBufferedHandle(Message msg) {
		// For login results, what is always WRONG_LOGIN; the actual outcome is in arg1.
		if (msg.what == WRONG_LOGIN) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			if (msg.arg1 != SUCCESS) {
				// Any non-success clears the session before the empty token with expiry 0 is
				// stored below.
				PrefManagerBase.getInstanceBase().userLogout();
			}
			PairLongString params = (PairLongString) (msg.obj);
			PrefManagerBase.getInstanceBase().setUserToken(params.getName(), params.getId());
			
			// Whether the user counts as logged in is decided by the stored state, not by arg1
			// directly. On failure, arg1 picks the alert.
			if (PrefManagerBase.getInstanceBase().isUserLogin()) {
				PrefManagerBase.getInstanceBase().addLogin(PrefManagerBase.getInstanceBase().getUserName());
				if (LoginPage.loginListener != null) {
					loginListener.onSuccessLogin();
					loginListener = null;
				}
				finish();
			} else {
				showAlertDialog(msg.arg1);
			}
		}
	}

	void showDomainsMenu() {
		// The chooser lists Strings.DOMEN_CHOOSER_CONTENT and returns the index of the chosen
		// entry.
		ChooserDialog dialog = ChooserDialog.newInstance("Выберите домен", Strings.DOMEN_CHOOSER_CONTENT);
		dialog.setOnDialogResultListener(new ChooserDialog.OnDialogResultListener() {

			@Override
			public void onDialogResult(int res) {
				String postfix = Strings.DOMEN_CHOOSER_CONTENT[res];
				StringBuilder loginString = new StringBuilder(login.getText());
				// Everything from the first '@' onward is replaced with the chosen entry; without
				// an '@', the entry is appended. For example, 'ivan@ma' with entry E becomes
				// 'ivan' followed by E.
				int atIndex = loginString.indexOf("@");
				if (atIndex == -1) {
					loginString.append(postfix);
				} else {
					loginString.replace(atIndex, loginString.length(), postfix);
				}
				login.setText(loginString);
				St.showEditKeyboard(passwd);
			}
		});
		dialog.show(getSupportFragmentManager(), "ChooserDialog");
	}

	public void showAlertDialog(int msgNum) {
		String[] mess;
		// SUCCESS has no case, so it shows nothing. If loading or showing the wrong-login alert
		// throws, the exception is swallowed.
		switch (msgNum) {
		case WRONG_LOGIN:
			try {
				mess = getResources().getStringArray(R.array.alert_WrongLogin);
				St.UserAlert(this, mess[0], null, null);
			} catch (Exception e) {
			}
			break;
		case HTTP_ERROR:
			Toast.makeText(this, R.string.toast_NoNewtwork, Toast.LENGTH_SHORT).show();
			break;
		case HTTP_ERROR_TIMEOUT:
			Toast.makeText(this, R.string.toast_ErrTimeout, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
