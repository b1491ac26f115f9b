/*
 * Singleton data-access layer that stores downloaded sports data in two ORMLite databases, reached
 * through the inner and outer helpers that init hands to the base class's init. Writers save data
 * in one of three ways: a single-row upsert by id, a batch of upserts, or a transaction that
 * deletes the old rows for a key and then inserts the new ones. Readers query by id, by a column
 * value, or by the "current" and "currentTour" flags that the writers keep up to date. The delete
 * methods prune rows older than DB.DELETE_CACHE_TIME_MS. Match pruning first reads favourite item
 * ids from the inner database and keeps those matches in the outer one.
 */
package ru.vellavio.mailsport.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import ru.vellavio.mailsport.beans.BiathlonOverall;
import ru.vellavio.mailsport.beans.BiathlonRace;
import ru.vellavio.mailsport.beans.CompetMatchesBean;
import ru.vellavio.mailsport.beans.CompetTableBean;
import ru.vellavio.mailsport.beans.Competition;
import ru.vellavio.mailsport.beans.FavBlocSport;
import ru.vellavio.mailsport.beans.InformerBiathlonBean;
import ru.vellavio.mailsport.beans.InformerFootballHockeyBean;
import ru.vellavio.mailsport.beans.InformerSettingsBean;
import ru.vellavio.mailsport.beans.Locality;
import ru.vellavio.mailsport.beans.MatchBiathlon;
import ru.vellavio.mailsport.beans.MatchFootball;
import ru.vellavio.mailsport.beans.MatchHockey;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.constants.DB;
import ru.vellavio.mailsport.interfaces.IInformerItemBean;
import ru.pelraro.contentapps.engine.beans.FavBloc;
import ru.pelraro.contentapps.engine.beans.Rubric;
import ru.pelraro.contentapps.engine.managers.db.DatabaseManagerBase;

public class DatabaseManager extends DatabaseManagerBase {
	/**
	 * Casts the base class's shared instance. The cast holds because the static initializer below
	 * installs a DatabaseManager as INSTANCE.
	 */
	public static DatabaseManager getInstanceDatabaseManager() {
        return (DatabaseManager) getInstance();
    }

    static {
        // Runs once when the class is loaded, so INSTANCE is already set before any caller reaches
        // getInstanceDatabaseManager.
        INSTANCE = new DatabaseManager();
    }

    /**
     * Builds both helpers from the same context and passes them to the base init. Every later
     * getInnerDatabaseHelper and getOuterDatabaseHelper call relies on this.
     */
    public void init(Context context) {
        init(context, new InnerDatabaseHelper(context), new OuterDatabaseHelper(context));
    }

    //------- MATCH  -----------

    public void addMatchFootball(MatchFootball data) throws Exception {
        // createOrUpdate decides by primary key: it inserts a new match or overwrites the stored
        // row with the same id, so saving a match again replaces it.
        Dao<MatchFootball, Long> dao = getOuterDatabaseHelper().getDaoFor(MatchFootball.class);
        dao.createOrUpdate(data);
    }

    public MatchFootball getMatchFootball(Long matchId) throws Exception {
        Dao<MatchFootball, Long> dao = getOuterDatabaseHelper().getDaoFor(MatchFootball.class);
        // queryForId returns null when no row has this id, so callers must handle a match that is
        // not cached.
        return dao.queryForId(matchId);
    }

    public void addMatchHockey(MatchHockey data) throws Exception {
        // Same upsert-by-id pattern as football, but on the hockey table in the outer database.
        Dao<MatchHockey, Long> dao = getOuterDatabaseHelper().getDaoFor(MatchHockey.class);
        dao.createOrUpdate(data);
    }

    public MatchHockey getMatchHockey(Long matchId) throws Exception {
        Dao<MatchHockey, Long> dao = getOuterDatabaseHelper().getDaoFor(MatchHockey.class);
        return dao.queryForId(matchId);
    }

    public void addMatchBiathlon(MatchBiathlon data) throws Exception {
        // Same upsert-by-id pattern, on the biathlon match table.
        Dao<MatchBiathlon, Long> dao = getOuterDatabaseHelper().getDaoFor(MatchBiathlon.class);
        dao.createOrUpdate(data);
    }

    public MatchBiathlon getMatchBiathlon(Long matchId) throws Exception {
        Dao<MatchBiathlon, Long> dao = getOuterDatabaseHelper().getDaoFor(MatchBiathlon.class);
        return dao.queryForId(matchId);
    }

    //----- locality ----------------

    public void addLocality(final List<Locality> data) throws Exception {
        // A null or empty list is a no-op: nothing is deleted and nothing is written.
        if (data != null) {
            final int size = data.size();
            if (size != 0) {
                final Dao<Locality, Long> dao = getOuterDatabaseHelper().getDaoFor(Locality.class);
                // callBatchTasks runs all the upserts as one batch. Each item is still a
                // createOrUpdate, so if two items share an id, the later one in the list wins.
                dao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (int i = 0; i < size; i++) {
                            dao.createOrUpdate(data.get(i));
                        }
                        return null;
                    }
                });

            }
        }
    }

    public List<Locality> getLocality(Long parentId) throws Exception {
        // Returns the children stored under the given parent id, or an empty list if there are
        // none.
        return getOuterDatabaseHelper().getDaoFor(Locality.class).queryForEq("parentid", parentId);
    }

  	//----- INFORMER -----------

    public void addInformerBean(final List<IInformerItemBean> data) throws Exception {
        // A null or empty list leaves the informer tables untouched. Only a non-empty list
        // replaces their contents.
        if (data != null) {
            final int size = data.size();
            if (size != 0) {
                final Dao<InformerFootballHockeyBean, Long> daoFH = getInnerDatabaseHelper().getDaoFor(InformerFootballHockeyBean.class);
                final Dao<InformerBiathlonBean, Long> daoB = getInnerDatabaseHelper().getDaoFor(InformerBiathlonBean.class);
                // Wrapped in a transaction so that clearing and refilling the tables succeed or
                // fail together. If a create throws, the rollback keeps the previous informer
                // rows.
                TransactionManager.callInTransaction(getInnerDatabaseHelper().getConnectionSource(), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // Both tables are cleared first, so after this call they hold exactly the
                        // items of this list and nothing from earlier calls.
                        TableUtils.clearTable(getInnerDatabaseHelper().getConnectionSource(), InformerFootballHockeyBean.class);
                        TableUtils.clearTable(getInnerDatabaseHelper().getConnectionSource(), InformerBiathlonBean.class);
                        for (int i = 0; i < size; i++) {
                            IInformerItemBean item = data.get(i);
                            // Any item that is not a football/hockey bean is cast to the biathlon
                            // bean. A different IInformerItemBean implementation would throw
                            // ClassCastException and roll the whole transaction back.
                            if (item instanceof InformerFootballHockeyBean) {
                                daoFH.create((InformerFootballHockeyBean) item);
                            } else {
                                daoB.create((InformerBiathlonBean) item);
                            }
                        }
                        return null;
                    }
                });
            }
        }

    }

    /**
     * Returns football/hockey rows first, then biathlon rows, each in the order the database
     * returns them. Rows whose agendaId is in unchecked are left out of both.
     */
    public List<IInformerItemBean> getAllInformerBeanShuffled(HashSet<Long> unchecked) throws Exception {
        List<IInformerItemBean> result = new ArrayList<>();
        Dao<InformerFootballHockeyBean, Long> daoFH = getInnerDatabaseHelper().getDaoFor(InformerFootballHockeyBean.class);
        QueryBuilder<InformerFootballHockeyBean, Long> builderFH = daoFH.queryBuilder();
        Where<InformerFootballHockeyBean, Long> whereFH = builderFH.where();
        // notIn on agendaId filters out the agendas listed in unchecked.
        whereFH.notIn("agendaId", unchecked);
        result.addAll(daoFH.query(builderFH.prepare()));
        Dao<InformerBiathlonBean, Long> daoB = getInnerDatabaseHelper().getDaoFor(InformerBiathlonBean.class);
        QueryBuilder<InformerBiathlonBean, Long> builderB = daoB.queryBuilder();
        Where<InformerBiathlonBean, Long> whereB = builderB.where();
        whereB.notIn("agendaId", unchecked);
        result.addAll(daoB.query(builderB.prepare()));
        return result;
    }

    /**
     * Football and hockey share one table, split by the isfootball column. This method returns the
     * true side.
     */
    public List<InformerFootballHockeyBean> getInformerBeanFootball() throws Exception {
        Dao<InformerFootballHockeyBean, Long> daoFH = getInnerDatabaseHelper().getDaoFor(InformerFootballHockeyBean.class);
        QueryBuilder<InformerFootballHockeyBean, Long> builder = daoFH.queryBuilder();
        Where<InformerFootballHockeyBean, Long> where = builder.where();
        where.eq("isfootball", true);
        return daoFH.query(builder.prepare());
    }

    /**
     * The false side of the isfootball split on the shared table, that is, the non-football rows.
     */
    public List<InformerFootballHockeyBean> getInformerBeanHockey() throws Exception {
        Dao<InformerFootballHockeyBean, Long> daoFH = getInnerDatabaseHelper().getDaoFor(InformerFootballHockeyBean.class);
        QueryBuilder<InformerFootballHockeyBean, Long> builder = daoFH.queryBuilder();
        Where<InformerFootballHockeyBean, Long> where = builder.where();
        where.eq("isfootball", false);
        return daoFH.query(builder.prepare());
    }

    public List<InformerBiathlonBean> getInformerBeanBiathlon() throws Exception {
        Dao<InformerBiathlonBean, Long> daoB = getInnerDatabaseHelper().getDaoFor(InformerBiathlonBean.class);
        QueryBuilder<InformerBiathlonBean, Long> builder = daoB.queryBuilder();
        // Sorted ascending by priority, so the lowest priority value comes first.
        builder.orderBy("priority", true);
        return daoB.query(builder.prepare());
    }

    //--------- FAVorites -------------

    public void deleteFavBloc(long itemId, FavBlocSport.Type itemType) throws Exception {
        // Favourites store their item type as the enum ordinal. Reordering the constants of
        // FavBlocSport.Type would change what existing stored rows mean.
        deleteFavBloc(itemId, itemType.ordinal());
    }

    public Dao<FavBloc, Long> getFavBlocDaoSport() throws SQLException {
        // Exposes the raw FavBloc DAO of the inner database so callers can run their own favourite
        // queries.
        return getInnerDatabaseHelper().getDaoFor(FavBloc.class);
    }

    //-----отдельно для информера -----------

    public void addInformerSettingsBean(final InformerSettingsBean data) throws Exception {
        // Keeps the settings table at a single row. A null argument is ignored and leaves the
        // stored settings in place.
        if (data != null) {
            final Dao<InformerSettingsBean, Long> dao = getInnerDatabaseHelper().getDaoFor(InformerSettingsBean.class);
            TransactionManager.callInTransaction(getInnerDatabaseHelper().getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    TableUtils.clearTable(getInnerDatabaseHelper().getConnectionSource(), InformerSettingsBean.class);
                    // The caller's object is given id 0 before it is inserted.
                    // getInformerSettingsBean reads that same id back.
                    data.setId(0L);
                    dao.create(data);
                    return null;
                }
            });
        }
    }

 	//----- competitions  ----------------

    public void addCompetitions(final List<Competition> data) throws Exception {
        // Replaces the stored competitions of one sport type in a transaction. A null or empty
        // list does nothing.
        if (data != null) {
            final int size = data.size();
            if (size != 0) {
                final Dao<Competition, Long> dao = getInnerDatabaseHelper().getDaoFor(Competition.class);
                TransactionManager.callInTransaction(getInnerDatabaseHelper().getConnectionSource(), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // Only the first item's type decides what gets deleted. For example, a
                        // list of hockey competitions deletes all stored hockey rows and then
                        // inserts the list. Items of any other type in the same list are inserted
                        // without their old rows being removed.
                        RubricSport.Type type = data.get(0).getType();
                        DeleteBuilder<Competition, Long> deleteBuilder = dao.deleteBuilder();
                        Where<Competition, Long> whereDelete = deleteBuilder.where();
                        whereDelete.eq("type", type);
                        dao.delete(deleteBuilder.prepare());
                        for (int i = 0; i < size; i++) {
                            dao.create(data.get(i));
                        }
                        return null;
                    }
                });
            }
        }
    }

    public List<Competition> getCompetitions(RubricSport.Type type) throws SQLException {
        // Returns all competitions of the given type, in the form left by the last addCompetitions
        // for that type.
        return getInnerDatabaseHelper().getDaoFor(Competition.class).queryForEq("type", type);
    }


    //----- biathlonRace  ----------------

    public void addBiathlonRaces(final List<BiathlonRace> data) throws Exception{
        if (data != null) {
            final int size = data.size();
            if (size != 0) {
                final Dao<BiathlonRace, Long> dao = getInnerDatabaseHelper().getDaoFor(BiathlonRace.class);
                TransactionManager.callInTransaction(getInnerDatabaseHelper().getConnectionSource(), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // Replacement is keyed on the first race's stageId. All stored races of
                        // that stage are removed, then every race in the list is inserted.
                        long stageId = data.get(0).getStageId();
                        DeleteBuilder<BiathlonRace, Long> deleteBuilder = dao.deleteBuilder();
                        Where<BiathlonRace, Long> whereDelete = deleteBuilder.where();
                        whereDelete.eq("stageId", stageId);
                        dao.delete(deleteBuilder.prepare());
                        for (int i = 0; i < size; i++)
                            dao.create(data.get(i));
                        return null;
                    }
                });
            }
        }
    }

    public List<BiathlonRace> getBiathlonRaces(long stageId) throws SQLException {
        Dao<BiathlonRace, Long> dao = getInnerDatabaseHelper().getDaoFor(BiathlonRace.class);
        // Returns the races saved under this stage, or an empty list if there are none.
        return dao.queryForEq("stageId", stageId);
    }

    //----- competTable  ----------------

    public void addCompetTable(final CompetTableBean data) throws Exception{
        // Stores one table for an (agendaId, compId, stageId) key inside a transaction on the
        // outer database. At most one row per key remains after the call.
        if (data != null) {
        	final Dao<CompetTableBean, Long> dao = getOuterDatabaseHelper().getDaoFor(CompetTableBean.class);
            TransactionManager.callInTransaction(getOuterDatabaseHelper().getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                	long agendaId = data.getAgendaId();
                	long compId = data.getCompetitionId();
                	long stageId = data.getStageId();
                    DeleteBuilder<CompetTableBean, Long> deleteBuilder = dao.deleteBuilder();
                    Where<CompetTableBean, Long> whereDelete = deleteBuilder.where();
                    // Deletes the row with the same three keys first, so the create below replaces
                    // it instead of adding a second copy.
                    whereDelete.eq("agendaId", agendaId).and().eq("compId", compId).and().eq("stageId", stageId);
                    dao.delete(deleteBuilder.prepare());
                    boolean current = data.isCurrent();
                    // When the new table is marked current, the current flag is cleared on every
                    // other row of the same agenda before the insert. This keeps at most one
                    // current row per agenda for the lookup by -1 sentinels.
                    if(current){
                    	UpdateBuilder<CompetTableBean, Long> update= dao.updateBuilder();
                        update.updateColumnValue("current", false).where().eq("agendaId", agendaId);
                        dao.update(update.prepare());
                    }
                    dao.create(data);
                    return null;
                }
            });
        }
     }

    /**
     * -1 acts as a wildcard. (5, -1, -1) means agendaId=5 AND current=true. (5, 7, -1) means
     * agendaId=5 AND compId=7. (5, 7, 3) adds stageId=3. When only some keys are given, several
     * rows can match and queryForFirst returns whichever comes first, or null if none match.
     */
    public CompetTableBean getCompetTable(long agendaId, long competitionId, long stageId) throws SQLException{
    	Dao<CompetTableBean, Long> dao = getOuterDatabaseHelper().getDaoFor(CompetTableBean.class);
    	QueryBuilder<CompetTableBean, Long> builder = dao.queryBuilder();
        Where<CompetTableBean, Long> where = builder.where();
        where.eq("agendaId", agendaId);
        if(competitionId == -1 && stageId == -1) where.and().eq("current", true);
        else{
        	if(competitionId != -1) where.and().eq("compId", competitionId);
    		if(stageId != -1) where.and().eq("stageId", stageId);
        }
		return dao.queryForFirst(builder.prepare());
    }
    
    //----- BiathlonOverall  ----------------

    public void addBiathlonOverall(final BiathlonOverall data) throws Exception{
        if (data != null) {
        	final Dao<BiathlonOverall, Long> dao = getOuterDatabaseHelper().getDaoFor(BiathlonOverall.class);
        	// Upsert by id, so a new overall standing replaces the stored one with the same key.
        	dao.createOrUpdate(data);
        }
     }

    public BiathlonOverall getBiathlonOverall(long stageId) throws SQLException{
    	Dao<BiathlonOverall, Long> dao = getOuterDatabaseHelper().getDaoFor(BiathlonOverall.class);
		// Looks the row up by primary key using the stage id, so the overall standing is expected
		// to be stored with the stage id as its id. Returns null if it is absent.
		return dao.queryForId(stageId);
    }
 
    public BiathlonOverall getBiathlonOverall() throws SQLException{
    	Dao<BiathlonOverall, Long> dao = getOuterDatabaseHelper().getDaoFor(BiathlonOverall.class);
    	QueryBuilder<BiathlonOverall, Long> builder = dao.queryBuilder();
    	// The query has no filter and no order, so this returns whichever row the database yields
    	// first, or null when the table is empty.
    	return dao.queryForFirst(builder.prepare());
    }
    
    //----- CompetMatches  ----------------

    public void addCompetMatches(final CompetMatchesBean data) throws Exception{
        // Stores one match list for an (agendaId, stageId, tourId) key in a transaction, keeping
        // two flags in step: current per agenda and currentTour per agenda and stage.
        if (data != null) {
        	final Dao<CompetMatchesBean, Long> dao = getOuterDatabaseHelper().getDaoFor(CompetMatchesBean.class);
            TransactionManager.callInTransaction(getOuterDatabaseHelper().getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                	long agendaId = data.getAgendaId();
                	long stageId = data.getStageId();
                	long tourId = data.getTourId();
                    DeleteBuilder<CompetMatchesBean, Long> deleteBuilder = dao.deleteBuilder();
                    Where<CompetMatchesBean, Long> whereDelete = deleteBuilder.where();
                    // Removes the row with the same three keys so the later create replaces it.
                    whereDelete.eq("agendaId", agendaId).and().eq("stageId", stageId).and().eq("tourId", tourId);
                    dao.delete(deleteBuilder.prepare());
                    boolean current = data.isCurrent();
                    // A new current row clears current on all rows of the agenda, so at most one
                    // is current per agenda.
                    if(current){
                    	UpdateBuilder<CompetMatchesBean, Long> update= dao.updateBuilder();
                        update.updateColumnValue("current", false).where().eq("agendaId", agendaId);
                        dao.update(update.prepare());
                    }
                    boolean currentTour = data.isCurrentTour();
                    // A new current-tour row clears currentTour only within the same agenda and
                    // stage. Other stages keep their own current tour.
                    if(currentTour){
                    	UpdateBuilder<CompetMatchesBean, Long> update= dao.updateBuilder();
                        update.updateColumnValue("currentTour", false).where().eq("agendaId", agendaId).and().eq("stageId", stageId);
                        dao.update(update.prepare());
                    }
                    dao.create(data);
                    return null;
                }
            });
        }
     }

    /**
     * (a, -1, -1) finds the row that is both current and currentTour. (a, s, -1) finds stage s's
     * currentTour row. (a, s, t) finds the exact tour. A tourId given with stageId -1 takes the
     * last branch and matches stageId = -1 literally.
     */
    public CompetMatchesBean getCompetMatches(long agendaId, long stageId, long tourId) throws SQLException{
    	Dao<CompetMatchesBean, Long> dao = getOuterDatabaseHelper().getDaoFor(CompetMatchesBean.class);
    	QueryBuilder<CompetMatchesBean, Long> builder = dao.queryBuilder();
        Where<CompetMatchesBean, Long> where = builder.where();
        where.eq("agendaId", agendaId);
        if(stageId == -1 && tourId == -1) where.and().eq("current", true).and().eq("currentTour", true);
        else{
        	if(tourId == -1) where.and().eq("stageId", stageId).and().eq("currentTour", true);
    		else where.and().eq("stageId", stageId).and().eq("tourId", tourId);
        }
		return dao.queryForFirst(builder.prepare());
    }
    
    
    /**
     * возвращает список {@link RubricSport}
     * @return {@link RubricSport}
     * @throws SQLException
     */
    public ArrayList<RubricSport> getRubricSport() throws SQLException {
        // Reads every stored rubric without a filter and wraps each one in a RubricSport.
        Dao<Rubric, Long> dao = getInnerDatabaseHelper().getDaoFor(Rubric.class);
        List<Rubric> result = dao.queryForAll();
        ArrayList<RubricSport> resAll = new ArrayList<RubricSport>();

        for (Rubric rubric : result) {
        	resAll.add(new RubricSport(rubric));
        }
        return resAll;
    }


    public void addRubricSport(List<RubricSport> rubrics) throws Exception{
        // The copy widens the list to List<Rubric> so it can be passed to the base addRubric. A
        // null argument makes the ArrayList constructor throw.
        List<Rubric> rubLst = new ArrayList<Rubric>(rubrics);
        addRubric(rubLst);
    }

    public InformerSettingsBean getInformerSettingsBean() throws SQLException {
        Dao<InformerSettingsBean, Long> dao = getInnerDatabaseHelper().getDaoFor(InformerSettingsBean.class);
        // Reads the single settings row at id 0 written by addInformerSettingsBean. Returns null
        // if settings were never saved.
        return dao.queryForId((long) 0);
    }

    public boolean isFavorite(long id, FavBlocSport.Type itemType) throws Exception{
        Dao<FavBloc, Long> dao = getInnerDatabaseHelper().getDaoFor(FavBloc.class);
        QueryBuilder<FavBloc, Long> builder = dao.queryBuilder();
        // setCountOf makes countOf run a COUNT query, so no rows are loaded. Any count above zero
        // means the item is a favourite.
        builder.setCountOf(true);
        Where<FavBloc, Long> where = builder.where();
        where.eq("itemid", id).and().eq("itemtype", itemType.ordinal());
        return (dao.countOf(builder.prepare()) != 0);
    }

    //----- DELETE ------

    public void deleteLocality() throws SQLException{
    	Dao<Locality, Long> dao = getOuterDatabaseHelper().getDaoFor(Locality.class);
        DeleteBuilder<Locality, Long> deleteBuilder = dao.deleteBuilder();
        Where<Locality, Long> whereDelete = deleteBuilder.where();
        // Deletes rows whose storedate is at or before now minus DB.DELETE_CACHE_TIME_MS. Rows
        // newer than that window stay.
        whereDelete.le("storedate", System.currentTimeMillis() - DB.DELETE_CACHE_TIME_MS);
        dao.delete(deleteBuilder.prepare());
    };
    
    public void deleteInformerFHBean() throws SQLException {
        Dao<InformerFootballHockeyBean, Long> dao = getInnerDatabaseHelper().getDaoFor(InformerFootballHockeyBean.class);
        // Only the first row of an unordered query is checked. If its storeDate is older than the
        // window, the whole table is cleared; otherwise nothing is removed. An empty table is left
        // alone.
        InformerFootballHockeyBean firstBean = dao.queryForFirst(dao.queryBuilder().prepare());
        if(firstBean != null && firstBean.getStoreDate() < System.currentTimeMillis() - DB.DELETE_CACHE_TIME_MS){
        	TableUtils.clearTable(getInnerDatabaseHelper().getConnectionSource(), InformerFootballHockeyBean.class);
        }
    }

    public void deleteInformerBBean() throws SQLException {
        Dao<InformerBiathlonBean, Long> dao = getInnerDatabaseHelper().getDaoFor(InformerBiathlonBean.class);
        // Same first-row check as for the football/hockey table, applied to the biathlon informer
        // table.
        InformerBiathlonBean firstBean = dao.queryForFirst(dao.queryBuilder().prepare());
        if(firstBean != null && firstBean.getStoreDate() < System.currentTimeMillis() - DB.DELETE_CACHE_TIME_MS){
        	TableUtils.clearTable(getInnerDatabaseHelper().getConnectionSource(), InformerBiathlonBean.class);
        }
    }
    
    /**
     * Prunes competitions by whole sport type, not by single row.
     */
    public void deleteCompetition() throws SQLException {
    	Dao<Competition, Long> dao = getInnerDatabaseHelper().getDaoFor(Competition.class);
    	QueryBuilder<Competition, Long> builder = dao.queryBuilder();
    	Where<Competition, Long> where = builder.where();
    	where.le("storeDate", System.currentTimeMillis() - DB.DELETE_CACHE_TIME_MS);
    	List<Competition> old = dao.query(builder.prepare());
    	final int count = old.size();
    	if(count > 0){
    		// Collects the distinct types that have at least one stale row. For example, one stale
    		// football row puts FOOTBALL in the set.
    		HashSet<RubricSport.Type> types = new HashSet<>();
    		for(int i = 0; i < count; i++){
    			types.add(old.get(i).getType());
    		}
    		DeleteBuilder<Competition, Long> deleteBuilder = dao.deleteBuilder();
			Where<Competition, Long> whereDelete = deleteBuilder.where();
			// Deletes every row of those types, fresh ones included. A type's list is therefore
			// dropped as a whole and never left partly stale.
			whereDelete.in("type", types);
    		dao.delete(deleteBuilder.prepare());
    	}
    }
   
    public void deleteBiathlonRace() throws SQLException{
    	Dao<BiathlonRace, Long> dao = getInnerDatabaseHelper().getDaoFor(BiathlonRace.class);
        DeleteBuilder<BiathlonRace, Long> deleteBuilder = dao.deleteBuilder();
        Where<BiathlonRace, Long> whereDelete = deleteBuilder.where();
    	// Row-by-row age pruning: only races stored at or before the cutoff are removed.
    	whereDelete.le("storeDate", System.currentTimeMillis() - DB.DELETE_CACHE_TIME_MS);
		dao.delete(deleteBuilder.prepare());
    };
    
    public void deleteCompetTableBean() throws SQLException{
    	Dao<CompetTableBean, Long> dao = getOuterDatabaseHelper().getDaoFor(CompetTableBean.class);
        DeleteBuilder<CompetTableBean, Long> deleteBuilder = dao.deleteBuilder();
        Where<CompetTableBean, Long> whereDelete = deleteBuilder.where();
    	// Age pruning of stored tables. Removing a current row leaves that agenda with no current
    	// table until the next addCompetTable.
    	whereDelete.le("storeDate", System.currentTimeMillis() - DB.DELETE_CACHE_TIME_MS);
    	dao.delete(deleteBuilder.prepare());
    };
 
    public void deleteCompetMatchesBean() throws SQLException{
    	Dao<CompetMatchesBean, Long> dao = getOuterDatabaseHelper().getDaoFor(CompetMatchesBean.class);
        DeleteBuilder<CompetMatchesBean, Long> deleteBuilder = dao.deleteBuilder();
        Where<CompetMatchesBean, Long> whereDelete = deleteBuilder.where();
    	// Same age cutoff for match lists. Flags on the remaining rows are not touched.
    	whereDelete.le("storeDate", System.currentTimeMillis() - DB.DELETE_CACHE_TIME_MS);
    	dao.delete(deleteBuilder.prepare());
    };
    
    public void deleteBiathlonOverall() throws SQLException{
    	Dao<BiathlonOverall, Long> dao = getOuterDatabaseHelper().getDaoFor(BiathlonOverall.class);
        DeleteBuilder<BiathlonOverall, Long> deleteBuilder = dao.deleteBuilder();
        Where<BiathlonOverall, Long> whereDelete = deleteBuilder.where();
    	// Same age cutoff for the overall standings.
    	whereDelete.le("storeDate", System.currentTimeMillis() - DB.DELETE_CACHE_TIME_MS);
    	dao.delete(deleteBuilder.prepare());
    };
    
    //----- старые матчи удаляются, кроме избранных -----------

    public void deleteMatchFootball() throws SQLException {
    	// The favourite ids live in the inner database and the matches in the outer one, so the
    	// ids are loaded into a list first and then used in a notIn on the match delete.
    	Dao<FavBloc, Long> daoFav = getInnerDatabaseHelper().getDaoFor(FavBloc.class);
        QueryBuilder<FavBloc, Long> subQueryBuilder = daoFav.queryBuilder();
        // Only the itemid column is selected, so the returned FavBloc objects have just getItemId
        // populated.
        subQueryBuilder.selectColumns("itemid").where().eq("itemtype", FavBlocSport.Type.MATCH_FOOTBALL.ordinal());
        List<FavBloc> favIds = daoFav.query(subQueryBuilder.prepare());
        final int size = favIds.size();
        ArrayList<Long> ids = new ArrayList<>(size);
        for (int i = 0; i < size; i++) ids.add(favIds.get(i).getItemId());
    	
        Dao<MatchFootball, Long> dao = getOuterDatabaseHelper().getDaoFor(MatchFootball.class);
        DeleteBuilder<MatchFootball, Long> deleteBuilder = dao.deleteBuilder();
        Where<MatchFootball, Long> whereDelete = deleteBuilder.where();
        // A football match is deleted only if it is both older than the cutoff and not a
        // favourite. A stale favourited match stays cached.
        whereDelete.le("storeDate", System.currentTimeMillis() - DB.DELETE_CACHE_TIME_MS).and().notIn("matchId", ids);
		dao.delete(deleteBuilder.prepare());
    }

    public void deleteMatchHockey() throws SQLException {
    	Dao<FavBloc, Long> daoFav = getInnerDatabaseHelper().getDaoFor(FavBloc.class);
        QueryBuilder<FavBloc, Long> subQueryBuilder = daoFav.queryBuilder();
        // Favourites of type MATCH_HOKKEY are collected here, so favourited hockey matches survive
        // the pruning below.
        subQueryBuilder.selectColumns("itemid").where().eq("itemtype", FavBlocSport.Type.MATCH_HOKKEY.ordinal());
        List<FavBloc> favIds = daoFav.query(subQueryBuilder.prepare());
        final int size = favIds.size();
        ArrayList<Long> ids = new ArrayList<>(size);
        for (int i = 0; i < size; i++) ids.add(favIds.get(i).getItemId());
    	
        Dao<MatchHockey, Long> dao = getOuterDatabaseHelper().getDaoFor(MatchHockey.class);
        DeleteBuilder<MatchHockey, Long> deleteBuilder = dao.deleteBuilder();
        Where<MatchHockey, Long> whereDelete = deleteBuilder.where();
        // Stale hockey matches are deleted unless their matchId is among the favourite ids.
        whereDelete.le("storeDate", System.currentTimeMillis() - DB.DELETE_CACHE_TIME_MS).and().notIn("matchId", ids);
		dao.delete(deleteBuilder.prepare());
    }

    public void deleteMatchBiathlon() throws SQLException {
    	Dao<FavBloc, Long> daoFav = getInnerDatabaseHelper().getDaoFor(FavBloc.class);
        QueryBuilder<FavBloc, Long> subQueryBuilder = daoFav.queryBuilder();
        // Favourite ids for MATCH_BIATHLON are read from the inner database, the same way as for
        // the other sports.
        subQueryBuilder.selectColumns("itemid").where().eq("itemtype", FavBlocSport.Type.MATCH_BIATHLON.ordinal());
        List<FavBloc> favIds = daoFav.query(subQueryBuilder.prepare());
        final int size = favIds.size();
        ArrayList<Long> ids = new ArrayList<>(size);
        for (int i = 0; i < size; i++) ids.add(favIds.get(i).getItemId());
    	
        Dao<MatchBiathlon, Long> dao = getOuterDatabaseHelper().getDaoFor(MatchBiathlon.class);
        DeleteBuilder<MatchBiathlon, Long> deleteBuilder = dao.deleteBuilder();
        Where<MatchBiathlon, Long> whereDelete = deleteBuilder.where();
        // Stale biathlon matches are removed, except those whose matchId was favourited.
        whereDelete.le("storeDate", System.currentTimeMillis() - DB.DELETE_CACHE_TIME_MS).and().notIn("matchId", ids);
		dao.delete(deleteBuilder.prepare());
    }
}
