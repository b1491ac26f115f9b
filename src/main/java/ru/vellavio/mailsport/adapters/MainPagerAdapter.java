/*
 * Supplies ViewPager pages as fragments according to a mode. NEWS and any mode without its own
 * case give one page per rubric, LIVE gives three, and the other modes give a single page.
 * getItemPosition always answers POSITION_NONE, so every notifyDataSetChanged from setRubrics or
 * setMode makes the pager rebuild all pages through getItem. A shared Bundle passed to the
 * fragments also keeps one bottom-selector index per rubric type, which getItem reads to choose a
 * rubric's fragment. Pull-to-refresh fragments are remembered weakly by position, and setPosition
 * hands the visible one to UpdateManager and reports the visible rubric to Main.
 */
package ru.vellavio.mailsport.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ru.vellavio.mailsport.Main;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.constants.Strings;
import ru.vellavio.mailsport.fragments.AboutFragment;
import ru.vellavio.mailsport.fragments.BiathlonTotalScorePage;
import ru.vellavio.mailsport.fragments.CompetitionListPage;
import ru.vellavio.mailsport.fragments.FavoriteFragment;
import ru.vellavio.mailsport.fragments.GalleriesFragment;
import ru.vellavio.mailsport.fragments.InfographicsFragment;
import ru.vellavio.mailsport.fragments.LivePage;
import ru.vellavio.mailsport.fragments.MainPage;
import ru.vellavio.mailsport.fragments.MyFeed;
import ru.vellavio.mailsport.fragments.RubricFragment;
import ru.vellavio.mailsport.fragments.SearchFragment_new;
import ru.vellavio.mailsport.fragments.StoryBlocFragment;
import ru.pelraro.contentapps.engine.fragment.PullToRefreshBaseFragment;
import ru.pelraro.contentapps.engine.managers.UpdateManager;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    public static final String MODE = "mode";
    public static final String SAVED_STATE = "savedState";

    /**
     * Mode codes for setMode; most of them are also passed on to the fragments created.
     */
    public static final int NEWS = 0;
    public static final int GALLERIES = 1;
    public static final int FAVORITE = 2;
    public static final int INFOGRAPHICS = 3;
    public static final int STORY = 4;
    public static final int LIVE = 5;
    public static final int SEARCH = 7;
    public static final int INFO = 8;

    private Main main;
    /**
     * Never null, because setRubrics replaces null with an empty list.
     */
    private List<RubricSport> rubrics = Collections.emptyList();
    private int currentMode = NEWS;

    /**
     * Offset added to the position when titling GALLERIES and STORY pages.
     */
    private int galleriesDelta;

    /**
     * Bundle handed to the fragments created here; it also stores the bottom-selector indexes.
     */
    private Bundle savedState = new Bundle();

    /**
     * Page last passed to setPosition; getItem reports it again after building each page.
     */
    private int visiblePostion;

    /**
     * Pull-to-refresh fragments by pager position; the weak references let destroyed fragments be
     * collected.
     */
    private HashMap<Integer, WeakReference<PullToRefreshBaseFragment>> updatableFragments = new HashMap<Integer, WeakReference<PullToRefreshBaseFragment>>();

    public MainPagerAdapter(FragmentManager fm, Main main) {
        super(fm);
        this.main = main;
    }

    public void setRubrics(List<RubricSport> rubrics) {
        if (rubrics == null)
            this.rubrics = Collections.emptyList();
        else
            this.rubrics = rubrics;
        // Clamps the visible page into the new list: with visiblePostion 5 and 3 rubrics it
        // becomes 2, and an empty list gives 0.
        if (visiblePostion >= this.rubrics.size())
            visiblePostion = Math.max(0, this.rubrics.size() - 1);
        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        // The same mode returns early, so pages are not rebuilt needlessly.
        if (currentMode == mode)
            return;
        currentMode = mode;
        notifyDataSetChanged();
    }

    public int getMode() {
        return currentMode;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result;
        switch (currentMode) {
            case GALLERIES:
                result = GalleriesFragment.newInstance(currentMode, savedState);
                break;
            case STORY:
                result = StoryBlocFragment.newInstance(currentMode, savedState);
                break;
            case SEARCH:
                result = SearchFragment_new.newInstanceSport(currentMode, savedState);
                break;
            case INFOGRAPHICS:
                result = InfographicsFragment.newInstance(currentMode, savedState);
                break;
            case INFO:
                result = AboutFragment.newInstance();
                break;
            case LIVE:
                result = LivePage.newInstance(position, currentMode, savedState);
                break;
            case FAVORITE:
                result = FavoriteFragment.newInstance();
                break;
            default:
                // NEWS and any unlisted mode show rubric pages, so position must index rubrics.
                RubricSport rubric = rubrics.get(position);
                long rubricId = rubric.getId();
                // Rubric id -2 opens MyFeed and -1 the main page; other rubrics choose their
                // fragment by the selector index saved for their type.
                if (rubricId == -2L) {
                    result = MyFeed.newInstance(rubric, currentMode, savedState);
                } else if (rubricId == -1L) {
                    result = MainPage.newInstance(rubric, currentMode, savedState);
                } else {
                    int checkedIndex = getBottomSelectorIndex(position);
                    RubricSport.Type pageType = rubric.getType();
                    if (pageType == RubricSport.Type.FOOTBALL) {
                        if (checkedIndex == 2) {
                            // For football the selector index picks: 2 the live page with first
                            // argument 0, the same one LIVE mode gives position 0; 1 the
                            // competition list; anything else the rubric feed.
                            result = LivePage.newInstance(0, currentMode, savedState);
                        } else if (checkedIndex == 1) {
                            // The competition list uses the parent rubric id, falling back to the
                            // rubric's own id when the parent is 0.
                            long sportId = rubric.getIdParent();
                            if (sportId == 0)
                                sportId = rubric.getId();
                            result = CompetitionListPage.newInstance(pageType, sportId, currentMode, savedState);
                        } else {
                            result = RubricFragment.newInstance(rubric, currentMode, savedState);
                        }
                    } else if (pageType == RubricSport.Type.HOCKEY) {
                        if (checkedIndex == 2) {
                            // Hockey follows the football pattern, with live page 1.
                            result = LivePage.newInstance(1, currentMode, savedState);
                        } else if (checkedIndex == 1) {
                            long sportId = rubric.getIdParent();
                            if (sportId == 0)
                                sportId = rubric.getId();
                            result = CompetitionListPage.newInstance(pageType, sportId, currentMode, savedState);
                        } else {
                            result = RubricFragment.newInstance(rubric, currentMode, savedState);
                        }
                    } else if (pageType == RubricSport.Type.BIATHLON) {
                        // Biathlon has four choices: 3 the live page 2, 2 the competition list
                        // with sport id 0, 1 the total score, and anything else the rubric feed.
                        if (checkedIndex == 3) {
                            result = LivePage.newInstance(2, currentMode, savedState);
                        } else if (checkedIndex == 2) {
                            result = CompetitionListPage.newInstance(pageType, 0, currentMode, savedState);
                        } else if (checkedIndex == 1) {
                            result = BiathlonTotalScorePage.newInstance();
                        } else {
                            result = RubricFragment.newInstance(rubric, currentMode, savedState);
                        }
                    } else {
                        result = RubricFragment.newInstance(rubric, currentMode, savedState);
                    }
                }
                break;
        }

        // Pull-to-refresh pages are registered for UpdateManager; any other fragment clears the
        // entry so that an older one is not used for this position.
        if (result instanceof PullToRefreshBaseFragment) {
            updatableFragments.put(position, new WeakReference<PullToRefreshBaseFragment>((PullToRefreshBaseFragment)result));
        } else {
            updatableFragments.remove(position);
        }
        // Reports the visible page again, so UpdateManager receives the fragment just registered
        // when it is that page.
        setPosition(visiblePostion);

        return result;
    }

    @Override
    public int getCount() {
        switch (currentMode) {
            case LIVE:
                return 3;
            case GALLERIES:
            case STORY:
            case INFOGRAPHICS:
            case SEARCH:
            case INFO:
            case FAVORITE:
                return 1;
            default:
                return rubrics.size();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (currentMode) {
            case LIVE:
                return Strings.LIVE_INDICATOR_TITLES[position];
            case GALLERIES:
            case STORY:
                // GALLERIES and STORY titles come from rubrics shifted by galleriesDelta; a
                // position past the end has no title.
                if (position + galleriesDelta >= rubrics.size())
                    return null;
                return rubrics.get(position + galleriesDelta).getName();
            default:
                if (position >= rubrics.size())
                    return null;
                return rubrics.get(position).getName();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setPosition(int position) {
        if (currentMode == NEWS) {
            // In NEWS mode the bottom selector shows the visible rubric's type and its saved
            // index, so position must be valid in rubrics; other modes show the OTHER type at
            // index 0.
            main.updateBottomSelector(rubrics.get(position).getType(), getBottomSelectorIndex(position));
        } else {
            main.updateBottomSelector(RubricSport.Type.OTHER, 0);
        }
        visiblePostion = position;
        // HashMap.get gives null when the page has no pull-to-refresh fragment, and that null is
        // passed on.
        UpdateManager.INSTANCE.setFragment(updatableFragments.get(visiblePostion));
    }

    public void setBottomSelectorIndex(int index) {
        // The key uses the type's ordinal, so all rubrics of one type share an index; for example,
        // ordinal 1 is stored under BottomSelector1. The value takes effect only when getItem runs
        // again, such as after notifyDataSetChanged.
        String key = "BottomSelector" + rubrics.get(visiblePostion).getType().ordinal();
        savedState.putInt(key, index);
    }

    public int getBottomSelectorIndex(int pagePosition) {
        String key = "BottomSelector" + rubrics.get(pagePosition).getType().ordinal();
        // Types with nothing saved default to index 0, the rubric feed.
        return savedState.getInt(key, 0);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
