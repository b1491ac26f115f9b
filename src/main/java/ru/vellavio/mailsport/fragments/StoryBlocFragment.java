/*
 * Lists story blocks with the same paging scheme as the news list, under one fixed key,
 * FRAGMENT_ID. Reaching the list end asks StoryBlocLoader for older stories, pull-to-refresh asks
 * for newer ones, and the onNewsLoad and onNewsRefresh callbacks reload the adapter's cursor. Two
 * booleans replace per-rubric sets: waitForLoad defers an end-of-list load until the network
 * returns, and doNotLoad stops paging until a refresh clears it. The fragment registers with
 * RefreshLoadHelpers.STORY_BLOC when the activity is created, and with the reachability checker
 * only while resumed.
 */
package ru.vellavio.mailsport.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import ru.vellavio.mailsport.StoryMainPage;
import ru.vellavio.mailsport.adapters.StoryBlocListAdapter;
import ru.vellavio.mailsport.loaders.StoryBlocLoader;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.pelraro.contentapps.engine.fragment.PullToRefreshBaseFragment;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.managers.UpdateManager;

public class StoryBlocFragment extends PullToRefreshBaseFragment implements NetworkReachableChecker.OnNetworkReachableChangeListener {
    /**
     * A single key, 0, used for capture checks, the loader, observer registration and the prefix.
     */
    private static final Long FRAGMENT_ID = 0L;

    private StoryBlocListAdapter adapter;

    /**
     * Set when an end-of-list load was skipped offline or returned result 2; cleared on result 0
     * or 3 or when the network returns.
     */
    private boolean waitForLoad;
    /**
     * Set by result 3 or by any result other than -1, 0 and 2; only onRefresh clears it.
     */
    private boolean doNotLoad;

    /**
     * @return Экземпляр фрагмента
     */
    public static StoryBlocFragment newInstance(int mode, Bundle bundle) {
        StoryBlocFragment result = new StoryBlocFragment();

        Bundle args = new Bundle();
        args.putBundle("savedState", bundle);
        args.putInt("mode", mode);
        result.setArguments(args);

        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        doNotLoad = false;
        waitForLoad = false;
        adapter = new StoryBlocListAdapter(getActivity());
        // The cursor is opened before the adapter is attached, so the list shows stored stories at
        // once.
        adapter.initCursor();
        setAdapter(adapter);
        // Registered so load and refresh results for key 0 reach this fragment's onNewsLoad and
        // onNewsRefresh.
        RefreshLoadHelpers.STORY_BLOC.addObserver(FRAGMENT_ID, this);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (id > 0) { // Историю открываем только для положительного id
                    Intent intent = new Intent(getActivity().getApplicationContext(), StoryMainPage.class);
                    intent.putExtra("storyId", id);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        NetworkReachableChecker.INSTANCE.removeObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        NetworkReachableChecker.INSTANCE.addObserver(this);
        // Replays the current reachability, because changes during the pause were missed; a
        // deferred load resumes if the list end is visible.
        onNetworkReachableChange(NetworkReachableChecker.INSTANCE.isReachable());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.close();
    }

    @Override
    public void onLastItemVisible() {
        // Offline, the load is only deferred; online, it is skipped while a load for key 0 is
        // captured or paging is stopped.
        if (!NetworkReachableChecker.INSTANCE.isReachable()) {
            waitForLoad = true;
        } else if (!RefreshLoadHelpers.STORY_BLOC.isCaptured(FRAGMENT_ID) && !doNotLoad) {
            int count = adapter.getCount();

            long uptoDate = 0; // Нужно скачать события до указанной даты
            long fromDate = 0; // Нужно скачать события начиная с указанной даты

            // Example: with 15 stories, the request asks for stories older than the last one's pub
            // date; with none, stories older than now.
            if (count == 0) { // Историй нет вовсе
                uptoDate = System.currentTimeMillis();
            } else {
                uptoDate = adapter.getLastPubDate();
            }

            // false marks a paging load (onRefresh passes true); fromDate stays 0, so there is no
            // lower bound.
            StoryBlocLoader loader = new StoryBlocLoader(FRAGMENT_ID, false, uptoDate, fromDate);
            loader.execute();

            // The feed update time is stamped only on the first load of an empty list.
            if (count == 0) {
                UpdateManager.INSTANCE.setUpdateTime(getPrefix()); // Выставим время обновления ленты
                setLastUpdateTime();
            }
        }
    }

    @Override
    public void onRefresh() {
        if (!RefreshLoadHelpers.STORY_BLOC.isCaptured(FRAGMENT_ID) && NetworkReachableChecker.INSTANCE.isReachable()) {
            // A refresh re-enables end-of-list paging.
            doNotLoad = false;
            int count = adapter.getCount();
            long uptoDate = System.currentTimeMillis(); // Нужно скачать события до текущего времени
            long fromDate = 0; // Нужно скачать события начиная с указанной даты

            // With stories present, only items newer than the first pub date are requested, up to
            // now.
            if (count != 0) {
                fromDate = adapter.getFirstPubDate();
            }

            StoryBlocLoader loader = new StoryBlocLoader(FRAGMENT_ID, true, uptoDate, fromDate);
            loader.execute();
        } else {
            // Also reached when offline, so the refresh indicator is dropped at once.
            cancelRefresh(); // Оперативно сбросим признак обновления списка, так как в списке уже происходит загрузка чего-то
        }
    }

    @Override
    public void onNetworkReachableChange(boolean isReachable) {
        if (isReachable && waitForLoad) {
            waitForLoad = false;
            if (isLastItemVisible()) {
                onLastItemVisible();
            }
        }
    }

    /**
     * Start events go only to the base class, and -1 changes nothing. Results 0 and 3 reload the
     * cursor and clear the wait flag, and 3 also stops paging. Result 2 defers the load, and other
     * values stop paging.
     */
    @Override
    public void onNewsLoad(boolean newsLoadStart, int result) {
        super.onNewsLoad(newsLoadStart, result);
        if (!newsLoadStart) {
            if (result != -1) {
                if (result == 0 || result == 3) {
                    adapter.refreshCursor();
                    waitForLoad = false;
                    if (result == 3) { // Если база сообщила что больше ничего загружать не нужно, то устанавливаем флаг больше не загружать
                        doNotLoad = true;
                    }
                } else if (result == 2) {
                    waitForLoad = true;
                } else {
                    doNotLoad = true;
                }
            }
        }
    }

    @Override
    public void onNewsRefresh(boolean refreshStart, int result) {
        super.onNewsRefresh(refreshStart, result);
        if (!refreshStart) {
            // Only result 0 reloads the cursor after a refresh ends.
            if (result == 0) {
                adapter.refreshCursor();
            }
        }
    }

    @Override
    public String getPrefix() {
        // Mode followed by "0", for example mode 2 gives "20".
        return String.valueOf(getMode()) + String.valueOf(FRAGMENT_ID);
    }
}
