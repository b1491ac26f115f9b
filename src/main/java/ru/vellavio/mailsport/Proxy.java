/*
 * Loads a list of photo objects by id and opens Gallery with them, or shows an alert whose button
 * closes the activity. A subclass supplies createLoader, returning a ProxyLoader that implements
 * getFromDB, load and save. The loader reads the database first and loads and saves only when that
 * is empty. It posts the result through the BufferedHandler, whose listener is attached only
 * between onResume and onPause.
 */
package ru.vellavio.mailsport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.vellavio.mailnews.interfaces.IAmPhoto;
import ru.vellavio.mailsport.fragments.FragmentAlertDialog;
import ru.vellavio.mailsport.utils.Utils;
import ru.pelraro.contentapps.engine.activity.BaseFragmentActivity;
import ru.pelraro.contentapps.engine.fragment.ProgressLoadingDialog;
import ru.pelraro.contentapps.engine.interfaces.DialogOnCancelListener;
import ru.pelraro.contentapps.engine.utils.BufferedHandler;
import ru.pelraro.sport.R;

/**
 * Прокси-активити. Отображает прогресс-спиннер, загружает объекты и при успехе открывает
 * галерею {@link Gallery}, иначе показывает сообщение об ошибке.
 * 
 * @param <T> реализация интерфейса {@link IAmPhoto}
 */
public abstract class Proxy<T extends IAmPhoto> extends BaseFragmentActivity implements BufferedHandler.OnBufferedHandlerListener {
	
	final public static String ID_EXTRA = "extraid";
	
	private ProgressLoadingDialog mLoadingDialog;
	private BufferedHandler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// It is cancelable; the cancel hook set in onPreExecute cancels the task and closes the
		// activity.
		mLoadingDialog=ProgressLoadingDialog.newInstance();
		mLoadingDialog.setCancelable(true);
		
		handler=new BufferedHandler();
		
		load();
	}
	
	private void load() {
		ProxyLoader loader=createLoader();
		// A null loader starts nothing, so no spinner is shown and the activity stays open and
		// empty.
		if (loader!=null) loader.execute();
	}
	
	private void showLoadAlertDialog(){
	
		// The array is read as message at index 0 and button label at index 1.
		final String [] alertText = getResources().getStringArray(R.array.alert_GalleryLoadFailed);
		
		FragmentAlertDialog.newInstance()
			.setFADCancelable(false)
			.setBuilder(
				new AlertDialog.Builder(this).setMessage(alertText[0]).setPositiveButton(alertText[1], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Proxy.this.finish();
					}
				})
			)
			.show(getSupportFragmentManager(), "galleryLoadFailed");
	}
	
	
    @Override
	public void onResume() {
		super.onResume();
		
		handler.setOnBufferedHandlerListener(this);
		
		handler.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		handler.pause();
		handler.setOnBufferedHandlerListener(null);
		
    }
    
	@Override
	public void onBufferedHandle(Message msg) {
		// arg1 is 1 when onPostExecute got true.
		if(msg.arg1==1){
			mLoadingDialog.dismiss();
			
			Intent intent = new Intent();
	        intent.setClass(Proxy.this,  Gallery.class);
	        // The list is wrapped in an ArrayList and passed as a Serializable extra, so the
	        // elements must be serializable for the Intent to carry them.
	        intent.putExtra("objects", new ArrayList<T>((List<T>)msg.obj));
	        
	        // The proxy finishes so it does not stay under the gallery.
	        finish();
	        startActivity(intent);

		}else{
			// The alert cannot be cancelled, so its button is the only way out, and it finishes
			// the activity.
			mLoadingDialog.stopSpinner();
			showLoadAlertDialog();
		}
	}
	
	abstract <L extends ProxyLoader> L createLoader();
	
	public abstract class ProxyLoader extends AsyncTask<Void, Void, Boolean>{
		private long mId;
		
		private List<T> mResult;

		public ProxyLoader(long id) {
			mId=id;
		}
		
		@Override
	    protected void onPreExecute() {
			mLoadingDialog.show(getSupportFragmentManager(), "ProgressLoadingDialog");
	    	mLoadingDialog.setOnCancelListener(new DialogOnCancelListener() {
				@Override
				public void onCancelDialog() {
					cancel(true);
					Proxy.this.finish();
				}
			});
	    }
		
		@Override
		protected final Boolean doInBackground(Void... params) {
			// isCancelled is checked before each step, so a cancel skips the remaining database
			// and load work.
			if(!isCancelled()) mResult=getFromDB(mId);
			
			if(Utils.isEmptyOrNull(mResult)){
				
				try {
					if(!isCancelled()) mResult=load(mId);
					// Saving happens only when load returned a list.
					if(!isCancelled() && mResult!=null) save(mResult);
				} catch (ru.pelraro.contentapps.engine.utils.Error e) {
					return false;
				} catch (JSONException e) {
					return false;
				} catch(SQLException e){
					// ошибка сохранения не мешает показу загруженных данных
				}
			}
			
			// For example, if the database yields 3 items the task returns true without loading.
			// If the database is empty and load returns an empty list, it still returns true. If
			// the task is cancelled before the first read, mResult stays null and the result is
			// false.
			return mResult!=null;
		}
		
		@Override
	    protected void onPostExecute(Boolean result) {
	    	
	    	if(!isCancelled()){
	    		// Cancelled tasks post nothing. The message carries the success flag in arg1 and
	    		// the list in obj.
	    		handler.sendMessage(handler.obtainMessage(0, (result?1:0), 0, mResult));
            }
	        
	    }
		
		abstract List<T> getFromDB(long id);
		
		abstract List<T> load(long id) throws ru.pelraro.contentapps.engine.utils.Error, JSONException;
		
		abstract void save(List<T> pictures) throws SQLException;
	}
}
