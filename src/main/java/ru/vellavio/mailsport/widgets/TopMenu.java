/*
 * A title bar with optional left and right image buttons, each with its own divider, and a centre
 * area for a text, a subtext or a logo. The constructor reads icons and texts from the TopMenu
 * styleable attributes and hides the side buttons whose icon is missing. The public methods then
 * swap the centre content, toggle the side buttons and attach click listeners supplied by the host
 * screen.
 */
package ru.vellavio.mailsport.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.pelraro.sport.R;

public class TopMenu extends RelativeLayout {

	private ImageView leftBtn;
	private ImageView leftDelim;
	private ImageView rightBtn;
	private ImageView rightDelim;

	private TextView centerText;
	private TextView centerSubText;
	private ImageView centerLogo;

	public TopMenu(Context context, AttributeSet attrs) {
		// R.attr.topmenu_style is passed as the default style attribute, so the theme can supply
		// default values.
		super(context, attrs, R.attr.topmenu_style);
		LayoutInflater.from(context).inflate(R.layout.topmenu, this, true);
		leftBtn = (ImageView) findViewById(R.id.topmenu_leftBtn);
		leftDelim = (ImageView) findViewById(R.id.topmenu_leftDelim);
		rightBtn = (ImageView) findViewById(R.id.topmenu_rightBtn);
		rightDelim = (ImageView) findViewById(R.id.topmenu_rightDelim);

		centerText = (TextView) findViewById(R.id.topmenu_centerText);
		centerSubText = (TextView) findViewById(R.id.topmenu_centerSubText);
		centerLogo = (ImageView) findViewById(R.id.topmenu_centerLogo);

		TypedArray t = context.obtainStyledAttributes(attrs,
				R.styleable.TopMenu);

		// Attributes are read by raw index into R.styleable.TopMenu: 1 left icon, 2 right icon, 3
		// centre text, 4 centre logo, 5 subtext. Reordering the declared attributes changes what
		// each index means. Without a left icon, the button and its divider are GONE and take no
		// space.
		Drawable leftDrawable = t.getDrawable(1);
		if(leftDrawable != null){
			leftBtn.setImageDrawable(leftDrawable);
		}else {
			leftBtn.setVisibility(View.GONE);
            leftDelim.setVisibility(View.GONE);
		}

		Drawable rightDrawable = t.getDrawable(2);
		if(rightDrawable != null ){
			rightBtn.setImageDrawable(rightDrawable);
		}else {
			rightBtn.setVisibility(View.GONE);
            rightDelim.setVisibility(View.GONE);
		}

		// The constructor only ever makes the centre logo, text and subtext visible, never hides
		// them, so their starting visibility comes from the layout.
		Drawable centerLogoDrawable = t.getDrawable(4);
		if(centerLogoDrawable != null) {
			centerLogo.setVisibility(View.VISIBLE);
			centerLogo.setImageDrawable(centerLogoDrawable);
		}

		String centerBtnText =  t.getString(3);
		if(centerBtnText != null) {
			centerText.setVisibility(View.VISIBLE);
			centerText.setText(centerBtnText);
		}

		String centerSubText = t.getString(5);
		if(centerSubText != null) {
			this.centerSubText.setVisibility(View.VISIBLE);
			this.centerSubText.setText(centerSubText);
		}

		// The TypedArray must be recycled once its values are read.
		t.recycle();
	}

	public void setOnLeftClickListener(OnClickListener onLeftClickListener) {
		leftBtn.setOnClickListener(onLeftClickListener);
	}

	public void setOnRightClickListener(OnClickListener onRightClickListener){
		rightBtn.setOnClickListener(onRightClickListener);
	}

	/**
	 * The logo and the text share one listener, so a click on either reaches it.
	 */
	public void setOnCenterClickListener(OnClickListener onCenterClickListener) {
		centerText.setOnClickListener(onCenterClickListener);
		centerLogo.setOnClickListener(onCenterClickListener);
	}

	/**
	 * Showing text hides the logo as INVISIBLE, which keeps its space; setCenterLogo hides only
	 * the text and leaves any subtext visible.
	 */
	public void setCenterText(int resId) {
		centerLogo.setVisibility(View.INVISIBLE);
		centerText.setVisibility(View.VISIBLE);
		centerText.setText(resId);
	}

	public void setCenterText(String text) {
		centerLogo.setVisibility(View.INVISIBLE);
		centerText.setVisibility(View.VISIBLE);
		centerText.setText(text);
	}

	public void setCenterSubText(int resId) {
		centerLogo.setVisibility(View.INVISIBLE);
		centerSubText.setVisibility(View.VISIBLE);
		centerSubText.setText(resId);
	}

	public void setCenterLogo(int resId) {
		centerText.setVisibility(View.INVISIBLE);
		centerLogo.setVisibility(View.VISIBLE);
		centerLogo.setImageResource(resId);
	}
	
	/**
	 * INVISIBLE keeps the button's space, unlike the GONE used in the constructor; showRightBtn
	 * also brings back a button hidden either way.
	 */
	public void hideRightBtn(){
		rightBtn.setVisibility(View.INVISIBLE);
		rightDelim.setVisibility(View.INVISIBLE);
	}

    public void showRightBtn(){
        rightBtn.setVisibility(View.VISIBLE);
        rightDelim.setVisibility(View.VISIBLE);
    }

    public void hideLeftBtn(){
        leftBtn.setVisibility(View.INVISIBLE);
        leftDelim.setVisibility(View.INVISIBLE);
    }

    public void showLeftBtn(){
        leftBtn.setVisibility(View.VISIBLE);
        leftDelim.setVisibility(View.VISIBLE);
    }
}
