/*
 * Shows a row of page-indicator dots, at most 20, and marks the one for the current page. initDots
 * builds the row and has to run before setSelected, because setSelected finds each dot by its
 * integer tag. When there are more pages than dots, setSelected maps a page index onto a dot
 * position.
 */
package ru.vellavio.mailsport.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ru.vellavio.mailsport.utils.Converters;
import ru.pelraro.sport.R;

public class Dots extends LinearLayout {

	private static final int MAX_DOTS = 20;

	public Dots(Context context) {
		super(context);
		init();
	}

	public Dots(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		int padding = Converters.getInstanceConverters().dp2px(getContext(), 10);
		setPadding(padding, padding, padding, padding);
	}

	private int pages;
	private int count;

	public void initDots(int pages, int selected) {
		this.pages = pages;
		// count is the number of dots drawn: 35 pages gives 20 dots, and 5 pages gives 5.
		count = pages > MAX_DOTS?MAX_DOTS:pages;
		removeAllViews();

		LayoutParams dotLayoutParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < count; i++) {
			ImageView dot_img = new ImageView(getContext());
			dot_img.setLayoutParams(dotLayoutParams);
			dot_img.setPadding(5, 0, 5, 0);
			if (i == selected) {
				dot_img.setImageResource(R.drawable.dot);
			} else {
				dot_img.setImageResource(R.drawable.dot_);
			}
			// The tag is the dot's index, and setSelected looks dots up by it with
			// findViewWithTag, so without it that lookup returns null.
			dot_img.setTag(i);
			addView(dot_img);
		}
	}

	public void setSelected(int selected) {
		// With more pages than dots, the selection sticks to the middle dot
		// until the last pages are reached
		if (pages > MAX_DOTS) {
			final int halfDots = MAX_DOTS / 2;
			final int toCenterDot = pages - MAX_DOTS;

			if (selected >= halfDots && selected < halfDots + toCenterDot) {
				selected = halfDots;
			} else if (selected >= halfDots + toCenterDot) {
				// Example with 30 pages: halfDots is 10 and toCenterDot is 10, so pages 10 to 19
				// light dot 10. Page 25 lights dot 20 - (30 - 25) = 15, and page 29 lights the
				// last dot, 19.
				selected = MAX_DOTS - (pages - selected);
			}
		}
		for (int i = 0; i < count; i++) {
			ImageView dot_img = (ImageView) findViewWithTag(i);
			if (i == selected) {
				dot_img.setImageResource(R.drawable.dot);
			} else {
				dot_img.setImageResource(R.drawable.dot_);
			}
		}
	}
}
