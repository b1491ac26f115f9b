/*
 * Shows one story's page: a list with a header, made of news items and a main image, paged through
 * StoryMainLoader under the story's id. Reaching the list end loads older news, pull-to-refresh
 * loads newer news, and load callbacks reload the adapter's cursor. The waitForLoad and doNotLoad
 * flags defer loads while offline or stop paging until a refresh. storyId comes from the
 * arguments, else from saved state, else 0, and onSaveInstanceState writes it back so re-creation
 * keeps the same story.
 */
package ru.vellavio.mailsport.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import ru.vellavio.mailsport.Article;
import ru.vellavio.mailsport.Gallery;
import ru.vellavio.mailsport.adapters.StoryMainPageListAdapter;
import ru.vellavio.mailsport.loaders.StoryMainLoader;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.pelraro.contentapps.engine.fragment.PullToRefreshBaseFragment;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.managers.UpdateManager;

public class StoryMainPageFragment extends PullToRefreshBaseFragment implements NetworkReachableChecker.OnNetworkReachableChangeListener {
    private StoryMainPageListAdapter adapter;

    /**
     * Key for capture checks, the loader, observer registration and the prefix; it is fixed once
     * onActivityCreated runs.
     */
    private long storyId;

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
     * @param storyId id
     * 
     * @return the object instance.
     */
    public static StoryMainPageFragment newInstance(long storyId) {
        StoryMainPageFragment result = new StoryMainPageFragment();

        Bundle args = new Bundle();
        args.putLong("storyId", storyId);
        result.setArguments(args);

        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();

        // Arguments take priority; since newInstance always stores storyId, saved state is read
        // only for instances built another way.
        if (bundle != null && bundle.containsKey("storyId")) {
            storyId = bundle.getLong("storyId");
        } else if (savedInstanceState != null && savedInstanceState.containsKey("storyId")) {
            storyId = savedInstanceState.getLong("storyId");
        } else {
            // With no id found, 0 is used for the adapter, the loader and every key.
            storyId = 0;
        }

        doNotLoad = false;
        waitForLoad = false;
        adapter = new StoryMainPageListAdapter(getActivity(), storyId);
        // The cursor is opened before the adapter is attached, so stored items show at once.
        adapter.initCursor();
        setAdapter(adapter);
        // Registered under storyId so that load results for this story reach onNewsLoad and
        // onNewsRefresh.
        RefreshLoadHelpers.STORY_MAIN.addObserver(storyId, this);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Example: a click on list row 3 reads adapter position 2.
                position--; // Позиция для listview смещена на 1 на большую сторону (хедер) по сравнению с adapter
                // Rows of view type 7 open the Gallery with the main image; every other row opens
                // the Article with that position's news id.
                if (adapter.getViewType(position) == 7) {
                    Gallery.run(getActivity(), 0, -1L, adapter.getMainImage());
                } else {
                    Intent intent = new Intent(getActivity().getApplicationContext(), Article.class);
                    intent.putExtra("_id", adapter.getNewsId(position));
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
        // Changes during the pause were missed, so the current reachability is replayed; a
        // deferred load resumes if the list end is visible.
        onNetworkReachableChange(NetworkReachableChecker.INSTANCE.isReachable());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so that a re-created fragment without arguments can still find its story.
        outState.putLong("storyId", storyId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.close();
    }

    @Override
    public void onLastItemVisible() {
        // Offline, the load is only deferred; online, it is skipped while this story's load is
        // captured or paging is stopped.
        if (!NetworkReachableChecker.INSTANCE.isReachable()) {
            waitForLoad = true;
        } else if (!RefreshLoadHelpers.STORY_MAIN.isCaptured(storyId) && !doNotLoad) {
            // Paging counts only news items, not other rows.
            int count = adapter.getNewsCount();

            long uptoDate = 0; // Нужно скачать события до указанной даты
            long fromDate = 0; // Нужно скачать события начиная с указанной даты

            // Example: with 10 news items, the request asks for news older than the last one's pub
            // date; with none, news older than now.
            if (count == 0) { // Новостей нет вовсе
                uptoDate = System.currentTimeMillis();
            } else {
                uptoDate = adapter.getLastPubDate();
            }

            // false marks a paging load (onRefresh passes true); fromDate stays 0.
            StoryMainLoader loader = new StoryMainLoader(storyId, false, uptoDate, fromDate);
            loader.execute();

            // The update time is stamped under the story prefix only when the story had no news
            // yet.
            if (count == 0) {
                UpdateManager.INSTANCE.setUpdateTime(getPrefix()); // Выставим время обновления ленты
                setLastUpdateTime();
            }
        }
    }

    @Override
    public void onRefresh() {
        if (!RefreshLoadHelpers.STORY_MAIN.isCaptured(storyId) && NetworkReachableChecker.INSTANCE.isReachable()) {
            // A refresh re-enables end-of-list paging for this story.
            doNotLoad = false;
            int count = adapter.getNewsCount();
            long uptoDate = System.currentTimeMillis(); // Нужно скачать события до текущего времени
            long fromDate = 0; // Нужно скачать события начиная с указанной даты

            // With news present, only items newer than the first pub date are requested.
            if (count != 0) {
                fromDate = adapter.getFirstPubDate();
            }

            StoryMainLoader loader = new StoryMainLoader(storyId, true, uptoDate, fromDate);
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

    @Override
    public void onNewsLoad(boolean newsLoadStart, int result) {
        // Start events go only to the base class, and -1 changes nothing. Results 0 and 3 reload
        // the cursor and clear the wait flag, and 3 also stops paging. Result 2 defers the load,
        // and other values stop paging.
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
        // The story id alone, for example "42"; unlike the other fragments, no mode is included.
        return String.valueOf(storyId);
    }
}
