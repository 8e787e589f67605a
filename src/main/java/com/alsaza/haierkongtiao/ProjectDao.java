/*
 * Maps Project objects to rows of the SQLite table PROJECT through greenDAO's AbstractDao, keyed
 * by the string projectId. The nested Properties list, createTable's column list, bindValues and
 * both readEntity methods all follow one column order, 0 to 25, and must change together.
 * bindValues writes into 1-based statement slots at position plus one, while the readers fetch
 * from cursor column offset plus that position. Null fields travel as SQL NULL in both directions,
 * and isupload is stored as an INTEGER 1 or 0. The table must exist, via createTable, before the
 * DAO reads or writes it.
 */
package com.alsaza.haierkongtiao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The second type argument makes String the key type. This matches readKey, getKey and
 * updateKeyAfterInsert, all of which work with projectId rather than a numeric row id.
 */
public class ProjectDao extends AbstractDao<Project, String> {

    /**
     * Name of the table, identical to the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "PROJECT";

    /**
     * Properties of entity Project.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name; only ProjectId is flagged true. Ordinals must match both the column order in
         * createTable and the indices that bindValues and readEntity use.
         */
        public final static Property ProjectId = new Property(0, String.class, "projectId", true, "PROJECT_ID");
        public final static Property ProjectName = new Property(1, String.class, "projectName", false, "PROJECT_NAME");
        public final static Property CompanyId = new Property(2, String.class, "companyId", false, "COMPANY_ID");
        public final static Property CompanyName = new Property(3, String.class, "companyName", false, "COMPANY_NAME");
        public final static Property CityId = new Property(4, String.class, "cityId", false, "CITY_ID");
        public final static Property CityName = new Property(5, String.class, "cityName", false, "CITY_NAME");
        public final static Property Trader = new Property(6, String.class, "trader", false, "TRADER");
        public final static Property InstallDate = new Property(7, String.class, "installDate", false, "INSTALL_DATE");
        public final static Property DebugDate = new Property(8, String.class, "debugDate", false, "DEBUG_DATE");
        public final static Property Status = new Property(9, String.class, "status", false, "STATUS");
        public final static Property WNumber = new Property(10, String.class, "wNumber", false, "W_NUMBER");
        public final static Property WNumber_1 = new Property(11, String.class, "wNumber_1", false, "W_NUMBER_1");
        public final static Property WNumber_2 = new Property(12, String.class, "wNumber_2", false, "W_NUMBER_2");
        public final static Property WNumber_3 = new Property(13, String.class, "wNumber_3", false, "W_NUMBER_3");
        public final static Property WNumber_4 = new Property(14, String.class, "wNumber_4", false, "W_NUMBER_4");
        public final static Property WNumber_5 = new Property(15, String.class, "wNumber_5", false, "W_NUMBER_5");
        public final static Property WNumber_6 = new Property(16, String.class, "wNumber_6", false, "W_NUMBER_6");
        public final static Property NNumber = new Property(17, String.class, "nNumber", false, "N_NUMBER");
        public final static Property NNumber_1 = new Property(18, String.class, "nNumber_1", false, "N_NUMBER_1");
        public final static Property NNumber_2 = new Property(19, String.class, "nNumber_2", false, "N_NUMBER_2");
        public final static Property NNumber_3 = new Property(20, String.class, "nNumber_3", false, "N_NUMBER_3");
        public final static Property NNumber_4 = new Property(21, String.class, "nNumber_4", false, "N_NUMBER_4");
        public final static Property NNumber_5 = new Property(22, String.class, "nNumber_5", false, "N_NUMBER_5");
        public final static Property NNumber_6 = new Property(23, String.class, "nNumber_6", false, "N_NUMBER_6");
        /**
         * Declared as Boolean though its column type is INTEGER; the conversion to and from 1 and
         * 0 happens in bindValues and readEntity.
         */
        public final static Property Isupload = new Property(24, Boolean.class, "isupload", false, "ISUPLOAD");
        public final static Property Userid = new Property(25, String.class, "userid", false, "USERID");
    }


    /**
     * The config is passed on unchanged to AbstractDao.
     */
    public ProjectDao(DaoConfig config) {
        super(config);
    }

    /**
     * This variant also hands the DaoSession to AbstractDao.
     */
    public ProjectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has PROJECT does nothing instead of raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only PROJECT_ID carries constraints, TEXT PRIMARY KEY NOT NULL. Every other column
        // accepts NULL, which is how null entity fields are stored.
        db.execSQL("CREATE TABLE " + constraint + "'PROJECT' (" + //
                "'PROJECT_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: projectId
                "'PROJECT_NAME' TEXT," + // 1: projectName
                "'COMPANY_ID' TEXT," + // 2: companyId
                "'COMPANY_NAME' TEXT," + // 3: companyName
                "'CITY_ID' TEXT," + // 4: cityId
                "'CITY_NAME' TEXT," + // 5: cityName
                "'TRADER' TEXT," + // 6: trader
                "'INSTALL_DATE' TEXT," + // 7: installDate
                "'DEBUG_DATE' TEXT," + // 8: debugDate
                "'STATUS' TEXT," + // 9: status
                "'W_NUMBER' TEXT," + // 10: wNumber
                "'W_NUMBER_1' TEXT," + // 11: wNumber_1
                "'W_NUMBER_2' TEXT," + // 12: wNumber_2
                "'W_NUMBER_3' TEXT," + // 13: wNumber_3
                "'W_NUMBER_4' TEXT," + // 14: wNumber_4
                "'W_NUMBER_5' TEXT," + // 15: wNumber_5
                "'W_NUMBER_6' TEXT," + // 16: wNumber_6
                "'N_NUMBER' TEXT," + // 17: nNumber
                "'N_NUMBER_1' TEXT," + // 18: nNumber_1
                "'N_NUMBER_2' TEXT," + // 19: nNumber_2
                "'N_NUMBER_3' TEXT," + // 20: nNumber_3
                "'N_NUMBER_4' TEXT," + // 21: nNumber_4
                "'N_NUMBER_5' TEXT," + // 22: nNumber_5
                "'N_NUMBER_6' TEXT," + // 23: nNumber_6
                "'ISUPLOAD' INTEGER," + // 24: isupload
                "'USERID' TEXT);"); // 25: userid
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist throws an SQL error; with true
        // it does nothing. All stored rows are lost either way.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PROJECT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Project entity) {
        // A statement may be reused across entities, and null fields below are skipped rather than
        // bound. Clearing first therefore makes every skipped slot NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();

        String projectId = entity.getProjectId();
        // A null projectId leaves slot 1 unbound, i.e. NULL, which the NOT NULL primary key
        // rejects, so inserting such an entity fails in SQLite.
        if (projectId != null) {
            // Slots are 1-based, so each value goes to its Properties ordinal plus one. For
            // example, projectId (ordinal 0) binds to slot 1, and userid (ordinal 25) binds to
            // slot 26.
            stmt.bindString(1, projectId);
        }

        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(2, projectName);
        }

        String companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindString(3, companyId);
        }

        String companyName = entity.getCompanyName();
        if (companyName != null) {
            stmt.bindString(4, companyName);
        }

        String cityId = entity.getCityId();
        if (cityId != null) {
            stmt.bindString(5, cityId);
        }

        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(6, cityName);
        }

        String trader = entity.getTrader();
        if (trader != null) {
            stmt.bindString(7, trader);
        }

        String installDate = entity.getInstallDate();
        if (installDate != null) {
            stmt.bindString(8, installDate);
        }

        String debugDate = entity.getDebugDate();
        if (debugDate != null) {
            stmt.bindString(9, debugDate);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(10, status);
        }

        String wNumber = entity.getWNumber();
        if (wNumber != null) {
            stmt.bindString(11, wNumber);
        }

        String wNumber_1 = entity.getWNumber_1();
        if (wNumber_1 != null) {
            stmt.bindString(12, wNumber_1);
        }

        String wNumber_2 = entity.getWNumber_2();
        if (wNumber_2 != null) {
            stmt.bindString(13, wNumber_2);
        }

        String wNumber_3 = entity.getWNumber_3();
        if (wNumber_3 != null) {
            stmt.bindString(14, wNumber_3);
        }

        String wNumber_4 = entity.getWNumber_4();
        if (wNumber_4 != null) {
            stmt.bindString(15, wNumber_4);
        }

        String wNumber_5 = entity.getWNumber_5();
        if (wNumber_5 != null) {
            stmt.bindString(16, wNumber_5);
        }

        String wNumber_6 = entity.getWNumber_6();
        if (wNumber_6 != null) {
            stmt.bindString(17, wNumber_6);
        }

        String nNumber = entity.getNNumber();
        if (nNumber != null) {
            stmt.bindString(18, nNumber);
        }

        String nNumber_1 = entity.getNNumber_1();
        if (nNumber_1 != null) {
            stmt.bindString(19, nNumber_1);
        }

        String nNumber_2 = entity.getNNumber_2();
        if (nNumber_2 != null) {
            stmt.bindString(20, nNumber_2);
        }

        String nNumber_3 = entity.getNNumber_3();
        if (nNumber_3 != null) {
            stmt.bindString(21, nNumber_3);
        }

        String nNumber_4 = entity.getNNumber_4();
        if (nNumber_4 != null) {
            stmt.bindString(22, nNumber_4);
        }

        String nNumber_5 = entity.getNNumber_5();
        if (nNumber_5 != null) {
            stmt.bindString(23, nNumber_5);
        }

        String nNumber_6 = entity.getNNumber_6();
        if (nNumber_6 != null) {
            stmt.bindString(24, nNumber_6);
        }

        // Fetched as a boxed Boolean so null can be checked first; unboxing a null in the ternary
        // below would throw NullPointerException.
        Boolean isupload = entity.getIsupload();
        if (isupload != null) {
            // true binds as 1 and false as 0; a null Boolean is skipped and stays NULL, which
            // keeps the three states distinct in the column.
            stmt.bindLong(25, isupload ? 1L: 0L);
        }

        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(26, userid);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads projectId from the first column of the entity's block, which starts at offset; a
        // NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Project readEntity(Cursor cursor, int offset) {
        // Builds a new Project through its 26-argument constructor, reading column offset plus i
        // for constructor argument i. offset lets the entity's columns start later in a wider row:
        // with offset 3, projectId comes from cursor column 3 and userid from column 28. Every
        // field checks isNull first, so a NULL isupload becomes null rather than false.
        Project entity = new Project( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // projectId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // projectName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // companyId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // companyName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cityId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cityName
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // trader
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // installDate
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // debugDate
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // status
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // wNumber
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // wNumber_1
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // wNumber_2
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // wNumber_3
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // wNumber_4
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // wNumber_5
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // wNumber_6
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // nNumber
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // nNumber_1
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // nNumber_2
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // nNumber_3
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // nNumber_4
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // nNumber_5
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // nNumber_6
                cursor.isNull(offset + 24) ? null : cursor.getShort(offset + 24) != 0, // isupload
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25) // userid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Project entity, int offset) {
        // Refills an existing instance instead of allocating one. It writes every field, including
        // nulls, so no value from the entity's previous state survives.
        entity.setProjectId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setProjectName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCompanyId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCompanyName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCityId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCityName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTrader(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setInstallDate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDebugDate(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatus(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setWNumber(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setWNumber_1(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setWNumber_2(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setWNumber_3(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setWNumber_4(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setWNumber_5(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setWNumber_6(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setNNumber(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setNNumber_1(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setNNumber_2(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setNNumber_3(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setNNumber_4(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setNNumber_5(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setNNumber_6(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        // getShort reads the INTEGER column, and any non-zero value counts as true: 1 gives true,
        // 0 gives false, and NULL gives null.
        entity.setIsupload(cursor.isNull(offset + 24) ? null : cursor.getShort(offset + 24) != 0);
        entity.setUserid(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Project entity, long rowId) {
        // The key is projectId, set by the caller before insert, so the SQLite rowId is ignored.
        // The entity is left unchanged and its own projectId is returned as the key.
        return entity.getProjectId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Project entity) {
        // Returns null for a null entity instead of throwing; otherwise it returns whatever
        // projectId holds, which may itself be null.
        if(entity != null) {
            return entity.getProjectId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Always true, telling AbstractDao that Project entities may be updated through this DAO.
        return true;
    }
    
}
