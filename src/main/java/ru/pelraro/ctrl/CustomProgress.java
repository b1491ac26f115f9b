package ru.pelraro.ctrl;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small modal dialog with a spinning progress indicator and an optional text beside it. It is
 * not cancelable by default.
 */
public class CustomProgress extends Dialog {

	private final TextView textView;

	public CustomProgress(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int padding = (int) (16 * context.getResources().getDisplayMetrics().density + 0.5f);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		layout.addView(new ProgressBar(context));

		textView = new TextView(context);
		textView.setPadding(padding, 0, 0, 0);
		layout.addView(textView);

		setContentView(layout);
		setCancelable(false);
	}

	/**
	 * The text shown beside the indicator; empty unless set.
	 */
	public TextView getTextView() {
		return textView;
	}
}
