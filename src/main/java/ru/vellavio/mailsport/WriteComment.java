/*
 * Lets a logged-in user write a comment on an article, optionally as a reply to a parent comment
 * shown above the input. Sending runs in the SendComment task, whose outcome returns as a Message
 * through a BufferedHandler to onBufferedHandle. That method closes the screen on success or
 * routes the outcome to showAlertDialog. Login works by opening LoginPage and checking two flags,
 * kept across recreation, in onResume to decide whether to retry the send or give up.
 */
package ru.vellavio.mailsport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ru.vellavio.mailsport.fragments.FragmentAlertDialog;
import ru.vellavio.mailsport.loaders.SharedLoaders;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.utils.Converters;
import ru.pelraro.contentapps.engine.activity.BaseFragmentActivity;
import ru.pelraro.contentapps.engine.activity.LoginPage;
import ru.pelraro.contentapps.engine.beans.CommentsBean;
import ru.pelraro.contentapps.engine.fragment.ProgressLoadingDialog;
import ru.pelraro.contentapps.engine.interfaces.DialogOnCancelListener;
import ru.pelraro.contentapps.engine.utils.BufferedHandler;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;
import ru.pelraro.sport.R;

public class WriteComment extends BaseFragmentActivity implements BufferedHandler.OnBufferedHandlerListener {


	public static final String PARENT_COMMENT = "parentComment";
	public static final String ARTICLE_ID = "articleId";

	private BufferedHandler handler;
	/**
	 * Set when the login page was opened because sending needed auth. The next onResume clears it
	 * and resends once if the user is now logged in.
	 */
	private boolean needAuth;
	/**
	 * Set when the login page was opened on entry; coming back still logged out then finishes the
	 * activity.
	 */
	private boolean sendToAuthOnFirstEnter;
	private CommentsBean parentComment;
	private long articleId;
	private View sendBtn;
	private EditText commentText;
	private TextView parentName;
	private TextView parentDate;
	private TextView parentText;
	private ProgressLoadingDialog loadingDialog;

	/**
	 * FIRST_TIME and SECOND_TIME are arg2 values telling whether a NEED_AUTH reply came from the
	 * first send; the others are arg1 outcomes. The two sets share values: FIRST_TIME equals
	 * NEED_AUTH, and SECOND_TIME equals SUCCESS.
	 */
	private static final int FIRST_TIME = 0;
	private static final int SECOND_TIME = 1;
	private static final int SUCCESS = 1;
	private static final int NO_NETWORK = 2;
	private static final int SEND_FAIL = 3;
	private static final int NEED_AUTH_ON_FIRST_ENTER = 4;
	private static final int NEED_AUTH = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments_send);

		handler = new BufferedHandler();

		// The auth flags are restored first so onResume sees their values after recreation.
		if (savedInstanceState != null) {
			needAuth = savedInstanceState.getBoolean("needAuth");
			sendToAuthOnFirstEnter = savedInstanceState.getBoolean("sendToAuthOnFirstEnter");
		}

		initWidgets();

		// Saved state takes priority over intent extras for both the parent comment and the
		// article id; articleId stays 0 when neither holds it.
		if ((savedInstanceState != null) && (savedInstanceState.containsKey(PARENT_COMMENT)))
			parentComment = (CommentsBean) savedInstanceState.getSerializable(PARENT_COMMENT);
		else {
			Bundle extras = getIntent().getExtras();
			if ((extras != null) && extras.containsKey(PARENT_COMMENT))
				parentComment = (CommentsBean)extras.getSerializable(PARENT_COMMENT);
		}

		if ((savedInstanceState != null) && (savedInstanceState.containsKey(ARTICLE_ID)))
			articleId = savedInstanceState.getLong(ARTICLE_ID);
		else {
			Bundle extras = getIntent().getExtras();
			if ((extras != null) && extras.containsKey(ARTICLE_ID))
				articleId = extras.getLong(ARTICLE_ID);
		}

		setWidgets();
	}


	@Override
	protected void onResume() {
		super.onResume();

		handler.setOnBufferedHandlerListener(this);
		handler.resume();

		// When the user is not logged in, the first pass asks for the login page via the handler.
		// If the user comes back still logged out, the activity closes. Being logged in clears the
		// flag.
		if (!PrefManager.getInstance().isUserLogin()){
			if (sendToAuthOnFirstEnter) {
				finish();
				return;
			} else {
				sendToAuthOnFirstEnter = true;
				handler.sendMessage(handler.obtainMessage(0, NEED_AUTH_ON_FIRST_ENTER, 0));
			}
		} else sendToAuthOnFirstEnter = false;

		// Resumes a send that login interrupted. SendComment(false) marks it as the retry, so a
		// second auth failure shows a dialog instead of reopening the login page.
		if (needAuth) {
			needAuth = false;
			if (PrefManager.getInstance().isUserLogin()) new SendComment(false).execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		handler.pause();
		handler.setOnBufferedHandlerListener(null);

	}

	private void initWidgets() {

		loadingDialog = ProgressLoadingDialog.newInstance();
		// One loading dialog is reused for every send; it is cancelable so the user can abort a
		// send.
		loadingDialog.setCancelable(true);

		TextView tv;

		tv = (TextView)findViewById(R.id.prev_comment);
		tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		parentName = (TextView)findViewById(R.id.name);
		parentDate = (TextView)findViewById(R.id.newsbloc_storeDate);
		parentText = tv;

		commentText = (EditText)findViewById(R.id.text);

		sendBtn = findViewById(R.id.topmenu_rightBtn);
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text is rejected with a toast before any login check.
				if (commentText.getText().length() == 0) {
					Toast.makeText(v.getContext(), R.string.toast_CommentEmpty, Toast.LENGTH_SHORT).show();
					return;
				}

				if (!PrefManager.getInstance().isUserLogin()){
					// arg1 FIRST_TIME has the same value as NEED_AUTH, and arg2 0 equals
					// FIRST_TIME. So onBufferedHandle takes the direct path: needAuth is set and
					// LoginPage opens, and the send happens in onResume after login.
					handler.sendMessage(handler.obtainMessage(0, FIRST_TIME, 0));
				} else {
					(new SendComment(true)).execute();
				}
			}
		});

	}

	private void setWidgets() {
		// Without a parent comment, the reply header views are hidden.
		if (parentComment == null) {
			parentName.setVisibility(View.GONE);
			parentDate.setVisibility(View.GONE);
			parentText.setVisibility(View.GONE);
		} else {
			parentName.setText(parentComment.getAuthor());
			parentDate.setText(Converters.getInstanceConverters().toRequiredDate(parentComment.getDate()));
			parentText.setText(parentComment.getText());
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (parentComment != null)
			outState.putSerializable(PARENT_COMMENT, parentComment);
		// An article id of 0 means none and is not saved.
		if (articleId != 0) 
			outState.putLong(ARTICLE_ID, articleId);
		outState.putBoolean("needAuth", needAuth);
		outState.putBoolean("sendToAuthOnFirstEnter", sendToAuthOnFirstEnter);
	}




	@Override
	public void onBufferedHandle(Message msg) {
		// Every outcome first closes the loading dialog, and any error from dismissing it is
		// ignored.
		if (loadingDialog != null) try {
			loadingDialog.dismiss();
		} catch (Exception e) {
		}
		switch (msg.arg1) {
		case SUCCESS:
			Article.updateOnResume = true;
			Toast.makeText(this, R.string.toast_SendCommentSuccess, Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			showAlertDialog(msg.arg1, msg.arg2);
			break;
		}
	}


	/**
	 * SEND_FAIL and NO_NETWORK show a dismissable dialog and clear needAuth, and
	 * NEED_AUTH_ON_FIRST_ENTER opens LoginPage. NEED_AUTH with secondTry 0 sets needAuth and opens
	 * LoginPage, so onResume retries; with secondTry 1 it asks whether to log in again or leave.
	 * Dialog texts come from string arrays, message first and then the button labels, and
	 * exceptions while showing are swallowed.
	 */
	public void showAlertDialog(int message, int secondTry){
		switch (message){
		case SEND_FAIL:
			try{ 
				String[] mainButtonsText = getResources().getStringArray(R.array.alert_Fail);
				AlertDialog.Builder builder =  new AlertDialog.Builder(this)
				.setMessage(mainButtonsText[0])
				.setPositiveButton(mainButtonsText[1], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						needAuth = false;
					}
				});
				FragmentAlertDialog.newInstance().setFADCancelable(true).setBuilder(builder).show(getSupportFragmentManager(), "dialog");
			}
			catch (Exception e1){}
			break;

		case NEED_AUTH_ON_FIRST_ENTER: {
			Intent intent = new Intent(getApplicationContext(), LoginPage.class);
			startActivity(intent);
			break;
		}
		case NEED_AUTH:
			if (secondTry == 1) {
				try{ 
					String[] mainButtonsText = getResources().getStringArray(R.array.alert_NeedAuth);
					AlertDialog.Builder builder =  new AlertDialog.Builder(this)
					.setMessage(mainButtonsText[0])
					.setPositiveButton(mainButtonsText[1], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							needAuth = true;
							Intent intent = new Intent(getApplicationContext(), LoginPage.class);
							startActivity(intent);
						}
					}).setNegativeButton(mainButtonsText[2], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							needAuth = false;
							finish();
						}
					});
					FragmentAlertDialog.newInstance().setFADCancelable(true).setBuilder(builder).show(getSupportFragmentManager(), "dialog");
				}
				catch (Exception e1){}
			} else if (secondTry == 0) {
				needAuth = true;
				Intent intent = new Intent(getApplicationContext(), LoginPage.class);
				startActivity(intent);
			}
			break;

		case NO_NETWORK:
			try{ 
				String[] mainButtonsText = getResources().getStringArray(R.array.alert_SendCommentNoNetwork);
				AlertDialog.Builder builder =  new AlertDialog.Builder(this)
				.setMessage(mainButtonsText[0])
				.setPositiveButton(mainButtonsText[1], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						needAuth = false;
					}
				});
				FragmentAlertDialog.newInstance().setFADCancelable(true).setBuilder(builder).show(getSupportFragmentManager(), "dialog");
			}
			catch (Exception e1){}
			break;
		}
	}


	/**
	 * Sends the comment off the main thread and turns the reply into a handler Message.
	 * firstAttempt is true for a click and false for the retry after login, and it sets the arg2
	 * of a NEED_AUTH reply.
	 */
	private class SendComment extends SafeAsyncTask<Void, Void, Message> {
		boolean firstAttempt;

		public SendComment(boolean firstAttempt) {
			this.firstAttempt = firstAttempt;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog.show(getSupportFragmentManager(), "ProgressLoadingDialog");
			// Cancelling the loading dialog cancels the task, and a cancelled task posts no
			// message.
			loadingDialog.setOnCancelListener(new DialogOnCancelListener() {
				@Override
				public void onCancelDialog() {
					SendComment.this.cancel(true);
				}
			});
		}

		@Override
		protected Message doInBackground(Void... params) {
			ru.pelraro.contentapps.engine.utils.Error error = SharedLoaders.sendComment(this, articleId, commentText.getText().toString(), parentComment);
			Message msg;
			// The error type is matched against this class's SUCCESS and NEED_AUTH values; every
			// other type becomes SEND_FAIL.
			switch (error.getType()) {
			case SUCCESS:
				msg = handler.obtainMessage(0, SUCCESS, 0);
				break;
			case NEED_AUTH:
				msg = handler.obtainMessage(0, NEED_AUTH, firstAttempt ? FIRST_TIME : SECOND_TIME);
				break;
			default:
				msg = handler.obtainMessage(0, SEND_FAIL, 0);
				break;
			}
			return msg;
		}

		@Override
		protected void safeOnPostExecute(Message result) {
			if (!isCancelled()) {
				handler.sendMessage(result);
			}
		}
	}

}
