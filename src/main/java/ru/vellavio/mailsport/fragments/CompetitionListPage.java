/*
 * Shows a pull-to-refresh list of competitions for one sport type and opens a detail screen when a
 * row is tapped. The type and sport id come from the arguments that newInstance builds, else from
 * saved state, else they default to football. The type's ordinal is the key used with the shared
 * competition refresh helper, both for observing and for checking whether a refresh is captured,
 * and it also goes into the storage prefix. A pull starts a CompetitionListLoader. Its result
 * comes back through onNewsRefresh, which reloads the adapter on the list's thread.
 */
package ru.vellavio.mailsport.fragments;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import ru.vellavio.mailsport.BiathlonRacesPage;
import ru.vellavio.mailsport.CompetitionPage;
import ru.vellavio.mailsport.adapters.CompetitionListAdapter;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.beans.RubricSport.Type;
import ru.vellavio.mailsport.loaders.CompetitionListLoader;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.pelraro.contentapps.engine.fragment.PullToRefreshBaseFragment;

public class CompetitionListPage extends PullToRefreshBaseFragment {
    private static final String TYPE = "type";
    private static final String SPORT_ID = "sportId";

    private RubricSport.Type type;
    private long sportId;
    private CompetitionListAdapter adapter;
    private DataSetObserver onUpdate;
    private boolean doNotLoad;

    /**
     * Packs everything onCreate reads into the arguments; savedState and mode are stored under
     * plain keys that this class never reads itself.
     */
    public static CompetitionListPage newInstance(Type type, long mainSportId, int mode, Bundle savedState) {
        CompetitionListPage fragment = new CompetitionListPage();
        Bundle args = new Bundle();
        args.putBundle("savedState", savedState);
        args.putInt("mode", mode);
        args.putSerializable(TYPE, type);
        args.putLong(SPORT_ID, mainSportId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        type = Type.OTHER;
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(TYPE)) {
                type = (Type) args.getSerializable(TYPE);
                sportId = args.getLong(SPORT_ID);
            }
        }

        // Reached both when no type argument was given and when the argument itself was OTHER. In
        // either case saved state wins, and without it the page falls back to football with sport
        // id 0.
        if (type == Type.OTHER) {
            if (savedInstanceState != null && savedInstanceState.containsKey(TYPE)) {
                type = (Type) savedInstanceState.getSerializable(TYPE);
                sportId = savedInstanceState.getLong(SPORT_ID, 0);
            } else {
                type = Type.FOOTBALL;
                sportId = 0;
            }
        }

        showFooter(false);
        // While registered, every data change reported by the adapter restores the saved list
        // position.
        onUpdate = new DataSetObserver() {
            @Override
            public void onChanged() {
                restoreListViewPosition();
            }
        };
        doNotLoad = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(TYPE, type);
        outState.putLong(SPORT_ID, sportId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is built here because it needs the activity. The observer is registered
        // before update, so the first load already restores the position.
        adapter = new CompetitionListAdapter(getActivity(), type);
        setAdapter(adapter);
        adapter.registerDataSetObserver(onUpdate);
        adapter.update();

        RefreshLoadHelpers.COMPETITION.addObserver((long) type.ordinal(), this);

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Biathlon rows open the races screen, with the row item cast to a String as the
                // name. Every other type opens the competition page, with the row id passed as
                // agenda_id.
                if (type != Type.BIATHLON) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), CompetitionPage.class);
                    intent.putExtra("type", type);
                    intent.putExtra("agenda_id", id);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity().getApplicationContext(), BiathlonRacesPage.class);
                    intent.putExtra("name", (String) parent.getItemAtPosition(position));
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observer may already have been removed in onNewsRefreshPost, so this second
        // unregister is guarded and any exception from it is ignored.
        adapter.close();
        try {
            adapter.unregisterDataSetObserver(onUpdate);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRefresh() {
        // If the helper reports this type's key as captured, the gesture is cancelled instead of
        // starting a second loader for the same type.
        if (RefreshLoadHelpers.COMPETITION.isCaptured((long) type.ordinal())) {
            cancelRefresh();
        } else {
            new CompetitionListLoader(type, sportId).execute();
        }
    }

    @Override
    public void onLastItemVisible() {
        // Auto-loads only when all three hold: the list has exactly one row, no successful refresh
        // has finished yet (doNotLoad), and no refresh is captured for this type.
        if (!doNotLoad && adapter != null && adapter.getCount() == 1 && !RefreshLoadHelpers.COMPETITION.isCaptured((long) type.ordinal())) {
            onRefresh();
        }
    }

    @Override
    public void onNewsRefresh(final boolean refreshStart, final int resultCode) {
        // Posting to the list view runs the base handling and the adapter update on the UI thread,
        // whichever thread reports the result.
        pullRefreshList.post(new Runnable() {
            @Override
            public void run() {
                onNewsRefreshPost(refreshStart, resultCode);
            }
        });
    }

    public void onNewsRefreshPost(boolean refreshStart, int resultCode) {
        super.onNewsRefresh(refreshStart, resultCode);
        // Only a finished refresh with result code 0 counts as success. The observer is detached
        // so later data changes no longer jump to the saved position, the adapter reloads, and
        // doNotLoad stops onLastItemVisible from triggering again.
        if (!refreshStart && resultCode == 0) {
            try {
                adapter.unregisterDataSetObserver(onUpdate);
            } catch (Exception e) {
            }
            adapter.update();
            doNotLoad = true;
        }
    }

    @Override
    public String getPrefix() {
        // Joins mode, "comp" and the type ordinal, so mode 2 with ordinal 3 gives 2comp3 and each
        // mode and type pair gets its own prefix.
        return String.valueOf(getMode()).concat("comp").concat(String.valueOf(type.ordinal()));
    }

}
