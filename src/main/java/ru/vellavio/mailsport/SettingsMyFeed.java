/*
 * Activity for choosing the rubrics shown in the user's own feed. The rubric list comes from the
 * saved instance state if present, otherwise from RubricLoader. RubricLoader reads
 * DatabaseManager, normalises the list through Converters and flattens the tree depth-first.
 * onResume restores the feed and informer check flags into the adapter. onPause writes the checked
 * rubric ids and names plus both flags to PrefManager. When no rubrics can be loaded, the screen
 * finishes.
 */
package ru.vellavio.mailsport;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import ru.vellavio.mailsport.adapters.SettingsMyFeedAdapter;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.utils.Converters;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;
import ru.pelraro.sport.R;

public class SettingsMyFeed extends Activity {

    private SettingsMyFeedAdapter adapter;
    private ArrayList<RubricSport> rubrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored list avoids reading the database again after recreation. Otherwise the loader
        // fills rubrics asynchronously.
        if (savedInstanceState != null && savedInstanceState.containsKey("rubrics")) {
            rubrics = (ArrayList<RubricSport>) savedInstanceState.getSerializable("rubrics");
        } else {
            new RubricLoader().execute();
        }
        setContentView(R.layout.settings_myfeed);
        ListView list = (ListView) findViewById(R.id.list);
        adapter = new SettingsMyFeedAdapter(this);
        // rubrics is still null here while the loader runs. The adapter gets the real list in
        // safeOnPostExecute.
        adapter.setObjects(rubrics);
        list.setAdapter(adapter);

        findViewById(R.id.selectAll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adapter.checkAll();
            }
        });
        findViewById(R.id.deselectAll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adapter.uncheckAll();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.checkMyFeed(PrefManager.getInstance().isMyFeedChecked());
        adapter.checkInformer(PrefManager.getInstance().isMyFeedInformersChecked());
    }

    @Override
    protected void onPause() {
        super.onPause();
        PrefManager.getInstance().setMyFeedInformerChecked(adapter.isCheckedInformer());
        HashMap<Long, String> idsAndName = adapter.getCheckedIdsAndName();

        // An empty selection forces the my-feed flag off, whatever the adapter reports. The empty
        // map is still stored, so old rubrics are cleared.
        if (idsAndName.isEmpty()) {
            PrefManager.getInstance().setMyFeedChecked(false);
            PrefManager.getInstance().setMyFeedRubrics(idsAndName);
        } else {
            PrefManager.getInstance().setMyFeedRubrics(idsAndName);
            PrefManager.getInstance().setMyFeedChecked(adapter.isCheckedMyFeed());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before loading finishes, so a recreated activity starts the loader
        // again.
        if (rubrics != null)
            outState.putSerializable("rubrics", rubrics);
    }

    private class RubricLoader extends SafeAsyncTask<Void, Void, Boolean> {
        private ArrayList<RubricSport> result;

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean hasRubrics = false;
            ArrayList<RubricSport> rawResult = null;

            try {
                rawResult = DatabaseManager.getInstanceDatabaseManager().getRubricSport();
            } catch (Exception e) {
            }

            // A null or empty result returns false, which makes safeOnPostExecute close the
            // screen.
            if (rawResult != null && rawResult.size() != 0) {
                rawResult = Converters.getInstanceConverters().normalizeRubricsSport(rawResult);
                result = new ArrayList<RubricSport>();
                addRubricFromRaw(rawResult);
                hasRubrics = true;
            }
            return hasRubrics;
        }

        // flattens the rubric tree depth-first into result
        private void addRubricFromRaw(ArrayList<RubricSport> rawResult) {
            // Recursion follows each sub-rubric list. Example: [A with subs A1 and A2, B] gives A,
            // A1, A2, B.
            final int count = rawResult.size();
            for (int i = 0; i < count; i++) {
                result.add(rawResult.get(i));
                if (rawResult.get(i).hasSubRubric()) {
                    addRubricFromRaw(rawResult.get(i).getSubRubricsSport());
                }
            }
        }

        @Override
        protected void safeOnPostExecute(Boolean success) {
            if (!isCancelled()) {
                if (success) {
                    rubrics = result;
                    adapter.setObjects(rubrics);
                } else {
                    // With no rubrics to show, the activity closes instead of showing an empty
                    // list.
                    finish();
                }
            }
        }

    }

}
