package ru.vellavio.mailsport.widgets.NewQuickAction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.sport.R;

/**
 * Popup with a row (or column) of actions, shown next to a view on a long press. A click on an
 * action reports the action to the listener and closes the popup. The popup opens above the anchor
 * when there is room, else below it, with the arrow pointing at the anchor's centre.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}
	public static final int VERTICAL = 1;

	private final Context mContext;
	private final LayoutInflater mInflater;
	private final PopupWindow mWindow;
	private final View mRootView;
	private final ViewGroup mTrack;
	private final ImageView mArrowUp;
	private final ImageView mArrowDown;
	private final int mOrientation;
	private final List<ActionItem> mItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;

	public QuickAction(Context context, int orientation) {
		mContext = context;
		mOrientation = orientation;
		mInflater = LayoutInflater.from(context);
		mRootView = mInflater.inflate(orientation == VERTICAL ? R.layout.popup_vertical : R.layout.popup_horizontal, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
		mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
		mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mWindow = new PopupWindow(context);
		mWindow.setContentView(mRootView);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		// A background is needed for a touch outside to close the popup.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void addActionItem(ActionItem action) {
		final int pos = mItems.size();
		final int actionId = action.getActionId();
		mItems.add(action);

		View container = mInflater.inflate(mOrientation == VERTICAL ? R.layout.action_item_vertical
				: R.layout.action_item_horizontal, mTrack, false);
		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);
		if (action.getIcon() != null) {
			img.setImageDrawable(action.getIcon());
		} else {
			img.setVisibility(View.GONE);
		}
		if (action.getTitle() != null) {
			text.setText(action.getTitle());
		} else {
			text.setVisibility(View.GONE);
		}
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				}
				dismiss();
			}
		});
		container.setFocusable(true);
		container.setClickable(true);
		mTrack.addView(container);
	}

	/**
	 * Opens the popup at anchor: above it when the space above holds the popup, else below it.
	 */
	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
				+ anchor.getHeight());

		mRootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int rootWidth = mRootView.getMeasuredWidth();
		int rootHeight = mRootView.getMeasuredHeight();
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;

		// Centred over the anchor, kept on the screen.
		int x = anchorRect.centerX() - rootWidth / 2;
		x = Math.max(0, Math.min(x, screenWidth - rootWidth));

		boolean onTop = anchorRect.top > rootHeight;
		int y = onTop ? anchorRect.top - rootHeight : anchorRect.bottom;

		showArrow(onTop ? mArrowDown : mArrowUp, onTop ? mArrowUp : mArrowDown, anchorRect.centerX() - x);
		mWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	/** Shows one arrow with its centre at arrowCentre of the popup and hides the other. */
	private void showArrow(ImageView shown, ImageView hidden, int arrowCentre) {
		if (hidden != null) {
			hidden.setVisibility(View.INVISIBLE);
		}
		if (shown != null) {
			shown.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams lp = shown.getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				int arrowWidth = shown.getMeasuredWidth();
				((ViewGroup.MarginLayoutParams) lp).leftMargin = Math.max(0, arrowCentre - arrowWidth / 2);
				shown.setLayoutParams(lp);
			}
		}
	}
}
