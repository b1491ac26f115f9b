/*
 * Shared base for the article-viewing screen, with static entry points that start it. Because an
 * intent carries only the article id and a back-stack flag, the article list is handed over
 * through the static articleArray field. INSTANCE points at the live activity between onCreate and
 * onDestroy, so static helpers can push a new list or intent into it while it runs.
 */
package ru.pelraro.contentapps.engine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.contentapps.engine.CircularViewPager;
import ru.pelraro.contentapps.engine.interfaces.ArticleArray;

public abstract class ArticleBase extends BaseFragmentActivity
{
    /**
     * Holds the most recently created activity; onDestroy clears it only if it still points at the
     * activity being destroyed, so a newer activity keeps its reference.
     */
    protected static ArticleBase INSTANCE = null;

    public static ArticleBase getBaseInstance() {
        return INSTANCE;
    }

    /**
     * Written by show and run before the activity starts, which is how the list reaches the
     * activity.
     */
    public static ArticleArray articleArray = null;

    protected abstract void updateArticleArray(ArticleArray aa);

    public abstract CircularViewPager getViewPager();

    public abstract ArticleArray.ArticleInfo getCurrentArticleInfo();

    public abstract ArticleArray.ArticleInfo[] getCurrentArticleArray();

    /**
     * show builds its intent from this field, so it must hold the concrete activity class before
     * show is called.
     */
    protected static Class<?> implementorClazz;

    public static final String EXTRA_BACK_STACK = "back_stack";
    public static final String EXTRA_SHOW = "show";
    public static final String EXTRA_IDS = "ids";
    public static final String EXTRA_START_WIDGET = "start_widget";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        INSTANCE = this;
    }

    @Override
    protected void onDestroy() {
        if (INSTANCE == this) {
            INSTANCE = null;
        }
        super.onDestroy();
    }

    /**
     * passes the current article array to the running instance
     */
    public static boolean updateArticleArray() {
        // Returns false when there is no live activity or no array, and then nothing is delivered.
        boolean r = false;

        if (INSTANCE != null && articleArray != null) {
            INSTANCE.updateArticleArray(articleArray);
            r = true;
        }

        return r;
    }

    /**
     * default method to show article activity
     */
    public static final void show(Context context) {
        Intent in = new Intent(context, implementorClazz);
        // NEW_TASK lets this start from a non-activity context such as the application context.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra(ArticleBase.EXTRA_SHOW, true);
        context.startActivity(in);
    }

    public static final void show(Context context, ArticleArray.ArticleInfo article) {
        // startActivity does not create the activity synchronously, so INSTANCE may not exist yet
        // here; if it does, the id is handed to it directly through onNewIntent.
        show(context.getApplicationContext());

        articleArray = new ArticleArray.FixedArticleArray(article);

        Intent in = new Intent(context, implementorClazz);
        in.putExtra("_id", article.id);

        if (INSTANCE != null) {
            INSTANCE.onNewIntent(in);
        }
    }

    public static final void run(Context context, Class<? extends ArticleBase> clazz,
                                 long id,
                                 ArticleArray.ArticleInfo[] ids) {
        // A null ids array becomes a null ArticleArray rather than an empty one.
        run(context, clazz, id, (ids == null) ? null : new ArticleArray.FixedArticleArray(ids));
    }

    public static final void run(Context context, Class<? extends ArticleBase> clazz,
                                 ArticleArray.ArticleInfo article) {
        run(context, clazz, article.id, new ArticleArray.ArticleInfo[]{article});
    }

    public static final void run(Context context, Class<? extends ArticleBase> clazz,
                                 long id,
                                 ArticleArray aa) {
        run(context, clazz, id, aa, false);
    }

    public static final void run(Context context, Class<? extends ArticleBase> clazz,
                                 long id,
                                 ArticleArray aa,
                                 boolean backStack) {

        articleArray = aa;

        Intent in = new Intent(context, clazz);
        // The id goes under the literal key _id, the same key show uses.
        in.putExtra("_id", id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra(EXTRA_BACK_STACK, backStack);
        context.startActivity(in);
    }
}
