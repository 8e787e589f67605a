/*
 * Builds one data-access object for each of six entity types from a shared config map. Each one is
 * registered under its entity class, so the base session can route generic entity calls to it.
 * Every config is cloned before its identity scope is set up, which keeps this session's entity
 * caches apart from the map's entries. clear() empties those six caches, and the getters hand out
 * the objects made in the constructor.
 */
package com.alsaza.haierkongtiao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig loginUserDaoConfig;
    private final DaoConfig projectDaoConfig;
    private final DaoConfig projectPictureDaoConfig;
    private final DaoConfig cityDaoConfig;
    private final DaoConfig pcbcodeDaoConfig;
    private final DaoConfig pcbChangeDaoConfig;

    private final LoginUserDao loginUserDao;
    private final ProjectDao projectDao;
    private final ProjectPictureDao projectPictureDao;
    private final CityDao cityDao;
    private final PcbcodeDao pcbcodeDao;
    private final PcbChangeDao pcbChangeDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The clone keeps the identity scope set up here off the shared map entry. A class missing
        // from daoConfigMap makes get return null, and this line throws.
        loginUserDaoConfig = daoConfigMap.get(LoginUserDao.class).clone();
        loginUserDaoConfig.initIdentityScope(type);

        projectDaoConfig = daoConfigMap.get(ProjectDao.class).clone();
        projectDaoConfig.initIdentityScope(type);

        projectPictureDaoConfig = daoConfigMap.get(ProjectPictureDao.class).clone();
        projectPictureDaoConfig.initIdentityScope(type);

        cityDaoConfig = daoConfigMap.get(CityDao.class).clone();
        cityDaoConfig.initIdentityScope(type);

        pcbcodeDaoConfig = daoConfigMap.get(PcbcodeDao.class).clone();
        pcbcodeDaoConfig.initIdentityScope(type);

        pcbChangeDaoConfig = daoConfigMap.get(PcbChangeDao.class).clone();
        pcbChangeDaoConfig.initIdentityScope(type);

        // The DAOs are created only after all six configs have their scopes, and each one gets
        // this session.
        loginUserDao = new LoginUserDao(loginUserDaoConfig, this);
        projectDao = new ProjectDao(projectDaoConfig, this);
        projectPictureDao = new ProjectPictureDao(projectPictureDaoConfig, this);
        cityDao = new CityDao(cityDaoConfig, this);
        pcbcodeDao = new PcbcodeDao(pcbcodeDaoConfig, this);
        pcbChangeDao = new PcbChangeDao(pcbChangeDaoConfig, this);

        // Maps each entity class to its DAO, so the base session's generic calls on an entity
        // object reach the right DAO.
        registerDao(LoginUser.class, loginUserDao);
        registerDao(Project.class, projectDao);
        registerDao(ProjectPicture.class, projectPictureDao);
        registerDao(City.class, cityDao);
        registerDao(Pcbcode.class, pcbcodeDao);
        registerDao(PcbChange.class, pcbChangeDao);
    }
    
    /**
     * Drops cached entity instances only; database rows stay untouched, so later loads build fresh
     * objects.
     */
    public void clear() {
        loginUserDaoConfig.getIdentityScope().clear();
        projectDaoConfig.getIdentityScope().clear();
        projectPictureDaoConfig.getIdentityScope().clear();
        cityDaoConfig.getIdentityScope().clear();
        pcbcodeDaoConfig.getIdentityScope().clear();
        pcbChangeDaoConfig.getIdentityScope().clear();
    }

    public LoginUserDao getLoginUserDao() {
        return loginUserDao;
    }

    public ProjectDao getProjectDao() {
        return projectDao;
    }

    public ProjectPictureDao getProjectPictureDao() {
        return projectPictureDao;
    }

    public CityDao getCityDao() {
        return cityDao;
    }

    public PcbcodeDao getPcbcodeDao() {
        return pcbcodeDao;
    }

    public PcbChangeDao getPcbChangeDao() {
        return pcbChangeDao;
    }

}
