/*
 * Loads live-sport rows from DatabaseManager on a background task and gives them to subclasses as
 * one flat list of RowItem. update() cancels any running Loader and starts a new one. The Loader
 * reads football, hockey or biathlon beans, chosen by clazz and page, and turns them into header
 * and text rows. On finishing, it swaps the list in and calls notifyDataSetChanged. Subclasses
 * read rows through getData and getItem and decide how each row is drawn.
 */
package ru.vellavio.mailsport.adapters;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import ru.vellavio.mailsport.beans.InformerBiathlonBean;
import ru.vellavio.mailsport.beans.InformerFootballHockeyBean;
import ru.vellavio.mailsport.constants.LiveStatus;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.utils.Comparators;
import ru.vellavio.mailsport.utils.Converters;
import ru.vellavio.mailsport.utils.Utils;
import ru.pelraro.contentapps.engine.utils.SafeAsyncTask;

/**
 * General adapter for data from informers (news feeds). Supports background
 * loading.
 */
public abstract class LivePageListAdapter<T> extends OptimizedBaseAdapter {

    /**
     * Selects the loader branch by equals, so only the exact classes InformerFootballHockeyBean
     * and InformerBiathlonBean load anything.
     */
    private Class<? extends T> clazz;

    /**
     * With the football/hockey class, 0 loads football and 1 loads hockey; any other value loads
     * an empty list. The biathlon branch does not read it.
     */
    private int page;

    /**
     * The latest loader, kept so update can cancel it before starting another.
     */
    private LivePageListAdapter<T>.Loader loader;

    /**
     * Starts empty and is replaced as a whole by each finished load, never edited in place.
     */
    private List<LivePageListAdapter.RowItem> data = Collections.emptyList();

    /**
     * Create adapter class for informer news array
     * 
     * @param context
     *            this is used for layout inflater
     * @param clazz
     *            Class of informer news beans, should be of these: -
     *            {@link InformerFootballHockeyBean} - football & hockey. -
     *            {@link InformerBiathlonBean} - biathlon.
     * @param page
     *            data tab number: 0 - football, 1 - hockey
     */
    public LivePageListAdapter(Context context, Class<? extends T> clazz, int page) {
        super(context);
        this.page = page;
        this.clazz = clazz;
    }

    /** Get page number */
    protected int getPage() {
        return page;
    }

    protected List<LivePageListAdapter.RowItem> getData() {
        return data;
    }

    /**
     * Refresh data in background
     */
    public void update() {
        // Cancelling here, together with the isCancelled check in safeOnPostExecute, keeps an
        // older load that finishes late from overwriting newer data.
        if (loader != null) loader.cancel(true);
        loader = new LivePageListAdapter<T>.Loader();
        loader.execute();
    }

    @Override
    public LivePageListAdapter.RowItem getItem(int position) {
        List<LivePageListAdapter.RowItem> data = getData();
        // Positions past the end return null; the subclasses' trailing extra row lands here, e.g.
        // position 3 with 3 rows.
        return (data == null || data.size() <= position) ? null : getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        List<LivePageListAdapter.RowItem> data = getData();
        // Header rows never set id, so they report 0, as do positions past the end.
        return (data == null || data.size() <= position) ? 0 : getData().get(position).id;
    }

    /**
     * Single row data
     */
    protected static class RowItem {
        /**
         * DELIM_BIG heads a tournament or the biathlon list, DELIM_SMALL heads a day, and TEXT is
         * one match or race.
         */
        public enum Type {
            DELIM_BIG, DELIM_SMALL, TEXT
        }

        public LivePageListAdapter.RowItem.Type type;

        public String title;

        public String text1;

        /**
         * A Spanned, so scores can carry HTML styling; the biathlon branch wraps a plain date
         * string.
         */
        public Spanned text2;

        public String text3;

        public long id;
    }

    /**
     * background data loader class
     */
    private class Loader extends SafeAsyncTask<Void, Void, List<RowItem>> {

        @Override
        protected List<LivePageListAdapter.RowItem> doInBackground(Void... params) {
            try {
                if (page == 0 && clazz.equals(InformerFootballHockeyBean.class)) {
                    List<InformerFootballHockeyBean> footballData = DatabaseManager.getInstanceDatabaseManager().getInformerBeanFootball();
                    return createRowsForFootballHockey(footballData);
                } else if (page == 1 && clazz.equals(InformerFootballHockeyBean.class)) {
                    List<InformerFootballHockeyBean> hockeyData = DatabaseManager.getInstanceDatabaseManager().getInformerBeanHockey();
                    return createRowsForFootballHockey(hockeyData);
                } else if (clazz.equals(InformerBiathlonBean.class)) {
                    List<InformerBiathlonBean> biathlonData = DatabaseManager.getInstanceDatabaseManager().getInformerBeanBiathlon();
                    return createRowsForBiathlon(biathlonData);
                }
            } catch (Exception e) {}

            return Collections.emptyList();
        }

        /**
         * Get rows for football & hockey
         */
        private List<LivePageListAdapter.RowItem> createRowsForFootballHockey(List<InformerFootballHockeyBean> data) {
            if (Utils.isEmptyOrNull(data)) return Collections.emptyList();

            List<LivePageListAdapter.RowItem> res = new ArrayList<LivePageListAdapter.RowItem>();
            // The list from DatabaseManager is sorted in place. Headers below are added only when
            // a value differs from the previous bean's, so beans not next to each other after
            // sorting would get repeated headers.
            Collections.sort(data, Comparators.footballHockeyComparator);
            int size = data.size();
            int tournament = -1;
            long day = -1;
            LivePageListAdapter.RowItem row;
            GregorianCalendar gCal = new GregorianCalendar();
            for (int i = 0; i < size; i++) {
                InformerFootballHockeyBean tmp = data.get(i);
                // A new priorityInMain starts a header titled with that bean's competition.
                // Resetting day makes sure the first match under it gets a day header.
                if (tournament != tmp.getPriorityInMain()) {
                    tournament = tmp.getPriorityInMain();
                    row = new LivePageListAdapter.RowItem();
                    row.type = RowItem.Type.DELIM_BIG;
                    row.title = tmp.getCompetition();
                    res.add(row);
                    day = -1;
                }
                gCal.setTimeInMillis(tmp.getDate());
                // Days are told apart by day-of-year alone, in the device's default time zone.
                long cal = gCal.get(GregorianCalendar.DAY_OF_YEAR);
                if (day != cal) {
                    day = cal;
                    row = new LivePageListAdapter.RowItem();
                    row.type = RowItem.Type.DELIM_SMALL;
                    row.title = Converters.getInstanceConverters().toLiveDate(gCal);
                    res.add(row);
                }
                row = new LivePageListAdapter.RowItem();
                row.type = RowItem.Type.TEXT;
                row.text1 = tmp.getTeam1name();
                String score;
                // Cancelled matches show "-/-", matches shown by date show the short date, and all
                // others show the score in bold. Each string goes through Html.fromHtml.
                if (tmp.getStatus() == LiveStatus.CANCEL_SHOWN) score = "-/-";
                else if (tmp.getStatus() == LiveStatus.DATE_SHOWN) score = Converters.getInstanceConverters().toShortDate(tmp.getDate());
                else score = ("<b>").concat(tmp.getScore()).concat("</b>");

                row.text2 = Html.fromHtml(score);
                row.text3 = tmp.getTeam2name();
                row.id = tmp.getIMatchId();

                res.add(row);
            }
            return res;
        }

        /**
         * Get rows for biathlon.
         */
        private List<LivePageListAdapter.RowItem> createRowsForBiathlon(List<InformerBiathlonBean> data) {
            if (Utils.isEmptyOrNull(data)) return Collections.emptyList();
            List<LivePageListAdapter.RowItem> res = new ArrayList<LivePageListAdapter.RowItem>();

            // Biathlon gets a single untitled DELIM_BIG row before all races, so position 0 is
            // that header whenever there is data.
            LivePageListAdapter.RowItem row = new LivePageListAdapter.RowItem();
            row.type = RowItem.Type.DELIM_BIG;

            res.add(row);

            InformerBiathlonBean bean;
            int size = data.size();
            for (int i = 0; i < size; i++) {
                bean = data.get(i);

                row = new LivePageListAdapter.RowItem();
                row.type = RowItem.Type.TEXT;
                row.title = bean.getSubject();
                row.text1 = bean.getGender();
                // Wrapped in a SpannableString to fit the Spanned field; the biathlon adapter
                // joins it with text3 for display.
                row.text2 = new SpannableString(Utils.getDateString(bean.getDate()));
                row.text3 = bean.getDescr();
                row.id = bean.getIMatchId();

                res.add(row);
            }
            return res;
        }

        @Override
        protected void safeOnPostExecute(List<RowItem> result) {
            // A cancelled loader's result is dropped, so only the newest update replaces data.
            if (!isCancelled()) {
                data = result;
                notifyDataSetChanged();
            }
        }
    }
}
