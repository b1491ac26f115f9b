/*
 * A link span that asks for confirmation before following its URL: a click shows a dialog, and
 * only the positive button passes the click on to URLSpan's own handling, which opens the link.
 */
package ru.vellavio.mailsport.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.style.URLSpan;
import android.view.View;

import ru.pelraro.sport.R;

public class URLDialogSpan extends URLSpan {

    private Context mContext;

    public URLDialogSpan(String url, Context context) {
		super(url);
		mContext = context;
	}

    @Override
    public void onClick(final View widget) {
    	// R.array.alert_ExtLink must hold at least three entries: the title, then the positive and
    	// negative button labels.
    	final String[] alertText = widget.getContext().getResources().getStringArray(R.array.alert_ExtLink);
        // The dialog is built with the Context given to the constructor, not the widget's own.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(alertText[0]);
        builder.setPositiveButton(alertText[1], new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				URLDialogSpan.super.onClick(widget);	
			}
		});
        builder.setNegativeButton(alertText[2], new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();			
			}
		});
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
