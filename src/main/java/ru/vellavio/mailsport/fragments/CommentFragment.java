/*
 * Shows an article's comments inside the Article activity. It pages older comments in as the user
 * reaches the end of the list, and it polls the server for a count of newer ones. CommentsLoader
 * does the fetching, and onNewsLoad and onNewsRefresh turn each result into the doNotLoad and
 * waitForLoad flags that gate the next page request. A daemon Timer runs Task every thirty seconds
 * off the main thread, and Task's count reaches onBufferedHandle through the BufferedHandler,
 * which may refresh the list when it is at its top. onResume starts polling and the network
 * observer, and onPause stops them.
 */
package ru.vellavio.mailsport.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import ru.vellavio.mailsport.Article;
import ru.vellavio.mailsport.WriteComment;
import ru.vellavio.mailsport.adapters.CommentsAdapter;
import ru.vellavio.mailsport.loaders.CommentsLoader;
import ru.vellavio.mailsport.managers.RefreshLoadHelpers;
import ru.vellavio.mailsport.utils.Converters;
import ru.vellavio.mailsport.utils.URLManager;
import ru.vellavio.mailsport.widgets.NewQuickAction.ActionItem;
import ru.vellavio.mailsport.widgets.NewQuickAction.QuickAction;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.contentapps.engine.managers.UpdateManager;
import ru.pelraro.contentapps.engine.utils.BufferedHandler;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;
import ru.pelraro.sport.R;

public class CommentFragment extends PullToRefreshBaseFragment_old implements View.OnClickListener,
        NetworkReachableChecker.OnNetworkReachableChangeListener, BufferedHandler.OnBufferedHandlerListener,
        QuickAction.OnActionItemClickListener {
    /**
     * Action ids matched in onItemClick; both QuickAction menus carry ID_ANSWER, but only
     * quickActionFull carries ID_COMPLAIN.
     */
    private static final int              ID_ANSWER        = 2;
    private static final int              ID_COMPLAIN      = 1;
    /**
     * Delay before the first count poll and interval between polls, in milliseconds (30 seconds).
     */
    private static final long             TIMER_PERIOD     = 30000;
    /**
     * Key under which this fragment registers with RefreshLoadHelpers.COMMENTS and checks
     * isCaptured before starting any load.
     */
    public static final Long              FRAGMENT_ID      = 0l;

    private CommentsAdapter               adapter;
    private long                          articleId;
    private Button                        btnUp;
    /**
     * Ids of comments complained about while this instance lives; they are not written to instance
     * state, so after recreation those comments show the full menu again.
     */
    private HashSet<Long>                 complainIds;
    /**
     * Set when the server has no older comments left or a load ends with an unhandled code, which
     * stops onLastItemVisible from paging; only onRefresh and onActivityCreated clear it.
     */
    private boolean                       doNotLoad;
    private BufferedHandler               handler;
    /**
     * Latest count of newer comments reported by Task; while nonzero, reaching the top of the list
     * triggers a refresh.
     */
    private int                           newCommentsCount;
    private QuickAction                   quickActionFull;
    private QuickAction                   quickActionShort;
    /**
     * Adapter row, not list position, of the comment last long-pressed; onItemClick reads it.
     */
    private int                           selectedRow;
    private Timer                         timer;
    private View                          view;
    /**
     * Set when a page load was wanted offline or returned result 2; onNetworkReachableChange
     * retries once the network is back.
     */
    private boolean                       waitForLoad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new BufferedHandler();
        setCommentsFlag(true);

        // Saved state wins over arguments so a recreated fragment keeps its article; with neither,
        // articleId stays 0 and onSaveInstanceState writes nothing.
        if (savedInstanceState != null && savedInstanceState.containsKey("_id")) {
            articleId = savedInstanceState.getLong("_id");
        } else {
            Bundle args = getArguments();
            if (args != null && args.containsKey("_id")) {
                articleId = args.getLong("_id");
            } else {
                articleId = 0;
            }
        }

        // Daemon timer thread; startWatchForCommentsCount cancels and replaces it before
        // scheduling.
        timer = new Timer(true);
        complainIds = new HashSet<Long>();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 0 means no article, so nothing is stored and onCreate falls back to arguments on
        // restore.
        if (articleId != 0) {
            outState.putLong("_id", articleId);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);

        btnUp = (Button) view.findViewById(R.id.btn_up);
        btnUp.setOnClickListener(this);

        view.findViewById(R.id.btn_comment).setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        doNotLoad = false;
        waitForLoad = false;

        // The same ActionItem instance is added to both menus.
        ActionItem answerActionItem = new ActionItem(ID_ANSWER, "Ответить");

        quickActionFull = new QuickAction(getActivity(), 0);
        quickActionFull.addActionItem(new ActionItem(ID_COMPLAIN, "Пожаловаться"));
        quickActionFull.addActionItem(answerActionItem);
        quickActionFull.setOnActionItemClickListener(this);

        quickActionShort = new QuickAction(getActivity(), 0);
        quickActionShort.addActionItem(answerActionItem);
        quickActionShort.setOnActionItemClickListener(this);

        // обработчик долгого нажатия
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
                // Adapter rows are offset by two list positions, so position 5 selects adapter row
                // 3. Out-of-range positions open no menu, yet returning true still consumes the
                // long press.
                if (position > 2 && position < adapter.getCount() + 2) {
                    selectedRow = position - 2;

                    long id = adapter.getItemId(position - 2);
                    // A comment already complained about gets the menu without the complain item.
                    if (complainIds.contains(id)) {
                        quickActionShort.show(view);
                    } else {
                        quickActionFull.show(view);
                    }
                }
                return true;
            }
        });

        // обработчик перемотки
        setOnFirstItemVisibleListener(new OnFirstItemVisibleListener() {

            @Override
            public void onFirstItemVisible() {
                // Refreshes only when Task has reported newer comments, so merely scrolling to the
                // top does not hit the network.
                if (newCommentsCount != 0) {
                    onRefresh();
                }
            }
        });

        // The fragment is sized to the space left under the parent's upper area;
        // onConfigurationChanged repeats this after rotation.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = getSpaceToFill();
        view.setLayoutParams(params);

        adapter = new CommentsAdapter(getParentActivity());
        adapter.initCursor();
        setAdapter(adapter);

        RefreshLoadHelpers.COMMENTS.addObserver(FRAGMENT_ID, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reverse of onResume: the handler is paused and detached, the network observer is
        // removed, and polling stops, which also zeroes the new-comment count.
        handler.pause();
        handler.setOnBufferedHandlerListener(null);
        NetworkReachableChecker.INSTANCE.removeObserver(this);
        stopWatchForCommentsCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.setOnBufferedHandlerListener(this);
        handler.resume();
        NetworkReachableChecker.INSTANCE.addObserver(this);
        // Connectivity changes while paused were not observed, so the current state is fed in
        // directly to retry a pending page load.
        onNetworkReachableChange(NetworkReachableChecker.INSTANCE.isReachable());
        startWatchForCommentsCount();
    }

    /**
     * Restarts polling, which btn_up stops.
     */
    public void onFullShow() {
        startWatchForCommentsCount();
    }

    /**
     * Jumps to the top and fetches the newest comments; onRefresh also clears the count layout.
     */
    public void onCommentsCountLayoutTap() {
        setListViewToStartPosition();
        onRefresh();
    }

    @Override
    public void onLastItemVisible() {
        // While offline, paging waits for the network, and a reconnect resumes it.
        if (!NetworkReachableChecker.INSTANCE.isReachable()) {
            waitForLoad = true;
        } else {
            // стартуем загрузчик только, если не стоят флаги, что ничего не грузится и последняя порция комментариев не пришла
            if (!RefreshLoadHelpers.COMMENTS.isCaptured(FRAGMENT_ID) && !doNotLoad) {
                // Older comments are requested before the last loaded comment's date; with an
                // empty adapter the current time is used, so the first page is the newest.
                int count = adapter.getCommentCount();
                long lastPubDate = count == 0 ? System.currentTimeMillis() : adapter.getLastPubDate();
                new CommentsLoader(articleId, false, lastPubDate, getParentActivity()).execute();

                // обновляем время обновления, если перемотка пришлась на первую загрузку комментариев
                if (count == 0) {
                    // The first fetch already returns the newest comments, so the count layout is
                    // cleared along with stamping the update time.
                    UpdateManager.INSTANCE.setUpdateTime(getPrefix());
                    setLastUpdateTime();
                    Article activity = getParentActivity();
                    newCommentsCount = 0;
                    activity.showCommentsCountLayout(0);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Runs only when no comment load is in progress and the network is reachable; otherwise
        // cancelRefresh ends the pull indicator at once. Clearing doNotLoad lets paging resume
        // after reloading from the newest comments.
        if (!RefreshLoadHelpers.COMMENTS.isCaptured(FRAGMENT_ID) && NetworkReachableChecker.INSTANCE.isReachable()) {
            Article activity = getParentActivity();
            newCommentsCount = 0;
            activity.showCommentsCountLayout(0);
            doNotLoad = false;
            new CommentsLoader(articleId, true, 0, getParentActivity()).execute();
        } else {
            cancelRefresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with adapter.initCursor in onActivityCreated; a new adapter is built if the view
        // is created again.
        adapter.close();
    }

    @Override
    public String getPrefix() {
        // Key given to UpdateManager.setUpdateTime when the first page loads.
        return "comments";
    }

    private int getSpaceToFill() {
        // Example: an 800 px screen, a 200 px upper area and 30 dp at density 1.5 (45 px) leave
        // 555 px.
        int screenHeight = getParentActivity().getWindowManager().getDefaultDisplay().getHeight();
        int statusBarHeight = Converters.getInstanceConverters().dp2px(getActivity(), 30);
        int upperHeight = getParentActivity().getRubbishSpace();
        return screenHeight - (upperHeight + statusBarHeight);
    }

    private Article getParentActivity() {
        return (Article) getActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_up:
            // Returning to the article also stops polling; onFullShow restarts it.
            getParentActivity().moveUp();
            getParentActivity().enableScroll();
            stopWatchForCommentsCount();
            break;
        case R.id.btn_comment:
            Intent intent = new Intent(getActivity().getApplicationContext(), WriteComment.class);
            intent.putExtra("articleId", articleId);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * Clears the count layout and cancels the timer; nulling it makes a second call skip the
     * cancel.
     */
    private void stopWatchForCommentsCount() {
        Article activity = getParentActivity();
        newCommentsCount = 0;
        activity.showCommentsCountLayout(0);
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void startWatchForCommentsCount() {
        // A cancelled Timer cannot schedule again, so a fresh one is always created; cancelling
        // the old one first keeps two polling loops from running.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        timer = new Timer(true);
        timer.schedule(new Task(), TIMER_PERIOD, TIMER_PERIOD);
    }

    @Override
    public void onNetworkReachableChange(boolean reachable) {
        // Retries a page load that ended with result 2 or was reached offline, but only if the user
        // is still at the end of the list.
        if (reachable && waitForLoad) {
            waitForLoad = false;
            if (isLastItemVisible()) {
                onLastItemVisible();
            }
        }
    }

    @Override
    public void onNewsLoad(boolean loadStart, int resultCode) {
        super.onNewsLoad(loadStart, resultCode);
        // Load starts and -1 are ignored. Codes 0 and 3 reload the adapter, and 3 also marks that
        // no older comments remain. Code 2 waits for the network, and any other code stops paging
        // until the next refresh.
        if (!loadStart && resultCode != -1) {
            if (resultCode == 0 || resultCode == 3) {
                adapter.refreshCursor();
                waitForLoad = false;
                if (resultCode == 3) {
                    doNotLoad = true;
                }
            } else if (resultCode == 2) {
                waitForLoad = true;
            } else {
                doNotLoad = true;
            }
        }
    }

    @Override
    public void onNewsRefresh(boolean refreshStart, int resultCode) {
        super.onNewsRefresh(refreshStart, resultCode);
        // Only a finished refresh with result 0 reloads the adapter.
        if (!refreshStart && resultCode == 0) {
            adapter.refreshCursor();
        }
    }

    private long getTimeForCommentsCount() {
        // Returns -1 to skip the poll while a load is in progress, while offline, or before the
        // adapter exists. It returns 0 when the list is empty. Otherwise it returns the first
        // comment's date converted from milliseconds to seconds, e.g. 90500 becomes 90.
        return !RefreshLoadHelpers.COMMENTS.isCaptured(FRAGMENT_ID) && NetworkReachableChecker.INSTANCE.isReachable() && adapter != null ? (adapter
                .getCommentCount() == 0 ? 0 : adapter.getFirstPubDate() / 1000)
                : -1;
    }

    @Override
    public void onBufferedHandle(Message msg) {
        // msg.arg1 carries the count Task read from the server. A count of 0 is stored but leaves
        // the layout as it is; a positive count shows it and, if the user is already at the top,
        // refreshes at once.
        newCommentsCount = msg.arg1;
        if (newCommentsCount > 0) {
            getParentActivity().showCommentsCountLayout(newCommentsCount);
            if (isFirstItemVisible()) {
                onRefresh();
            }
        }
    }

    // обработчик выбора пункта меню комментария
    @Override
    public void onItemClick(QuickAction source, int pos, int actionId) {
        switch (actionId) {
        case ID_COMPLAIN:
            // запоминаем комментарий, на который пожаловались
            long id = adapter.getItemId(selectedRow);
            // The complaint request runs in the background and its result is not awaited; the id
            // is recorded and the toast shown immediately, so this comment's next long press gets
            // the short menu.
            new ComplainLoader(id).execute();
            complainIds.add(id);
            Toast.makeText(getActivity(), R.string.toast_ComplainSuccess, Toast.LENGTH_SHORT).show();
            break;
        case ID_ANSWER:
            Intent intent = new Intent(getActivity().getApplicationContext(), WriteComment.class);
            // The selected comment goes along as the parent, with the article id.
            intent.putExtra("parentComment", adapter.getCommentsBean(selectedRow));
            intent.putExtra("articleId", articleId);
            startActivity(intent);
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the screen height, so the fragment height is recomputed; when the
        // parent cannot scroll, its saved comments position is restored.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = getSpaceToFill();
        view.setLayoutParams(params);

        if (!getParentActivity().isScrollable()) {
            getParentActivity().restoreCommentsPosition();
        }
    }

    /**
     * Runs on the timer's background thread and touches no views; the count reaches
     * onBufferedHandle through handler. A failed request or JSON parse is dropped, and the next
     * tick tries again.
     */
    private class Task extends TimerTask {

        @Override
        public void run() {
            try {
                long fromDate = getTimeForCommentsCount();
                if (fromDate != -1) {
                    StringBuilder requestUrl = new StringBuilder(URLManager.getInstance().GET_COMMENTS_COUNT);
                    // The query is news_id=<articleId>&from_date=<fromDate>, with from_date 0 when
                    // the list is empty.
                    requestUrl.append("?news_id=").append(articleId);
                    requestUrl.append("&from_date=").append(fromDate);
                    String content = HttpUtils.getContent(requestUrl.toString(), null, false);
                    int commentCount = new JSONObject(content).getInt("count");
                    handler.sendMessage(handler.obtainMessage(0, commentCount, 0));
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Static, so the task holds only the comment id and no fragment reference. The request's
     * engine Error is ignored, and safeOnPostExecute does nothing.
     */
    private static class ComplainLoader extends SafeAsyncTask<Void, Void, Void> {

        private long commentId;

        public ComplainLoader(long id) {
            commentId = id;
        }

        @Override
        protected Void doInBackground(Void... params) {
            StringBuilder requestUrl = new StringBuilder(URLManager.getInstance().COMPLAIN_COMMENTS);
            requestUrl.append("?comment_id=").append(commentId);
            try {
                HttpUtils.getContent(requestUrl.toString(), this, false);
            } catch (ru.pelraro.contentapps.engine.utils.Error e) {
            }
            return null;
        }

        @Override
        protected void safeOnPostExecute(Void result) {
        }
    }

}
