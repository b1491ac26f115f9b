/*
 * A horizontal row with a title text, inflated from top_selector, that the constructor forces to
 * full width, content height and vertical centring, taking its initial title from the first
 * TopSelector styleable attribute when present.
 */
package ru.vellavio.mailsport.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.pelraro.sport.R;

public class TopSelector extends LinearLayout {
	
	private TextView titleView;
	
	public TopSelector(Context context, AttributeSet attrs){
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.top_selector, this, true);
		
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		));
		setGravity(Gravity.CENTER_VERTICAL);
		setOrientation(HORIZONTAL);
		
		titleView = (TextView) findViewById(R.id.topselector_title);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TopSelector);
		// Index 0 of R.styleable.TopSelector; when the attribute is missing, the layout's own text
		// stays.
		String title = ta.getString(0);
		if (title != null) {
			setTitle(title);
		}
		ta.recycle();
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
	
}
