/*
 * A RelativeLayout that sizes its width from the image in its parent. It takes the image's
 * measured width when that is more than 75% of the offered width, and the offered width otherwise.
 */
package ru.vellavio.mailsport.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import ru.pelraro.mailnews.widgets.MainPageGalleryImage;
import ru.pelraro.sport.R;

public class MainPageGalleryTextBloc extends RelativeLayout {

    public MainPageGalleryTextBloc(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = MeasureSpec.getSize(widthMeasureSpec);
        // Needs a sibling with id newsbloc_img of the imported image type. That image must already
        // be measured; a width of 0 falls back to the full width. Example: an offered 400 and an
        // image of 320 give 320, since 320 > 300.
        float imgWidth = ((MainPageGalleryImage) ((View)getParent()).findViewById(R.id.newsbloc_img)).getMeasuredWidth();
        super.onMeasure(MeasureSpec.makeMeasureSpec((int)(imgWidth > 0.75*width ? imgWidth : width), MeasureSpec.EXACTLY), heightMeasureSpec);
    }

}
