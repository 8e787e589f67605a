package com.alsaza.haierkongtiao.test;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session that holds only the UnlockDao; its identity scope belongs to this session.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig unlockDaoConfig;

    private final UnlockDao unlockDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloned first so initIdentityScope below sets up this session's own config, not the
        // shared map entry.
        unlockDaoConfig = daoConfigMap.get(UnlockDao.class).clone();
        unlockDaoConfig.initIdentityScope(type);

        unlockDao = new UnlockDao(unlockDaoConfig, this);

        registerDao(Unlock.class, unlockDao);
    }
    
    /**
     * Empties the cached Unlock entities only; rows in the database are untouched.
     */
    public void clear() {
        unlockDaoConfig.getIdentityScope().clear();
    }

    public UnlockDao getUnlockDao() {
        return unlockDao;
    }

}
