/*
 * Comment screen for an article: a pull-to-refresh list backed by CommentsAdapter and filled by
 * CommentsLoad. CommentsLoad fetches a page of comments, stores it through DatabaseManager and
 * then reloads the adapter. One pull direction fetches the newest page, and the other fetches
 * comments older than the last loaded one. A long press opens a menu whose answer item starts
 * WriteComment with the pressed comment, while its complain item only shows a toast.
 */
package ru.vellavio.mailsport.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.List;

import org.json.JSONArray;

import ru.vellavio.mailsport.Article;
import ru.vellavio.mailsport.WriteComment;
import ru.vellavio.mailsport.adapters.CommentsAdapter;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.parsers.JSONParser;
import ru.vellavio.mailsport.utils.Converters;
import ru.vellavio.mailsport.utils.URLManager;
import ru.vellavio.mailsport.widgets.NewQuickAction.ActionItem;
import ru.vellavio.mailsport.widgets.NewQuickAction.QuickAction;
import ru.pelraro.contentapps.engine.beans.CommentsBean;
import ru.pelraro.contentapps.engine.pulltorefresh.PullToRefreshListView;
import ru.pelraro.contentapps.engine.utils.HttpUtils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;
import ru.pelraro.sport.R;

public class CommentsFragment extends CommentsBaseFragment implements View.OnClickListener {
    private static final int          ID_ANSWER        = 2;

    private static final int          ID_COMPLAIN      = 1;

    private CommentsAdapter           adapter;

    private Article                   mActivity;

    private long                      mArticleId;

    private PullToRefreshListView     pullToRefreshList;

    private QuickAction               quickAction;

    private int                       selectedRow;

    private View                      view;

    /**
     * articleId is the article whose comments are shown. savedState becomes the bundle that
     * CommentsBaseFragment reads and updates for scroll position.
     */
    public static CommentsFragment newInstance(long articleId, int mode, Bundle savedState) {
        CommentsFragment result = new CommentsFragment();
        Bundle args = new Bundle();
        args.putLong("_id", articleId);
        args.putBundle("savedState", savedState);
        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an Article, or this cast throws.
        mActivity = (Article) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);
        // Requires arguments, which newInstance sets.
        mArticleId = getArguments().getLong("_id");
        view.findViewById(R.id.btn_up).setOnClickListener(this);
        view.findViewById(R.id.btn_comment).setOnClickListener(this);
        pullToRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        quickAction = new QuickAction(getActivity(), 0);
        quickAction.addActionItem(new ActionItem(ID_COMPLAIN, "Пожаловаться"));
        quickAction.addActionItem(new ActionItem(ID_ANSWER, "Ответить"));
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                switch (actionId) {
                case ID_COMPLAIN:
                    Toast.makeText(getActivity(), "Жалуемся", Toast.LENGTH_SHORT).show();
                    break;
                case ID_ANSWER:
                    Intent intent = new Intent(getActivity().getApplicationContext(), WriteComment.class);
                    intent.putExtra("parentComment", adapter.getCommentsBean(selectedRow));
                    startActivity(intent);
                    break;
                }
            }
        });

        pullToRefreshList.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
                quickAction.show(view);
                // One position precedes the adapter rows, so position 4 selects adapter row 3; the
                // menu opens for any position.
                selectedRow = position - 1;
                return true;
            }
        });

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = getSpaceToFill();
        view.setLayoutParams(params);

        adapter = new CommentsAdapter(mActivity);
        adapter.initCursor();
        setAdapter(adapter);
        // A date of 0 makes CommentsLoad a refresh that fetches the newest page.
        new CommentsLoad(mArticleId, 0).execute();

        // Puts the list into its refreshing state; safeOnPostExecute ends it with
        // onRefreshComplete when this first load finishes.
        pullToRefreshList.setRefreshing(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.close();
    }

    private int getSpaceToFill() {
        int screenHeight = mActivity.getWindowManager().getDefaultDisplay().getHeight();
        int statusBarHeight = Converters.getInstanceConverters().dp2px(getActivity(), 30);
        int upperHeight = mActivity.getRubbishSpace();

        // Screen height minus the parent's upper area and 30 dp, the same rule CommentFragment
        // uses.
        return screenHeight - (upperHeight + statusBarHeight);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_up:
            mActivity.moveUp();
            mActivity.enableScroll();
            break;
        case R.id.btn_comment:
            Intent intent = new Intent(getActivity().getApplicationContext(), WriteComment.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    public void onPullDownToRefresh() {
        // Fetches comments before the last loaded one; an empty list uses the current time, which
        // yields the newest page.
        int count = adapter.getCommentCount();
        long lastPubDate = count == 0 ? System.currentTimeMillis() : adapter.getLastPubDate();
        new CommentsLoad(mArticleId, lastPubDate).execute();
    }

    @Override
    public void onPullUpToRefresh() {
        // 0 makes the load a refresh with no date bound.
        new CommentsLoad(mArticleId, 0l).execute();
    }

    private class CommentsLoad extends SafeAsyncTask<Void, Void, Void> {

        /**
         * Shadows the outer mArticleId with the value passed in.
         */
        private Long    mArticleId;
        private boolean mRefresh;
        private long    mToDate;

        public CommentsLoad(Long articleId, long toDate) {
            mArticleId = articleId;
            // Any toDate at or below 0 selects refresh mode; otherwise the date is converted from
            // milliseconds to seconds, e.g. 90500 becomes to_date=90.
            mRefresh = toDate <= 0;
            mToDate = toDate / 1000;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                StringBuilder requestUrl = new StringBuilder(URLManager.getInstance().GET_COMMENTS);
                requestUrl.append("?news_id=").append(mArticleId);
                if (!mRefresh) {
                    requestUrl.append("&to_date=").append(mToDate);
                }
                // Page size comes from preferences.
                int loadingCount = PrefManager.getInstance().getLoadingCount();
                requestUrl.append("&count=").append(loadingCount);

                // Any failure in fetching, parsing or storing is dropped here, and the post step
                // still runs.
                String content = HttpUtils.getContent(requestUrl.toString(), this, false);
                JSONArray jsonComments = Converters.getInstanceConverters().toJSONArrayResult(content);
                List<CommentsBean> result = JSONParser.getInstanceJSONParser().getComments(jsonComments);
                DatabaseManager.getInstanceDatabaseManager().addComments(result);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void safeOnPostExecute(Void result) {
            // Runs whether or not the fetch succeeded, so the adapter reloads from whatever is
            // stored and the pull indicator always stops.
            adapter.refreshCursor();
            pullToRefreshList.onRefreshComplete();
        }
    }
}
