/*
 * Holds one set of the nine DAOs for a session. The constructor copies each DaoConfig from the
 * master's map and starts that copy's identity scope with the given type. It then builds each DAO
 * on its copied config and registers it against its entity class, so the generic session methods
 * can find a DAO by entity type. clear() empties each identity cache without touching stored rows.
 */
package com.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

	/**
	 * These are per-session copies, so the identity caches they hold are not shared with other
	 * sessions from the same DaoMaster.
	 */
	private final DaoConfig playHistoryDaoConfig;
    private final DaoConfig favCollectDaoConfig;
    private final DaoConfig seriesItemDaoConfig;
    private final DaoConfig downloadVideoDaoConfig;
    private final DaoConfig favStarDaoConfig;
    private final DaoConfig favChannelDaoConfig;
    private final DaoConfig recentChannelDaoConfig;
    private final DaoConfig recentStarDaoConfig;
    private final DaoConfig searchDaoConfig;

    /**
     * Each DAO is built once in the constructor and kept for the whole session.
     */
    private final PlayHistoryDao playHistoryDao;
    private final FavCollectDao favCollectDao;
    private final SeriesItemHistoryDao seriesItemHistoryDao;
    private final DownloadVideoDao downloadVideoDao;
    private final FavChannelDao favChannelDao;
    private final FavStarDao favStarDao;
    private final RecentStarDao recentStarDao;
    private final RecentChannelDao recentChannelDao;
    private final SearchDao searchDao;
    /**
     * daoConfigMap must contain all nine DAO classes, as DaoMaster registers them.
     */
    public DaoSession(SQLiteDatabase db,
			IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		// Cloning before initIdentityScope keeps the master's template config untouched, so each
		// session gets its own cache.
		playHistoryDaoConfig = daoConfigMap.get(PlayHistoryDao.class).clone();
        playHistoryDaoConfig.initIdentityScope(type);
        
        favCollectDaoConfig = daoConfigMap.get(FavCollectDao.class).clone();
        favCollectDaoConfig.initIdentityScope(type);

        seriesItemDaoConfig = daoConfigMap.get(SeriesItemHistoryDao.class).clone();
        seriesItemDaoConfig.initIdentityScope(type);

        downloadVideoDaoConfig = daoConfigMap.get(DownloadVideoDao.class).clone();
        downloadVideoDaoConfig.initIdentityScope(type);
        
        favStarDaoConfig = daoConfigMap.get(FavStarDao.class).clone();
        favStarDaoConfig.initIdentityScope(type);
        
        favChannelDaoConfig = daoConfigMap.get(FavChannelDao.class).clone();
        favChannelDaoConfig.initIdentityScope(type);
        
        recentChannelDaoConfig = daoConfigMap.get(RecentChannelDao.class).clone();
        recentChannelDaoConfig.initIdentityScope(type);
        
        recentStarDaoConfig = daoConfigMap.get(RecentStarDao.class).clone();
        recentStarDaoConfig.initIdentityScope(type);
        
        searchDaoConfig = daoConfigMap.get(SearchDao.class).clone();
        searchDaoConfig.initIdentityScope(type);
        
        // The DAOs are built only after every config is ready, and each receives this session so
        // it can reach the session's other parts.
        playHistoryDao = new PlayHistoryDao(playHistoryDaoConfig, this);
        favCollectDao = new FavCollectDao(favCollectDaoConfig, this);
        seriesItemHistoryDao = new SeriesItemHistoryDao(seriesItemDaoConfig, this);
        downloadVideoDao = new DownloadVideoDao(downloadVideoDaoConfig, this);
        favChannelDao = new FavChannelDao(favChannelDaoConfig, this);
        favStarDao = new FavStarDao(favStarDaoConfig, this);
        recentStarDao = new RecentStarDao(recentStarDaoConfig, this);
        recentChannelDao = new RecentChannelDao(recentChannelDaoConfig, this);
        searchDao = new SearchDao(searchDaoConfig,this);
        registerDao(PlayHistory.class, playHistoryDao);
        registerDao(FavCollect.class, favCollectDao);
        registerDao(SerieItemHistory.class, seriesItemHistoryDao);
        registerDao(DownloadVideo.class, downloadVideoDao);
        registerDao(FavChannel.class, favChannelDao);
        // SimpleName is registered again below for searchDao; generic session calls by entity
        // class find whichever DAO was registered last for it, while favStarDao stays reachable
        // through getFavStarDao.
        registerDao(SimpleName.class, favStarDao);
        registerDao(RecentStar.class, recentStarDao);
        registerDao(RecentChannel.class, recentChannelDao);
        registerDao(SimpleName.class, searchDao);
	}
	
	/**
	 * Only cached entity objects are dropped; the next load reads rows again from the database and
	 * creates new objects.
	 */
	public void clear() {
		playHistoryDaoConfig.getIdentityScope().clear();
		favCollectDaoConfig.getIdentityScope().clear();
		seriesItemDaoConfig.getIdentityScope().clear();
		downloadVideoDaoConfig.getIdentityScope().clear();
		favChannelDaoConfig.getIdentityScope().clear();
		favStarDaoConfig.getIdentityScope().clear();
		recentChannelDaoConfig.getIdentityScope().clear();
		recentStarDaoConfig.getIdentityScope().clear();
		searchDaoConfig.getIdentityScope().clear();
	}

    /**
     * Every getter returns the single instance built in the constructor, so callers share its
     * identity cache for this session.
     */
    public PlayHistoryDao getPlayHistoryDao() {
        return playHistoryDao;
    }

    public FavCollectDao getFavCollectDao() {
        return favCollectDao;
    }

    public SeriesItemHistoryDao getSeriesItemHistoryDao() {
        return seriesItemHistoryDao;
    }

    public DownloadVideoDao getDownloadVideoDao() {
        return downloadVideoDao;
    }
    
    public FavChannelDao getFavChannelDao() {
        return favChannelDao;
    }
    
    public FavStarDao getFavStarDao() {
        return favStarDao;
    }
    
    public RecentStarDao getRecentStarDao() {
    	return recentStarDao;
    }
    
    public RecentChannelDao getRecentChannelDao() {
    	return recentChannelDao;
    }
    
    public SearchDao getSearchDao() {
    	return searchDao;
    }
}
