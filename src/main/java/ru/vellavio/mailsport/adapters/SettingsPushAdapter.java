/*
 * Builds the push settings list: a header, a row for live subscriptions, a news push switch, a
 * second header, then one checkbox row per rubric. The constructor reads the news push flag and
 * whether live subscriptions exist from PrefManager, and setObjects seeds the checked rubric ids
 * from the stored push rubrics. Rubric checkboxes report to the adapter through onCheckedChanged,
 * which cascades top-level rubrics to their children and turns news push on whenever a rubric is
 * ticked. The live row opens a confirmation dialog that unsubscribes from all live events and then
 * redraws the row.
 */
package ru.vellavio.mailsport.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.loaders.SharedLoaders;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.vellavio.mailsport.widgets.SettingsItem;
import ru.pelraro.ctrl.CustomProgress;
import ru.pelraro.mailnews.St;
import ru.pelraro.sport.R;

public class SettingsPushAdapter extends OptimizedBaseAdapter implements CompoundButton.OnCheckedChangeListener {

    private List<RubricSport> data = Collections.emptyList();
    /**
     * Ids of ticked rubrics, looked up each time a rubric row is bound.
     */
    private HashSet<Long> checked = new HashSet<Long>();
    private AbsListView.LayoutParams itemParams;
    private int count = 0;
    private boolean newsChecked = true;
    /**
     * Package-visible. It decides both the view type and the content of position 1, and it is
     * reread from PrefManager after unsubscribing.
     */
    boolean hasSubscribes = true;

    public SettingsPushAdapter(Context context) {
        super(context);
        itemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) context.getResources().getDimensionPixelSize(
                R.dimen.settings_item_height));
        newsChecked = PrefManager.getInstance().isPushEnabled();
        hasSubscribes = PrefManager.getInstance().hasSubscribes();
    }

    /**
     * Null becomes an empty list. When the list is non-empty, the stored push rubrics are turned
     * into a list of ids through St.LongStr and filtered against the new data.
     */
    public void setObjects(ArrayList<RubricSport> data) {
        if (data == null) {
            this.data = Collections.emptyList();
        } else {
            this.data = data;
        }
        count = this.data.size();
        if (count != 0) {
            setCheckedIds(new St.LongStr(PrefManager.getInstance().getPushRubrics()).getLongList());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Four fixed rows come before the rubrics, so rubric i is at position i + 4; an empty list
        // still shows the four fixed rows.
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
        return 3;
    }

    @Override
    public int getViewType(int position) {
        // Headers sit at 0 and 3. Position 1 uses a separate type when there are no live
        // subscriptions, so that row switches layout after unsubscribing; all other rows share the
        // checkbox item type.
        if (position == 0 || position == 3) {
            return 0;
        } else if (position == 1 && !hasSubscribes) {
            return 14;
        } else {
            return 5;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return getViewType(position) != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {   	
        if (convertView == null) {
            convertView = ViewFactory.createView(getInflater(), getViewType(position));
        }

        if (position == 0) {
            ((TextView) convertView.findViewById(R.id.newsbloc_title)).setText(R.string.settingsPush_general);
        } else if (position == 1) {
            // Without subscriptions nothing is configured, and the view created for that type is
            // returned as is.
            if (hasSubscribes) {
                // У пользователя имеются подписки на Лайвы
                SettingsItem item = (SettingsItem) convertView;
                item.setLayoutParams(itemParams);
                item.setCheckBoxTag(null);
                item.setTitle(R.string.settingsPush_live);
                item.setLeftPadding(false);
                // The live row has no checkbox and acts on click instead. Rows from 2 on share
                // this view type and may receive this view recycled, so they restore the checkbox
                // and clear the click listener.
                item.setHasCheckbox(false);
                item.setCheckBoxEnabled(false);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        St.YesNoDialog(getContext(), getContext().getString(R.string.settingsPush_liveUnsubscribe), null, new St.UniObserver() {
                            @Override
                            public int OnObserver(Object param1, Object param2) {
                                // Only a dialog result of -1 goes on to unsubscribe; any other
                                // result leaves subscriptions untouched.
                                if ((Integer) param1 == -1) {
                                	// Declared final so the completion callback can dismiss it.
                                	final CustomProgress prog = new CustomProgress(getContext());
                                	prog.show();
                                    // отменяем подписки
                                    SharedLoaders.pushUnsubscribeAll(new St.UniObserver() {
                                        @Override
                                        public int OnObserver(Object param1, Object param2) {
                                        	prog.dismiss();
                                            // The flag is reread from PrefManager rather than
                                            // forced to false. The refresh then rebinds position 1
                                            // with the view type that matches the new value.
                                            hasSubscribes = PrefManager.getInstance().hasSubscribes();
                                            notifyDataSetChanged();
                                            return 0;
                                        }
                                    });
                                }
                                return 0;
                            }
                        });
                    }
                });
            }
        } else if (position == 2) {
            SettingsItem item = (SettingsItem) convertView;
            item.setLayoutParams(itemParams);
            item.setTitle(R.string.settingsPush_news);
            // Clears the click handler and clickability that a recycled live-row view may carry.
            item.setOnClickListener(null);
            item.setClickable(false);
            item.setLeftPadding(false);
            item.setHasCheckbox(true);
            item.setCheckBoxEnabled(true);
            // Has its own listener, so news toggles never reach the adapter's rubric logic; each
            // toggle stores the value and redraws.
            item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    newsChecked = isChecked;
                    notifyDataSetChanged();
                }
            });
            item.setChecked(newsChecked);
        } else if (position == 3) {
            ((TextView) convertView.findViewById(R.id.newsbloc_title)).setText(R.string.settingsMyFeedDelim_rubrics);
        } else {
            // Перенастраиваем View объект на конкретный RubricSport
            SettingsItem item = (SettingsItem) convertView;
            item.setLayoutParams(itemParams);
            // Offset by the four fixed rows: position 4 is data index 0.
            final RubricSport rubric = data.get(position - 4);
            item.setCheckBoxTag(rubric);
            if (rubric.getIdParent() == 0) {
                item.setLeftPadding(false);
            } else {
                item.setLeftPadding(true);
            }
            item.setTitle(rubric.getName());
            item.setOnClickListener(null);
            item.setClickable(false);
            // Unlike the My Feed screen, rubric checkboxes stay enabled whatever the news switch
            // says.
            item.setCheckBoxEnabled(true);
            item.setHasCheckbox(true);

            // The listener is detached while the stored state is applied, so updating a recycled
            // view is not recorded as a user change.
            item.setOnCheckedChangeListener(null);
            item.setChecked(checked.contains(rubric.getId()));
	            item.setOnCheckedChangeListener(this);
        }

        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        RubricSport rubric = (RubricSport) buttonView.getTag();
        // The adapter is registered only on rubric rows; a null tag is ignored.
        if (rubric != null) {
            if (isChecked) {
                checked.add(rubric.getId());
            } else {
                checked.remove(rubric.getId());
            }
            // Top-level rubrics (parent id 0) push the same state to their direct children.
            if (rubric.getIdParent() == 0) {
                checkGroup(rubric.getId(), isChecked);
            }
            // Ticking any rubric switches news push on; unticking, even of the last rubric, leaves
            // it as it is.
            if (isChecked) {
                if (!isNewsChecked()) {
                    checkNews(true);
                }
            }
        }
    }

    private void checkGroup(long parentId, boolean isChecked) {
        // Scans the whole list for direct children of parentId, then redraws so their checkboxes
        // show the new state.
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

    /**
     * Ticks every rubric in the list and turns news push on.
     */
    public void checkAll() {
        for (int i = 0; i < count; i++) {
            checked.add(data.get(i).getId());
        }
        checkNews(true);
    }

    /**
     * Clears every rubric and turns news push off.
     */
    public void uncheckAll() {
        checked.clear();
        checkNews(false);
    }

    /**
     * Returns the checked ids that are still in the current list, in list order, mapped to rubric
     * names.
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
     * Keeps only the stored ids that match a rubric in the current list.
     */
    private void setCheckedIds(Collection<Long> in) {
        checked.clear();
        for (int i = 0; i < count; i++) {
            if (in.contains(data.get(i).getId())) {
                checked.add(data.get(i).getId());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only sets the flag and redraws; the checked rubrics are left alone.
     */
    public void checkNews(boolean checked) {
        newsChecked = checked;
        notifyDataSetChanged();
    }

    public boolean isNewsChecked() {
        return newsChecked;
    }

}
