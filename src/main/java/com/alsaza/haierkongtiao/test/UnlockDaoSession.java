package com.alsaza.haierkongtiao.test;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class UnlockDaoSession extends AbstractDaoSession {

    private final DaoConfig unlockDaoConfig;

    private final UnlockDao unlockDao;

    /**
     * Same setup as DaoSession, except UnlockDao is built without a reference to this session.
     */
    public UnlockDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloned so the identity scope set next belongs to this session and not to the map entry.
        unlockDaoConfig = daoConfigMap.get(UnlockDao.class).clone();
        unlockDaoConfig.initIdentityScope(type);

        unlockDao = new UnlockDao(unlockDaoConfig);

        registerDao(Unlock.class, unlockDao);
    }

    /**
     * Empties cached Unlock entities; database rows stay.
     */
    public void clear() {
        unlockDaoConfig.getIdentityScope().clear();
    }

    public UnlockDao getUnlockDao() {
        return unlockDao;
    }

}
