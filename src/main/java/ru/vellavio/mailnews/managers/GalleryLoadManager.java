/*
 * Loads gallery images one at a time for the pages a ViewPager currently holds, giving priority to
 * the page the user selected. onSetCurrentItem starts a load or queues the selected URL in
 * m_nextLoad. Each finished load gives the bitmap to every page view showing that URL, then
 * loadNext takes the queued URL or else the first page lacking a live bitmap. A non-null m_curLoad
 * marks a load in flight. A failure is retried once, and a repeated failure on the visible page
 * recycles loaded bitmaps before retrying.
 */
package ru.vellavio.mailnews.managers;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.vellavio.mailnews.interfaces.IAmPhoto;
import ru.pelraro.mailnews.interfaces.GalleryInterface;
import ru.pelraro.mailnews.widgets.GalleryImageItem;
import ru.pelraro.webimage.ImageDownloader;

public class GalleryLoadManager implements ImageDownloader.OnImageLoad, View.OnLongClickListener {
    GalleryInterface m_gallery;
    String m_curLoad;
    String m_nextLoad;
    /**
     * Stays -1 until the first onSetCurrentItem call.
     */
    int m_curPos = -1;
    /**
     * Set by the first failure and cleared by any successful load.
     */
    boolean m_retried = false;
    ImageDownloader m_imgDownloader;

    public GalleryLoadManager(GalleryInterface gal) {
        this(gal, false);
    }

    public GalleryLoadManager(GalleryInterface gal, boolean separateThread) {
        m_gallery = gal;
        // Without separateThread, requests go through the shared NewsBlocImgLoader instead of a
        // private downloader copy.
        if (separateThread)
            m_imgDownloader = NewsBlocImgLoader.INSTANCE.getImageDownloader().getCopy();
    }

    public void destroy() {
        // After this, loaded bitmaps are recycled instead of shown, and loadNext does nothing.
        m_gallery = null;
    }

    /**
     * Requests m_curLoad, which callers set first; the result comes back through
     * onImageLoad(LoadBitmap).
     */
    final void load() {
        ImageDownloader.LoadBitmap lb = new ImageDownloader.LoadBitmap(m_curLoad, this);
        lb.userParam = lb;
        if (m_imgDownloader != null)
            m_imgDownloader.loadImage(lb);
        else
            NewsBlocImgLoader.INSTANCE.load(new ImageDownloader.LoadBitmap(m_curLoad, this));
    }

    final void loadNext() {
        if (m_gallery != null) {
            m_curLoad = m_nextLoad;
            m_nextLoad = null;
            // If the selected page queued nothing, fill the first page whose bitmap is missing or
            // recycled. If none is found, m_curLoad stays null, so the next onSetCurrentItem can
            // start a load directly.
            if (m_curLoad == null)
                m_curLoad = getFirstEmptyLink();
            if (m_curLoad != null)
                load();
        }
    }

    String getFirstEmptyLink() {
        ViewPager vp = m_gallery.getViewPager();
        int cc = vp.getChildCount();
        for (int i = 0; i < cc; ++i) {
            View ch = vp.getChildAt(i);
            if (ch instanceof GalleryImageItem) {
                GalleryImageItem gi = (GalleryImageItem) ch;
                if (gi.getBitmap() == null || gi.getBitmap().isRecycled()) {
                    return gi.getWebImageUrl();
                }
            }
        }
        return null;
    }

    public void onSetCurrentItem(int pos, Object obj) {
        m_curPos = pos;
        GalleryImageItem gi = (GalleryImageItem) obj;
        m_gallery.onSetCurrentView(gi);
        List<IAmPhoto> ar = m_gallery.getFotos();
        // A position beyond the photo list only updates the current view.
        if (ar.size() > pos) {
            String url = ar.get(pos).getImageUrl();
            // The page already has an image, so only an idle loader is pushed on to other pages.
            if (gi.getDrawable() != null) {
                if (m_curLoad == null)
                    loadNext();
                return;
            }
            if (m_curLoad == null) {
                m_curLoad = url;
                load();
            }
            else if (m_curLoad != url && !m_curLoad.equals(url)) {
                m_nextLoad = url;
            }
        }
    }

    public int getUrlPos(String url) {
        int pos = 0;
        for (IAmPhoto p : m_gallery.getFotos()) {
            if (url == p.getImageUrl() || url.equals(p.getImageUrl()))
                return pos;
            ++pos;
        }
        pos = -1;
        return pos;
    }

    /**
     * Several child views can show the same URL, so all of them are collected.
     */
    ArrayList<GalleryImageItem> getUrlItem(String url) {
        ArrayList<GalleryImageItem> ar = new ArrayList<GalleryImageItem>();
        ViewPager vp = m_gallery.getViewPager();
        int cc = vp.getChildCount();
        for (int i = 0; i < cc; ++i) {
            View ch = vp.getChildAt(i);
            if (ch instanceof GalleryImageItem) {
                GalleryImageItem gi = (GalleryImageItem) ch;
                String u = gi.getWebImageUrl();
                if (url == u || url.equals(u))
                     ar.add(gi);
            }
        }
        return ar;
    }

    public void onImageLoad(Bitmap bitmap, String url) {
        m_retried = false;
        if (m_gallery == null)
            NewsBlocImgLoader.INSTANCE.recycle(bitmap);
        else {
            ArrayList<GalleryImageItem> ar = getUrlItem(url);
            // No page shows this URL any more, so the bitmap is recycled to free memory.
            if (ar.size() < 1)
                NewsBlocImgLoader.INSTANCE.recycle(bitmap);
            else for (GalleryImageItem gi : ar) {
                gi.setLongClickListener(this);
                gi.setImageBitmap(bitmap);
            }
            loadNext();
        }
    }

    public void onImageError(String url) {
        Log.d("GalleryLoadManager", "load img err:"+url);
        if (m_gallery != null) {
            boolean retry = false;
            // The first failure of any URL gets one plain retry.
            if (!m_retried) {
                m_retried = true;
                retry = true;
            }
            else if (m_curPos == getUrlPos(url)) {
                // repeated failure on the visible item: free loaded bitmaps and retry if anything was released
                ViewPager vp = m_gallery.getViewPager();
                int cc = vp.getChildCount();
                int countRecycle = 0;
                for (int i = 0; i < cc; ++i) {
                    View ch = vp.getChildAt(i);
                    if (ch instanceof GalleryImageItem) {
                        GalleryImageItem gi = (GalleryImageItem) ch;
                        Bitmap b = gi.getBitmap();
                        if (b != null && !b.isRecycled()) {
                            gi.recycle();
                            ++countRecycle;
                        }
                    }
                }
                // Retry only if memory was released; otherwise this failure is final.
                retry = countRecycle > 0;
            }

            if (retry) {
                m_curLoad = url;
                load();
            } else {
                // Clears the in-flight marker; loading resumes only on the next onSetCurrentItem.
                // The gallery hears of the error only if the URL belongs to the current page.
                m_curLoad = null;
                if (m_curPos == getUrlPos(url))
                    m_gallery.onImageError(url);
            }
        }
    }

    @Override
    public void onImageLoad(ImageDownloader.LoadBitmap lb) {
        if (lb.success)
            onImageLoad(lb.bitmap, lb.url);
        else
        if (!lb.canceled)
            onImageError(lb.url);
    }

    @Override
    public boolean onLongClick(View v) {
        m_gallery.shareMenu();
        // Returning true consumes the long click.
        return true;
    }
}
