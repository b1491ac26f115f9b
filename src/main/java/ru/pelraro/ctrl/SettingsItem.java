/*
 * Shows a settings list row with a title, an optional subtitle and a checkbox, set up from
 * SettingsItem XML attributes and later through setters. The constructor inflates the row, reads
 * the attributes by index and remembers the base left padding. setLeftPadding uses that base to
 * add or remove an indent without stacking it. Disabling the row hides the checkbox and greys the
 * title.
 */
package ru.pelraro.ctrl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.pelraro.mailnews.St;
import ru.pelraro.widget.R;

public class SettingsItem extends RelativeLayout {
	private CheckBox checkBox;
	private TextView titleView, subView;
	private int leftPadding;

	public SettingsItem(Context context) {
		this(context, null);
	}

	public SettingsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.settings_item, this, true);
		setBackgroundResource(R.drawable.main_list_selector);

		checkBox = (CheckBox) findViewById(R.id.settingsItem_checkBox);
		titleView = (TextView) findViewById(R.id.settingsItem_title);
		subView = (TextView) findViewById(R.id.settingsItem_sub);

		// Attributes are read by position: 0 is the title (null becomes empty), 1 is the subtitle
		// (null hides it), 2 is checkbox visibility (default true) and 3 is the extra indent
		// (default false).
		TypedArray arr = context.obtainStyledAttributes(attrs,
				R.styleable.SettingsItem);
		String title = arr.getString(0);
		if (title != null) {
			setTitle(title);
		} else {
			setTitle("");
		}

		String sub = arr.getString(1);
		setSub(sub);

		boolean checkboxVisible = arr.getBoolean(2, true);
		setCheckboxVisible(checkboxVisible);
		
		// Captured before setLeftPadding runs, so every later call starts from the padding set in
		// XML.
		leftPadding = getPaddingLeft();
		boolean withPadding = arr.getBoolean(3, false);
		setLeftPadding(withPadding);

		arr.recycle();
	}

	public void setCheckboxVisible(boolean value) {
		if (value) {
			checkBox.setVisibility(VISIBLE);
		} else {
			checkBox.setVisibility(GONE);
		}
	}

	public void setOnItemClickListener(View.OnClickListener l) {
		setOnClickListener(l);
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
		checkBox.setOnCheckedChangeListener(l);
	}

	public void setTitle(String value) {
		titleView.setText(value);
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public void setSub(String value) {
		if (value == null) {
			subView.setVisibility(GONE);
		} else {
			subView.setVisibility(VISIBLE);
			subView.setText(value);
		}
	}

	public void setChecked(boolean value) {
		checkBox.setChecked(value);
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	public void setCheckBoxTag(Object tag) {
		checkBox.setTag(tag);
	}

	public void setCheckBoxEnabled(boolean value) {
		checkBox.setEnabled(value);
	}

	public void setLeftPadding(boolean value) {
		int r = getPaddingRight();
		int t = getPaddingTop();
		int b = getPaddingBottom();

		if (value) {
			// Adds 20 dp to the base. With a 10 px base on a 2x screen, the left padding becomes
			// 50 px, and the other sides keep their current values.
			setPadding(leftPadding + St.dp2px(getContext(), 20), t, r, b);
		} else {
			setPadding(leftPadding, t, r, b);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// A disabled row loses its checkbox entirely instead of showing it disabled. Enabling
		// makes the checkbox visible again, even if XML had hidden it.
		super.setEnabled(enabled);

		setCheckboxVisible(enabled);
		setSubTextColor(enabled);
	}

	/**
	 * Colors the title view, not the subtitle: black when enabled and gray when disabled.
	 */
	private void setSubTextColor(boolean enabled) {
		if (enabled) {
			titleView.setTextColor(Color.BLACK);
		} else {
			titleView.setTextColor(Color.GRAY);
		}
	}
}
