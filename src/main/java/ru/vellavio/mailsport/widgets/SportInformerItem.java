/*
 * Holds two stacked faces for one score tile, each with score text, detail text and an image, and
 * flips between them. Which face is in view is read only from secondSide's visibility: GONE means
 * firstSide is showing. The VisibleSide setters write to the face in view and the InvisibleSide
 * setters prepare the other face. rotate starts a FlipAnimator from the face in view to the hidden
 * one.
 */
package ru.vellavio.mailsport.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelraro.sport.R;

public class SportInformerItem extends FrameLayout {
	// side 1
	private TextView score1;
	private TextView detail1;
	private ImageView img1;
	// side 2
	private TextView score2;
	private TextView detail2;
	private ImageView img2;
	
	private View firstSide;
	private View secondSide;

	public SportInformerItem(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.sport_informer_item,
				this, true);

		score1 = (TextView) findViewById(R.id.score1);
		detail1 = (TextView) findViewById(R.id.detail1);
		img1 = (ImageView) findViewById(R.id.img1);

		score2 = (TextView) findViewById(R.id.score2);
		detail2 = (TextView) findViewById(R.id.detail2);
		img2 = (ImageView) findViewById(R.id.img2);

		firstSide = findViewById(R.id.firstSide);
		secondSide = findViewById(R.id.secondSide);
	}

	/**
	 * Every setter uses this same test, so secondSide's visibility must follow each flip or text
	 * lands on the wrong face.
	 */
	public void setScoreOnVisibleSide(String text) {
		if (secondSide.getVisibility() == View.GONE) {
			score1.setText(text);
		} else {
			score2.setText(text);
		}
	}

	public void setDetailOnVisibleSide(String text) {
		if (secondSide.getVisibility() == View.GONE) {
			detail1.setText(text);
		} else {
			detail2.setText(text);
		}
	}

	public void setImageOnVisibleSide(int resId) {
		if (secondSide.getVisibility() == View.GONE) {
			img1.setImageResource(resId);
		} else {
			img2.setImageResource(resId);
		}
	}

	public void setScoreOnInvisibleSide(String text) {
		if (secondSide.getVisibility() == View.GONE) {
			score2.setText(text);
		} else {
			score1.setText(text);
		}
	}

	public void setDetailOnInvisibleSide(String text) {
		if (secondSide.getVisibility() == View.GONE) {
			detail2.setText(text);
		} else {
			detail1.setText(text);
		}
	}

	public void setImageOnInvisibleSide(int resId) {
		if (secondSide.getVisibility() == View.GONE) {
			img2.setImageResource(resId);
		} else {
			img1.setImageResource(resId);
		}
	}

	/**
	 * The pivot is the centre of the face in view, taken from its current size, so a tile not yet
	 * laid out gets a pivot of 0,0.
	 */
	public void rotate() {
		FlipAnimator animator;
		if (secondSide.getVisibility() == View.GONE) {
			animator = new FlipAnimator(firstSide, secondSide, firstSide.getWidth()/2, firstSide.getHeight()/2);
		} else {
			animator = new FlipAnimator(secondSide, firstSide, secondSide.getWidth()/2, secondSide.getHeight()/2);
		}
		startAnimation(animator);
	}
}
