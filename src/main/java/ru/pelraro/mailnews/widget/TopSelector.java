/*
 * Horizontal bar view that inflates the top_selector layout into itself, stretches to full width
 * with content height and centers its children vertically. Its title text view is filled from the
 * layout attribute at construction and can be changed later with setTitle.
 */
package ru.pelraro.mailnews.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.pelraro.widget.R;

public class TopSelector extends LinearLayout {

    private TextView titleView;

    public TopSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.top_selector, this, true);
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        titleView = (TextView) findViewById(R.id.topselector_title);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopSelector);
        // first attribute of the TopSelector styleable holds the title
        String title = a.getString(0);
        if (title != null) {
            setTitle(title);
        }
        // Returns the TypedArray for reuse, so it has to come after the last read from it.
        a.recycle();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }


}
