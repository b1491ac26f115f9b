/*
 * Opens a chosen search result in the Article activity under "_id", and builds instances whose
 * arguments carry a mode and a saved-state bundle.
 */
package ru.vellavio.mailsport.fragments;

import android.content.Intent;
import android.os.Bundle;

import ru.vellavio.mailsport.Article;
import ru.pelraro.contentapps.engine.fragment.SearchFragment;

public class SearchFragment_new extends SearchFragment {
    @Override
    protected void openArticle(long articleId) {
        Intent intent = new Intent(getActivity().getApplicationContext(), Article.class);
        intent.putExtra("_id", articleId);
        startActivity(intent);
    }

    /**
     * @return Экземпляр фрагмента
     */
    public static SearchFragment_new newInstanceSport(int mode, Bundle bundle) {
        // Unlike the rubric factory, no rubric is stored; only mode and saved state.
        SearchFragment_new result = new SearchFragment_new();

        Bundle args = new Bundle();
        args.putBundle("savedState", bundle);
        args.putInt("mode", mode);
        result.setArguments(args);

        return result;
    }
}
