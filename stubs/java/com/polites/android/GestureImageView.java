/*
 * Stand-in for com.polites.android.GestureImageView, the zoomable image view of the gallery
 * library fork the project used. Written from its callers (GalleryAdapter, GalleryImageItem).
 *
 * The image is fitted into the view; a pinch or a double tap zooms it through the image Matrix, a
 * drag pans a zoomed image. A single tap goes to the single-tap listener, a long press to
 * onLongTap(MotionEvent). While a zoomed image can still pan in a direction,
 * canScrollHorizontally() says so, and a ViewPager then leaves the drag to the image.
 */
package com.polites.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	private static final float MAX_ZOOM = 5f;
	private static final float DOUBLE_TAP_ZOOM = 2.5f;

	private Matrix mMatrix;
	/** Zoom over the fitted size; 1 is the fitted image. */
	private float mZoom = 1f;
	/** Left and top of the drawn image in view coordinates. */
	private float mLeft;
	private float mTop;
	private boolean mLaidOut;

	private boolean mRecycle;
	private View.OnClickListener mSingleTapListener;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mMatrix = new Matrix();
		super.setScaleType(ScaleType.MATRIX);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mSingleTapListener != null) {
					mSingleTapListener.onClick(GestureImageView.this);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (isZoomed()) {
					resetZoom();
				} else {
					zoomTo(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				onLongTap(e);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!isZoomed()) {
					return false;
				}
				mLeft -= distanceX;
				mTop -= distanceY;
				applyMatrix();
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(mZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	/** Called with a single tap on the image. */
	public void setOnSingleTapListener(View.OnClickListener listener) {
		mSingleTapListener = listener;
	}

	/** Whether the bitmap is recycled when the view leaves its window. */
	public void setRecycle(boolean recycle) {
		mRecycle = recycle;
	}

	/** Releases the shown bitmap. */
	protected void recycle() {
		Drawable d = getDrawable();
		if (d instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
			setImageDrawable(null);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/** Called with a long press on the image. */
	public void onLongTap(MotionEvent e) {
		performLongClick();
	}

	public boolean isZoomed() {
		return mZoom > 1.001f;
	}

	/** Shows the whole image fitted and centred again. */
	public void resetZoom() {
		mZoom = 1f;
		centre();
		applyMatrix();
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// The image is always placed through the matrix.
		super.setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mMatrix != null) {
			resetZoom();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed || !mLaidOut) {
			mLaidOut = true;
			resetZoom();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mRecycle) {
			recycle();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		if (isZoomed() && getParent() != null && event.getPointerCount() > 1) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (!isZoomed() || getDrawable() == null) {
			return false;
		}
		float width = getImageWidth();
		float viewWidth = getViewWidth();
		if (width <= viewWidth) {
			return false;
		}
		// Negative: content further left can be shown; positive: content further right.
		return direction < 0 ? mLeft < -0.5f : mLeft + width > viewWidth + 0.5f;
	}

	private void zoomTo(float zoom, float focusX, float focusY) {
		if (getDrawable() == null) {
			return;
		}
		zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom));
		float ratio = zoom / mZoom;
		mLeft = focusX - getPaddingLeft() - (focusX - getPaddingLeft() - mLeft) * ratio;
		mTop = focusY - getPaddingTop() - (focusY - getPaddingTop() - mTop) * ratio;
		mZoom = zoom;
		applyMatrix();
	}

	private float getViewWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private float getViewHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/** Scale that fits the whole drawable into the view. */
	private float getFitScale() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getViewWidth() <= 0
				|| getViewHeight() <= 0) {
			return 1f;
		}
		return Math.min(getViewWidth() / d.getIntrinsicWidth(), getViewHeight() / d.getIntrinsicHeight());
	}

	private float getImageWidth() {
		Drawable d = getDrawable();
		return d == null ? 0 : Math.max(0, d.getIntrinsicWidth()) * getFitScale() * mZoom;
	}

	private float getImageHeight() {
		Drawable d = getDrawable();
		return d == null ? 0 : Math.max(0, d.getIntrinsicHeight()) * getFitScale() * mZoom;
	}

	private void centre() {
		mLeft = (getViewWidth() - getImageWidth()) / 2f;
		mTop = (getViewHeight() - getImageHeight()) / 2f;
	}

	/** Keeps a larger image over the whole view and a smaller one centred, then sets the matrix. */
	private void applyMatrix() {
		if (mMatrix == null) {
			return;
		}
		float width = getImageWidth();
		float height = getImageHeight();
		float viewWidth = getViewWidth();
		float viewHeight = getViewHeight();
		if (width <= viewWidth) {
			mLeft = (viewWidth - width) / 2f;
		} else {
			mLeft = Math.min(0f, Math.max(viewWidth - width, mLeft));
		}
		if (height <= viewHeight) {
			mTop = (viewHeight - height) / 2f;
		} else {
			mTop = Math.min(0f, Math.max(viewHeight - height, mTop));
		}
		float scale = getFitScale() * mZoom;
		mMatrix.reset();
		mMatrix.postScale(scale, scale);
		mMatrix.postTranslate(mLeft, mTop);
		setImageMatrix(mMatrix);
	}
}
