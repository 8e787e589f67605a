/*
 * Maps Unlock objects to rows of the UNLOCK SQLite table for greenDAO's AbstractDao. Properties
 * describes the three columns in order, and createTable and dropTable manage the schema.
 * bindValues writes an entity into an insert or update statement, and the readers turn a cursor
 * row back into an entity, starting at a given column offset. Every method shares the column order
 * id, projectId, status; statement indexes are 1-based and cursor offsets 0-based.
 */
package com.alsaza.haierkongtiao.test;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class UnlockDao extends AbstractDao<Unlock, Long> {

    public static final String TABLENAME = "UNLOCK";

    /**
     * Properties of entity Unlock.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives an ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal must match the column position in createTable and the cursor offsets below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property ProjectId = new Property(1, String.class, "projectId", false, "PROJECT_ID");
        public final static Property Status = new Property(2, String.class, "status", false, "STATUS");
    }


    public UnlockDao(DaoConfig config) {
        super(config);
    }

    public UnlockDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on the INTEGER primary key lets SQLite assign the id when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "'UNLOCK' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'PROJECT_ID' TEXT," + // 1: projectId
                "'STATUS' TEXT);"); // 2: status
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UNLOCK'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Unlock entity) {
        // greenDAO reuses statements, so without clearing, a slot skipped below for a null field
        // would keep the previous entity's value. A cleared slot binds as SQL NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Index 1 is the first placeholder; a null id leaves it unbound, so the database
            // generates the key.
            stmt.bindLong(1, id);
        }

        String projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindString(2, projectId);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(3, status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets this entity's columns start after column 0 of the cursor row; a null column
        // gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Unlock readEntity(Cursor cursor, int offset) {
        Unlock entity = new Unlock( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // projectId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Unlock entity, int offset) {
        // Fills an existing instance in place, with the same null-to-null mapping as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProjectId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Unlock entity, long rowId) {
        // Copies the SQLite row id into the entity so it carries the assigned key, e.g. 1 for the
        // first insert into a newly created table.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Unlock entity) {
        // Returns null for a null entity and for one whose id was never set.
        if(entity != null) {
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
