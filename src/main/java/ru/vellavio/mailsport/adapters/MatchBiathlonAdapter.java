/*
 * Presents a biathlon match as a list with one row that holds the whole match layout: header
 * texts, a subscribe container and an inner list. The row exists only after setHeight has given a
 * non-zero height. getView inflates the row anew each time and rebinds the widget fields to the
 * newest row. setMatchData stores the match, passes it to the inner adapters already created and
 * refreshes the header. setCheckedListAdapter switches the inner list between live messages and
 * results, and each adapter is made on first use.
 */
package ru.vellavio.mailsport.adapters;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ru.vellavio.mailsport.MatchPage;
import ru.vellavio.mailsport.beans.MatchBiathlon;
import ru.vellavio.mailsport.constants.LiveStatus;
import ru.pelraro.ctrl.SubscribeLayout;
import ru.pelraro.sport.R;

public class MatchBiathlonAdapter extends AbstractMatchAdapter {
    private ListView bottomList;
    private TextView title;
    private TextView statusDescr;
    private TextView gender;
    private TextView competitionName;
    ViewGroup subscriberContainer;

    private MatchBiathlon data;
    private AbsListView.LayoutParams itemParams;
    /**
     * 0 until setHeight runs; getCount reports no rows while it stays 0.
     */
    private int height = 0;
    private MatchBiathlonResultAdapter resultAdapter;
    private MatchLiveAdapter liveAdapter;
    /**
     * 1 selects results; any other value selects the live messages.
     */
    private int currentAdapterIndex = 0;

    public MatchBiathlonAdapter(Context context, SubscribeLayout.Subscriber sub) {
        super(context, sub);
    }

    @Override
    public void setHeight(int headerHeight) {
        this.height = headerHeight;
        // The row is 3 pixels shorter than the given header height, so 400 gives 397.
        this.itemParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight - 3);
        notifyDataSetChanged();
    }

    @Override
    public void setMatchData(Message m) {
        data = (MatchBiathlon) m.obj;
        setObjectsToAllAdapters(data);
        // setWidgets writes to the header views, so getView must have bound them before match data
        // arrives.
        setWidgets();
        super.setMatchData(m);
        // A finished match disables subscribing and hides its container unless
        // MatchPage.forceShowSubscribeButton is set.
        if (data.getStatus() == LiveStatus.MATCH_END && !MatchPage.forceShowSubscribeButton){
            subscriber.setCanSubscribe(false);
            subscriberContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return height == 0 ? 0 : 1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public void setCheckedListAdapter(int checkedIndex) {
        this.currentAdapterIndex = checkedIndex;
        bottomList.setAdapter(getAdapter(currentAdapterIndex));
    }

    private BaseAdapter getAdapter(int type) {
        OptimizedBaseAdapter adapter;
        switch (type) {
            case 1:
                // Created on first use with the current results; later updates reach it through
                // setObjectsToAllAdapters.
                if (resultAdapter == null) {
                    resultAdapter = new MatchBiathlonResultAdapter(getContext());
                    resultAdapter.setObjects(data == null ? null : data.getResults());
                }
                adapter = resultAdapter;
                break;
            default:
                if (liveAdapter == null) {
                    liveAdapter = new MatchLiveAdapter(getContext(), subscriber);
                    setDataToLiveAdapter();
                }
                adapter = liveAdapter;
                break;
        }
        return adapter;
    }

    void setDataToLiveAdapter() {
        if (liveAdapter != null) {
            if (data == null) {
                // Without data the live adapter is cleared with nulls.
                liveAdapter.setObjects(null, null);
            } else {
                liveAdapter.setObjects(data.getLiveMsg(), data.getStatus());
            }
        }
    }

    private void setObjectsToAllAdapters(MatchBiathlon data) {
        setDataToLiveAdapter();
        if (resultAdapter != null) {
            resultAdapter.setObjects(data == null ? null : data.getResults());
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The row is inflated fresh and ignores the recycled view, so the widget fields always
        // point at the last row built.
        View result = getInflater().inflate(R.layout.match_biathlon_fragment, viewGroup, false);
        result.setLayoutParams(itemParams);
        initWidgets(result);
        setWidgets();
        return result;
    }

    private void initWidgets(View view) {
        title = (TextView) view.findViewById(R.id.title);
        statusDescr = (TextView) view.findViewById(R.id.status);
        gender = (TextView) view.findViewById(R.id.gender);
        competitionName = (TextView) view.findViewById(R.id.competition_name);
        subscriberContainer = (ViewGroup) view.findViewById(R.id.subscriber_container);
        bottomList = (ListView) view.findViewById(R.id.list);
        // The inner list gets the adapter chosen by the last selected index, and the same adapter
        // is reused across rebuilt rows.
        bottomList.setAdapter(getAdapter(currentAdapterIndex));
    }

    private void setWidgets() {
        if (data != null) {
            gender.setText(data.getGender());
            competitionName.setText(data.getName());
            title.setText(data.getTitle());
            statusDescr.setText(data.getStateDescr());
        }
    }

    @Override
    public long getMatchDate() {
        // Without data the date is 0 and the title is empty.
        return data != null ? data.getDate() : 0;
    }

    @Override
    public String getMatchTitle() {
        return data != null ? data.getName() : "";
    }

    @Override
    public void onRotate() {}

    @Override
    public void onDestroy() {
        // Only the live adapter is told to stop, and it exists only once the live list has been
        // shown.
        if (liveAdapter != null) {
            liveAdapter.onDestroy();
        }
    }

    @Override
    public void onMinimizeHeader(boolean minimize) {
    }

    @Override
    public ViewGroup getSubscribeLayoutContainer() {
        return subscriberContainer;
    }
}
