/*
 * A settings row inflated from a layout, with a title, an optional subtitle and an optional
 * checkbox, set up from four styled attributes read by index. The constructor records the left
 * padding once. setLeftPadding later applies either that base or the base plus 20 dp, so repeated
 * calls do not add up.
 */
package ru.vellavio.mailsport.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.vellavio.mailsport.utils.Converters;
import ru.pelraro.sport.R;

public class SettingsItem extends RelativeLayout {

    private TextView titleView;
    private TextView subView;
    private CheckBox checkBox;
    private int leftPadding;

    public SettingsItem(Context context) {
        // With null attrs, each attribute falls back to its default: an empty title, no subtitle,
        // a checkbox shown and no extra padding.
        this(context, null);
    }

    public SettingsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.settings_item, this, true);
        setBackgroundResource(R.drawable.main_list_selector);

        checkBox =(CheckBox) findViewById(R.id.settingsItem_checkBox);
        titleView = (TextView) findViewById(R.id.settingsItem_title);
        subView = (TextView) findViewById(R.id.settingsItem_sub);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SettingsItem);
        // Attributes are read by fixed position rather than by the generated constants, so indices
        // 0 to 3 are taken as title, subtitle, checkbox flag and padding flag.
        String title = attributes.getString(0);
        if (title != null)
            setTitle(title);
        else
            setTitle("");

        final String sub = attributes.getString(1);
        setSub(sub);

        boolean hasCheckBox = attributes.getBoolean(2, true);
        setHasCheckbox(hasCheckBox);

        // Recorded before setLeftPadding runs, so it holds the padding from the layout or style
        // and serves as the base for any later indent.
        leftPadding = getPaddingLeft();

        boolean hasPadding = attributes.getBoolean(3, false);
        setLeftPadding(hasPadding);

        attributes.recycle();

    }

    public void setHasCheckbox(boolean hasCheckBox) {
        if (hasCheckBox)
          checkBox.setVisibility(VISIBLE);
        else
          checkBox.setVisibility(GONE);
    }

    public void setOnItemClickListener(OnClickListener listener) {
        // This covers clicks on the whole row; the checkbox reports its own changes through
        // setOnCheckedChangeListener.
        setOnClickListener(listener);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resid) {
        titleView.setText(resid);
    }

    public void setSub(String sub) {
        // null hides the subtitle, while an empty string keeps it visible but blank.
        if (sub == null){
            subView.setVisibility(GONE);
        } else {
            subView.setVisibility(VISIBLE);
            subView.setText(sub);
        }
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setCheckBoxTag(Object tag) { checkBox.setTag(tag); }

    public void setCheckBoxEnabled(boolean enabled) {
        checkBox.setEnabled(enabled);
    }

    public void setLeftPadding(boolean hasPadding) {
        int right = getPaddingRight();
        int top = getPaddingTop();
        int bottom = getPaddingBottom();

        if (hasPadding) {
            // The extra 20 dp, converted to pixels, is always added to the stored base and never
            // to the current padding.
            int left = leftPadding + Converters.getInstanceConverters().dp2px(getContext(), 20);
            setPadding(left, top, right, bottom);
        } else {
            setPadding(leftPadding, top, right, bottom);
        }
    }

}
