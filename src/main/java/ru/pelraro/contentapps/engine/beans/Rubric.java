/*
 * Describes a row of the ORMLite table rubric, whose id is supplied by the caller rather than
 * generated, and holds an in-memory list of subrubrics that is not persisted. Children are
 * attached with addSubRubric or setSubRubrics. The count, hasSubRubric and getIdsAndName read that
 * list and need it to be non-null. getMain and getMyFeed build unsaved pseudo-rubrics with
 * negative ids under TOP_ID.
 */
package ru.pelraro.contentapps.engine.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

@DatabaseTable(tableName = "rubric")
public class Rubric implements Serializable  {

	private static final long	serialVersionUID = 2810987970738413309L;

	/**
	 * Negative ids for the two pseudo-rubrics built by getMyFeed and getMain.
	 */
	public static final long	MY_FEED_PAGE_ID = -2;
	public static final long	MAIN_PAGE_ID = -1;

	public static final long	MY_REGION_RUBRIC_ID	= 1000;
	public static final long	TOP_ID				= 0;

	@DatabaseField(columnName = "_id", id = true)
	private long				id;

	@DatabaseField(columnName = "idParent")
	private long				idParent;

	@DatabaseField(columnName = "type")
	private int				type;

	@DatabaseField(columnName = "name")
	private String			name;

	@DatabaseField(columnName = "nameRod")
	private String			nameRod;

	@DatabaseField(columnName = "feed_enabled")
	private boolean			feedEnabled;

	@DatabaseField(columnName = "number")
	private
	int							number;

	/**
	 * Not annotated, so ORMLite neither stores nor loads it; it stays null until a child is added
	 * or a list is set.
	 */
	private ArrayList<Rubric>	subRubrics;

	public boolean visible;

	private HashMap<Long,String>	idsAndName;



	public Rubric() {
	}

	public boolean isFeedEnabled() {
		return feedEnabled;
	}

	public void setFeedEnabled(boolean feedEnabled) {
		this.feedEnabled = feedEnabled;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getIdParent() {
		return idParent;
	}

	public void setIdParent(long idParent) {
		this.idParent = idParent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameRod() {
		return nameRod;
	}

	public void setNameRod(String nameRod) {
		this.nameRod = nameRod;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public ArrayList<Rubric> getSubRubrics() {
		return subRubrics;
	}

	public void setSubRubrics(ArrayList<Rubric> subRubrics) {
		this.subRubrics = subRubrics;
	}

	public void addSubRubric(Rubric subRubric) {
		if (this.subRubrics == null) {
			this.subRubrics = new ArrayList<Rubric>();
		}
		this.subRubrics.add(subRubric);
	}

	public int getSubRubricsCount() {
		return this.subRubrics.size();
	}

	/**
	 * The region rubric reports no children whatever its list holds, and the short-circuit means
	 * its list is never read. For any other rubric the list must be non-null.
	 */
	public boolean hasSubRubric() {
		return (this.id != MY_REGION_RUBRIC_ID) && !this.subRubrics.isEmpty();
	}

	public int getTypeInt() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Built on the first call and then cached, so children added later are missing from it.
	 * Example: rubric 5 with children 7 and 9 gives keys 5, 7 and 9 in a map sized 3. A child
	 * sharing an id overwrites the earlier name.
	 */
	public HashMap<Long, String> getIdsAndName() {
		if (null == idsAndName) {
			int subRubricsCount = this.subRubrics.size();
			this.idsAndName = new HashMap<Long, String>(subRubricsCount + 1);
			this.idsAndName.put(this.id, this.name);
			for (int i = 0; i < subRubricsCount; i++)
				this.idsAndName.put(this.subRubrics.get(i).getId(), this.subRubrics.get(i).getName());
		}
		return this.idsAndName;
	}


	public static Rubric getMain() {
		Rubric rubricMain = new Rubric();
		rubricMain.setId(Rubric.MAIN_PAGE_ID);
		rubricMain.setIdParent(Rubric.TOP_ID);
		rubricMain.setName("Главное");
		rubricMain.setNameRod("Главного");
		rubricMain.setNumber(0);
		return rubricMain;
	}

	/**
	 * Unlike getMain, this sets an empty child list, so the count returns 0 and hasSubRubric
	 * returns false for it.
	 */
	public static Rubric getMyFeed()
	{
		Rubric rubricMyFeed = new Rubric();
		rubricMyFeed.setId(MY_FEED_PAGE_ID);
		rubricMyFeed.setIdParent(Rubric.TOP_ID);
		rubricMyFeed.setName("Моя лента");
		rubricMyFeed.setNameRod("Моей ленты");
		rubricMyFeed.setNumber(0);
		rubricMyFeed.setSubRubrics(new ArrayList<Rubric>(0));
		return rubricMyFeed;
	}

}
