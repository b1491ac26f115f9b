/*
 * Compound view that lets the user pick one of three font size positions (0 small, 1 medium, 2
 * big) from three toggle buttons, each paired with an indicator image. init inflates the layout,
 * tags the buttons 0, 1 and 2, and attaches one shared listener to all of them. It then reads the
 * stored size from PrefManagerBase and checks the matching button, which runs that listener. The
 * listener acts like a radio group: it unchecks the other two buttons, shows one indicator,
 * records fontPosition and notifies the observer. showAsDialog hosts the control in a dimmed,
 * centered dialog.
 */
package ru.pelraro.contentapps.engine.ctrl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import ru.pelraro.contentapps.engine.R;
import ru.pelraro.contentapps.engine.managers.PrefManagerBase;
import ru.pelraro.mailnews.St;

public class FontSelector extends RelativeLayout {
	/**
	 * Selected position 0, 1 or 2, written only by the check listener; setFontSelector reads the
	 * preference value through this field before the listener overwrites it.
	 */
	protected int fontPosition;
	
	private ImageView  smallSelector;
	private ImageView  medSelector;
	private ImageView  bigSelector;
	private ToggleButton smallLetter;
	private ToggleButton medLetter;
	private ToggleButton bigLetter;
	
	/**
	 * Receives this view and its own m_param2 after each selection. It is still null while init
	 * restores the stored size, so that first check sends no notification.
	 */
	St.UniObserver fsObserver;
	private CompoundButton.OnCheckedChangeListener onFontSelect= new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// The tag is the Integer set in init, so the case number is the button's position.
				switch ((Integer)buttonView.getTag()) {
				case 0:
					// The checked button is made unclickable so a second tap cannot uncheck it,
					// which keeps exactly one button checked.
					smallLetter.setClickable(false);
					medLetter.setClickable(true);
					bigLetter.setClickable(true);
					// Unchecking the other buttons calls this listener again with isChecked false,
					// and that call does nothing.
					medLetter.setChecked(false);
					bigLetter.setChecked(false);
					smallSelector.setVisibility(View.VISIBLE);
					medSelector.setVisibility(View.INVISIBLE);
					bigSelector.setVisibility(View.INVISIBLE);
					fontPosition = 0;
					break;
				case 1:
					smallLetter.setClickable(true);
					medLetter.setClickable(false);
					bigLetter.setClickable(true);
					smallLetter.setChecked(false);
					bigLetter.setChecked(false);
					smallSelector.setVisibility(View.INVISIBLE);
					medSelector.setVisibility(View.VISIBLE);
					bigSelector.setVisibility(View.INVISIBLE);
					fontPosition = 1;
					break;
				case 2:
					smallLetter.setClickable(true);
					medLetter.setClickable(true);
					bigLetter.setClickable(false);
					smallLetter.setChecked(false);
					medLetter.setChecked(false);
					smallSelector.setVisibility(View.INVISIBLE);
					medSelector.setVisibility(View.INVISIBLE);
					bigSelector.setVisibility(View.VISIBLE);
					fontPosition = 2;
					break;
				}
				if(fsObserver!=null)
					fsObserver.OnObserver(FontSelector.this, fsObserver.m_param2);
			}
		}
	};

	public FontSelector(Context context) {
		super(context);
		init(context);
	}
	public FontSelector(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}
	
	void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.font_select, this);
		
		smallSelector = (ImageView)  findViewById(R.id.smallLetter_selector);
		smallLetter = (ToggleButton) findViewById(R.id.smallLetter);
		smallLetter.setTag(0);
		smallLetter.setOnCheckedChangeListener(onFontSelect);
		medSelector = (ImageView) findViewById(R.id.medLetter_selector);
		medLetter   = (ToggleButton) findViewById(R.id.medLetter);
		medLetter.setTag(1);
		medLetter.setOnCheckedChangeListener(onFontSelect);
		bigSelector = (ImageView) findViewById(R.id.bigLetter_selector);
		bigLetter   = (ToggleButton) findViewById(R.id.bigLetter);
		bigLetter.setTag(2);
		bigLetter.setOnCheckedChangeListener(onFontSelect);
		
		// Any stored value other than 0 or 2 falls to the medium button: a stored 5 checks
		// medLetter, and the listener then sets fontPosition to 1.
		fontPosition = PrefManagerBase.getInstanceBase().getFontSize();
		setFontSelector();
	}
	private void setFontSelector() {
		switch (fontPosition) {
		case 0:
			smallLetter.setChecked(true);
			break;
		case 2:
			bigLetter.setChecked(true);
			break;
		default:
			medLetter.setChecked(true);
		}
	}
	public final int getFontPosition() {
		return fontPosition;
	}
	public void setFontChangeObserver(St.UniObserver observer) {
		fsObserver = observer;
	}
	/**
	 * The font_select_dlg layout must contain a FontSelector with id fontSelector. Dialog width is
	 * four fifths of the shorter screen side: 1080x1920 gives 864 pixels. The observer is set
	 * after the control has already restored its stored size.
	 */
	static public Dialog showAsDialog(Context c, St.UniObserver fontSelectObserver) {
		View v = LayoutInflater.from(c).inflate(R.layout.font_select_dlg, null);
		FontSelector fs = (FontSelector)v.findViewById(R.id.fontSelector);
		fs.setFontChangeObserver(fontSelectObserver);
        fs.setBackgroundColor(Color.WHITE);
		Dialog m_dlg = new Dialog(c);
		m_dlg = new Dialog(c, R.style.CustomDialogTheme);
		boolean bCancel = true;
        m_dlg.setCancelable(bCancel);
        m_dlg.setCanceledOnTouchOutside(true);
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        int w = Math.min(dm.heightPixels, dm.widthPixels)*4/5;
        m_dlg.getWindow().getAttributes().width = w;
        // Dims the window behind the dialog, at half strength as set by dimAmount below.
        m_dlg.getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        m_dlg.getWindow().getAttributes().gravity = Gravity.CENTER;
        m_dlg.getWindow().getAttributes().height = LayoutParams.WRAP_CONTENT;
        m_dlg.getWindow().getAttributes().dimAmount = 0.5f;
        m_dlg.setContentView(v);
        m_dlg.show();
        return m_dlg;
	}
}
