/*
 * Base class for match-screen list adapters that host one shared SubscribeLayout view inside a
 * container chosen by the subclass. setMatchData creates the layout on its first call, gives it
 * the subscriber from the constructor, and sends the subscriber's minimize clicks to
 * onMinimizeHeader. Later calls only move that same view into whatever container
 * getSubscribeLayoutContainer returns now. Subclasses supply the container, the match title and
 * start time, and handle minimize, rotation, height and header-selection changes.
 */
package ru.vellavio.mailsport.adapters;

import android.content.Context;
import android.os.Message;
import android.view.ViewGroup;

import ru.pelraro.ctrl.SubscribeLayout;

public abstract class AbstractMatchAdapter extends OptimizedBaseAdapter {
        
    /**
     * Created lazily by setMatchData and reused after that. It stays null until a call finds a
     * non-null container.
     */
    protected SubscribeLayout subscribeLayout;        
    protected SubscribeLayout.Subscriber subscriber; 
	
	public AbstractMatchAdapter(Context context, SubscribeLayout.Subscriber sub) {
		super(context);
		this.subscriber = sub;
	}
	
	/**
     * Добавляет subscribeLayout в контейнер (или переносит его в новый контейнер)
     */
    public void setMatchData(Message msg){
        // If the subclass returns null, nothing is created or moved. The msg argument is not read.
        ViewGroup vg = getSubscribeLayoutContainer();
        if (vg != null) {
            if(subscribeLayout == null) {
                subscribeLayout = new SubscribeLayout(getContext());
                vg.addView(subscribeLayout);
                subscribeLayout.setSubscriber(subscriber);
                subscriber.setOnMinimizeListener(new SubscribeLayout.OnMinimizeClick() {
                    @Override
                    public void onMinimizeClick(boolean isChecked) {
                        onMinimizeHeader(isChecked);
                    }
                });
            } else {
                // An Android view can have only one parent, so it must be removed from its old
                // container before it is added to the new one; otherwise addView throws
                // IllegalStateException.
                if (subscribeLayout.getParent() != vg) {
                    ((ViewGroup)(subscribeLayout.getParent())).removeView(subscribeLayout);
                    vg.addView(subscribeLayout);
                }
            }
        }
    }
    
    public abstract ViewGroup getSubscribeLayoutContainer();
    
    /**
     * 
     * @return заголовок матча
     */
    public abstract String getMatchTitle();
    
    /**
     * 
     * @return время начала матча
     */
	public abstract long getMatchDate();
	
	public abstract void onMinimizeHeader(boolean isChecked);
	
	public abstract void onDestroy();
	
	/**
     * Вызывается при повороте экрана, и если нужно обновить layout
     */
    public abstract void onRotate();
    
    public abstract void setHeight(int height);
    
    public abstract void setCheckedListAdapter(int selectedHeader);
}
