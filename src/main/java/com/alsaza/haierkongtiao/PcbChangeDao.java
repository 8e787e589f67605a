/*
 * Maps PcbChange objects to the SQLite table PCB_CHANGE for greenDAO: fifteen columns keyed by the
 * text newcode. Static methods create and drop the table, bindValues writes an entity into an
 * insert or update statement, and the readEntity methods build or refill an entity from a cursor
 * row. Position links these parts: a column's ordinal in Properties, its place in the CREATE
 * statement and its cursor offset are the same number, and its bind index is that number plus one.
 * Integer fields use INTEGER columns, Boolean flags are stored as 1 or 0, and null stays NULL in
 * both directions.
 */
package com.alsaza.haierkongtiao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class PcbChangeDao extends AbstractDao<PcbChange, String> {

    public static final String TABLENAME = "PCB_CHANGE";

    /**
     * Properties of entity PcbChange.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Newcode is the primary key, so the table holds at most one row per new code, and a plain
         * insert of a newcode already present fails on the key constraint.
         */
        public final static Property Newcode = new Property(0, String.class, "newcode", true, "NEWCODE");
        /**
         * Uid is an ordinary column here, not the key.
         */
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Oldcode = new Property(2, String.class, "oldcode", false, "OLDCODE");
        /**
         * Both production times are stored as TEXT, and this class does no format check on them.
         */
        public final static Property Oldprotime = new Property(3, String.class, "oldprotime", false, "OLDPROTIME");
        public final static Property Newprotime = new Property(4, String.class, "newprotime", false, "NEWPROTIME");
        public final static Property Projectid = new Property(5, String.class, "projectid", false, "PROJECTID");
        public final static Property Projectname = new Property(6, String.class, "projectname", false, "PROJECTNAME");
        public final static Property Companyname = new Property(7, String.class, "companyname", false, "COMPANYNAME");
        public final static Property Cityname = new Property(8, String.class, "cityname", false, "CITYNAME");
        public final static Property Changetime = new Property(9, String.class, "changetime", false, "CHANGETIME");
        public final static Property Changeuser = new Property(10, String.class, "changeuser", false, "CHANGEUSER");
        /**
         * Unlocktype and Trialday are nullable Integer fields kept in INTEGER columns.
         */
        public final static Property Unlocktype = new Property(11, Integer.class, "unlocktype", false, "UNLOCKTYPE");
        public final static Property Trialday = new Property(12, Integer.class, "trialday", false, "TRIALDAY");
        /**
         * Isupload and Isunlockupload are Boolean flags kept in INTEGER columns as 1 or 0.
         */
        public final static Property Isupload = new Property(13, Boolean.class, "isupload", false, "ISUPLOAD");
        public final static Property Isunlockupload = new Property(14, Boolean.class, "isunlockupload", false, "ISUNLOCKUPLOAD");
    }


    public PcbChangeDao(DaoConfig config) {
        super(config);
    }

    public PcbChangeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty prefix makes a second call fail when the table already exists; IF NOT EXISTS
        // avoids that.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns 0 to 14 follow the Properties ordinals, so adding one means changing Properties,
        // this statement, bindValues and both readEntity methods together.
        db.execSQL("CREATE TABLE " + constraint + "'PCB_CHANGE' (" + //
                "'NEWCODE' TEXT PRIMARY KEY NOT NULL ," + // 0: newcode
                "'UID' TEXT," + // 1: uid
                "'OLDCODE' TEXT," + // 2: oldcode
                "'OLDPROTIME' TEXT," + // 3: oldprotime
                "'NEWPROTIME' TEXT," + // 4: newprotime
                "'PROJECTID' TEXT," + // 5: projectid
                "'PROJECTNAME' TEXT," + // 6: projectname
                "'COMPANYNAME' TEXT," + // 7: companyname
                "'CITYNAME' TEXT," + // 8: cityname
                "'CHANGETIME' TEXT," + // 9: changetime
                "'CHANGEUSER' TEXT," + // 10: changeuser
                "'UNLOCKTYPE' INTEGER," + // 11: unlocktype
                "'TRIALDAY' INTEGER," + // 12: trialday
                "'ISUPLOAD' INTEGER," + // 13: isupload
                "'ISUNLOCKUPLOAD' INTEGER);"); // 14: isunlockupload
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PCB_CHANGE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PcbChange entity) {
        // Without this, a field skipped because it is null would keep the value bound for the
        // previous entity.
        stmt.clearBindings();

        String newcode = entity.getNewcode();
        if (newcode != null) {
            // Index 1 is the newcode column; each later field uses its ordinal plus one, up to
            // index 15 for isunlockupload.
            stmt.bindString(1, newcode);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String oldcode = entity.getOldcode();
        if (oldcode != null) {
            stmt.bindString(3, oldcode);
        }

        String oldprotime = entity.getOldprotime();
        if (oldprotime != null) {
            stmt.bindString(4, oldprotime);
        }

        String newprotime = entity.getNewprotime();
        if (newprotime != null) {
            stmt.bindString(5, newprotime);
        }

        String projectid = entity.getProjectid();
        if (projectid != null) {
            stmt.bindString(6, projectid);
        }

        String projectname = entity.getProjectname();
        if (projectname != null) {
            stmt.bindString(7, projectname);
        }

        String companyname = entity.getCompanyname();
        if (companyname != null) {
            stmt.bindString(8, companyname);
        }

        String cityname = entity.getCityname();
        if (cityname != null) {
            stmt.bindString(9, cityname);
        }

        String changetime = entity.getChangetime();
        if (changetime != null) {
            stmt.bindString(10, changetime);
        }

        String changeuser = entity.getChangeuser();
        if (changeuser != null) {
            stmt.bindString(11, changeuser);
        }

        Integer unlocktype = entity.getUnlocktype();
        if (unlocktype != null) {
            // Integer fields are unboxed and widened to long, and a null leaves the slot unbound,
            // so it is written as NULL.
            stmt.bindLong(12, unlocktype);
        }

        Integer trialday = entity.getTrialday();
        if (trialday != null) {
            // trialday binds at index 13, one past its ordinal 12.
            stmt.bindLong(13, trialday);
        }

        Boolean isupload = entity.getIsupload();
        if (isupload != null) {
            // true binds 1 and false binds 0.
            stmt.bindLong(14, isupload ? 1L: 0L);
        }

        Boolean isunlockupload = entity.getIsunlockupload();
        if (isunlockupload != null) {
            stmt.bindLong(15, isunlockupload ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at offset, and a NULL there gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PcbChange readEntity(Cursor cursor, int offset) {
        // Fifteen values in constructor order at offsets 0 to 14; the two flags read as true for
        // any nonzero stored value, so 1 gives true and 0 gives false.
        PcbChange entity = new PcbChange( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // newcode
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // oldcode
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // oldprotime
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // newprotime
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // projectid
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // projectname
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // companyname
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // cityname
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // changetime
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // changeuser
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // unlocktype
                cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // trialday
                cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // isupload
                cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0 // isunlockupload
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PcbChange entity, int offset) {
        // Refills an existing object in place: every field is overwritten, and a NULL column sets
        // it to null.
        entity.setNewcode(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOldcode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOldprotime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNewprotime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProjectid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProjectname(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCompanyname(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCityname(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setChangetime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setChangeuser(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUnlocktype(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setTrialday(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        // getShort followed by != 0 turns a stored 1 into true and 0 into false.
        entity.setIsupload(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setIsunlockupload(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(PcbChange entity, long rowId) {
        // Returns the entity's own newcode; the row id from the insert plays no part in the key.
        return entity.getNewcode();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(PcbChange entity) {
        if(entity != null) {
            // A null entity yields a null key.
            return entity.getNewcode();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
