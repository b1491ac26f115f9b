/*
 * Pages through full-screen, zoomable photos. It reports one more page than there are photos, and
 * that extra position shows the first photo again. Views released by destroyItem are cleared and
 * kept in a pool that instantiateItem draws from. mMap tracks the view for each live position so
 * that getImage and clear can reach it. setPrimaryItem tells the load manager which photo is
 * current, using the same wrap to the first photo.
 */
package ru.vellavio.mailsport.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.polites.android.GestureImageView;
import com.polites.android.GesturePagerAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import ru.vellavio.mailnews.interfaces.IAmPhoto;
import ru.vellavio.mailnews.managers.GalleryLoadManager;
import ru.vellavio.mailnews.managers.NewsBlocImgLoader;
import ru.vellavio.mailsport.utils.Utils;
import ru.pelraro.mailnews.widgets.GalleryImageItem;

public class GalleryAdapter extends GesturePagerAdapter {

    private List<IAmPhoto> mImages;
    private Context mContext;
    /**
     * Live views keyed by page position; entries are added in instantiateItem and removed in
     * destroyItem.
     */
    private HashMap<Integer, GestureImageView> mMap;
    /**
     * Pool of detached views waiting to be reused.
     */
    private LinkedList<GestureImageView> viewPull;
    private View.OnClickListener onClickListener = null;
    private GalleryLoadManager m_loadManager;

    @SuppressLint("UseSparseArrays")
    public GalleryAdapter(Context context, List<IAmPhoto> beans, View.OnClickListener onClickListener,
            GalleryLoadManager loadManager) {
        mContext = context;
        mImages = beans;
        mMap = new HashMap<Integer, GestureImageView>();
        viewPull = new LinkedList<GestureImageView>();
        this.onClickListener = onClickListener;
        this.m_loadManager = loadManager;
    }

    @Override
    public Object instantiateItem(View collection, int position) {

        GestureImageView v;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // reuse a view released by destroyItem when possible
        if (!viewPull.isEmpty()) {
            v = viewPull.remove(0);
        } else {
            v = new GalleryImageItem(mContext);
        }
        // The extra last page maps to photo 0, so with 5 photos the count is 6 and position 5
        // shows the first photo.
        IAmPhoto bean = mImages.get(position >= mImages.size() ? 0 : position);
        ((GalleryImageItem) v).setWebImageUrl(bean.getImageUrl());
        v.setLayoutParams(params);
        v.setAdjustViewBounds(true);
        v.setOnSingleTapListener(onClickListener);
        v.setTag(position);
        mMap.put(position, v);
        ((ViewPager) collection).addView(v, 0);
        return v;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        GestureImageView v = (GestureImageView) view;
        // The bitmap is recycled and the image and loader binding are cleared before the view
        // enters the pool, so a reused view starts empty.
        Utils.recycleImageView(v);
        v.setImageBitmap(null);
        NewsBlocImgLoader.displayImage(null, v);
        viewPull.add(v);
        mMap.remove(position);
        ((ViewPager) collection).removeView(v);
    }

    /**
     * Releases the images of the live views but leaves mMap and the pool as they are.
     */
    public void clear() {
        for (GestureImageView imageView : mMap.values()) {
            NewsBlocImgLoader.displayImage(null, imageView);
            Utils.recycleImageView(imageView);
        }
    }

    @Override
    public int getCount() {
        // One extra page beyond the photo list; see instantiateItem.
        return mImages.size() + 1;
    }

    @Override
    public GestureImageView getImage(int position) {
        return mMap.get(position);
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        try {
            super.setPrimaryItem(container, position, object);
            // Applies the same wrap as instantiateItem before notifying the load manager. Any
            // Throwable is logged here rather than propagated to the pager.
            position = position >= mImages.size() ? 0 : position;
            m_loadManager.onSetCurrentItem(position, object);
        } catch (Throwable e) {
            Log.e("GalleryAdapter", "setPrimaryItem failed for position " + position, e);
        }
    };
}
