package ru.vellavio.mailsport.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.ctrl.SubscribeLayout;
import ru.vellavio.mailnews.managers.NewsBlocImgLoader;
import ru.vellavio.mailsport.beans.MatchLiveMsg;
import ru.vellavio.mailsport.constants.LiveStatus;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.vellavio.mailsport.widgets.SquareImage;
import ru.pelraro.sport.R;

/**
 * Live text broadcast of a match: one row per message, in the order of the list given (the parser
 * sorts it newest first). A row shows the time, the text and the message's icon when it has one.
 * Rows are not clickable.
 */
public class MatchLiveAdapter extends OptimizedBaseAdapter {

    private static class ViewHolder {
        public TextView time;
        public TextView text;
        public SquareImage img;
    }

    private ArrayList<MatchLiveMsg> data;
    private ViewGroup parent;

    public MatchLiveAdapter(Context context, SubscribeLayout.Subscriber subscriber) {
        super(context);
    }

    /**
     * @param msgs   messages to show; null shows no rows
     * @param status state of the match the messages belong to; the rows are the same in every
     *               state (a finished match keeps its broadcast)
     */
    public void setObjects(ArrayList<MatchLiveMsg> msgs, LiveStatus status) {
        this.data = msgs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Called from the base constructor too, before data is set.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).getNum();
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getViewType(int position) {
        return ViewFactory.VIEW_TYPE_MATCH_LIVE_ROW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The last parent is kept so onDestroy can free the icons of its rows.
        this.parent = parent;
        ViewHolder holder;
        if (convertView == null) {
            convertView = ViewFactory.createView(getInflater(), ViewFactory.VIEW_TYPE_MATCH_LIVE_ROW);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.img = (SquareImage) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MatchLiveMsg msg = data.get(position);
        holder.time.setText(msg.getTime());
        holder.text.setText(msg.getText());
        // Biathlon messages and messages without an event have no icon.
        if (TextUtils.isEmpty(msg.getImage())) {
            holder.img.resetImage();
            holder.img.setVisibility(View.GONE);
        } else {
            holder.img.setVisibility(View.VISIBLE);
            NewsBlocImgLoader.displayImageIfNeed(msg.getImage(), holder.img, 0);
        }
        return convertView;
    }

    public void onDestroy() {
        if (parent != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                Object tag = parent.getChildAt(i).getTag();
                if (tag instanceof ViewHolder) {
                    ((ViewHolder) tag).img.recycle();
                }
            }
        }
    }
}
