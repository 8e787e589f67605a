/*
 * Maps Pcbcode entities to the SQLite table PCBCODE through greenDAO's AbstractDao, keyed by the
 * text code column. createTable and dropTable build and remove the schema, bindValues writes an
 * entity's fields into a prepared statement, and readKey and the readEntity methods turn cursor
 * columns back into fields. Column positions are shared by all of them: property ordinals, cursor
 * offsets and bind indices (which are one higher) must stay in the same order as the CREATE TABLE
 * statement.
 */
package com.alsaza.haierkongtiao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class PcbcodeDao extends AbstractDao<Pcbcode, String> {

    public static final String TABLENAME = "PCBCODE";

    /**
     * Properties of entity Pcbcode.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the only primary-key property. Its column name must match the one in
         * createTable, and readKey reads it at offset + 0.
         */
        public final static Property Code = new Property(0, String.class, "code", true, "CODE");
        public final static Property Projectid = new Property(1, String.class, "projectid", false, "PROJECTID");
        public final static Property Status = new Property(2, String.class, "status", false, "STATUS");
        public final static Property Protime = new Property(3, String.class, "protime", false, "PROTIME");
        /**
         * The Boolean is stored in an INTEGER column as 1 or 0; see bindValues and readEntity.
         */
        public final static Property Isupload = new Property(4, Boolean.class, "isupload", false, "ISUPLOAD");
        public final static Property UnlockType = new Property(5, Integer.class, "unlockType", false, "UNLOCK_TYPE");
        public final static Property Tryday = new Property(6, Integer.class, "tryday", false, "TRYDAY");
    }


    public PcbcodeDao(DaoConfig config) {
        super(config);
    }

    /**
     * Takes the owning DaoSession as well as the config and hands both to AbstractDao.
     */
    public PcbcodeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS 'PCBCODE' (...)
        // and does nothing on an existing table. With false, it fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'PCBCODE' (" + //
                "'CODE' TEXT PRIMARY KEY NOT NULL ," + // 0: code
                "'PROJECTID' TEXT," + // 1: projectid
                "'STATUS' TEXT," + // 2: status
                "'PROTIME' TEXT," + // 3: protime
                "'ISUPLOAD' INTEGER," + // 4: isupload
                "'UNLOCK_TYPE' INTEGER," + // 5: unlockType
                "'TRYDAY' INTEGER);"); // 6: tryday
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PCBCODE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Pcbcode entity) {
        // Clearing first is required because null fields are skipped below. A skipped index then
        // binds as NULL instead of keeping the value from the previous entity bound to this reused
        // statement.
        stmt.clearBindings();

        String code = entity.getCode();
        if (code != null) {
            // Bind indices are one-based, so column ordinal n binds at n + 1. For an entity with
            // code A1, isupload true and tryday null, index 1 gets A1, index 5 gets 1, and index 7
            // stays NULL.
            stmt.bindString(1, code);
        }

        String projectid = entity.getProjectid();
        if (projectid != null) {
            stmt.bindString(2, projectid);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(3, status);
        }

        String protime = entity.getProtime();
        if (protime != null) {
            stmt.bindString(4, protime);
        }

        Boolean isupload = entity.getIsupload();
        if (isupload != null) {
            stmt.bindLong(5, isupload ? 1L: 0L);
        }

        Integer unlockType = entity.getUnlockType();
        if (unlockType != null) {
            stmt.bindLong(6, unlockType);
        }

        Integer tryday = entity.getTryday();
        if (tryday != null) {
            stmt.bindLong(7, tryday);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the key is at offset + 0.
        // A NULL code yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Pcbcode readEntity(Cursor cursor, int offset) {
        Pcbcode entity = new Pcbcode( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // code
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // projectid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // status
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // protime
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isupload
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // unlockType
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // tryday
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Pcbcode entity, int offset) {
        // Refills an existing entity in place, using the same column mapping as the readEntity
        // that constructs a new one.
        entity.setCode(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setProjectid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setProtime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsupload(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setUnlockType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTryday(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Pcbcode entity, long rowId) {
        // The key is the text code the caller set, so the SQLite row id is not used as the key.
        return entity.getCode();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Pcbcode entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getCode();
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
