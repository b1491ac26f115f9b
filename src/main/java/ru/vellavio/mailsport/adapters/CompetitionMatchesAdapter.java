/*
 * Shows a competition's matches grouped by day, with a separator row inserted before each run of
 * matches on a new day. setObjects rebuilds the internal list from the given matches. Rows are
 * told apart only by whether the score is null: separators have no score and carry the formatted
 * date in team1name. getView also remembers the last parent it received, so onDestroy can recycle
 * the team logo images of the rows still attached to it.
 */
package ru.vellavio.mailsport.adapters;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import ru.vellavio.mailnews.managers.NewsBlocImgLoader;
import ru.vellavio.mailsport.beans.CompetMatchesMatch;
import ru.vellavio.mailsport.constants.LiveStatus;
import ru.vellavio.mailsport.utils.Converters;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.vellavio.mailsport.widgets.SquareImage;
import ru.pelraro.sport.R;

public class CompetitionMatchesAdapter extends OptimizedBaseAdapter {
	
	/**
	 * Matches interleaved with day separators. It is created in the constructor and rebuilt on
	 * each setObjects.
	 */
	private ArrayList<CompetMatchesMatch> values;
	/**
	 * The last list view passed to getView, read only by onDestroy.
	 */
	private ViewGroup parent;
	
	public CompetitionMatchesAdapter(Context context) {
		super(context);
		values = new ArrayList<CompetMatchesMatch>();
	}
	
	public void setObjects(List<CompetMatchesMatch> values) {
		this.values.clear();
		if (values != null) {
			// -1 is never a day-of-year value, so the first match always gets a separator.
			long day = -1;
			GregorianCalendar cal = new GregorianCalendar();
			for(CompetMatchesMatch item:values) {				
				cal.setTimeInMillis(item.getDate());
				// Only the day of the year is compared, and only against the previous match.
				// Example: matches on days 100, 100 and 101 produce separator, match, match,
				// separator, match.
				long curDay = cal.get(Calendar.DAY_OF_YEAR);
				if (day != curDay) {
					day = curDay;
					// разделитель дня: матч без счёта, в имени первой команды - дата
					CompetMatchesMatch delim = new CompetMatchesMatch();
					// A null score is what marks this entry as a separator for getViewType.
					delim.setScore(null);
					delim.setTeam1name(Converters.getInstanceConverters().toLiveDate(cal));					
					this.values.add(delim);
				}
				this.values.add(item);
			}
		}
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// values is created in the constructor, so the null branch is not taken after
		// construction.
		return values == null ? 0 : values.size();
	}

	@Override
	public CompetMatchesMatch getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getMatchId();
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getViewType(int position) {
		// 18 - разделитель дня, 24 - матч
		return getItem(position).getScore() == null ?  18 : 24;
	}

	@Override
	public boolean isEnabled(int position) {
		// Separator rows are not clickable.
		return getViewType(position) == 24;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// Overwritten on every call, so onDestroy sees only the most recent parent.
		this.parent = parent;
		int viewType = getViewType(position);
        ViewHolder holder;
        if (convertView == null) {
        	convertView = ViewFactory.createView(getInflater(), viewType);
            holder = new ViewHolder();            
            holder.team1name = (TextView) convertView.findViewById(R.id.newsbloc_title);
            holder.team1logo = (SquareImage) convertView.findViewById(R.id.team1logo);
            holder.team2name = (TextView) convertView.findViewById(R.id.team2name);      
            holder.team2logo = (SquareImage) convertView.findViewById(R.id.team2logo);      
            holder.score = (TextView) convertView.findViewById(R.id.score);      
 
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CompetMatchesMatch item = getItem(position);
        
        // The holder setters skip views that a layout does not contain, so one holder type serves
        // both the separator and match layouts.
        holder.setTeam1name(item.getTeam1name());
        holder.setTeam2name(item.getTeam2name());
        if (viewType == 24) {
        	String score;
        	// Cancelled matches show -/-, date-only statuses show the short start date, and every
        	// other status shows the score in bold through Html.fromHtml.
        	if (item.getStatus() == LiveStatus.CANCEL_SHOWN) {
        		score = "-/-";
        	} else if (item.getStatus() == LiveStatus.DATE_SHOWN) {
        		score = Converters.getInstanceConverters().toShortDate(item.getDate());
        	} else {
        		score = "<b>" + item.getScore() + "</b>";
        	}        	
        	holder.setScore(Html.fromHtml(score));
        }
        
        if (viewType == 24) {
        	// Logos are loaded only for match rows.
        	NewsBlocImgLoader.displayImageIfNeed(item.getTeam1image(), holder.team1logo, 0);	
        	NewsBlocImgLoader.displayImageIfNeed(item.getTeam2image(), holder.team2logo, 0);
        }
 
        return convertView;
	}
	
	
	public void onDestroy() {
		if (parent != null) {
			// Only children currently attached to the parent are visited, so rows already detached
			// are not recycled here.
			for(int i = 0; i < parent.getChildCount(); i++) {
				ViewHolder holder = (ViewHolder) parent.getChildAt(i).getTag();
				if (holder != null) {
					// The null checks skip holders whose layout lacks logo views, such as
					// separator rows.
					if(holder.team1logo != null) holder.team1logo.recycle();
					if(holder.team2logo != null) holder.team2logo.recycle();
				}
			}
		}
	}
	
	private static class ViewHolder {
		public TextView team1name;
		public SquareImage team1logo;
		public TextView team2name;		
		public SquareImage team2logo;
		public TextView score;
		
		public void setTeam1name(String value) {
			if (team1name != null) team1name.setText(value);
		}

		public void setTeam2name(String value) {
			if (team2name != null) team2name.setText(value);
		}
		
		public void setScore(Spanned value) {
			if (score != null) score.setText(value);
		}
	}
	
}
