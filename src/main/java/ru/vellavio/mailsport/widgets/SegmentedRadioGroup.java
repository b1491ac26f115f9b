/*
 * A horizontal radio group of four equal-width, text-only buttons with ids 0 to 3. setTitles shows
 * as many buttons as there are titles and gives them segment backgrounds. show checks a button
 * without notifying the listener: the group keeps the listener set on it and detaches and
 * reattaches it around that check.
 */
package ru.vellavio.mailsport.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ru.pelraro.sport.R;

public class SegmentedRadioGroup extends RadioGroup {

	private static final int MAX_BUTTONS_NUM = 4;
	private RadioButton[] buttons;
	private OnCheckedChangeListener onCheckedChangeListener;

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOrientation(LinearLayout.HORIZONTAL);

		// Width 0 with weight 1 splits the row evenly among the visible buttons, and all buttons
		// share this one params object.
		final LayoutParams btnsParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);

		buttons = new RadioButton[MAX_BUTTONS_NUM];
		for (int i = 0; i < MAX_BUTTONS_NUM; i++) {
			final RadioButton button = new RadioButton(context);
			button.setLayoutParams(btnsParams);
			button.setGravity(Gravity.CENTER);
			button.setSingleLine();
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			button.setButtonDrawable(android.R.color.transparent);
			// Each id equals the array index, so check(i) in show selects buttons[i].
			button.setId(i);

			buttons[i] = button;
			super.addView(button);
		}

	}

	public void setTitles(String[] titles) {
		// Titles beyond four are dropped. With 2 titles, buttons 0 and 1 are shown and buttons 2
		// and 3 become GONE.
		final int len = titles.length > MAX_BUTTONS_NUM ? MAX_BUTTONS_NUM : titles.length;
		int i;
		for (i = 0; i < len; i++) {
			buttons[i].setText(titles[i]);
			buttons[i].setVisibility(View.VISIBLE);
		}
		for (i = len; i < MAX_BUTTONS_NUM; i++)
			buttons[i].setVisibility(View.GONE);

		changeButtonsImages();
	}

	public void show(int selectedButton) {
		// An index outside 0 to 3 falls back to 0, and a hidden button's index is still checked.
		if (selectedButton < 0 || selectedButton >= MAX_BUTTONS_NUM) {
			selectedButton = 0;
		}
		// Taking the listener off around check stops a selection made in code from firing the
		// callback.
		super.setOnCheckedChangeListener(null);
		check(selectedButton);
		super.setOnCheckedChangeListener(onCheckedChangeListener);
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	private void changeButtonsImages() {

		// Only buttons that are not GONE are counted. Visible buttons always come first, so the
		// last visible one gets the right-hand background.
		int count = 0;
		while (count < super.getChildCount() && super.getChildAt(count).getVisibility() != View.GONE)
			count++;
		// Change background style programmatically
		if (count > 1) {
			// With 3 visible buttons, buttons 0 and 1 get the left-hand background and button 2
			// the right-hand one. A single button gets the right-hand one, and with none nothing
			// changes.
			super.getChildAt(0).setBackgroundResource(R.drawable.bottom_selector_left_btn);
			for (int i = 1; i < count - 1; i++) {
				super.getChildAt(i).setBackgroundResource(R.drawable.bottom_selector_left_btn);
			}
			super.getChildAt(count - 1).setBackgroundResource(R.drawable.bottom_selector_right_btn);
		} else if (count == 1) {
			super.getChildAt(0).setBackgroundResource(R.drawable.bottom_selector_right_btn);
		}
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		super.setOnCheckedChangeListener(listener);
		// Kept so that show can put it back after its silent check.
		this.onCheckedChangeListener = listener;
	}
}
