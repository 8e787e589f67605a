/*
 * Maps ProjectPicture objects to rows of the SQLite table PROJECT_PICTURE through greenDAO's
 * AbstractDao, keyed by a Long id. Columns keep the fixed order id, pictype, projectid, picpath
 * across Properties, createTable, bindValues (1-based slots, ordinal plus one) and the readers
 * (cursor offset plus ordinal). Here the key comes from SQLite: an entity saved with a null id
 * gets a new row id, which updateKeyAfterInsert writes back. The projectid column is a plain TEXT
 * value with no foreign-key constraint.
 */
package com.alsaza.haierkongtiao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ProjectPictureDao extends AbstractDao<ProjectPicture, Long> {

    public static final String TABLENAME = "PROJECT_PICTURE";

    /**
     * Properties of entity ProjectPicture.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is flagged as primary key; its ordinal 0 is also the cursor column readKey uses.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Pictype = new Property(1, Integer.class, "pictype", false, "PICTYPE");
        public final static Property Projectid = new Property(2, String.class, "projectid", false, "PROJECTID");
        public final static Property Picpath = new Property(3, String.class, "picpath", false, "PICPATH");
    }


    public ProjectPictureDao(DaoConfig config) {
        super(config);
    }

    public ProjectPictureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes ID the SQLite row id, and AUTOINCREMENT keeps SQLite from
        // reusing ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "'PROJECT_PICTURE' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'PICTYPE' INTEGER," + // 1: pictype
                "'PROJECTID' TEXT," + // 2: projectid
                "'PICPATH' TEXT);"); // 3: picpath
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PROJECT_PICTURE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ProjectPicture entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 NULL, and for an INTEGER PRIMARY KEY column SQLite then assigns
        // the next row id. A non-null id is stored as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer pictype = entity.getPictype();
        if (pictype != null) {
            // The Integer widens to a long for binding, and getInt in the readers turns it back
            // into the same value.
            stmt.bindLong(2, pictype);
        }

        String projectid = entity.getProjectid();
        if (projectid != null) {
            stmt.bindString(3, projectid);
        }

        String picpath = entity.getPicpath();
        if (picpath != null) {
            stmt.bindString(4, picpath);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ProjectPicture readEntity(Cursor cursor, int offset) {
        ProjectPicture entity = new ProjectPicture( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // pictype
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // projectid
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // picpath
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ProjectPicture entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPictype(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setProjectid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPicpath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ProjectPicture entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so a picture inserted with a null id
        // holds its new key afterwards. For example, rowId 7 sets id to 7 and returns 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ProjectPicture entity) {
        if(entity != null) {
            // May be null for a picture built without an id and not yet inserted.
            return entity.getId();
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
