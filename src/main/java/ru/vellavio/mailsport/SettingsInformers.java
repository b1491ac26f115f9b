/*
 * Activity that lists informer competitions grouped by sport, with select-all and deselect-all
 * buttons. InformerSettingsLoader reads the settings from DatabaseManager on a background thread
 * and flattens them into one list with a header row before each sport. It posts that list through
 * a BufferedHandler to onBufferedHandle, which hands it to the adapter. On every pause, whether
 * anything is checked and which ids are unchecked are written to PrefManager.
 */
package ru.vellavio.mailsport;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import ru.vellavio.mailsport.adapters.SettingsInformerAdapter;
import ru.vellavio.mailsport.beans.InformerSettingsBean;
import ru.vellavio.mailsport.beans.InformerSettingsCompetition;
import ru.vellavio.mailsport.beans.InformerSettingsSport;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.pelraro.contentapps.engine.utils.BufferedHandler;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;
import ru.pelraro.sport.R;

public class SettingsInformers extends Activity implements BufferedHandler.OnBufferedHandlerListener,
        View.OnClickListener {

    private static final int FROM_INFORMER_SETTINGS_LOADER = 0;

    private SettingsInformerAdapter adapter;
    private BufferedHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the settings_myfeed layout, which must contain the list, selectAll and
        // deselectAll ids.
        setContentView(R.layout.settings_myfeed);
        initWidgets();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.setOnBufferedHandlerListener(this);
        handler.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.pause();
        handler.setOnBufferedHandlerListener(null);
        // The selection is stored from the adapter on each pause, so it persists even if the user
        // leaves without using the buttons.
        PrefManager.getInstance().setInformerHasChecked(adapter.hasChecked());
        PrefManager.getInstance().setInformerIdsUnchecked(adapter.getUnchecked());
    }

    private void initWidgets() {
        handler = new BufferedHandler();
        adapter = new SettingsInformerAdapter(this);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);

        findViewById(R.id.selectAll).setOnClickListener(this);
        findViewById(R.id.deselectAll).setOnClickListener(this);
        // Each new activity instance starts its own load. Results reach onBufferedHandle only
        // through the handler once onResume has attached the listener.
        new InformerSettingsLoader().execute();
    }

    @Override
    public void onBufferedHandle(Message msg) {
        // obj is null when the database read failed or returned nothing. It is passed to the
        // adapter as is.
        adapter.setObjects((ArrayList<InformerSettingsCompetition>) msg.obj);
    }

    private class InformerSettingsLoader extends SafeAsyncTask<Void, Void, Message> {

        @Override
        protected Message doInBackground(Void... params) {
            InformerSettingsBean result = null;
            ArrayList<InformerSettingsCompetition> toSend = null;
            // Any exception is swallowed. result stays null, and the message then carries a null
            // list.
            try {
                result = DatabaseManager.getInstanceDatabaseManager()
                        .getInformerSettingsBean();
            } catch (Exception e) {
            }

            if (result != null) {
                toSend = new ArrayList<InformerSettingsCompetition>();
                // Example: a sport with two competitions adds three entries, its header row first
                // and then the two competitions.
                for (InformerSettingsSport sport : result.getSports()) {
                    // sport header row, marked by Long.MIN_VALUE as parent id
                    InformerSettingsCompetition sportName = new InformerSettingsCompetition();
                    sportName.setId(sport.getSportId());
                    sportName.setName(sport.getName());
                    sportName.setParentId(Long.MIN_VALUE);
                    toSend.add(sportName);
                    toSend.addAll(sport.getCompetitions());
                }
            }

            // 'what' is FROM_INFORMER_SETTINGS_LOADER and obj is the flattened list, possibly
            // null.
            return handler.obtainMessage(FROM_INFORMER_SETTINGS_LOADER, toSend);
        }

        @Override
        protected void safeOnPostExecute(Message result) {
            if (!isCancelled()) {
                handler.sendMessage(result);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectAll:
                adapter.checkAll();
                break;
            case R.id.deselectAll:
                adapter.uncheckAll();
                break;

        }
    }
}
