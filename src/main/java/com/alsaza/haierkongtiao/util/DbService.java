package com.alsaza.haierkongtiao.util;

import android.content.Context;
import android.util.Log;

import com.alsaza.haierkongtiao.City;
import com.alsaza.haierkongtiao.CityDao;
import com.alsaza.haierkongtiao.DaoSession;
import com.alsaza.haierkongtiao.HaierApplication;
import com.alsaza.haierkongtiao.LoginUser;
import com.alsaza.haierkongtiao.LoginUserDao;
import com.alsaza.haierkongtiao.PcbChange;
import com.alsaza.haierkongtiao.PcbChangeDao;
import com.alsaza.haierkongtiao.Pcbcode;
import com.alsaza.haierkongtiao.PcbcodeDao;
import com.alsaza.haierkongtiao.Project;
import com.alsaza.haierkongtiao.ProjectDao;
import com.alsaza.haierkongtiao.ProjectPicture;
import com.alsaza.haierkongtiao.ProjectPictureDao;
import com.alsaza.haierkongtiao.test.UnlockDaoSession;
import com.alsaza.haierkongtiao.test.Unlock;
import com.alsaza.haierkongtiao.test.UnlockDao;

import de.greenrobot.dao.query.Query;

import java.util.List;

/**
 * Holds the DAOs of both greenDAO sessions. The first getInstance call wires them, and later calls
 * return the same instance.
 */
public class DbService {

    private static final String TAG = DbService.class.getSimpleName();

    private static DbService instance;
    private static DbService unlockInstance;
    private static Context appContext;

    private DaoSession daoSession;
    private UnlockDaoSession unlockDaoSession;

    private LoginUserDao userDao;
    private ProjectDao projectDao;
    private ProjectPictureDao pictureDao;
    private CityDao cityDao;
    private PcbcodeDao pcbDao;
    private PcbChangeDao changeDao;
    private UnlockDao unlockDao;

    /**
     * Only the application context is kept, so no Activity is held. The context argument is used
     * only until the DAOs are wired.
     */
    public static DbService getInstance(Context context) {
        Log.i(TAG, "get DbService");
        if (instance == null) {
            instance = new DbService();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            instance.daoSession = HaierApplication.getDaoSession(appContext);
            instance.userDao = instance.daoSession.getLoginUserDao();
            instance.projectDao = instance.daoSession.getProjectDao();
            instance.pictureDao = instance.daoSession.getProjectPictureDao();
            instance.cityDao = instance.daoSession.getCityDao();
            instance.pcbDao = instance.daoSession.getPcbcodeDao();
            instance.changeDao = instance.daoSession.getPcbChangeDao();
        }
        // unlockInstance only marks that the unlock session is set up. It is never returned, and the
        // session and DAO are stored on instance, which is non-null here.
        if (unlockInstance == null) {
            unlockInstance = new DbService();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            instance.unlockDaoSession = HaierApplication.getUnlockDaoSession(appContext);
            instance.unlockDao = instance.unlockDaoSession.getUnlockDao();
        }

        return instance;
    }

    /**
     * where is a raw SQL clause. Pass values through params for its ? placeholders.
     */
    public List<LoginUser> queryUser(final String where, final Object... params) {
        Query<LoginUser> query = userDao.queryRawCreate(where, params);
        return query.list();
    }

    public LoginUser loadUser(String userid) {
        return userDao.load(userid);
    }

    /**
     * A row with the same key is replaced. Returns the row id.
     */
    public long saveUser(LoginUser user) {
        return userDao.insertOrReplace(user);
    }

    // ==================

    public Project loadProject(String projectId) {
        return projectDao.load(projectId);
    }

    public List<Project> loadAllProject() {
        return projectDao.loadAll();
    }

    public List<Project> queryProject(final String where, final Object... params) {
        Query<Project> query = projectDao.queryRawCreate(where, params);
        return query.list();
    }

    public long saveProject(Project project) {
        return projectDao.insertOrReplace(project);
    }

    /**
     * Deletes the Project row.
     */
    public void deleteProject(Project project) {
        projectDao.delete(project);
    }

    public void deleteProjectById(String id) {
        projectDao.deleteByKey(id);
    }

    // =================

    public ProjectPicture loadPicture(long id) {
        return pictureDao.load(id);
    }

    /**
     * Unlike the queryRawCreate methods, params here must be Strings.
     */
    public List<ProjectPicture> queryPictures(final String where, final String... params) {
        return pictureDao.queryRaw(where, params);
    }

    public long savePicture(ProjectPicture picture) {
        return pictureDao.insertOrReplace(picture);
    }

    public void deletePicture(ProjectPicture picture) {
        pictureDao.delete(picture);
    }

    public void deletePictureById(Long id) {
        pictureDao.deleteByKey(id);
    }

    // =================

    public List<City> queryCity(final String where, final String... params) {
        return cityDao.queryRaw(where, params);
    }

    public long saveCity(City city) {
        return cityDao.insertOrReplace(city);
    }


    //Pcbcode
    public List<Pcbcode> loadAllPcbcode() {
        return pcbDao.loadAll();
    }

    public Pcbcode loadPcbcode(String Code) {
        return pcbDao.load(Code);
    }

    public List<Pcbcode> queryPcbcode(final String where, final Object... params) {
        Query<Pcbcode> query = pcbDao.queryRawCreate(where, params);
        return query.list();
    }

    public Long savePcbcode(Pcbcode pcb) {
        return pcbDao.insertOrReplace(pcb);
    }

    public void deletePcbcodeByCode(String id) {
        pcbDao.deleteByKey(id);
    }


    //=============================  (Tab)pcb更新表-更具表模型中提供的方法填写
    public long savePcbChange(PcbChange pcbChange) {
        return changeDao.insertOrReplace(pcbChange);
    }

    public List<PcbChange> loadAllChange() {
        return changeDao.loadAll();
    }

    public PcbChange loadPcbChange(String newPcbCode) {
        return changeDao.load(newPcbCode);
    }

    public List<PcbChange> queryPcbChange(final String where, final Object... params) {
        Query<PcbChange> query = changeDao.queryRawCreate(where, params);
        return query.list();
    }

    /**
     * True when at least one PcbChange row matches. The query is run for both the null check and
     * the size.
     */
    public boolean ifPcbChangeExist(final String where, final Object... params) {
        Query<PcbChange> query = changeDao.queryRawCreate(where, params);
        return query.list() == null ? false : query.list().size()>0;
    }

    //从表中删除需要删除的
    public void deletePcbChange(PcbChange pcbChange) {
        changeDao.delete(pcbChange);
    }

    //=============================

    //test

    //=============================
    public List<Unlock> loadAllUnlocks() {
        // Unlock DAOs come from unlockDaoSession, not from the session that serves the other tables.
        return unlockDao.loadAll();
    }

    public List<Unlock> queryUnlock(final String where, final Object... params) {
        Query<Unlock> query = unlockDao.queryRawCreate(where, params);
        return query.list();
    }

    public long saveUnlock(Unlock unlock) {
        return unlockDao.insertOrReplace(unlock);
    }

    public void deleteUnlock(Unlock unlock) {
        unlockDao.delete(unlock);
    }

    public Unlock loadUnlock(long id) {
        // Loads by primary key and returns null when no row has that id.
        return unlockDao.load(id);
    }
}
