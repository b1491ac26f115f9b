/*
 * Shows a full-screen panel that suggests three other photo galleries, taken from the tail of the
 * main-page news table, plus buttons for the first image and for the full list. A caller builds it
 * with the current gallery id, calls setGalleries to fill the three slots, shows it with
 * showAsDialog and forwards orientation changes to onConfig. setGallery stores each gallery id as
 * the tag of its text and image views. onClick reads those tags back and reports the picked
 * gallery through OnGalleryDialogClick.
 */
package ru.pelraro.ctrl;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.StatementBuilder;

import java.util.ArrayList;
import java.util.Random;

import ru.vellavio.mailnews.managers.NewsBlocImgLoader;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.pelraro.contentapps.engine.beans.GalleriesBloc;
import ru.pelraro.contentapps.engine.beans.MainPageNews;
import ru.pelraro.mailnews.widgets.BgImgContainer;
import ru.pelraro.sport.R;

public class GalleryDialog_old extends RelativeLayout implements View.OnClickListener 
{
	/**
	 * Returns count values in the range from..to-1. For example, count 3, from 0 and to 5 give
	 * three distinct values such as 4, 0, 2. When from equals to, every slot holds from.
	 */
	public static int[] getRandomArray(int count, int from, int to)
	{
		int ar[] = new int[count];
		if (from == to)
		{
			for(int i=0; i<count; i++)
				ar[i] = from;
		}
		else
		{
			final int nMax = to - from;
			Random r = new Random();
			int nc = 0, n;
			boolean okToAdd;
			// A rejected duplicate is drawn again. Duplicates are rejected only when the range
			// holds at least count values, so enough unused values always remain for the loop to
			// finish.
			while(nc < count)
			{
				n = from + r.nextInt(nMax);
				okToAdd = true;
	
				// Избегаем дублирующихся результатов - только если значений в диапазоне не меньше, чем генерируемых значений
				// Например, планируется 100 чисел из 0-50, то дубли вполне разумны!
				if (nMax >= count)
				{
					for(int i=0; i<nc; i++)
						if (ar[i] == n)
							okToAdd = false;
				}
				if (okToAdd)
				{
					ar[nc] = n;
					nc++;
				}
			}
		}
		return ar;
	}
	
    public static Dialog showAsDialog(GalleryDialog_old v)
    {
	    Context context = v.getContext();
	    // Width and height are set to MATCH_PARENT on the window attributes so the dialog covers
	    // the screen. The shown dialog is returned so the caller can dismiss it.
	    Dialog m_dlg = new Dialog(context, R.style.CustomDialogTheme);
	    m_dlg.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
	    m_dlg.getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
	    m_dlg.setContentView(v);
	    
	    m_dlg.show();
	    return m_dlg;
    }
	
    public interface OnGalleryDialogClick
    {
    	/**
    	 * These codes are passed as actionCode. Only ACT_OPEN_GALLERY carries a real gallery id;
    	 * the other two pass 0.
    	 */
    	public int ACT_OPEN_GALLERY = 0;	
    	public int ACT_GO_TO_FIRST_IMAGE = 1;	
    	public int ACT_GO_TO_GALLERY_LIST = 2;	
    	
    	public void onGalleryDialogClick(int actionCode, long idGallery);
    }

    /**
     * Id of the gallery being viewed; setGalleries leaves it out of the suggestions.
     */
    long m_galleryId = 0;
    public GalleryDialog_old(Context context, long galleryId)
	{
		super(context);
		m_galleryId = galleryId;
		init(context);
	}

	private void init(Context context)
	{
        // Only the header and show-all views get listeners here. The six slot views get theirs in
        // setGallery, once they have a tag.
        LayoutInflater.from(context).inflate(R.layout.gallery_dialog, this);
        findViewById(R.id.show_all).setOnClickListener(this);
        findViewById(R.id.top).setOnClickListener(this);
        
    	setByOrientation();
	}
	
	public boolean setGalleries()
	{
		boolean ret = false;
		AndroidCompiledStatement cs = null;
		Cursor c = null;
		try
		{
			ArrayList<GalleriesBloc> galleryBeans = new ArrayList<GalleriesBloc>();
			// Rows are ordered by priority ascending, so the gallery block is read from the last
			// rows of the cursor.
			PreparedQuery<MainPageNews> p = DatabaseManager.getInstance().getMainPageNewsDao().queryBuilder().orderBy("priority", true).prepare();
			cs = (AndroidCompiledStatement) p.compile(DatabaseManager.getInstance().getDBConnection(), StatementBuilder.StatementType.SELECT); 
			c = cs.getCursor();
			

			int cnt = c.getCount();
			
			// The last row decides. Section 6 marks the gallery block, and its sectionfirst holds
			// how many trailing rows belong to it. With 10 rows and sectionfirst 4, the loop reads
			// rows 6, 7, 8 and 9. A null row or a missing value throws inside the try, so the
			// method returns false.
			ContentValues row = getRow(c, cnt-1);
			if (row.getAsInteger("section")==6)
			{
	        	int count = row.getAsInteger("sectionfirst");
	        	galleryBeans = new ArrayList<GalleriesBloc>(count);
	        	for (int i=count; i>0; i--)
	        	{
					GalleriesBloc gal = new GalleriesBloc();
					row = getRow(c, cnt-i);
					gal.setId(row.getAsLong("newsid"));
					if (gal.getId()!=m_galleryId)
					{
						gal.setTitle(row.getAsString("title"));
						gal.setImage(row.getAsString("image"));
						// The photo count is read from the parentid column.
						gal.setPhotoCount(row.getAsLong("parentid").intValue());
			        	galleryBeans.add(gal);
		        	}
			    }
			}

			// The upper bound is exclusive, so indexes come from 0..size-1. With size 5 they are
			// three distinct values in 0..4. With size 2 repeats are allowed. With size 0 get
			// throws and the method returns false.
			int indexes[] = getRandomArray(3, 0, galleryBeans.size());
			setGallery(0, galleryBeans.get(indexes[0]));
			setGallery(1, galleryBeans.get(indexes[1]));
			setGallery(2, galleryBeans.get(indexes[2]));
			ret = true;
		}
		catch(Throwable t) 
		{ 
		}
		finally
		{
			// The cursor and the compiled statement are closed on every path, whether or not the
			// query succeeded.
			if (c != null)
				c.close();
			if (cs != null)
				try { cs.close(); } catch (Throwable t) { }
		}
    	// Returns true only once all three slots are filled. Any Throwable above is swallowed and
    	// leaves the result false.
    	return ret;
	}

	public void onConfig(Configuration newConfig)
	{
    	// Re-applies the orientation layout from the current resources configuration, without
    	// reading newConfig. forceLayout then marks the view for a new layout pass.
    	setByOrientation();
    	forceLayout();
	}
	
    void setByOrientation()
    {
    	boolean port = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    	
    	LinearLayout mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
    	LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams)findViewById(R.id.top).getLayoutParams();
    	LinearLayout.LayoutParams imagesParams = (LinearLayout.LayoutParams)findViewById(R.id.imagesLayout).getLayoutParams();
    	// Portrait stacks the header and the images vertically, with zero height and full width.
    	// Landscape places them side by side, with zero width and full height.
    	if (port)
    	{
			topParams.height = 0;
			imagesParams.height = 0;
			topParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			imagesParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			mainLayout.setOrientation(LinearLayout.VERTICAL);
    	}
    	else
    	{
			topParams.width = 0;
			imagesParams.width = 0;
			topParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			imagesParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			mainLayout.setOrientation(LinearLayout.HORIZONTAL);
    	}
    }
    
	/**
	 * Maps slots 0..2 to their image views; any other index gives null.
	 */
	public BgImgContainer getImgContainer(int index)
	{
		int id = 0;
		switch (index)
		{
			case 0: id = R.id.img1; break;
			case 1: id = R.id.img2; break;
			case 2: id = R.id.img3; break;
			default: return null;
		}
		return (BgImgContainer)findViewById(id);
	}

	public TextView getTextView(int index)
	{
		int id = 0;
		switch (index)
		{
			case 0: id = R.id.text1; break; 
			case 1: id = R.id.text2; break; 
			case 2: id = R.id.text3; break; 
			default: return null;
		}
		return (TextView)findViewById(id);
	}
    
    ContentValues getRow(Cursor c, int row)
    {
    	ContentValues cv = null;
    	try {
    		// The row is sized to the cursor's column count. On any exception null is returned
    		// instead of a partly filled row.
    		cv = new ContentValues(c.getColumnCount());
			c.moveToPosition(row);
    		DatabaseUtils.cursorRowToContentValues(c, cv);
    	}
    	catch(Throwable t)
    	{
    		cv = null;
    	}
    	
    	return cv;
    }

    public void setGallery(int index, GalleriesBloc gal)
    {
    	{
    		// index must be 0..2, because getTextView returns null otherwise and the call on it
    		// throws.
    		TextView tv = getTextView(index);
    		tv.setText(gal.getTitle());
    		tv.setOnClickListener(this);
			// The id is stored as a boxed Long, which onClick casts back when the view is clicked.
			tv.setTag(gal.getId());

			BgImgContainer ic = getImgContainer(index);
			NewsBlocImgLoader.displayImageIfNeed(gal.getImage(), ic, true);
			ic.setOnClickListener(this);
			ic.setTag(gal.getId());
    	}
    }
	
	OnGalleryDialogClick m_clickListener;
	public void setOnGalleryDialogClick(OnGalleryDialogClick clickListener)
	{
		m_clickListener = clickListener;
	}
	
	@Override
	public void onClick(View v) 
	{
		// Clicks are ignored until a listener is set. Slot views get this listener only in
		// setGallery, so their tag is always set when the cast below runs.
		if (m_clickListener != null)
		switch (v.getId())
		{
			case R.id.top: m_clickListener.onGalleryDialogClick(OnGalleryDialogClick.ACT_GO_TO_FIRST_IMAGE, 0); break;
			case R.id.text1: case R.id.img1:
			case R.id.text2: case R.id.img2:
			case R.id.text3: case R.id.img3:
				m_clickListener.onGalleryDialogClick(OnGalleryDialogClick.ACT_OPEN_GALLERY, (Long)v.getTag());
				break;
			case R.id.show_all: m_clickListener.onGalleryDialogClick(OnGalleryDialogClick.ACT_GO_TO_GALLERY_LIST, 0); break;
			default: break;
		}
	}
	
}
