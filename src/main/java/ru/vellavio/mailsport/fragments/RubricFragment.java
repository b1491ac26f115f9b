/*
 * Shows the news list for the selected rubric and pages it through NewsLoader. Reaching the end of
 * the list loads older items, and pull-to-refresh loads newer ones. Loader callbacks are posted
 * back to the list's thread before the adapter's cursors are reloaded. Two sets of rubric ids
 * carry state between these paths: waitForLoad holds deferred end-of-list loads, and
 * doNotLoadRubricId stops further paging until a refresh clears it. onResume re-registers for
 * reachability changes and replays the current state, so a load deferred while offline runs once
 * the network returns.
 */
package ru.vellavio.mailsport.fragments;

import android.os.Bundle;

import java.util.HashSet;

import ru.vellavio.mailsport.adapters.RubricListAdapter;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.loaders.NewsLoader;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.managers.UpdateManager;

public class RubricFragment extends RubricBaseFragment implements NetworkReachableChecker.OnNetworkReachableChangeListener {
    /**
     * Created in onActivityCreated, so onRubricChange checks it for null before the activity is
     * ready.
     */
    private RubricListAdapter adapter;

    /**
     * Set in onPause so that only a resume following a pause reloads cursors; the first resume
     * after creation skips the reload.
     */
    private boolean paused;
    /**
     * Rubric ids whose end-of-list loading is stopped by a load result; onRefresh removes the
     * current rubric from it.
     */
    private HashSet<Long> doNotLoadRubricId;
    /**
     * Rubric ids with a deferred end-of-list load, added when offline or on result 2, and removed
     * on result 0 or 3 or when the network returns.
     */
    private HashSet<Long> waitForLoad;

    /**
     * @param parentRubric корневой рубрикатор в этапе.
     * 
     * @return Экземпляр фрагмента
     */
    public static RubricFragment newInstance(RubricSport parentRubric, int mode, Bundle bundle) {
        RubricFragment result = new RubricFragment();

        // Parameters go into the arguments bundle, so the system can hand them back when it
        // re-creates the fragment.
        Bundle args = new Bundle();
        args.putSerializable("parentRubric", parentRubric);
        args.putBundle("savedState", bundle);
        args.putInt("mode", mode);
        result.setArguments(args);

        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both sets start empty each time the activity is created, so wait and stop marks do not
        // survive re-creation.
        doNotLoadRubricId = new HashSet<Long>();
        waitForLoad = new HashSet<Long>();
        adapter = new RubricListAdapter(getActivity());
        setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Removed while paused so reachability changes cannot start loads in the background;
        // onResume adds it back.
        NetworkReachableChecker.INSTANCE.removeObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            adapter.refreshCursors();
        }
        NetworkReachableChecker.INSTANCE.addObserver(this);
        // Changes made during the pause were missed, so the current state is replayed at once;
        // online with a waiting rubric, the pending load resumes.
        onNetworkReachableChange(NetworkReachableChecker.INSTANCE.isReachable());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.close();
    }

    @Override
    public void onRubricChange() {
        if (adapter != null) {
            // The adapter gets the new rubric id, ids-and-name and parent flag before its cursors
            // are reopened.
            adapter.init(getCurrentRubricId(), getIdsAndName(), isParentRubricSelected());
            adapter.initCursors();

            setListViewToStartPosition(); // Переводим список к первой позиции
        }
    }

    @Override
    public void onLastItemVisible() {
        // Offline, the rubric is only marked as waiting; online, nothing happens while a news load
        // for it is captured or its paging is stopped.
        Long rubricId = getCurrentRubricId();
        if (!NetworkReachableChecker.INSTANCE.isReachable()) {
            waitForLoad.add(rubricId);
        } else if (!RefreshLoadHelpers.NEWS.isCaptured(rubricId) && !doNotLoadRubricId.contains(rubricId)) {
            int countLatest = adapter.getCountLatest();
            int countMain = adapter.getCountMain();

            long uptoDate = 0; // Нужно скачать события до указанной даты
            long fromDate = 0; // Нужно скачать события начиная с указанной даты

            // Example: with 20 latest items, the request asks for items older than the last latest
            // item's pub date; with none, items older than now.
            if (countLatest == 0) { // Новостей нет вовсе или нет последних событий. Выставим время до которого загружать
                uptoDate = System.currentTimeMillis();
            } else {
                uptoDate = adapter.getLastLatestNewsPubDate();
            }

            // false marks a paging load (onRefresh passes true); the third argument is true only
            // when the adapter has no main items; fromDate stays 0.
            NewsLoader loader = new NewsLoader(rubricId, false, countMain == 0, uptoDate, fromDate,
                    isParentRubricSelected());
            loader.execute();

            // The feed update time is stamped only when both counts are zero, that is, on the
            // first load of an empty list.
            if (countLatest == 0 && countMain == 0) {
                UpdateManager.INSTANCE.setUpdateTime(getPrefix()); // Выставим время обновления ленты
                setLastUpdateTime();
            }
        }
    }

    @Override
    public void onRefresh() {
        Long rubricId = getCurrentRubricId();
        if (!RefreshLoadHelpers.NEWS.isCaptured(rubricId) && NetworkReachableChecker.INSTANCE.isReachable()) {
            // A refresh clears the stop mark, so end-of-list paging works again for this rubric.
            doNotLoadRubricId.remove(rubricId);
            int countLatest = adapter.getCountLatest();

            long uptoDate = System.currentTimeMillis(); // Нужно скачать события до текущего времени
            long fromDate = 0; // Нужно скачать события начиная с указанной даты

            // With items present, fromDate becomes the first latest pub date, so only newer items
            // are requested; an empty list requests everything up to now.
            if (countLatest != 0) {
                fromDate = adapter.getFirstLatestNewsPubDate();
            }

            NewsLoader loader = new NewsLoader(rubricId, true, true, uptoDate, fromDate, isParentRubricSelected());
            loader.execute();
        } else {
            // Also reached when offline, so the refresh indicator never hangs without a load
            // behind it.
            cancelRefresh(); // Оперативно сбросим признак обновления списка, так как в списке уже происходит загрузка чего-то
        }
    }

    @Override
    public void onNetworkReachableChange(boolean isReachable) {
        Long rubricId = getCurrentRubricId();
        // Only a rubric that is current and waiting resumes, and only if its list end is still
        // visible.
        if (isReachable && waitForLoad.contains(rubricId)) {
            waitForLoad.remove(rubricId);
            if (isLastItemVisible()) {
                onLastItemVisible();
            }
        }
    }

    /**
     * Start events go only to the base class, and result -1 changes nothing. Results 0 and 3
     * reload cursors and clear the wait mark, and 3 also stops paging. Result 2 marks the rubric
     * as waiting, and any other value stops paging. Marks apply to the rubric that is current when
     * the callback runs.
     */
    void onNewsLoadPost(boolean newsLoadStart, int result) {
        super.onNewsLoad(newsLoadStart, result);
        if (!newsLoadStart) {
            if (result != -1) {
                Long rubricId = getCurrentRubricId();
                if (result == 0 || result == 3) {
                    adapter.refreshCursors();
                    waitForLoad.remove(rubricId);
                    if (result == 3) { // Если база сообщила что больше ничего загружать не нужно, то устанавливаем флаг больше не загружать
                        doNotLoadRubricId.add(rubricId);
                    }
                } else if (result == 2) {
                    waitForLoad.add(rubricId);
                } else {
                    doNotLoadRubricId.add(rubricId);
                }
            }
        }
    }

    @Override
    public void onNewsLoad(final boolean newsLoadStart, final int result) {
        // Posted to the list view so the adapter and sets are touched on the view's thread, after
        // the current message finishes.
        pullRefreshList.post(new Runnable() {
            @Override
            public void run() {
                onNewsLoadPost(newsLoadStart, result);
            }
        });
    }

    void onNewsRefreshPost(boolean refreshStart, int result) {
        super.onNewsRefresh(refreshStart, result);
        if (!refreshStart) {
            // Only result 0 reloads cursors; other end results leave the list as it is.
            if (result == 0) {
                adapter.refreshCursors();
            }
        }
    }

    @Override
    public void onNewsRefresh(final boolean refreshStart, final int result) {
        pullRefreshList.post(new Runnable() {
            @Override
            public void run() {
                onNewsRefreshPost(refreshStart, result);
            }
        });
    }

    @Override
    public String getPrefix() {
        // Mode and parent rubric id are concatenated, for example mode 1 and id 25 give "125", and
        // the result keys UpdateManager's update time.
        return String.valueOf(getMode()) + String.valueOf(getParentRubric().getId());
    }

}
