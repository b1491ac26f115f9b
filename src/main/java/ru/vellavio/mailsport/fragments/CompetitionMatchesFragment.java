/*
 * Shows a competition's match list inside CompetitionPage, with a stage selector and a tour
 * selector above it. The host activity must be a CompetitionPage: onCreate registers this fragment
 * as its matches data receiver, and onDestroy clears that registration. Each onDataReceived call
 * does three things: it sorts the matches by date into the adapter, sets the title, and rebuilds
 * name and id arrays for stages and tours. Tapping a selector opens a ChooserDialog over those
 * arrays, and the chosen id is handed to the activity's change method for stage or tour.
 */
package ru.vellavio.mailsport.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import ru.vellavio.mailsport.CompetitionPage;
import ru.vellavio.mailsport.CompetitionPage.CompetitionMatchesDataReceived;
import ru.vellavio.mailsport.MatchPage;
import ru.vellavio.mailsport.adapters.CompetitionMatchesAdapter;
import ru.vellavio.mailsport.beans.CompetMatchesBean;
import ru.vellavio.mailsport.beans.CompetMatchesMatch;
import ru.vellavio.mailsport.beans.CompetMatchesTour;
import ru.vellavio.mailsport.beans.CompetTableSeason;
import ru.vellavio.mailsport.beans.CompetTableStage;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.beans.RubricSport.Type;
import ru.vellavio.mailsport.fragments.ChooserDialog.OnDialogResultListener;
import ru.vellavio.mailsport.utils.Comparators;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.mailnews.St;
import ru.pelraro.sport.R;

public class CompetitionMatchesFragment extends Fragment implements CompetitionMatchesDataReceived, OnClickListener, OnItemClickListener {
    private RubricSport.Type type;
    private ListView list;
    private TextView title;
    private TextView stageSelectorTitle;
    private TextView tourSelectorTitle;
    /**
     * stages with stagesId and tours with toursId are parallel pairs: the name at index i labels
     * the id at index i. Both pairs stay null until the first non-null data arrives.
     */
    private String[] stages;
    private String[] tours;
    private long[] stagesId;
    private long[] toursId;
    private CompetitionMatchesAdapter adapter;
    View noConnectView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Arguments win over saved state, and football is the default when neither has a type.
        // Here the type is only passed on to MatchPage with a tapped match.
        if (args != null && args.containsKey("type")) {
            type = (Type) args.getSerializable("type");
        } else if (savedInstanceState != null && savedInstanceState.containsKey("type")) {
            type = (Type) savedInstanceState.getSerializable("type");
        } else {
            type = Type.FOOTBALL;
        }

        ((CompetitionPage) getActivity()).setOnCompetitionMatchesDataReceived(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("type", type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the table layout. The view with the season selector id drives the stage choice,
        // the stage selector view drives the tour choice, and season_text shows the current stage.
        View root = inflater.inflate(R.layout.competition_table_fragment, container, false);

        ((TextView) root.findViewById(R.id.top_selector)).setText("Этап");

        list = (ListView) root.findViewById(R.id.list);
        adapter = new CompetitionMatchesAdapter(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        title = (TextView) root.findViewById(R.id.title);
        stageSelectorTitle = (TextView) root.findViewById(R.id.season_text);
        tourSelectorTitle = (TextView) root.findViewById(R.id.selector_stage);
        root.findViewById(R.id.selector_season).setOnClickListener(this);
        root.findViewById(R.id.selector_stage).setOnClickListener(this);

        noConnectView = root.findViewById(R.id.no_connect);

        return root;
    }

    @Override
    public void onDataReceived(CompetMatchesBean data) {
        // The no-connection view serves as the empty view only while the network is unreachable,
        // so an empty list shows nothing when online.
        list.setEmptyView(NetworkReachableChecker.INSTANCE.isReachable() ? null : noConnectView);
        if (data == null) {
            adapter.setObjects(null);
            return;
        }

        ArrayList<CompetMatchesMatch> matches = data.getMatches();
        // Sorts the bean's own list in place with the date comparator before the adapter gets it.
        Collections.sort(matches, Comparators.competMatchesComparatorDate);
        adapter.setObjects(matches);
        title.setText(data.getName());

        CompetTableSeason season;
        int size = data.getSeasons().size();
        long compId = data.getCompetitionId();
        // Stages come only from the season whose competition id equals the data's, and the loop
        // stops at the first match. If no season matches, the stage arrays keep their previous
        // contents, or stay null.
        for (int i = 0; i < size; i++) {
            season = data.getSeasons().get(i);
            if (compId == season.getCompetitionId()) {
                int sizeStage = season.getStages().size();
                CompetTableStage stage;
                stages = new String[sizeStage];
                stagesId = new long[sizeStage];
                long stageId = data.getStageId();
                for (int j = 0; j < sizeStage; j++) {
                    stage = season.getStages().get(j);
                    // The stage title changes only when a stage id equals the current stage id;
                    // otherwise it keeps its old text.
                    if (stageId == stage.getStageId()) {
                        stageSelectorTitle.setText(stage.getName());
                    }
                    stages[j] = stage.getName();
                    stagesId[j] = stage.getStageId();
                }
                break;
            }
        }

        CompetMatchesTour tour;
        int sizeTours = data.getTours().size();
        tours = new String[sizeTours];
        toursId = new long[sizeTours];
        // Tours come straight from the bean. For example, three tours with the current one second
        // give arrays of length 3 and a title taken from index 1.
        for (int i = 0; i < sizeTours; i++) {
            tour = data.getTours().get(i);
            tours[i] = tour.getName();
            toursId[i] = tour.getId();
            if (toursId[i] == data.getTourId()) {
                tourSelectorTitle.setText(tours[i]);
            }
        }
    }

    private void showSelectDialog(boolean stageSelector) {
        ChooserDialog dialog;

        // A chooser opens only when there is more than one option. With one or none, the tap does
        // nothing when online and shows a no-connection toast when offline.
        if (stages != null && stageSelector && stages.length > 1) {
            dialog = ChooserDialog.newInstance("Выбор этапа", stages);
            dialog.setOnDialogResultListener(stageDialogListener);
            dialog.show(getFragmentManager(), "ChooserDialog");
        } else if (tours != null && !stageSelector && tours.length > 1) {
            dialog = ChooserDialog.newInstance("Выбор тура", tours);
            dialog.setOnDialogResultListener(tourDialogListener);
            dialog.show(getFragmentManager(), "ChooserDialog");
        } else if (!NetworkReachableChecker.INSTANCE.isReachable()) {
            St.toast(getActivity(), getString(R.string.no_connect));
        }
    }

    private OnDialogResultListener stageDialogListener = new OnDialogResultListener() {
        @Override
        public void onDialogResult(int index) {
            // The title is updated only for an index within the array. The id at that index is
            // then passed to the activity to switch the stage.
            if (index < stages.length) {
                stageSelectorTitle.setText(stages[index]);
            }
            ((CompetitionPage) getActivity()).changeMatchesStageByStage(stagesId[index]);
        }
    };

    private OnDialogResultListener tourDialogListener = new OnDialogResultListener() {
        @Override
        public void onDialogResult(int index) {
            // Same pattern for tours: the label is guarded by the array length, and the tour id at
            // the index goes to the activity.
            if (index < tours.length) {
                tourSelectorTitle.setText(tours[index]);
            }
            ((CompetitionPage) getActivity()).changeMatchesStageByTour(toursId[index]);
        }
    };

    /**
     * Unregisters from the activity so it no longer delivers data to this fragment, then releases
     * the adapter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((CompetitionPage) getActivity()).setOnCompetitionMatchesDataReceived(null);
        adapter.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selector_season:
                showSelectDialog(true);
                break;
            case R.id.selector_stage:
                showSelectDialog(false);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long matchId) {
        // The adapter's row id is used as the match id and is sent, together with the sport type,
        // to the match screen.
        Intent intent = new Intent(getActivity().getApplicationContext(), MatchPage.class);
        intent.putExtra("matchId", matchId);
        intent.putExtra("sportType", type);
        startActivity(intent);
    }
}
