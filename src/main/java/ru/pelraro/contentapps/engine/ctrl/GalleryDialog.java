/*
 * View that shows three galleries drawn at random from stored main page news rows, plus "show all"
 * and "top" controls, and reports taps to an OnGalleryDialogClick listener. The constructor
 * inflates the layout and sets its orientation. setGalleries must then be called to fill the
 * slots: it reads rows ordered by ascending priority, takes the trailing gallery rows, leaves out
 * m_galleryId, picks three random indexes and passes each entry to setGallery. setGallery tags
 * each text and image with the gallery id, and onClick reads that tag back. The host calls
 * onConfig on configuration changes; showAsDialog wraps the view in a full-screen dialog.
 */
package ru.pelraro.contentapps.engine.ctrl;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.StatementBuilder;

import java.util.ArrayList;
import java.util.Random;

import ru.vellavio.mailnews.managers.NewsBlocImgLoader;
import ru.pelraro.contentapps.engine.R;
import ru.pelraro.contentapps.engine.beans.GalleriesBloc;
import ru.pelraro.contentapps.engine.beans.MainPageNews;
import ru.pelraro.contentapps.engine.managers.db.DatabaseManagerBase;
import ru.pelraro.mailnews.widgets.BgImgContainer;

public class GalleryDialog extends RelativeLayout implements View.OnClickListener {
	/**
	 * Id of a gallery left out of the random picks; 0 unless passed to the constructor.
	 */
	long m_galleryId = 0;
	OnGalleryDialogClick m_clickListener;
	
	public GalleryDialog(Context context) {
		super(context);
		init(context);
	}
	public GalleryDialog(Context context, long galleryId){
		super(context);
		m_galleryId = galleryId;
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.gallery_dialog, this);
		findViewById(R.id.show_all).setOnClickListener(this);
		findViewById(R.id.top).setOnClickListener(this);
		setByOrientation();
	}
	/**
	 * Returns true only when all three slots were filled. An empty result, a missing column or an
	 * empty gallery list throws, is swallowed, and yields false.
	 */
	public boolean setGalleries() {
		boolean b = false;
		AndroidCompiledStatement acs = null;
		try {
		ArrayList<GalleriesBloc> galleryBeans = new ArrayList<GalleriesBloc>();
		PreparedQuery<MainPageNews> query = DatabaseManagerBase.getInstance().getMainPageNewsDao().
				queryBuilder().orderBy("priority", true).prepare();
		acs = (AndroidCompiledStatement) query.compile(
			DatabaseManagerBase.getInstance().getDBConnection(), StatementBuilder.StatementType.SELECT);
		Cursor cur = acs.getCursor();
		int count = cur.getCount();
		// The last row in priority order decides whether gallery rows exist. getRow returns null
		// on failure, and reading from a null row throws into the catch below.
		ContentValues cv = getRow(cur, count-1);
		if (cv.getAsInteger("section") == 6) {
			// sectionfirst gives how many rows at the end of the result are galleries, the last
			// row included. With count 10 and cnt 3, the loop reads rows 7, 8 and 9.
			int cnt = cv.getAsInteger("sectionfirst");
			galleryBeans = new ArrayList<GalleriesBloc>(cnt);
			for (int i=cnt; i>0; i--) {
				GalleriesBloc bean = new GalleriesBloc(); 
				cv = getRow(cur, count-i);
				bean.setId(cv.getAsLong("newsid"));
				if (bean.getId() != m_galleryId) {
					bean.setTitle(cv.getAsString("title"));
					bean.setImage(cv.getAsString("image"));
					// The photo count is stored in the parentid column of these rows.
					bean.setPhotoCount(cv.getAsLong("parentid").intValue());
					galleryBeans.add(bean);
				}
			}
		}
		// An empty list makes galleryBeans.get throw, which is caught below. A single entry fills
		// all three slots with the same gallery.
		int[] ar = getRandomArray(3, 0, galleryBeans.size());
		setGallery(0, galleryBeans.get(ar[0]));
		setGallery(1, galleryBeans.get(ar[1]));
		setGallery(2, galleryBeans.get(ar[2]));
		b = true;
		} catch(Throwable e) {
		} finally {
			// Closing the compiled statement in finally happens on both the success and failure
			// paths; an error while closing is ignored.
			if (acs != null) {
				try {
					acs.close();
				} catch (Throwable e) {}
			}
		}
		return b;
	}
	/**
	 * The host must call this on configuration changes; forceLayout marks the view for a new
	 * layout pass after the parameters change.
	 */
	public void onConfig(Configuration newConfig) {
		setByOrientation();
		forceLayout();
	}
	/**
	 * Portrait stacks the top area and the images vertically, with zero height and full width.
	 * Landscape places them side by side, with zero width and full height.
	 */
	void setByOrientation() {
		boolean port = getContext().getResources().
				getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		LinearLayout lpMain = (LinearLayout)findViewById(R.id.mainLayout);
		LinearLayout.LayoutParams lpTop = (LinearLayout.LayoutParams)findViewById(R.id.top).getLayoutParams();
		LinearLayout.LayoutParams lpImg = (LinearLayout.LayoutParams)findViewById(R.id.imagesLayout).getLayoutParams();
		if (port) {
			lpTop.height = 0;
			lpImg.height = 0;
			lpTop.width = LayoutParams.MATCH_PARENT;
			lpImg.width = LayoutParams.MATCH_PARENT;
			lpMain.setOrientation(LinearLayout.VERTICAL);
		} else {
			lpTop.width = 0;
			lpImg.width = 0;
			lpTop.height = LayoutParams.MATCH_PARENT;
			lpImg.height = LayoutParams.MATCH_PARENT;
			lpMain.setOrientation(LinearLayout.HORIZONTAL);
		}
	}
	/**
	 * Indexes 0 to 2 map to the three image slots. Any other index returns null, so setGallery
	 * with such an index would throw.
	 */
	public BgImgContainer getImgContainer(int index) {
		int viewId;
		switch (index) {
		case 0: viewId = R.id.img1; break;
		case 1: viewId = R.id.img2; break;
		case 2: viewId = R.id.img3; break;
		default: return null;
		}
		return (BgImgContainer)findViewById(viewId);
	}
	public TextView getTextView(int index) {
		int viewId;
		switch (index) {
		case 0: viewId = R.id.text1; break;
		case 1: viewId = R.id.text2; break;
		case 2: viewId = R.id.text3; break;
		default: return null;
		}
		return (TextView)findViewById(viewId);
	}
	
	/**
	 * Moves the cursor to pos and copies that row's columns; returns null if any step throws.
	 */
	ContentValues getRow(Cursor cursor, int pos) {
		ContentValues cv = null;
		try {
			cv = new ContentValues(cursor.getColumnCount());
			cursor.moveToPosition(pos);
			DatabaseUtils.cursorRowToContentValues(cursor, cv);
		} catch (Throwable e) {cv = null;}
		return cv;
	}
	
	
	public void setGallery(int index, GalleriesBloc gal) {
		TextView tv = getTextView(index);
		tv.setText(gal.getTitle());
		tv.setOnClickListener(this);
		// The tag is a boxed Long id, which onClick casts back when a slot is tapped.
		tv.setTag(gal.getId());
		BgImgContainer ic = getImgContainer(index);
		NewsBlocImgLoader.displayImageIfNeed(gal.getImage(), ic, true);
		ic.setOnClickListener(this);
		ic.setTag(gal.getId());
	}
	public void setOnGalleryDialogClick(OnGalleryDialogClick listener) {
		m_clickListener = listener;
	}
	
	/**
	 * Does nothing when no listener is set.
	 */
	@Override
	public void onClick(View v) {
		if (m_clickListener != null) {
			int viewId = v.getId();
			// Any of the six slot views opens the gallery whose id is in its tag; top and show_all
			// pass 0 as the id.
			if (viewId == R.id.img1 ||
				viewId == R.id.img2 ||
				viewId == R.id.img3 ||
				viewId == R.id.text1 ||
				viewId == R.id.text2 ||
				viewId == R.id.text3
			) {m_clickListener.onGalleryDialogClick(OnGalleryDialogClick.ACT_OPEN_GALLERY, (Long)v.getTag());
			
			} else if (viewId == R.id.top) {
				m_clickListener.onGalleryDialogClick(OnGalleryDialogClick.ACT_GO_TO_FIRST_IMAGE, 0);
			} else if (viewId == R.id.show_all) {
				m_clickListener.onGalleryDialogClick(OnGalleryDialogClick.ACT_GO_TO_GALLERY_LIST, 0);
			}
		}
	}

	/**
	 * Returns size values in from to to-1, or all equal to from when from equals to. Values are
	 * distinct only when to-from is at least size. For example, (3, 0, 5) gives three distinct values
	 * among 0 to 4.
	 */
	public static int[] getRandomArray(int size, int from, int to) {
		int[] ar = new int[size];
		if (from == to) {
			for (int i=0; i<size; i++)
				ar[i] = from;
		} else {
			int ind = 0;
			Random r = new Random();
			// m must be positive for nextInt, so a to below from throws IllegalArgumentException.
			int m = to - from;
			while (ind < size) {
				int v = r.nextInt(m) + from;
				boolean b = true;
				// Uniqueness is checked only when enough values exist; otherwise the loop could
				// never finish. With two galleries, (3, 0, 2) may return [1, 0, 1].
				if (m >= size) {
					// A value already chosen is rejected and drawn again, so the loop runs until
					// size distinct values are found.
					loop:
					for (int i=0; i<ind; i++)
						if (ar[i] == v) {
							b = false;
							break loop;
						}
				}
				if (b) {
					ar[ind++] = v;
				}
			}
		}
		return ar;
	}

	static public Dialog showAsDialog(GalleryDialog v) {
		Context c = v.getContext();
		Dialog m_dlg = new Dialog(c);
		m_dlg = new Dialog(c, R.style.CustomDialogTheme);
        // The dialog fills the screen in both directions.
        m_dlg.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
        m_dlg.getWindow().getAttributes().height = LayoutParams.MATCH_PARENT;
        m_dlg.setContentView(v);
        m_dlg.show();
        return m_dlg;
	}
	
	/**
	 * Action codes passed to the listener; galleryId carries meaning only with ACT_OPEN_GALLERY.
	 */
	public static interface OnGalleryDialogClick {
		public final static int ACT_OPEN_GALLERY = 0;
		public final static int ACT_GO_TO_FIRST_IMAGE = 1;
		public final static int ACT_GO_TO_GALLERY_LIST = 2;
		
		public void onGalleryDialogClick(int action, long galleryId);
	}
	
	class InternalDialog extends Dialog {
		public InternalDialog(Context context) {
			super(context);
		}
		
	}
}
