/*
 * Builds a settings list with four fixed rows (a header, an informer switch, a My Feed switch, a
 * second header) followed by one checkbox row per rubric. Rubric choices live in a set of rubric
 * ids. setObjects seeds that set from the saved My Feed rubrics, and getCheckedIdsAndName reads it
 * back. The adapter itself listens to the My Feed and rubric checkboxes: a null checkbox tag marks
 * the My Feed row and a RubricSport tag marks a rubric row. Toggling a top-level rubric cascades
 * to its children, and rubric checkboxes stay disabled while My Feed is off.
 */
package ru.vellavio.mailsport.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.vellavio.mailsport.widgets.SettingsItem;
import ru.pelraro.sport.R;

public class SettingsMyFeedAdapter extends OptimizedBaseAdapter implements CompoundButton.OnCheckedChangeListener {

    private List<RubricSport> data = Collections.emptyList();
    /**
     * Ids of ticked rubrics; each rubric row looks up membership here every time it is bound, so
     * this set alone decides what the rubric checkboxes show.
     */
    private HashSet<Long> checked = new HashSet<Long>();
    private AbsListView.LayoutParams itemParams;
    /**
     * Cached size of data, updated only in setObjects; getCount and every loop below use it rather
     * than data.size().
     */
    private int count = 0;
    /**
     * Gates the rubric rows: getView enables their checkboxes only while this is true.
     */
    private boolean myFeedChecked = false;
    private boolean informerChecked = true;

    public SettingsMyFeedAdapter(Context context) {
        super(context);
        itemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) context.getResources().getDimensionPixelSize(
                R.dimen.settings_item_height));
    }

    /**
     * Null is treated as an empty list. The checked set is reloaded from preferences only when the
     * new list is non-empty; with an empty list the previous ids are kept.
     */
    public void setObjects(ArrayList<RubricSport> data) {
        if (data == null) {
            this.data = Collections.emptyList();
        } else {
            this.data = data;
        }
        count = this.data.size();
        if (count != 0) {
            setCheckedIds(PrefManager.getInstance().getMyFeedRubrics().keySet());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Four fixed rows precede the rubrics, so rubric i sits at position i + 4; an empty list
        // still yields the four fixed rows.
        return count + 4;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getViewType(int position) {
        // Positions 0 and 3 are the header rows; every other position uses the checkbox item type.
        return (position == 0 || position == 3) ? 0 : 5;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be selected.
        return getViewType(position) != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A view is created from the position's type only when none is recycled; a recycled
            // view is reconfigured by the matching case below.
            convertView = ViewFactory.createView(getInflater(), getViewType(position));
        }

        switch (position) {
        case 0:
            ((TextView) convertView.findViewById(R.id.newsbloc_title)).setText(R.string.settingsMyFeedDelim_general);
            break;
        case 1: {

            SettingsItem item = (SettingsItem) convertView;
            item.setLayoutParams(itemParams);
            item.setTitle(R.string.settingsMyFeed_informers);
            item.setLeftPadding(false);
            item.setCheckBoxEnabled(true);
            // The informer row gets its own listener rather than the adapter, so its toggle only
            // updates informerChecked and never reaches the tag logic in onCheckedChanged.
            item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    informerChecked = isChecked;
                }
            });
            item.setChecked(informerChecked);
            break;
        }
        case 2: {
            SettingsItem item = (SettingsItem) convertView;
            item.setLayoutParams(itemParams);
            // A null tag is how onCheckedChanged recognises this row as the My Feed switch.
            item.setCheckBoxTag(null);
            item.setTitle(R.string.settingsMyFeed_myfeed);
            item.setLeftPadding(false);
            item.setCheckBoxEnabled(true);
            // Detaching the listener before setChecked keeps the programmatic update from reaching
            // onCheckedChanged, which would call notifyDataSetChanged again while the row is being
            // bound.
            item.setOnCheckedChangeListener(null);
            item.setChecked(myFeedChecked);
            item.setOnCheckedChangeListener(this);
            break;
        }
        case 3:
            ((TextView) convertView.findViewById(R.id.newsbloc_title)).setText(R.string.settingsMyFeedDelim_rubrics);
            break;
        default: {
            // Перенастраиваем View объект на конкретный RubricSport
            SettingsItem item = (SettingsItem) convertView;
            item.setLayoutParams(itemParams);
            // Offset by the four fixed rows: position 4 maps to data index 0.
            final RubricSport rubric = data.get(position - 4);
            item.setCheckBoxTag(rubric);
            // Rubrics with parent id 0 are top level and drawn without indent; child rubrics are
            // indented.
            if (rubric.getIdParent() == 0) {
                item.setLeftPadding(false);
            } else {
                item.setLeftPadding(true);
            }
            item.setTitle(rubric.getName());
            // Rubric checkboxes can be used only while My Feed is on.
            item.setCheckBoxEnabled(myFeedChecked);

            // Same detach and reattach as the My Feed row, so applying the stored state to a
            // recycled view is not recorded as a user change.
            item.setOnCheckedChangeListener(null);
            item.setChecked(checked.contains(rubric.getId()));
            item.setOnCheckedChangeListener(this);
            break;
        }
        }
        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag set in getView tells the rows apart: null is the My Feed switch, otherwise it is
        // the rubric bound to that row.
        RubricSport rubric = (RubricSport) buttonView.getTag();
        if (rubric == null) {
            checkMyFeed(isChecked);
        } else {
            if (isChecked) {
                checked.add(rubric.getId());
            } else {
                checked.remove(rubric.getId());
            }
            // A top-level rubric applies its new state to all its children; e.g. unticking parent
            // 10 with children 11 and 12 removes 10, 11 and 12.
            if (rubric.getIdParent() == 0) {
                checkGroup(rubric.getId(), isChecked);
            }
            // Unticking the last rubric also turns My Feed off, which in turn disables every
            // rubric checkbox.
            if (checked.isEmpty()) {
                checkMyFeed(false);
            }
        }
    }

    private void checkGroup(long parentId, boolean isChecked) {
        // Linear scan over the list that touches only direct children (idParent equal to
        // parentId); the refresh redraws them with their new state.
        for (int i = 0; i < count; i++) {
            if (data.get(i).getIdParent() == parentId) {
                if (isChecked) {
                    checked.add(data.get(i).getId());
                } else {
                    checked.remove(data.get(i).getId());
                }
            }
        }
        notifyDataSetChanged();
    }

    public void checkAll() {
        // Ticks every rubric in the list and switches My Feed on, so the rows become editable.
        for (int i = 0; i < count; i++) {
            checked.add(data.get(i).getId());
        }
        checkMyFeed(true);
    }

    public void uncheckAll() {
        checked.clear();
        checkMyFeed(false);
    }

    /**
     * Walks the list in order, so only checked ids that belong to the current data are returned,
     * each paired with its rubric name.
     */
    public HashMap<Long, String> getCheckedIdsAndName() {
        HashMap<Long, String> result = new HashMap<Long, String>(checked.size());
        for (int i = 0; i < count; i++) {
            if (checked.contains(data.get(i).getId())) {
                result.put(data.get(i).getId(), data.get(i).getName());
            }
        }
        return result;
    }

    /**
     * Keeps only saved ids that match a rubric in the current list; saved ids with no matching
     * rubric are dropped.
     */
    private void setCheckedIds(Set<Long> in) {
        checked.clear();
        for (int i = 0; i < count; i++) {
            if (in.contains(data.get(i).getId())) {
                checked.add(data.get(i).getId());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only sets the flag and redraws; the checked set is left alone.
     */
    public void checkMyFeed(boolean checked) {
        myFeedChecked = checked;
        notifyDataSetChanged();
    }

    public boolean isCheckedMyFeed() {
        return myFeedChecked;
    }

    public void checkInformer(boolean checked) {
        informerChecked = checked;
        notifyDataSetChanged();
    }

    public boolean isCheckedInformer() {
        return informerChecked;
    }

}
