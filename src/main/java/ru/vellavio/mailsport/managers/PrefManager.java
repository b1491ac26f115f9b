/*
 * Stores the sport app's preferences in the base class's SharedPreferences: the informer checked
 * flag and unchecked ids, subscribed matches, push settings, per-slot match push ids and sports,
 * and the last notification for each index. The static block installs this class as the base
 * INSTANCE, which getInstance casts back. initData loads the informer id list and checked flag
 * into fields, and the informer setters then keep those fields and storage in step. All other
 * values are read from storage on every call, and every write here is committed synchronously with
 * commit().
 */
package ru.vellavio.mailsport.managers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.vellavio.mailsport.beans.RubricSport.Type;
import ru.pelraro.contentapps.engine.managers.PrefManagerBase;
import ru.pelraro.mailnews.St.LongStr;
import ru.pelraro.sport.NotificationItem;

public class PrefManager extends PrefManagerBase {
	static private final String PREFS_PUSH_ENABLED = "push_enabled";
	static final String PREF_SUBSCRIBED_MATCHES = "pref_matches";
	static private final String PREFS_PUSH_RUBRICS = "push_rubrics";
	private static final String PREF_LAST_PUSH = "PREF_LAST_ARTICLE_PUSH";
	private static final String PREF_MATCH_PUSH_ID = "pref_match_push_id";
	private static final String PREF_MATCH_PUSH_SPORT = "pref_match_push_sport";
	
	static {
		INSTANCE = new PrefManager();
	}
	
	public static PrefManager getInstance() {
		return (PrefManager) INSTANCE;
	}
	
	/**
	 * In-memory copy of the unchecked informer ids, mirrored to the "informerIdsUnchecked" key; it
	 * starts empty, and its text is the default when that key is absent.
	 */
	private JSONArray informerIdsUnchecked = new JSONArray();
	/**
	 * Starts as true, and initData keeps that value when nothing is stored.
	 */
	private boolean informerHasChecked = true;

	@Override
	public void initData(Context context) {
		super.initData(context);

        try {
            // With no stored value, the default is the field's current text, an empty JSON array
            // on first load, so the result is an empty array.
            informerIdsUnchecked = new JSONArray(getSettings().getString("informerIdsUnchecked", informerIdsUnchecked.toString() ));
        } catch (JSONException e) {
            // Malformed stored text falls back to an empty list instead of failing initialisation.
            informerIdsUnchecked = new JSONArray();
        }
        informerHasChecked = getSettings().getBoolean("informerHasChecked", informerHasChecked);
	}

    public void setInformerHasChecked(boolean informerHasChecked) {
        // The field changes before the null check, so the flag is updated in memory even when
        // there is no preferences store to write to.
        this.informerHasChecked = informerHasChecked;

        if(getSettings() != null) {
            SharedPreferences.Editor edit = getSettings().edit();
            edit.putBoolean("informerHasChecked", this.informerHasChecked);
            edit.commit();
        }
    }
	
	public HashSet<Long> getInformerIdsUnchecked() {
		// Builds a new set on each call; entries that cannot be read as a long are skipped, so the
		// set can be smaller than the array, and duplicates collapse into one.
		int length = informerIdsUnchecked.length();
		HashSet<Long> res = new HashSet<Long>(length);
		for (int i = 0; i < length; i++)
			try {
				res.add(informerIdsUnchecked.getLong(i));
			} catch (JSONException e) {}
		
		return res;
	}

    public void setInformerIdsUnchecked(HashSet<Long> ids) {
        // Replaces the whole array with the set's contents, in the set's iteration order; the
        // stored text is rewritten only when a preferences store exists.
        informerIdsUnchecked = new JSONArray();
        Iterator<Long> iterator = ids.iterator();
        while (iterator.hasNext()) {
            informerIdsUnchecked.put(iterator.next());
        }

        if(getSettings() != null) {
            SharedPreferences.Editor edit = getSettings().edit();
            edit.putString("informerIdsUnchecked", this.informerIdsUnchecked.toString());
            edit.commit();
        }
    }
	
	public boolean hasSubscribeSettings() {
		// True as soon as the key has been written at all, even as an empty string, unlike
		// hasSubscribes, which needs a non-empty value.
		return getSettings().getString(PREF_SUBSCRIBED_MATCHES, null) != null;
	}
	public boolean hasSubscribedMatch(long matchId) {
		// An absent key is read as an empty string, so an unknown match reports false.
		LongStr settings = new LongStr(getSettings().getString(PREF_SUBSCRIBED_MATCHES, ""));
		return settings.has(matchId);
	}
	public void changeSubscribedMatch(long matchId, boolean subscribed) {
		// Reads, changes and rewrites the whole stored value on each call, so a single match
		// change costs a full write.
		LongStr settings = new LongStr(getSettings().getString(PREF_SUBSCRIBED_MATCHES, ""));
		if (subscribed)
			settings.add(matchId); else settings.remove(matchId);
		getSettings().edit().putString(PREF_SUBSCRIBED_MATCHES, settings.toString()).commit();
		
	}
	/**
	 * use wisely
	 */
	public void setSubscribes(String subscribes) {
		// Stores the text exactly as given, with no parsing, so it must already be in the form
		// LongStr reads.
		getSettings().edit().putString(PREF_SUBSCRIBED_MATCHES, subscribes).commit();
	}
	/**
	 * use wisely
	 */
	public void resetSubscribes() {
		// Writes an empty string instead of removing the key, so afterwards hasSubscribeSettings
		// stays true while hasSubscribes is false.
		getSettings().edit().putString(PREF_SUBSCRIBED_MATCHES, "").commit();
	}
	public boolean hasSubscribes() {
		return getSettings().getString(PREF_SUBSCRIBED_MATCHES, "").length() > 0;
	}
	//push
	public boolean isPushEnabled() {
		// Push counts as enabled when nothing has been stored.
		return getSettings().getBoolean(PREFS_PUSH_ENABLED, true);
	}
	public void setPushEnabled(boolean isEnabled) {
		getSettings().edit().putBoolean(PREFS_PUSH_ENABLED, isEnabled).commit();
	}
	public void setPushRubrics(String rubrics) {
		getSettings().edit().putString(PREFS_PUSH_RUBRICS, rubrics).commit();
	}
	public String getPushRubrics() {
		return getSettings().getString(PREFS_PUSH_RUBRICS, "");
	}
    public long getMatchPushID(int position) {
        LongStr settings = new LongStr(getSettings().getString(PREF_MATCH_PUSH_ID, ""));
        List<Long> spisok = settings.getLongList();
        // A slot past the end of the stored list reads as -1; with stored ids [5, 7], position 1
        // gives 7 and position 3 gives -1.
        Long res = (spisok.size() > position)? spisok.get(position) : -1;
        return res != null ? res : -1;
    }
    public void setMatchPushID(int position, long pushID) {
        LongStr settings = new LongStr(getSettings().getString(PREF_MATCH_PUSH_ID, ""));
        List<Long> spisok = settings.getLongList();
        while (spisok.size() <= position) spisok.add(-1L);
        spisok.set(position, pushID);
        settings = new LongStr(spisok);
        getSettings().edit().putString(PREF_MATCH_PUSH_ID, settings.toString()).commit();
    }
    public Type getMatchPushSport(int position) {
        LongStr settings = new LongStr(getSettings().getString(PREF_MATCH_PUSH_SPORT, ""));
        List<Long> spisok = settings.getLongList();
        // A position past the end yields OTHER's ordinal and so decodes to OTHER.
        Long res = (spisok.size() > position)? spisok.get(position) : (long)Type.OTHER.ordinal();
        // padded slots hold -1, which is not a valid ordinal
        return res != null && res >= 0 && res < Type.values().length ? Type.values()[(int) (long)res] : Type.OTHER;
    }
    public void setMatchPushSport(int position, Type sport) {
        LongStr settings = new LongStr(getSettings().getString(PREF_MATCH_PUSH_SPORT, ""));
        List<Long> spisok = settings.getLongList();
        while (spisok.size() <= position) spisok.add(-1L);
        // Saves the ordinal, so stored slots depend on the order of the Type constants; reordering
        // them changes what saved values decode to.
        spisok.set(position, (long)sport.ordinal());
        settings = new LongStr(spisok);
        getSettings().edit().putString(PREF_MATCH_PUSH_SPORT, settings.toString()).commit();
    }

	public void putLastNotificationItem(NotificationItem item) {
		// Index 0 is the slot that the one-argument put and get share.
		putLastNotificationItem(item, 0);
	}
	
	public void putLastNotificationItem(NotificationItem item, int index) {
		// Each index has its own key: the base key, an underscore, then the index.
		getSettings().edit().putString(PREF_LAST_PUSH+"_"+index, item.toJSON()).commit();
	}
	
	public NotificationItem getLastNotificationItem() {
		return getLastNotificationItem(0);
	}
	public NotificationItem getLastNotificationItem(int index) {
		String lastPush = getSettings().getString(PREF_LAST_PUSH+"_"+index, "");
		// A missing or empty entry returns null without trying to parse.
		if (lastPush.length() == 0) {
			return null;
		}
		return NotificationItem.fromJSON(lastPush);
	}
}
