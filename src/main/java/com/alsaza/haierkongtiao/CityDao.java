/*
 * Maps City objects to the SQLite table CITY for greenDAO: static methods create and drop the
 * table, bindValues copies an entity into an insert or update statement, and the readEntity
 * methods rebuild one from a cursor row. The columns keep one order across Properties, the CREATE
 * statement, the 1-based bind indices and the 0-based cursor offsets, so a new column must take
 * the same position in all four. The text cityId is the key, so SQLite's row id is not used.
 */
package com.alsaza.haierkongtiao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class CityDao extends AbstractDao<City, String> {

    public static final String TABLENAME = "CITY";

    /**
     * Properties of entity City.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position, and true marks the primary key.
         */
        public final static Property CityId = new Property(0, String.class, "cityId", true, "CITY_ID");
        public final static Property CompanyId = new Property(1, String.class, "companyId", false, "COMPANY_ID");
        public final static Property CityName = new Property(2, String.class, "cityName", false, "CITY_NAME");
    }


    public CityDao(DaoConfig config) {
        super(config);
    }

    public CityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS lets the call succeed when the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'CITY' (" + //
                "'CITY_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: cityId
                "'COMPANY_ID' TEXT," + // 1: companyId
                "'CITY_NAME' TEXT);"); // 2: cityName
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CITY'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, City entity) {
        // Clears values left from the previous entity, so a field skipped below because it is null
        // goes in as NULL.
        stmt.clearBindings();

        String cityId = entity.getCityId();
        if (cityId != null) {
            stmt.bindString(1, cityId);
        }

        String companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindString(2, companyId);
        }

        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(3, cityName);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public City readEntity(Cursor cursor, int offset) {
        City entity = new City( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // cityId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // companyId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // cityName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, City entity, int offset) {
        entity.setCityId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCompanyId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCityName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(City entity, long rowId) {
        // The key is the entity's own cityId, so the row id SQLite returns is ignored.
        return entity.getCityId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(City entity) {
        // A null entity has no key, so null is returned.
        if(entity != null) {
            return entity.getCityId();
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
