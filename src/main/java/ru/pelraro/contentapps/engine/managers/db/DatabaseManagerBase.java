/*
 * Caches news content in two ORMLite databases reached through helper objects: an inner one for
 * news lists, galleries, videos, infographics, story and tag links, main-page news, favorites,
 * rubrics, search results and comments, and an outer one for full articles and gallery photos. One
 * shared instance is created eagerly, and init must hand it both helpers before any method that
 * uses them runs, because most methods dereference the helper fields without a null check. Write
 * methods first stamp group ids onto the beans and then save them in a batch or a transaction.
 * Delete methods purge rows whose stored timestamp is older than DBBase.DELETE_CACHE_TIME_MS, and
 * the DAO getters let callers build their own queries.
 */
package ru.pelraro.contentapps.engine.managers.db;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import ru.vellavio.mailnews.interfaces.IAmPhoto;
import ru.pelraro.contentapps.engine.beans.ArticleBean;
import ru.pelraro.contentapps.engine.beans.CommentsBean;
import ru.pelraro.contentapps.engine.beans.FavBloc;
import ru.pelraro.contentapps.engine.beans.GalleriesBloc;
import ru.pelraro.contentapps.engine.beans.GalleryPhotoBean;
import ru.pelraro.contentapps.engine.beans.Infographic;
import ru.pelraro.contentapps.engine.beans.MainPageNews;
import ru.pelraro.contentapps.engine.beans.NewsBloc;
import ru.pelraro.contentapps.engine.beans.NewsMain;
import ru.pelraro.contentapps.engine.beans.NewsTag;
import ru.pelraro.contentapps.engine.beans.Rubric;
import ru.pelraro.contentapps.engine.beans.SearchNews;
import ru.pelraro.contentapps.engine.beans.StoryBloc;
import ru.pelraro.contentapps.engine.beans.StoryMain;
import ru.pelraro.contentapps.engine.beans.VideoBean;
import ru.pelraro.contentapps.engine.constants.DBBase;
import ru.pelraro.contentapps.engine.utils.UtilsBase;

public class DatabaseManagerBase {

    /**
     * Assigned in the static block, so getInstance returns a non-null object from class load on.
     * Because the field is protected and not final, a subclass can assign its own instance here.
     */
    protected static DatabaseManagerBase INSTANCE;
    
    static {
    	INSTANCE = new DatabaseManagerBase();
    }
    
    /**
     * Null until init runs; it backs every table except articles and gallery photos.
     */
    private InnerDatabaseHelperBase innerHelperDB;
    
    /**
     * Null until init runs; it backs the ArticleBean and GalleryPhotoBean tables.
     */
    private OuterDatabaseHelperBase outerHelperDB;

    /**
     * Only stores the two helpers, and a later call replaces them. It must run before any read,
     * write or delete method, since those would otherwise throw NullPointerException on the null
     * helper fields.
     */
    public void init(Context context, InnerDatabaseHelperBase innerDb, OuterDatabaseHelperBase outerDb) {
        innerHelperDB = innerDb;
        outerHelperDB = outerDb;
    }
    
    protected InnerDatabaseHelperBase getInnerDatabaseHelper(){
    	return innerHelperDB;
    }
    
    protected OuterDatabaseHelperBase getOuterDatabaseHelper(){
    	return outerHelperDB;
    }
    
    /**
     * True only once init has received two non-null helpers. Check it before calling methods that
     * use the helpers.
     */
    public boolean isExist(){
    	return (innerHelperDB != null  &&  outerHelperDB != null);
    }
	
	public static DatabaseManagerBase getInstance() {
		return INSTANCE;
	}
	
	/**
	 * A null or empty list does nothing. Otherwise the group fields are set by the my-feed rule
	 * and the beans are then upserted.
	 */
	public void addNewsBlocFromMyFeed(List<NewsBloc> data) throws Exception {
		if (data != null && data.size() != 0) {
		    initGroupFromMyFeed(data);
		    addNewsBloc(data);
		}
	}
	
	/**
	 * Picks the grouping rule by rubric level. A parent-rubric list puts every item in one group,
	 * and a child-rubric list keeps each item in its own group under one shared groupsub. A null
	 * or empty list is ignored.
	 */
	public void addNewsBloc(List<NewsBloc> data, boolean fromParentRubric) throws Exception {
		if (data != null && data.size() != 0) {
		    if (fromParentRubric) {
		        initGroupFromParentRubric(data);
		    } else {
		        initGroupFromChildRubric(data);
		    }
	        addNewsBloc(data);
		}
	}
	
	/**
	 * Upserts every bloc inside callBatchTasks, so the loop runs as one batch. This overload does
	 * no null check, so a null list throws inside call. The wrappers above check for that before
	 * they get here.
	 */
	public void addNewsBloc(final List<NewsBloc> data) throws Exception {
        final Dao<NewsBloc, Long> dao = innerHelperDB.getDaoFor(NewsBloc.class);
        dao.callBatchTasks(new Callable<Void>() {
             @Override
             public Void call() throws Exception {
                 final int size = data.size();
                 for(int i = 0; i < size; i++) {
                     dao.createOrUpdate(data.get(i));
                 }
                 return null;
             }
         });
	}
	
	/**
	 * Sets group to each item's own id. Groupsub becomes the id of the first item seen with the
	 * same rubric. Example: ids 10, 11, 12 with rubrics 1, 2, 1 get groupsub 10, 11, 10. A null
	 * rubric id is a valid HashMap key, so items without a rubric share the first such item's id.
	 */
	private void initGroupFromMyFeed(List<NewsBloc> data){
	    final int size = data.size();
        HashMap<Long, Long> groupSubByRubricId = new HashMap<Long, Long>();
        for (int i = 0; i < size; i++) {
            NewsBloc news = data.get(i);
            Long rubricId = news.getRubricId();
            // The first occurrence wins, so the order of the list decides which id heads each
            // rubric's subgroup.
            if (!groupSubByRubricId.containsKey(rubricId)) {
                groupSubByRubricId.put(rubricId, news.getId());
            }
            news.setGroupsub(groupSubByRubricId.get(rubricId));
            news.setGroup(news.getId());
        }
	}
	
	/**
	 * Needs a non-empty list because it reads data.get(0). Example: ids 5, 6, 7 all get group 5
	 * and groupsub 5.
	 */
	private void initGroupFromParentRubric(List<NewsBloc> data){
        final int size = data.size();
        long group = data.get(0).getId();
        for (int i = 0; i < size; i++) {
            NewsBloc news = data.get(i);
            news.setGroupsub(group);
            news.setGroup(group);
        }
	}
	
	/**
	 * Needs a non-empty list. Example: ids 5, 6, 7 get group 5, 6, 7 and groupsub 5 for all.
	 */
	private void initGroupFromChildRubric(List<NewsBloc> data){
        final int size = data.size();
        long groupSub = data.get(0).getId();
        for (int i = 0; i < size; i++) {
            NewsBloc news = data.get(i);
            news.setGroup(news.getId());
            news.setGroupsub(groupSub);
        }
	}
	
	/**
	 * Every gallery gets the first gallery's id as its group, and then all are upserted in one
	 * batch. A null or empty list does nothing.
	 */
	public void addGalleriesBloc(List<GalleriesBloc> data) throws Exception {
		if (data != null) {
			final int size = data.size();
			if (size != 0 ) {
				//init group
				long group = data.get(0).getId();
				for (int i = 0; i < size; i++) {
					GalleriesBloc gallery = data.get(i);
                    gallery.setGroup(group);
				}
				
				//save db
				final Dao<GalleriesBloc, Long> dao = 
					innerHelperDB.getDaoFor(GalleriesBloc.class);
				dao.callBatchTasks(new Callable<Void>() {
					 @Override
	                 public Void call() throws Exception {
					     final List<GalleriesBloc> galleries = data;
	                     for(int i = 0; i < size; i++) {
	                         dao.createOrUpdate(galleries.get(i));
	                     }
	                     return null;
	                 }
				});
			}
		}
	}
	
	/**
	 * Upserts videos as they are, with no group fields set. A null or empty list does nothing.
	 */
	public void addVideos(List<VideoBean> data) throws Exception {
        if (data != null) {
            final int size = data.size();
            if (size != 0 ) {
                final Dao<VideoBean, Long> dao = 
                    innerHelperDB.getDaoFor(VideoBean.class);
                dao.callBatchTasks(new Callable<Void>() {
                     @Override
                     public Void call() throws Exception {
                         for(int i = 0; i < size; i++) {
                             dao.createOrUpdate(data.get(i));
                         }
                         return null;
                     }
                });
            }
        }
	}
	
	/**
	 * Looks the video up by the column "id", not "_id" as the other lookups do. It returns null
	 * when no row matches or when an SQLException occurs, which is printed and not thrown.
	 */
	public VideoBean getVideo(long id) {
	    VideoBean result = null;
	    try {
            Dao<VideoBean, Long> dao = innerHelperDB.getDaoFor(VideoBean.class);
            QueryBuilder<VideoBean, Long> builder = dao.queryBuilder();
            List<VideoBean> videos = dao.query(builder.where().eq("id", id).prepare());
            if (!videos.isEmpty()) {
                result = videos.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
	}
	
	/**
	 * Follows the same pattern as addGalleriesBloc: the first item's id becomes the group of every
	 * infographic, then all are upserted in one batch.
	 */
	public void addInfographics(List<Infographic> data) throws Exception {
        if (data != null) {
            final int size = data.size();
            if (size != 0 ) {
                //init group
                long group = data.get(0).getId();
                for (int i = 0; i < size; i++) {
                    Infographic infogr = data.get(i);
                    infogr.setGroup(group);
                }
                
                //save db
                final Dao<Infographic, Long> dao = 
                    innerHelperDB.getDaoFor(Infographic.class);
                dao.callBatchTasks(new Callable<Void>() {
                     @Override
                     public Void call() throws Exception {
                         for(int i = 0; i < size; i++) {
                             dao.createOrUpdate(data.get(i));
                         }
                         return null;
                     }
                });
            }
        }
    }

    /**
     * Saves a story's news list in two steps. First, each NewsBloc becomes its own group and
     * groupsub and is upserted in a batch. Then one StoryMain link row per news item is written in
     * a separate transaction. If the second step fails, the news rows stay saved. Example: news
     * ids 100, 101 for story 9 give links (100, 9) and (101, 9), both with group 100.
     */
    public void addStoryMain(final List<NewsBloc> data, final long storyId) throws Exception {
        if (data != null) {
            final int size = data.size();
            if (size != 0 ) {
                final ArrayList<StoryMain> stories = new ArrayList<StoryMain>(size);
                final long groupStory = data.get(0).getId();
                for (int i = 0; i < size; i++) {
                    final NewsBloc newsBloc = data.get(i);
                    newsBloc.setGroup(newsBloc.getId());
                    newsBloc.setGroupsub(newsBloc.getId());

                    StoryMain story = new StoryMain();
                    story.setGroup(groupStory);
                    story.setIdNews(newsBloc.getId());
                    story.setIdStory(storyId);
                    story.setPubDate(newsBloc.getPubDate());
                    story.setStoreDate(newsBloc.getStoreDate());
                    stories.add(story);
                }

                final Dao<NewsBloc, Long> dao = 
                        innerHelperDB.getDaoFor(NewsBloc.class);
                dao.callBatchTasks(new Callable<Void>() {
                     @Override
                     public Void call() throws Exception {
                         for(int i = 0; i < size; i++) {
                             dao.createOrUpdate(data.get(i));
                         }
                         return null;
                     }
                });

                final Dao<StoryMain, Long> daoStory = 
                    innerHelperDB.getDaoFor(StoryMain.class);
                // Link rows are matched on the pair (idnews, idstory), not on a primary key, so
                // each pair is looked up before it is written.
                TransactionManager.callInTransaction(innerHelperDB.getConnectionSource(),
                        new Callable<Void>() {
                            public Void call() throws Exception {
                                for (int i = 0; i < size; i++) {
                                    
                                    StoryMain story = stories.get(i);
                                    QueryBuilder<StoryMain, Long> builder = daoStory.queryBuilder();
                                    // Only _id is read, because the update below needs nothing
                                    // else from the stored row.
                                    builder.selectColumns("_id");
                                    builder.where()
                                        .eq("idnews", story.getIdNews()).and()
                                        .eq("idstory", story.getIdStory());
                                    
                                    StoryMain storedStory = daoStory.queryForFirst(builder.prepare());
                                    if (storedStory == null) {
                                        daoStory.create(story);
                                    } else {
                                        // An existing link gets only its group column "gr"
                                        // changed, so its stored pubDate and storeDate keep their
                                        // first values. This also means deleteStoryMain ages the
                                        // link from its first save.
                                        UpdateBuilder<StoryMain, Long> updateBuilder = daoStory.updateBuilder();
                                        updateBuilder.updateColumnValue("gr", story.getGroup())
                                                    .where()
                                                    .eq("_id", storedStory.getId());
                                        daoStory.update(updateBuilder.prepare());
                                    }
                                }
                                return null;
                            }
                        });
            }
        }
    }
    
    /**
     * Mirrors addStoryMain for tags. News rows are upserted as their own groups, then NewsTag
     * links keyed by (idnews, idtag) are inserted, or have only "gr" updated, in a separate
     * transaction. The group is the first news id.
     */
    public void addNewsTag(final List<NewsBloc> data, final long tagId) throws Exception {
        if (data != null) {
            final int size = data.size();
            if (size != 0 ) {
                final ArrayList<NewsTag> tagNews = new ArrayList<NewsTag>(size);
                final long groupTag = data.get(0).getId();
                for (int i = 0; i < size; i++) {
                    final NewsBloc newsBloc = data.get(i);
                    newsBloc.setGroup(newsBloc.getId());
                    newsBloc.setGroupsub(newsBloc.getId());

                    NewsTag news = new NewsTag();
                    news.setGroup(groupTag);
                    news.setIdNews(newsBloc.getId());
                    news.setIdTag(tagId);
                    news.setPubDate(newsBloc.getPubDate());
                    news.setStoreDate(newsBloc.getStoreDate());
                    tagNews.add(news);
                }

                final Dao<NewsBloc, Long> dao = 
                        innerHelperDB.getDaoFor(NewsBloc.class);
                dao.callBatchTasks(new Callable<Void>() {
                     @Override
                     public Void call() throws Exception {
                         for(int i = 0; i < size; i++) {
                             dao.createOrUpdate(data.get(i));
                         }
                         return null;
                     }
                });

                final Dao<NewsTag, Long> daoTag = 
                    innerHelperDB.getDaoFor(NewsTag.class);
                TransactionManager.callInTransaction(innerHelperDB.getConnectionSource(),
                        new Callable<Void>() {
                            public Void call() throws Exception {
                                for (int i = 0; i < size; i++) {
                                    NewsTag tag = tagNews.get(i);
                                    QueryBuilder<NewsTag, Long> builder = daoTag.queryBuilder();
                                    builder.selectColumns("_id");
                                    builder.where()
                                        .eq("idnews", tag.getIdNews()).and()
                                        .eq("idtag", tag.getIdTag());
                                    
                                    // Null means this news item is not yet linked to the tag, so a
                                    // new row is created with the current dates.
                                    NewsTag storedTag = daoTag.queryForFirst(builder.prepare());
                                    if (storedTag == null) {
                                        daoTag.create(tag);
                                    } else {
                                        UpdateBuilder<NewsTag, Long> updateBuilder = daoTag.updateBuilder();
                                        updateBuilder.updateColumnValue("gr", tag.getGroup())
                                                    .where()
                                                    .eq("_id", storedTag.getId());
                                        daoTag.update(updateBuilder.prepare());
                                    }
                                }
                                return null;
                            }
                        });
            }
        }
    }
    
    /**
     * Returns null when no infographic has this id.
     */
    public Infographic getInfographic(long id) throws SQLException {
        Dao<Infographic, Long> dao = innerHelperDB.getDaoFor(Infographic.class);
        return dao.queryForId(id);
    }
    
    /**
     * The first item's id becomes the group of every story bloc, and then all are upserted in one
     * batch. A null or empty list does nothing.
     */
    public void addStoryBloc(List<StoryBloc> data) throws Exception {
        if (data != null) {
            final int size = data.size();
            if (size != 0 ) {
                //init group
                long group = data.get(0).getId();
                for (int i = 0; i < size; i++) {
                    StoryBloc storyBloc = data.get(i);
                    storyBloc.setGroup(group);
                }
                
                //save db
                final Dao<StoryBloc, Long> dao = 
                    innerHelperDB.getDaoFor(StoryBloc.class);
                dao.callBatchTasks(new Callable<Void>() {
                     @Override
                     public Void call() throws Exception {
                         for(int i = 0; i < size; i++) {
                             dao.createOrUpdate(data.get(i));
                         }
                         return null;
                     }
                });
            }
        }
    }
    
    /**
     * The DeleteBuilder has no where clause, so every NewsMain row is removed.
     */
    public void clearNewsMain() throws Exception {
        final Dao<NewsMain, Long> dao = innerHelperDB.getDaoFor(NewsMain.class);
        DeleteBuilder<NewsMain, Long> deleteBuilder = dao.deleteBuilder();
        dao.delete(deleteBuilder.prepare());
    }
    
    /**
     * Replaces the NewsMain rows of one parent in a single transaction: it deletes the rows whose
     * parentid matches the first item, then inserts the whole list. Only the first item's parentId
     * is used. Example: a list mixing parents 3 and 4 clears only parent 3's old rows before
     * inserting both.
     */
    public void addNewsMain(final List<NewsMain> data) throws Exception {
        if (data != null) {
            final int size = data.size();
            if (size != 0 ) {
                //save db
                final Dao<NewsMain, Long> dao = 
                    innerHelperDB.getDaoFor(NewsMain.class);
                // Deleting and inserting in one transaction means a failed insert rolls back the
                // delete, so the old rows for that parent survive.
                TransactionManager.callInTransaction(innerHelperDB.getConnectionSource(),
                        new Callable<Void>() {
                            public Void call() throws Exception {
                                long parentId = data.get(0).getParentId();
                                DeleteBuilder<NewsMain, Long> deleteBuilder = dao.deleteBuilder();
                                deleteBuilder.where().eq("parentid", parentId);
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
	
	/**
	 * Inserts a favorite only when no row with the same itemid and itemtype exists. An existing
	 * favorite is left unchanged, not updated. The check and the insert run in one transaction. A
	 * null favorite is ignored.
	 */
	public void addFavBloc(final FavBloc fav) throws Exception {
	    if (fav != null) {
	        final Dao<FavBloc, Long> dao = 
	                innerHelperDB.getDaoFor(FavBloc.class);
	        TransactionManager.callInTransaction(innerHelperDB.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            PreparedQuery<FavBloc> query = dao.queryBuilder()
                                .where()
                                .eq("itemid", fav.getItemId()).and()
                                .eq("itemtype", fav.getItemType())
                                .prepare();
                            List<FavBloc> list = dao.query(query);
                            if (list.size() == 0) {
                                dao.create(fav);
                            }
                            return null;
                        }
                    });
	    }
	}
	
	/**
	 * Removes every favorite row matching both the item id and the type. Nothing happens if none
	 * match.
	 */
	public void deleteFavBloc(long itemId, int itemType) throws Exception {
        Dao<FavBloc, Long> dao = innerHelperDB.getDaoFor(FavBloc.class);
        DeleteBuilder<FavBloc, Long> builder = dao.deleteBuilder();
        builder.where().eq("itemid", itemId).and()
            .eq("itemtype", itemType);
        dao.delete(builder.prepare());
	}
	
	/**
	 * True when at least one favorite row matches both id and type.
	 */
	public boolean isFavorite(long id, int itemType) throws Exception {
        Dao<FavBloc, Long> dao = innerHelperDB.getDaoFor(FavBloc.class);
        QueryBuilder<FavBloc, Long> builder = dao.queryBuilder();
        // ORMLite's countOf(PreparedQuery) accepts only a query built with setCountOf(true).
        builder.setCountOf(true);
        builder.where().eq("itemid", id).and()
            .eq("itemtype", itemType);

        return dao.countOf(builder.prepare()) != 0;
	}
	
	/**
	 * Replaces the whole MainPageNews table in one transaction: it clears the table, then inserts
	 * the list. A null or empty list leaves the old rows in place, because the clear sits inside
	 * the size check.
	 */
	public void addMainPageNews(final List<MainPageNews> data) throws Exception {
	    if (data != null) {
            final int size = data.size();
            if (size != 0 ) {
                final Dao<MainPageNews, Long> dao = 
                        innerHelperDB.getDaoFor(MainPageNews.class);
                TransactionManager.callInTransaction(innerHelperDB.getConnectionSource(),
                        new Callable<Void>() {
                            public Void call() throws Exception {
                                //clear table
                                TableUtils.clearTable(innerHelperDB.getConnectionSource(), MainPageNews.class);

                                //save data
                                for (int i = 0; i < size; i++) {
                                    dao.create(data.get(i));
                                }
                                return null;
                            }
                        });
            }
        }
	}
	
	
	/**
	 * Returns a read-only connection from the inner helper's source. This class does not release
	 * it, so the caller has to.
	 */
	public DatabaseConnection getDBConnection() throws SQLException {
	    return innerHelperDB.getConnectionSource().getReadOnlyConnection();
	}
	

	
	/*****************************************************************************
	 * 
	 *                       Reading From DB
	 * 
	 ******************************************************************************/
	
	public Dao<NewsBloc, Long> getNewsBlocDao() throws SQLException {
	    // These getters hand out the inner helper's DAOs to callers that build their own queries.
	    // Inside this class, getGalleriesBlocDao, getRubricDao and getNewsBlocDao are also used by
	    // the gallery and rubric methods below.
	    return innerHelperDB.getDaoFor(NewsBloc.class);
	}
	
	public Dao<NewsMain, Long> getNewsMainDao() throws SQLException {
        return innerHelperDB.getDaoFor(NewsMain.class);
    }
	
	public Dao<MainPageNews, Long> getMainPageNewsDao() throws SQLException {
        return innerHelperDB.getDaoFor(MainPageNews.class);
    }
	
	public Dao<GalleriesBloc, Long> getGalleriesBlocDao() throws SQLException {
	    return innerHelperDB.getDaoFor(GalleriesBloc.class);
	}
	
	public Dao<FavBloc, Long> getFavBlocDao() throws SQLException {
	    return innerHelperDB.getDaoFor(FavBloc.class);
	}
	
	public Dao<Infographic, Long> getInfogrDao() throws SQLException {
	    return innerHelperDB.getDaoFor(Infographic.class);
	}
	
	public Dao<StoryBloc, Long> getStoryBlocDao() throws SQLException {
	    return innerHelperDB.getDaoFor(StoryBloc.class);
	}
	
	public Dao<StoryMain, Long> getStoryMainDao() throws SQLException {
	    return innerHelperDB.getDaoFor(StoryMain.class);
	}
	
	public Dao<NewsTag, Long> getNewsTagDao() throws SQLException {
	    return innerHelperDB.getDaoFor(NewsTag.class);
	}
	
	public Dao<SearchNews, Long> getSearchNewsDao() throws SQLException {
        return innerHelperDB.getDaoFor(SearchNews.class);
    }
	
	public Dao<CommentsBean, Long> getCommentsDao() throws SQLException {
        return innerHelperDB.getDaoFor(CommentsBean.class);
    }
	
	public Dao<VideoBean, Long> getVideoDao() throws SQLException {
        return innerHelperDB.getDaoFor(VideoBean.class);
    }
	
	/*****************************************************************************
	 * 
	 *                       Searching News
	 * 
	 ******************************************************************************/
	
	public void addSearchNews(List<SearchNews> data) throws Exception {
        // Upserts search results in one transaction and sets no group fields. Rows from earlier
        // searches stay until clearSearchNews or deleteSearchNews removes them. A null or empty
        // list does nothing.
        if (data != null) {
            final int size = data.size();
            if (size != 0 ) {
                final Dao<SearchNews, Long> dao = 
                        innerHelperDB.getDaoFor(SearchNews.class);
                TransactionManager.callInTransaction(innerHelperDB.getConnectionSource(),
                        new Callable<Void>() {
                            public Void call() throws Exception {

                                //save data
                                for (int i = 0; i < size; i++) {
                                    dao.createOrUpdate(data.get(i));
                                }
                                return null;
                            }
                        });
            }
        }
    }
	
	
	/*****************************************************************************
     * 
     *                       Rubric
     * 
     ******************************************************************************/
    
    public void addRubric(final List<Rubric> data) throws Exception {
        // Replaces the whole rubric table in one transaction: clear, then insert. A null or empty
        // list keeps the previous rubrics.
        if(data != null){
            final int size = data.size();
            if(size != 0 ){
                final Dao<Rubric, Long> dao = 
                        innerHelperDB.getDaoFor(Rubric.class);
                TransactionManager.callInTransaction(innerHelperDB.getConnectionSource(),
                        new Callable<Void>() {
                            public Void call() throws Exception {
                                //clear table
                                TableUtils.clearTable(innerHelperDB.getConnectionSource(), Rubric.class);

                                //save data
                                for (int i = 0; i < size; i++) {
                                    dao.create(data.get(i));
                                }
                                return null;
                            }
                        });
            }
        }
        
    }
    
    /**
     * Returns every stored rubric with no ordering applied.
     */
    public ArrayList<Rubric> getRubric() throws SQLException{
    	final Dao<Rubric, Long> dao = innerHelperDB.getDaoFor(Rubric.class);
    	
    	List<Rubric> result = dao.queryForAll();
    	return (ArrayList<Rubric>) result;
    }
    
    public Dao<Rubric, Long> getRubricDao() throws SQLException {
        return innerHelperDB.getDaoFor(Rubric.class);
    }
    
    /*****************************************************************************
     * 
     *                       Selected Articles
     * 
     ******************************************************************************/
    
    public void addArticles(final Vector<ArticleBean> ar) throws Exception {
    	// Upserts each article in the outer database and inserts its related articles with
    	// createIfNotExists, which leaves an already stored article with the same id untouched.
    	// Unlike addArticle, getRelatedNews is not null-checked here, so it must return a list.
    	final Dao<ArticleBean, Long> dao = outerHelperDB.getDaoFor(ArticleBean.class);
    	dao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				for (ArticleBean ab : ar) {
					dao.createOrUpdate(ab);
					// Runs for each article in turn, so a related article shared by two articles
					// is inserted only the first time.
					for (ArticleBean b : ab.getRelatedNews()) {
						dao.createIfNotExists(b);
					}
				}
				return null;
			}
		});
    }
    
    /**
     * The main article is upserted outside the batch, so an SQLException there reaches the caller.
     * The related articles are inserted only if absent, and any failure while doing so is
     * swallowed. The caller then sees success even when some related rows were not written.
     */
    public void addArticle(ArticleBean article) throws SQLException {
        Dao<ArticleBean, Long> dao = outerHelperDB.getDaoFor(ArticleBean.class);
        dao.createOrUpdate(article);
        
        final List<ArticleBean> relatedNews = article.getRelatedNews();
        if (UtilsBase.isEmptyOrNull(relatedNews)) {
            return;
        }
        
        try {
            dao.callBatchTasks(new Callable<Void>() {
                public Void call() throws SQLException {
                    for (int i = 0; i < relatedNews.size(); i++) {
                        dao.createIfNotExists(relatedNews.get(i));
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            //just ignored in order to do not propagate exception
        }
    }
    
    /**
     * Writes only the commentsCount column of the row whose id matches the article. Other columns
     * are unchanged, and a missing row means nothing is updated.
     */
    public void updateCountCommentsInArticle(ArticleBean article) throws SQLException {
        Dao<ArticleBean, Long> dao = outerHelperDB.getDaoFor(ArticleBean.class);
        UpdateBuilder<ArticleBean, Long> builder = dao.updateBuilder();
        builder.updateColumnValue("commentsCount", article.getCountComments())
            .where()
            .idEq(article.getId());
        
        dao.update(builder.prepare());
    }
    
    /**
     * Returns null when the id is absent. Related headlines are loaded only when the article has
     * non-empty text. Their ids come from getNewsInTheme, and they are sorted newest first by
     * pubdate.
     */
    public ArticleBean getArticle(long id) throws Exception {
    	Dao<ArticleBean, Long> dao = outerHelperDB.getDaoFor(ArticleBean.class);
    	final ArticleBean bean = dao.queryForId(id);
    	if (bean != null && !TextUtils.isEmpty(bean.getText())) {
    	    try {
                QueryBuilder<ArticleBean, Long> subQueryBuilder = dao.queryBuilder();
                // Only _id, pubdate and title are selected, so the related beans have their other
                // fields unset.
                subQueryBuilder.selectColumns("_id", "pubdate",
                        "title");
                subQueryBuilder.where().in("_id", bean.getNewsInTheme());
                subQueryBuilder.orderBy("pubdate", false);
                PreparedQuery<ArticleBean> prepared = subQueryBuilder.prepare();
                final List<ArticleBean> newsInTheme = dao.query(prepared);
                bean.setRelatedNews(newsInTheme);
            } catch (SQLException e) {
                //just ignored in order do not propagate an exception
            }
    	}
    	return bean;
    }
    
    /*****************************************************************************
     * 
     *                       Galleries
     * 
     ******************************************************************************/
    
	public void deleteGalleryPhotos(long id) {
		// Removes every photo whose galleryid matches. Any failure is printed and not thrown.
		try {
		    Dao<GalleryPhotoBean, Long> dao = outerHelperDB.getDaoFor(GalleryPhotoBean.class);
            DeleteBuilder<GalleryPhotoBean, Long> builder = dao.deleteBuilder();
            builder.where().eq("galleryid", id);
            
            dao.delete(builder.prepare());
		} catch (Throwable e) {
		    e.printStackTrace();
		}
	}
	
    /**
     * Upserts photos in one transaction on the outer database. An SQLException is swallowed, so
     * the caller cannot tell whether the photos were saved. A null or empty list does nothing.
     */
    public void addGalleryPhotos(final List<GalleryPhotoBean> data) {
        if (data != null) {
            final int size = data.size();
            if (size != 0 ) {
            	try {
                    final Dao<GalleryPhotoBean, Long> dao = 
                            outerHelperDB.getDaoFor(GalleryPhotoBean.class);
                    TransactionManager.callInTransaction(outerHelperDB.getConnectionSource(),
                            new Callable<Void>() {
                                public Void call() throws Exception {

                                    //save data
                                    for (int i = 0; i < size; i++) {
                                        dao.createOrUpdate(data.get(i));
                                    }
                                    return null;
                                }
                            });
				} catch (SQLException e) {
				    //just ignored
				}
            }
        }
    }
    
    /**
     * Returns the first gallery row with this _id, or null. Any Throwable is swallowed, including
     * the IndexOutOfBoundsException that get(0) throws when no row matches.
     */
    public GalleriesBloc getGalleryBloc(long id) {
    	GalleriesBloc bloc = null;
    	try {
        	Dao<GalleriesBloc, Long> dao = getGalleriesBlocDao();
    		PreparedQuery<GalleriesBloc> query = dao.queryBuilder()
    				.where().eq("_id", id).prepare();
    		bloc = dao.query(query).get(0);
    	} catch (Throwable e) {
    		//just ignored
    	}
    	return bloc;
    }
    
    /**
     * Sets photocount field for specified gallery
     * @param id gallery id
     * @param count photocount value
     */
    public void setGalleryPhotoCount(long id, int count) {
        // Any failure is printed and not thrown. If no gallery has this id, the update changes
        // nothing.
        try {
            Dao<GalleriesBloc, Long> dao = getGalleriesBlocDao();
            UpdateBuilder<GalleriesBloc, Long> upd = dao.updateBuilder();
            upd.updateColumnValue("photocount", count).where().eq("_id", id);
            dao.update(upd.prepare());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * The list always holds GalleryPhotoBean objects, whatever T the caller asks for. Because the
	 * cast is unchecked, a T that GalleryPhotoBean is not assignable to fails only when an element
	 * is read. On SQLException or with no rows, the result is an empty list.
	 */
	@SuppressWarnings("unchecked")
	public <T extends IAmPhoto> List<T> getGalleryPhotos(long id) {
	    List<GalleryPhotoBean> photos = new ArrayList<GalleryPhotoBean>();
	    try {
            Dao<GalleryPhotoBean, Long> dao = outerHelperDB.getDaoFor(GalleryPhotoBean.class);
            QueryBuilder<GalleryPhotoBean, Long> subQueryBuilder = dao.queryBuilder();
            subQueryBuilder.where().eq("galleryid", id);
            PreparedQuery<GalleryPhotoBean> prepared = subQueryBuilder.prepare();
            photos = dao.query(prepared);
        } catch (SQLException e) {
            //just ignored
        }
		return (List<T>) photos;
	}
	
    /*****************************************************************************
     * 
     *                       Comments
     * 
     ******************************************************************************/
    
	public void addComments(List<CommentsBean> data) throws Exception {
	    // The first comment's id becomes the group of every comment, and then all are upserted in
	    // one batch. A null or empty list does nothing.
	    if (!UtilsBase.isEmptyOrNull(data)) {
	        long group = data.get(0).getId();
            for (int i = 0; i < data.size(); i++) {
                CommentsBean comment = data.get(i);
                comment.setGroup(group);
            }
            
            final Dao<CommentsBean, Long> dao = 
                    innerHelperDB.getDaoFor(CommentsBean.class);
            dao.callBatchTasks(new Callable<Void>() {
                 @Override
                 public Void call() throws Exception {
                     for(int i = 0; i < data.size(); i++) {
                         dao.createOrUpdate(data.get(i));
                     }
                     return null;
                 }
            });
	    }
	}
	
	/*****************************************************************************
     * 
     *                       Clear Cache
     * 
     ******************************************************************************/
	
    public void clearComments() throws Exception {
        // Removes every stored comment at once, whatever its age.
        TableUtils.clearTable(innerHelperDB.getConnectionSource(), CommentsBean.class);
    }
	
	/**
	 * Removes every stored search result, unlike deleteSearchNews, which removes only stale ones.
	 */
	public void clearSearchNews() throws Exception {
        TableUtils.clearTable(innerHelperDB.getConnectionSource(), SearchNews.class);
    }
	
    /**
     * The three news tables are cleared in one transaction, so a failure partway rolls back the
     * tables already cleared.
     */
    public void clearNews() throws Exception {
        TransactionManager.callInTransaction(innerHelperDB.getConnectionSource(),
                new Callable<Void>() {
                    public Void call() throws Exception {
                        TableUtils.clearTable(innerHelperDB.getConnectionSource(), MainPageNews.class);
                        TableUtils.clearTable(innerHelperDB.getConnectionSource(), NewsMain.class);
                        TableUtils.clearTable(innerHelperDB.getConnectionSource(), NewsBloc.class);
                        return null;
                    }
                });
    }
    
    public void clearInformer() throws Exception{
    	
    }
    
    public void clearNotificationNews() throws SQLException{
    	
    }
    
    /*****************************************************************************
     * 
     *                       Delete Cache
     * 
     ******************************************************************************/
    
    /**
     * Removes news older than the cache lifetime from the cache
     */
    public void deleteNewsBloc() throws SQLException {
        // Deletes rows with storedate at or before now minus DBBase.DELETE_CACHE_TIME_MS.
        // Storedate must therefore be in epoch milliseconds, like System.currentTimeMillis().
        // Example: with now 1000000 and a lifetime of 300000, rows stored at 700000 or earlier are
        // removed.
        Dao<NewsBloc, Long> dao = innerHelperDB.getDaoFor(NewsBloc.class);
        DeleteBuilder<NewsBloc, Long> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().le("storedate", System.currentTimeMillis()
            - DBBase.DELETE_CACHE_TIME_MS);
        dao.delete(deleteBuilder.prepare());
    }
    
    public void deleteNewsMain() throws SQLException {
        // Uses the same cutoff as deleteNewsBloc, applied to NewsMain rows.
        final Dao<NewsMain, Long> dao = innerHelperDB.getDaoFor(NewsMain.class);
        DeleteBuilder<NewsMain, Long> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().le("storedate", System.currentTimeMillis()
            - DBBase.DELETE_CACHE_TIME_MS);        
        dao.delete(deleteBuilder.prepare());
    }
    
    public void deleteMainPageNews() throws SQLException {
        // Reads one arbitrary row, with no ordering, and clears the whole table if that row is
        // stale. This works because addMainPageNews replaces the table as a whole, so every row
        // shares one save time. An empty table is left alone.
        TransactionManager.callInTransaction(innerHelperDB.getConnectionSource(),
                new Callable<Void>() {
                    public Void call() throws Exception {
                    	Dao<MainPageNews, Long> dao = innerHelperDB.getDaoFor(MainPageNews.class);
                    	MainPageNews first = dao.queryForFirst(dao.queryBuilder().prepare());
                    	if (first != null && first.getStoreDate() <= System.currentTimeMillis() - 
                                DBBase.DELETE_CACHE_TIME_MS) {
                            
                            TableUtils.clearTable(innerHelperDB.getConnectionSource(), MainPageNews.class);
                        }
                        return null;
                    }
                });
    }
    
    public void deleteGalleriesBloc() throws SQLException {
        // Uses the same storedate cutoff as deleteNewsBloc, applied to gallery blocs in the inner
        // database.
        Dao<GalleriesBloc, Long> dao = innerHelperDB.getDaoFor(GalleriesBloc.class);
        DeleteBuilder<GalleriesBloc, Long> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().le("storedate", System.currentTimeMillis()
            - DBBase.DELETE_CACHE_TIME_MS);
        dao.delete(deleteBuilder.prepare());
    }
    
    public void deleteInfographics() throws SQLException {
        Dao<Infographic, Long> dao = innerHelperDB.getDaoFor(Infographic.class);
        DeleteBuilder<Infographic, Long> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().le("storedate", System.currentTimeMillis()
            - DBBase.DELETE_CACHE_TIME_MS);
        dao.delete(deleteBuilder.prepare());
    }
    
    public void deleteStoryBloc() throws SQLException {
        Dao<StoryBloc, Long> dao = innerHelperDB.getDaoFor(StoryBloc.class);
        DeleteBuilder<StoryBloc, Long> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().le("storedate", System.currentTimeMillis()
            - DBBase.DELETE_CACHE_TIME_MS);
        dao.delete(deleteBuilder.prepare());
    }
    
    public void deleteStoryMain() throws SQLException {
        Dao<StoryMain, Long> dao = innerHelperDB.getDaoFor(StoryMain.class);
        DeleteBuilder<StoryMain, Long> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().le("storedate", System.currentTimeMillis()
            - DBBase.DELETE_CACHE_TIME_MS);
        dao.delete(deleteBuilder.prepare());
    }
    
    public void deleteNewsTag() throws SQLException {
        Dao<NewsTag, Long> dao = innerHelperDB.getDaoFor(NewsTag.class);
        DeleteBuilder<NewsTag, Long> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().le("storedate", System.currentTimeMillis()
                - DBBase.DELETE_CACHE_TIME_MS);
        dao.delete(deleteBuilder.prepare());
    }
    
    public void deleteSearchNews() throws SQLException {
        Dao<SearchNews, Long> dao = innerHelperDB.getDaoFor(SearchNews.class);
        DeleteBuilder<SearchNews, Long> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().le("storedate", System.currentTimeMillis()
                - DBBase.DELETE_CACHE_TIME_MS);
        dao.delete(deleteBuilder.prepare());
    }
    
    public void deleteGalleries() throws SQLException {
        // Purges stale gallery photos from the outer database using storedate.
        Dao<GalleryPhotoBean, Long> dao = 
                outerHelperDB.getDaoFor(GalleryPhotoBean.class);
        DeleteBuilder<GalleryPhotoBean, Long> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().le("storedate", System.currentTimeMillis()
                - DBBase.DELETE_CACHE_TIME_MS);
        dao.delete(deleteBuilder.prepare());
    }
    
    public void deleteVideos() throws SQLException {
        Dao<VideoBean, Long> dao = 
                innerHelperDB.getDaoFor(VideoBean.class);
        DeleteBuilder<VideoBean, Long> deleteBuilder = dao.deleteBuilder();
        // Video rows are aged by their "date" column, not by storedate as the other tables are.
        deleteBuilder.where().le("date", System.currentTimeMillis()
                - DBBase.DELETE_CACHE_TIME_MS);
        dao.delete(deleteBuilder.prepare());
    }
    
    /**
     * Deletes stale articles from the outer database but keeps every article that is a NEWS
     * favorite. The favorite ids come from the inner database, because the two databases cannot be
     * joined in one query. Example: favorites with itemid 5 and 8 keep articles 5 and 8 even when
     * they are past the cutoff.
     */
    public void deleteArticles() throws SQLException {
        //put favorite articles aside before cleaning
        Dao<FavBloc, Long> daoFav = innerHelperDB.getDaoFor(FavBloc.class);
        QueryBuilder<FavBloc, Long> subQueryBuilder = daoFav.queryBuilder();
        subQueryBuilder.selectColumns("itemid")
            .where()
            .eq("itemtype", FavBloc.Type.NEWS.ordinal());
        List<FavBloc> favIds = daoFav.query(subQueryBuilder.prepare());
        
        int size = favIds.size();
        ArrayList<Long> ids = new ArrayList<Long>(size);
        for (int i = 0; i < size; i++) {
            ids.add(favIds.get(i).getItemId());
        }
        
        Dao<ArticleBean, Long> dao = outerHelperDB.getDaoFor(ArticleBean.class);
        DeleteBuilder<ArticleBean, Long> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where()
            .le("storedate", System.currentTimeMillis()
                - DBBase.DELETE_CACHE_TIME_MS).and()
            .notIn("_id", ids);
        dao.delete(deleteBuilder.prepare());
    }
    
    /**
     * Deletes the news blocs of a rubric and of its direct children, found by idParent. Deeper
     * descendants are not matched. Example: rubric 3 with children 7 and 8 removes news with
     * rubricid 3, 7 or 8. The method works through INSTANCE rather than this, and every failure is
     * swallowed.
     */
    public void deleteNewsByRubric(long rubricId) {
        try {
            QueryBuilder<Rubric, Long> subQueryBuilder = INSTANCE.getRubricDao().queryBuilder();
            subQueryBuilder.selectColumns("_id")
                .where()
                .eq("idParent", rubricId)
                .or()
                .eq("_id", rubricId);
            DeleteBuilder<NewsBloc, Long> queryBuilder = INSTANCE.getNewsBlocDao().deleteBuilder();
            // The rubric query is embedded as an IN subquery, so the ids are resolved by the
            // database in the same statement.
            queryBuilder.where().in("rubricid", subQueryBuilder);
            INSTANCE.getNewsBlocDao().delete(queryBuilder.prepare());
        } catch (Throwable e) {
            //do nothing
        }
    }
    
}
