/*
 * Shows the user's saved favorites as a list and lets them open or delete each one. The FavAdapter
 * is built in onActivityCreated, its cursor is set up again in every onResume, and it is closed in
 * onDestroyView. A tap opens either a news article or a match page, depending on the row's type. A
 * long press opens a quick-action popup whose delete item runs DeleteFav off the main thread;
 * DeleteFav removes the record and then refreshes the adapter's cursor. The long-press handler
 * stores the row in selectedRow, and the delete handler reads it later, so those two callbacks
 * share that field.
 */
package ru.vellavio.mailsport.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.vellavio.mailsport.Article;
import ru.vellavio.mailsport.MatchPage;
import ru.vellavio.mailsport.adapters.FavAdapter;
import ru.vellavio.mailsport.beans.FavBlocSport;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.widgets.NewQuickAction.ActionItem;
import ru.vellavio.mailsport.widgets.NewQuickAction.QuickAction;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;
import ru.pelraro.sport.R;

public class FavoriteFragment extends ListFragment {

    /**
     * Action id given to the delete item; onItemClick compares the clicked actionId against it to
     * tell which popup item was chosen.
     */
    private static final int ID_DELETE = 1;
    /**
     * List position of the last long-pressed row. It is written before the popup can be used, and
     * the delete handler reads it to look up the row's type and id.
     */
    private int selectedRow;
    private FavAdapter adapter;
    private QuickAction quickAction;

    public static FavoriteFragment newInstance() {
        FavoriteFragment frag = new FavoriteFragment();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.favorite, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new FavAdapter(getActivity());
        setListAdapter(adapter);
        // This listener only runs after onActivityCreated returns, and by then quickAction below
        // has been assigned.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int selection, long arg3) {
                quickAction.show(arg1);
                selectedRow = selection;
                // Returning true consumes the long press, so onListItemClick does not also fire
                // for the same touch.
                return true;
            }
        });

        ActionItem deleteItem = new ActionItem(ID_DELETE, "Удалить", getResources().getDrawable(R.drawable.menu_eraser));
        quickAction = new QuickAction(getActivity(), 0);
        quickAction.addActionItem(deleteItem);
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                if (actionId == ID_DELETE) {
                    // Type and id are read from the adapter at the moment delete is clicked, so
                    // whatever row sits at selectedRow then is the one removed.
                    new DeleteFav(adapter.getItemType(selectedRow), adapter.getItemId(selectedRow)).execute();
                }

            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // The cursor is set up again on every resume, including the first one after
        // onActivityCreated, so the list is re-read each time the screen comes back.
        adapter.initCursor();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row type is compared against FavBlocSport.Type ordinals. NEWS opens Article with the
        // row id as "_id", and each MATCH type opens MatchPage with "matchId" and its
        // RubricSport.Type. Any other type does nothing.
        int type = adapter.getItemType(position);
        if (type == FavBlocSport.Type.NEWS.ordinal()) {
            Intent intent = new Intent(getActivity().getApplicationContext(), Article.class);
            intent.putExtra("_id", id);
            startActivity(intent);
        } else if (type == FavBlocSport.Type.MATCH_FOOTBALL.ordinal()) {
            Intent intent = new Intent(getActivity().getApplicationContext(), MatchPage.class);
            intent.putExtra("matchId", id);
            intent.putExtra("sportType", RubricSport.Type.FOOTBALL);
            startActivity(intent);
        } else if (type == FavBlocSport.Type.MATCH_HOKKEY.ordinal()) {
            Intent intent = new Intent(getActivity().getApplicationContext(), MatchPage.class);
            intent.putExtra("matchId", id);
            intent.putExtra("sportType", RubricSport.Type.HOCKEY);
            startActivity(intent);
        } else if (type == FavBlocSport.Type.MATCH_BIATHLON.ordinal()) {
            Intent intent = new Intent(getActivity().getApplicationContext(), MatchPage.class);
            intent.putExtra("matchId", id);
            intent.putExtra("sportType", RubricSport.Type.BIATHLON);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is closed each time the view is torn down; onActivityCreated builds a new
        // one when the view comes back.
        adapter.close();
    }

    /**
     * Holds the type and id captured when delete was chosen, so a later long press that changes
     * selectedRow does not change which row this task removes.
     */
    private class DeleteFav extends SafeAsyncTask<Void, Void, Void> {
        private int itemType;
        private long itemId;

        public DeleteFav(int itemType, long itemId) {
            this.itemType = itemType;
            this.itemId = itemId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any exception from the delete is swallowed, and safeOnPostExecute still
                // refreshes the list afterwards.
                DatabaseManager.getInstanceDatabaseManager().deleteFavBloc(itemId, itemType);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void safeOnPostExecute(Void aVoid) {
            // Re-reads the cursor so the removed row drops out of the list; the step is skipped if
            // adapter is null.
            if (adapter != null) {
                adapter.refreshCursor();
            }
        }
    }
}
