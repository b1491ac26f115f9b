package ru.vellavio.mailsport.widgets;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a two-sided card over around the vertical axis through (centerX, centerY). The first half
 * turns fromView away to the edge; at the half-way point fromView is hidden (GONE) and toView
 * shown, and the second half turns toView in from the edge.
 */
public class FlipAnimator extends Animation {
	private static final long DURATION = 600;
	/** How far the card moves away from the viewer at the half-way point. */
	private static final float DEPTH = 300f;

	private final View fromView;
	private final View toView;
	private final float centerX;
	private final float centerY;
	private Camera camera;
	private boolean sidesSwapped = false;

	public FlipAnimator(View fromView, View toView, int centerX, int centerY) {
		this.fromView = fromView;
		this.toView = toView;
		this.centerX = centerX;
		this.centerY = centerY;
		setDuration(DURATION);
		setFillAfter(false);
		setInterpolator(new AccelerateDecelerateInterpolator());
		// The sides are also swapped on time, for a card that is not drawn meanwhile.
		fromView.postDelayed(new Runnable() {
			@Override
			public void run() {
				swapSides();
			}
		}, DURATION / 2);
	}

	private void swapSides() {
		if (!sidesSwapped) {
			sidesSwapped = true;
			fromView.setVisibility(View.GONE);
			toView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = 180f * interpolatedTime;
		if (interpolatedTime >= 0.5f) {
			// The second half shows the other side, turned so that it is not mirrored.
			degrees -= 180f;
			swapSides();
		}
		float depth = DEPTH * (float) Math.sin(Math.PI * interpolatedTime);

		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0f, 0f, depth);
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
