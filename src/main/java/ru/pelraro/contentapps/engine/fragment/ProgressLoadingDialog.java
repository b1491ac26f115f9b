/*
 * Shows a loading dialog with no title and a transparent window, whose only content is a spinner
 * image run by a rotate animation. The showed flag is set by show and cleared by dismiss, so
 * dismiss only reaches the framework after a show, and any exception it throws is swallowed. A
 * cancel, such as a back press, goes through the base handling first and then to an optional
 * listener.
 */
package ru.pelraro.contentapps.engine.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import ru.pelraro.contentapps.engine.interfaces.DialogOnCancelListener;
import ru.pelraro.sport.R;

public class ProgressLoadingDialog extends DialogFragment
{

	private ImageView mSpinner;
	private boolean showed;

	private DialogOnCancelListener mListener;

	public static ProgressLoadingDialog newInstance()
	{
		ProgressLoadingDialog f = new ProgressLoadingDialog();

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MailTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.inner_splash, container, false);

		mSpinner = (ImageView) v.findViewById(R.id.spinner);

		mSpinner.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.spinner_rotate));

		// Colour 0 is fully transparent, so only the inflated spinner layout is visible, not the
		// theme's window background.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Состояние диалога намеренно не сохраняется
	}

	/**
	 * mSpinner is assigned only in onCreateView, so this must not be called before the view
	 * exists.
	 */
	public void stopSpinner()
	{
		mSpinner.clearAnimation();
	}

	@Override
	public void show(FragmentManager manager, String tag)
	{
		super.show(manager, tag);
		showed = true;
	}

	@Override
	public void dismiss()
	{
		try
		{
			// Skipping super.dismiss when show was never called lets callers dismiss
			// unconditionally.
			if (showed)
				super.dismiss();
			showed = false;
		} catch (Exception ignore)
		{
		}
	}

	public boolean isShowed()
	{
		return showed;
	}

	public void setOnCancelListener(DialogOnCancelListener l)
	{
		this.mListener = l;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		// The listener is optional; with none set, cancelling only does the base DialogFragment
		// handling.
		if (mListener != null)
			mListener.onCancelDialog();
	}

}
