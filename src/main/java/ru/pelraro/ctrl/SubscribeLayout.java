/*
 * Shows a collapsible push-subscription button and mirrors its state to an attached Subscriber.
 * setSubscriber links the two both ways and copies the subscriber's subscribed, can-subscribe and
 * hidden flags into the view. The subscriber later pushes changes back through setSubscribe,
 * hideButton and setCanSubscribe, which do nothing until a layout is attached. A tap on the
 * subscribe button only asks the subscriber, via onSubscribe, for the opposite state. Toggling the
 * arrow hides or shows the button row and reports the new state to the subscriber and its minimize
 * listener.
 */
package ru.pelraro.ctrl;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.vellavio.mailsport.utils.Converters;
import ru.pelraro.sport.R;

public class SubscribeLayout extends LinearLayout implements View.OnClickListener {

	/**
	 * Keeps the flags while no layout is attached, so a later setSubscriber can restore them;
	 * subscribe is the back-reference that setSubscriber fills in.
	 */
	public static abstract class Subscriber {
		
		SubscribeLayout subscribe;
		OnMinimizeClick minimizeListener;
		public boolean buttonHidden = false;
		public boolean canSubscribe = true;
		
		public abstract void onSubscribe(boolean subscribe);
		public abstract boolean isSubscribed();
		public void setSubscribe(boolean subscribe) {
			if( this.subscribe != null ) this.subscribe.setSubscribe(subscribe);
		}
		public void hideButton(boolean hidden) {
			if( subscribe != null ) subscribe.setButtonHidden(hidden);
		}
		
		/**
		 * Called by the layout after every hide or show, so buttonHidden stays in step for the
		 * next setSubscriber.
		 */
		void onButtonHidden(boolean hidden) {
			buttonHidden = hidden;
			if( minimizeListener != null ) minimizeListener.onMinimizeClick(hidden);
		}
		
		public void setOnMinimizeListener(OnMinimizeClick listener) {
			minimizeListener = listener;
		}
		
		public void setCanSubscribe(boolean can) {
			canSubscribe = can;
			if( subscribe != null ) subscribe.setCanSubscribe(can);
		}
		
	}
	

	ImageView btnShowHidePush;
	TextView btnSubscriber;
	View layButton;
	boolean subscribed = false;
	boolean canSubscribe = true;

	public SubscribeLayout(Context context) {
		super(context);
		init(context);
	}

	public SubscribeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	Subscriber subscriber;
	
	boolean hidden = false;
	
	private void init(Context c) {
		setOrientation(VERTICAL);
		
		LayoutInflater.from(c).inflate(R.layout.subscribe_layout, this);

		btnShowHidePush = (ImageView) findViewById(R.id.btnShowHidePush);
		btnShowHidePush.setOnClickListener(this);
		findViewById(R.id.buttonShowHidePush).setOnClickListener(this);
		layButton = findViewById(R.id.layButton);
		
		btnSubscriber = (TextView) findViewById(R.id.btnSubscriber);
		btnSubscriber.setOnClickListener(this);
	}

	public void setSubscriber(Subscriber sub) {
		subscriber = sub;
		if( subscriber != null ) {
			sub.subscribe = this;
			setSubscribe(subscriber.isSubscribed());
			setCanSubscribe(subscriber.canSubscribe);
			
			setButtonHidden(subscriber.buttonHidden );
		}
	}

	public void setSubscribe(boolean subscribe) {
		subscribed = subscribe;
		if( subscribe ) { 
			btnSubscriber.setBackgroundResource(R.drawable.button_2);
			btnSubscriber.setTextColor(Color.WHITE);
			btnSubscriber.setText(R.string.unsubscribe_push);
		}
		else {
			btnSubscriber.setBackgroundResource(R.drawable.button_1);
			btnSubscriber.setTextColor(0xFF818181);
			btnSubscriber.setText(R.string.subscribe_push);
		}
		
		// Padding is set again after the background because setBackgroundResource can replace it
		// with the drawable's own padding; here it is 15dp at the sides and 5dp at the top and
		// bottom.
		int hp = Converters.getInstanceConverters().dp2px(getContext(), 15);
		int vp = Converters.getInstanceConverters().dp2px(getContext(), 5);
		btnSubscriber.setPadding(hp, vp, hp, vp);
	}
	
	void setCanSubscribe(boolean can) {
		canSubscribe = can;
		// Passing true does not show the row again; it reappears only on the next
		// setButtonHidden(false).
		if( !canSubscribe ) layButton.setVisibility(View.GONE);
	}

	public void setButtonHidden(boolean hidden) {
		this.hidden = hidden;
		
		if( hidden ) {
			layButton.setVisibility(View.GONE);
			btnShowHidePush.setImageResource(R.drawable.arrow_2);
		}
		else {
			// The row shows only when it is not hidden and subscribing is allowed.
			layButton.setVisibility(canSubscribe ? View.VISIBLE : View.GONE );
			btnShowHidePush.setImageResource(R.drawable.arrow_1);
		}
		
		if( subscriber != null ) subscriber.onButtonHidden(hidden);
	}
	
	public interface OnMinimizeClick {
		public void onMinimizeClick(boolean minimized);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnShowHidePush:
		case R.id.buttonShowHidePush:
			setButtonHidden(!hidden);
			break;
		case R.id.btnSubscriber:
			// This only requests the opposite state; the button's look changes once the subscriber
			// calls setSubscribe.
			if( subscriber != null ) subscriber.onSubscribe(!subscribed );
			break;

		default:
			break;
		}
		
	}

}
