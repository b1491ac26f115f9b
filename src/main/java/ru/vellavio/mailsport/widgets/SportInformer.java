/*
 * Shows up to three score tiles side by side, each followed by a thin divider, with an arrow
 * button at the end, and cycles match beans through them. setData hands a bean list to setDataPost
 * on the UI thread. setDataPost splits the list into three blocks in data. initInformer then hides
 * empty tiles, collapses or expands the whole widget and puts each block's first bean on screen.
 * startRotate runs a Timer whose task posts onRotate to the UI thread every five seconds, flipping
 * each tile that holds more than one bean to its next bean, while itemsType and itemsId track the
 * shown bean so that onClick can report it.
 */
package ru.vellavio.mailsport.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.vellavio.mailsport.interfaces.IInformerItemBean;
import ru.vellavio.mailsport.interfaces.IInformerItemBean.InformerItemType;
import ru.vellavio.mailsport.utils.Converters;
import ru.pelraro.sport.R;

public class SportInformer extends FrameLayout implements View.OnClickListener{
	
	private static final long ROTATE_DELAY = 5 * 1000;
	private static final int ITEM_COUNT = 3;
	
	private static final AbsListView.LayoutParams informerParamsShow = new AbsListView.LayoutParams(
			AbsListView.LayoutParams.FILL_PARENT,
			AbsListView.LayoutParams.WRAP_CONTENT);
	/**
	 * Hiding keeps the widget in the layout at one pixel high instead of making it GONE; both
	 * parameter sets are AbsListView ones, so the parent must be a list view.
	 */
	private static final AbsListView.LayoutParams informerParamsHide = new AbsListView.LayoutParams(
			AbsListView.LayoutParams.FILL_PARENT, 1);
	/**
	 * Shared marker for a tile with no bean; initInformer and onRotate rely on empty slots holding
	 * this very array, tested by identity or by its zero length.
	 */
	private static final IInformerItemBean[] emptyItemBeans = new IInformerItemBean[0];
	
	private Timer timer;
	
	private LinearLayout container;
	private SportInformerItem[] items;
	private FrameLayout allBtn;
	
	private IInformerItemBean[][] data;
	
	private boolean showed;
	/**
	 * One counter for all tiles; onRotate shows bean currentIteration modulo each block's length,
	 * so blocks of different lengths wrap independently.
	 */
	private int currentIteration;
	
	/**
	 * Type and match id of the bean each tile now shows; a null type means the tile has never been
	 * filled.
	 */
	private InformerItemType[] itemsType;
	private long[] itemsId;
	
	private OnSportInformerItemClickListener onSportInformerItemClickListener;
	
	public interface OnSportInformerItemClickListener{
		public void onSportInformerItemClick(InformerItemType type, long id);
	}
	
	public SportInformer(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.sport_informer, this, true);
		
		container = (LinearLayout) findViewById(R.id.container);
		setPadding(
				Converters.getInstanceConverters().dp2px(context, 5), 
				Converters.getInstanceConverters().dp2px(context, 10), 
				Converters.getInstanceConverters().dp2px(context, 5), 
				Converters.getInstanceConverters().dp2px(context, 10)
		);
		
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
				1);
		LinearLayout.LayoutParams delimParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
		
		itemsType = new InformerItemType[ITEM_COUNT];
		itemsId = new long[ITEM_COUNT];
		
		items = new SportInformerItem[ITEM_COUNT];
		int delimColor = getResources().getColor(R.color.informer_delim);
		
		for (int i = 0; i < ITEM_COUNT; i++) {
			items[i] = new SportInformerItem(context);
			items[i].setLayoutParams(itemParams);
			items[i].setOnClickListener(this);
			// The tag is the tile index that onClick reads back.
			items[i].setTag(Integer.valueOf(i));
			container.addView(items[i]);
			// delim
			View delim = new View(context);
			delim.setLayoutParams(delimParams);
			delim.setBackgroundColor(delimColor);
			container.addView(delim);
		}
		// allBtn
		LinearLayout.LayoutParams allBtnParams = new LinearLayout.LayoutParams(Converters.getInstanceConverters().dp2px(context, 30), LinearLayout.LayoutParams.MATCH_PARENT);
		allBtn = new FrameLayout(context);
		allBtn.setLayoutParams(allBtnParams);
		FrameLayout.LayoutParams arrowParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		arrowParams.gravity = Gravity.CENTER;
		ImageView arrow = new ImageView(context);
		arrow.setLayoutParams(arrowParams);
		arrow.setImageResource(R.drawable.informer_arrow);
		allBtn.addView(arrow);
		container.addView(allBtn);
		
		data = new IInformerItemBean[ITEM_COUNT][];
		
		// Starts with no data, so the posted update hides every tile and collapses the widget.
		setData(null);
	}
	
	public void setOnAllBtnClickListener(OnClickListener clickListener){
		allBtn.setOnClickListener(clickListener);
	}
	
	public void setOnSportInformerItemClickListener(OnSportInformerItemClickListener sportInformerItemClickListener){
		this.onSportInformerItemClickListener = sportInformerItemClickListener;
	}

	@Override
	public void onClick(View v) {
		int postiont = (Integer) v.getTag();
		InformerItemType typ = itemsType[postiont];
		// A tile that has never received a bean has a null type, and its click is dropped.
		if (onSportInformerItemClickListener != null && typ != null) {
			onSportInformerItemClickListener.onSportInformerItemClick(typ, itemsId[postiont]);
		}
	}
	
	public void setData(final List<IInformerItemBean> beans){
		// Posting runs the update on the UI thread after pending messages; calling setDataPost
		// directly applies it at once on the caller's thread.
		post(new Runnable() {
			
			@Override
			public void run() {
				setDataPost(beans);
			}
		});
	}
	
	public void setDataPost(List<IInformerItemBean> beans){
		if (beans == null) {
			beans = Collections.emptyList();
		}
		
		// Fewer beans than tiles gives one bean per tile from the left and leaves the rest empty;
		// for example, two beans fill tiles 0 and 1 and hide tile 2.
		if (beans.size() < ITEM_COUNT) {
			// если у нас тут меньше элементов, чем отображается в блоках
			for (int i = 0; i < beans.size(); i++) {
				data[i] = Collections.singletonList(beans.get(i)).toArray(
						new IInformerItemBean[1]);
			}
			for (int i = beans.size(); i < ITEM_COUNT; i++) {
				data[i] = emptyItemBeans;
			}
		} else {
			// Otherwise the list is cut into contiguous blocks of near-equal size. When the split
			// leaves a remainder and a block's first bean has the same type as the bean just past
			// it, that bean joins the block. With 7 beans, tile 0 gets 7/3 = 2 (indices 0-1), or
			// 0-2 if beans 0 and 2 share a type. Tile 2 takes all that remains, since dividing by
			// 1 leaves no remainder.
			int curBlocPosStart = 0;
			for (int i = 0; i < ITEM_COUNT; i++) {
				int mod = (beans.size() - curBlocPosStart)%(ITEM_COUNT-i);
				int minBlocSize = (beans.size() - curBlocPosStart)/(ITEM_COUNT-i);
				int curBlocPosEnd = Math.min(curBlocPosStart+minBlocSize, beans.size());
				// A remainder means at least one bean lies past the nominal end, so
				// get(curBlocPosEnd) stays in range. With 5 beans and tile 0 = [0,1], tile 1 ends
				// at 3 and stays [2], and tile 2 gets [3,4].
				if (mod != 0 && !(i == 1 && curBlocPosEnd == 3) && !(i == 2)) {
					InformerItemType blocTypeFirst = beans.get(curBlocPosStart).getIType();
					InformerItemType blocTypeLast = beans.get(curBlocPosEnd).getIType();
					curBlocPosEnd += blocTypeFirst == blocTypeLast ? 1 : 0;
				}
				data[i] = beans.subList(curBlocPosStart, curBlocPosEnd).toArray(
						new IInformerItemBean[curBlocPosEnd-curBlocPosStart]);
				curBlocPosStart = curBlocPosEnd;
			}
		}
		// Tiles refresh at once even while a Timer runs, and later rotations count from the reset
		// counter.
		initInformer();
	}

	private void initInformer() {
		currentIteration = 0;
		boolean allInvisible = true;
		for (int i = 0; i < ITEM_COUNT; i++) {
			if (data[i] == emptyItemBeans) {
				items[i].setVisibility(View.GONE);
				// clearAnimation stops any flip still running on the tile.
				items[i].clearAnimation();
			} else {
				items[i].setVisibility(View.VISIBLE);
				items[i].clearAnimation();
				allInvisible = false;
			}
		}
		if (allInvisible) {
			hide();
		} else {
			show();
		}
		
		// Fills the side in view with each block's first bean, without flipping.
		for (int i = 0; i < ITEM_COUNT; i++) {
			if (data[i] != emptyItemBeans) {
				items[i].setScoreOnVisibleSide(data[i][0].getIScore());
				items[i].setDetailOnVisibleSide(data[i][0].getIDetail());
				items[i].setImageOnVisibleSide(data[i][0].getIType().getImageResId());
				itemsId[i] = data[i][0].getIMatchId();
				itemsType[i] = data[i][0].getIType();
			}
		}
		
		// Leaves the counter at 1, so the first rotation shows each block's second bean.
		currentIteration++;
	}

	public void show() {
		setLayoutParams(informerParamsShow);
		showed = true;
	}

	public void hide() {
		setLayoutParams(informerParamsHide);
		showed = false;
	}
	
	public boolean isShowed(){
		return showed;
	}
	
	public void stopRotate(){
		if(timer != null){
			timer.cancel();
			timer.purge();
		}
	}
	
	public void startRotate(){
		// Cancels any earlier timer so repeated calls never leave two running.
		stopRotate();
		timer = new Timer();
		// With a delay of 0 the first flip comes at once, and then one follows every ROTATE_DELAY.
		timer.schedule(new MyTask(), 0, ROTATE_DELAY);
	}
	
	private void onRotate(){
		for (int i = 0; i < ITEM_COUNT; i++) {
			// Blocks of one bean or none never flip. A block of 3 shows index 0 after
			// initInformer, then j = 1, 2, 0, and so on.
			if (data[i].length > 1) {
				int j = currentIteration % data[i].length;
				items[i].setScoreOnInvisibleSide(data[i][j].getIScore());
				items[i].setDetailOnInvisibleSide(data[i][j].getIDetail());
				items[i].setImageOnInvisibleSide(data[i][j].getIType().getImageResId());
				itemsId[i] = data[i][j].getIMatchId();
				itemsType[i] = data[i][j].getIType();
				// The hidden side is filled before the flip so the new bean appears as the tile
				// turns.
				items[i].rotate();
			}
		}
		currentIteration++;
	}
	
	/**
	 * Timer runs its task on a background thread, so the view work is posted to the UI thread.
	 */
	private class MyTask extends TimerTask{

		@Override
		public void run() {
			post(new Runnable() {
				@Override
				public void run() {
					onRotate();
				}
			});	
		}
	}
}
