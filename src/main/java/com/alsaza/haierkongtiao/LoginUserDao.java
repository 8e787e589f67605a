/*
 * Maps LoginUser objects to the SQLite table LOGIN_USER for greenDAO. createTable and dropTable
 * manage the table, bindValues writes an entity's ten fields into a statement, and the two
 * readEntity methods build a new entity or refill an existing one from a cursor row. The text uid
 * is the primary key, so lookups and updates go by uid and the SQLite row id is ignored. Integer
 * and Boolean fields travel through INTEGER columns, with Boolean written as 1 or 0 and null kept
 * as NULL in both directions.
 */
package com.alsaza.haierkongtiao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class LoginUserDao extends AbstractDao<LoginUser, String> {

    public static final String TABLENAME = "LOGIN_USER";

    /**
     * Properties of entity LoginUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 9 give each column's position in the table and its cursor offset, and each
         * is one less than the bind index; only Uid is marked as the primary key.
         */
        public final static Property Uid = new Property(0, String.class, "uid", true, "UID");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
        public final static Property Companyid = new Property(3, String.class, "companyid", false, "COMPANYID");
        public final static Property Companyname = new Property(4, String.class, "companyname", false, "COMPANYNAME");
        public final static Property Usertype = new Property(5, Integer.class, "usertype", false, "USERTYPE");
        public final static Property Truename = new Property(6, String.class, "truename", false, "TRUENAME");
        public final static Property Email = new Property(7, String.class, "email", false, "EMAIL");
        public final static Property Phone = new Property(8, String.class, "phone", false, "PHONE");
        /**
         * A Boolean field held in an INTEGER column; bindValues and readEntity do the conversion.
         */
        public final static Property Isverified = new Property(9, Boolean.class, "isverified", false, "ISVERIFIED");
    }


    public LoginUserDao(DaoConfig config) {
        super(config);
    }

    public LoginUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS lets the call succeed on a table that is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here must match the Properties ordinals and the cursor offsets used
        // below.
        db.execSQL("CREATE TABLE " + constraint + "'LOGIN_USER' (" + //
                "'UID' TEXT PRIMARY KEY NOT NULL ," + // 0: uid
                "'USERNAME' TEXT," + // 1: username
                "'PASSWORD' TEXT," + // 2: password
                "'COMPANYID' TEXT," + // 3: companyid
                "'COMPANYNAME' TEXT," + // 4: companyname
                "'USERTYPE' INTEGER," + // 5: usertype
                "'TRUENAME' TEXT," + // 6: truename
                "'EMAIL' TEXT," + // 7: email
                "'PHONE' TEXT," + // 8: phone
                "'ISVERIFIED' INTEGER);"); // 9: isverified
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LOGIN_USER'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LoginUser entity) {
        // Drops values bound for the previous entity, so a null field, which is skipped below,
        // reaches SQLite as NULL.
        stmt.clearBindings();

        String uid = entity.getUid();
        if (uid != null) {
            // Bind indices are 1-based: the column with ordinal 0 goes to index 1, and ordinal 9
            // goes to index 10.
            stmt.bindString(1, uid);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }

        String companyid = entity.getCompanyid();
        if (companyid != null) {
            stmt.bindString(4, companyid);
        }

        String companyname = entity.getCompanyname();
        if (companyname != null) {
            stmt.bindString(5, companyname);
        }

        Integer usertype = entity.getUsertype();
        if (usertype != null) {
            // The Integer is unboxed and widened to long for binding.
            stmt.bindLong(6, usertype);
        }

        String truename = entity.getTruename();
        if (truename != null) {
            stmt.bindString(7, truename);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(8, email);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(9, phone);
        }

        Boolean isverified = entity.getIsverified();
        if (isverified != null) {
            // true is stored as 1 and false as 0.
            stmt.bindLong(10, isverified ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column at the start of this entity's columns; a NULL there gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LoginUser readEntity(Cursor cursor, int offset) {
        // Arguments go in constructor order; usertype uses getInt, and isverified counts any
        // nonzero value as true, so a stored 1 reads as true and 0 as false.
        LoginUser entity = new LoginUser( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uid
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // password
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // companyid
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // companyname
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // usertype
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // truename
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // email
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // phone
                cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0 // isverified
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LoginUser entity, int offset) {
        // Overwrites every field of the given object, setting to null each one whose column is
        // NULL.
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCompanyid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCompanyname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUsertype(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTruename(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEmail(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPhone(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsverified(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(LoginUser entity, long rowId) {
        // The key comes from the entity's uid, so the row id SQLite returns on insert is not used.
        return entity.getUid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LoginUser entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getUid();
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
