/*
 * Reads the stored informer items in shuffled order, passing the unchecked id set to the query,
 * and hands them to the SportInformer widget, which then starts rotating them. The read runs in
 * doInBackground, and the widget is touched only in safeOnPostExecute.
 */
package ru.vellavio.mailsport.loaders;

import java.util.HashSet;
import java.util.List;

import android.util.Log;

import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.interfaces.IInformerItemBean;
import ru.vellavio.mailsport.widgets.SportInformer;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;

public class InformerUpdaterFromDB extends SafeAsyncTask<Void, Void, Void>{

    private SportInformer informer;
    private List<IInformerItemBean> data;
    private HashSet<Long> unchecked;
    /**
     * Set when the database read throws; the widget then keeps its current data and does not start
     * rotating.
     */
    private boolean loadFailed;
    
    public InformerUpdaterFromDB(SportInformer informer, HashSet<Long> unchecked) {
        super();
        this.informer = informer;
        this.unchecked = unchecked;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            data = DatabaseManager.getInstanceDatabaseManager().getAllInformerBeanShuffled(unchecked);
        } catch(Exception e) {
            loadFailed = true;
            Log.e("InformerUpdaterFromDB", "Failed to read informer items", e);
        }
        return null;
    }

    @Override
    protected void safeOnPostExecute(Void result) {
        // Both conditions must hold before the widget gets the data and starts rotating.
        if(!isCancelled() && !loadFailed) {
            informer.setData(data);
            informer.startRotate();
        }
    }

}
