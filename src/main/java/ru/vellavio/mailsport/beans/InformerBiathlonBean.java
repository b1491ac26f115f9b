/*
 * OrmLite entity for table informerbeanb, one row per race keyed by raceId, that also serves as an
 * informer item through IInformerItemBean. setDate derives dateShort from date via Converters, so
 * dateShort only stays in step when the date goes through that setter. getIScore shows that short
 * date while the status is DATE_SHOWN and descr otherwise; getIDetail, getIAgendaId and
 * getIMatchId pass stored fields through.
 */
package ru.vellavio.mailsport.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.vellavio.mailsport.constants.LiveStatus;
import ru.vellavio.mailsport.interfaces.IInformerItemBean;
import ru.vellavio.mailsport.utils.Converters;

@DatabaseTable(tableName = "informerbeanb")
public class InformerBiathlonBean implements Serializable, IInformerItemBean{
	
	private static final long serialVersionUID = -5862537486339578863L;

	/**
	 * raceId is the primary key and is supplied by the caller, not generated.
	 */
	@DatabaseField(columnName = "raceid", id = true)
	private long raceId;

	@DatabaseField(columnName = "priority")
	private int priority;	

	@DatabaseField(columnName = "storedate")
	private long storeDate;	

	@DatabaseField(columnName = "date")
	private long date;

	/**
	 * dateShort is persisted, so loaded rows keep the text computed when they were saved.
	 */
	@DatabaseField(columnName = "dateshort")
	private String dateShort;

	@DatabaseField(columnName = "competition")
	private String competition;

	@DatabaseField(columnName = "gender")
	private String gender;

	@DatabaseField(columnName = "descr")
	private String descr;

	@DatabaseField(columnName = "subject")
	private String subject;

	@DatabaseField(columnName = "agendaId")
	private long agendaId;

	/**
	 * ENUM_INTEGER stores the constant's ordinal, so reordering LiveStatus constants changes what
	 * saved rows mean.
	 */
	@DatabaseField(columnName = "status", dataType = DataType.ENUM_INTEGER)
    private LiveStatus status;
	
	public long getRaceId() {
		return raceId;
	}
	public void setRaceId(long raceId) {
		this.raceId = raceId;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public long getStoreDate() {
		return storeDate;
	}
	public void setStoreDate(long storeDate) {
		this.storeDate = storeDate;
	}
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
		// Recomputed on every call, so a later change of date also updates the short form.
		this.dateShort = Converters.getInstanceConverters().toInformerDate(date);
	}
	public String getCompetition() {
		return competition;
	}
	public void setCompetition(String competition) {
		this.competition = competition;
	}
	public String getDescr() {
		return descr;
	}
	public void setDescr(String descr) {
		this.descr = descr;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public LiveStatus getStatus() {
		return status;
	}
	public void setStatus(LiveStatus status) {
		this.status = status;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public long getAgendaId() {
		return agendaId;
	}
	public void setAgendaId(long agendaId) {
		this.agendaId = agendaId;
	}

	@Override
	public String getIScore() {
		// A DATE_SHOWN race shows the converted date; any other status, null included, shows
		// descr.
		return status == LiveStatus.DATE_SHOWN ? dateShort : descr;
	}
	
	@Override
	public String getIDetail() {
		return subject;
	}
	
	@Override
	public InformerItemType getIType() {
		return InformerItemType.BIATHLON;
	}

	@Override
	public long getIAgendaId() {
		return agendaId;
	}

	@Override
	public long getIMatchId() {
		// The race id serves as the match id for the informer.
		return raceId;
	}
}
