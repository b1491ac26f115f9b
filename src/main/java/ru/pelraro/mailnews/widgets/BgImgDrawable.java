package ru.pelraro.mailnews.widgets;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;

/**
 * The placeholder shown where a picture is not loaded yet: a plain grey area of 4:3 shape.
 * Also holds the default big picture (same grey) that views showing a bitmap use instead.
 */
public class BgImgDrawable extends ColorDrawable {

	public static final int BG_COLOR = 0xFFDDDDDD;
	static final int WIDTH = 320;
	static final int HEIGHT = 240;

	/** Set by init(); shared by every view, so it must never be recycled. */
	public static Bitmap defaultBigImage;

	public BgImgDrawable() {
		super(BG_COLOR);
	}

	@Override
	public int getIntrinsicWidth() {
		return WIDTH;
	}

	@Override
	public int getIntrinsicHeight() {
		return HEIGHT;
	}

	public static void init() {
		if (defaultBigImage == null || defaultBigImage.isRecycled()) {
			// Small: the views scale it, and one colour scales without loss.
			Bitmap b = Bitmap.createBitmap(WIDTH / 5, HEIGHT / 5, Bitmap.Config.RGB_565);
			b.eraseColor(BG_COLOR);
			defaultBigImage = b;
		}
	}
}
