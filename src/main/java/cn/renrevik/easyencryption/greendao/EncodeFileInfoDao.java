/*
 * Maps EncodeFileInfo objects to and from rows of the ENCODE_FILE_INFO SQLite table for the
 * greenDAO AbstractDao base class. createTable and dropTable manage the schema. The bindValues
 * overloads copy an entity's fields into a prepared statement for writing. readKey and the
 * readEntity methods rebuild fields from a Cursor when reading. All of these share one column
 * order (_id, encodePath, decodePath, decodeText, password, isLock), fixed by the Properties
 * ordinals, and the CREATE TABLE text, bind indexes and cursor offsets must all follow it.
 */
package cn.renrevik.easyencryption.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.renrevik.easyencryption.bean.EncodeFileInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "ENCODE_FILE_INFO".
*/
public class EncodeFileInfoDao extends AbstractDao<EncodeFileInfo, Long> {

    /**
     * Must equal the quoted table name in createTable and dropTable; rename all three together.
     */
    public static final String TABLENAME = "ENCODE_FILE_INFO";

    /**
     * Properties of entity EncodeFileInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal is the column's position in CREATE TABLE and, plus one, its statement bind
         * index, so _id at ordinal 0 binds at index 1 and isLock at ordinal 5 binds at 6.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property EncodePath = new Property(1, String.class, "encodePath", false, "ENCODE_PATH");
        public final static Property DecodePath = new Property(2, String.class, "decodePath", false, "DECODE_PATH");
        public final static Property DecodeText = new Property(3, String.class, "decodeText", false, "DECODE_TEXT");
        public final static Property Password = new Property(4, String.class, "password", false, "PASSWORD");
        public final static Property IsLock = new Property(5, String.class, "isLock", false, "IS_LOCK");
    }


    public EncodeFileInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS "ENCODE_FILE_INFO" (...),
        // so calling it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ENCODE_FILE_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"ENCODE_PATH\" TEXT ," + // 1: encodePath
                "\"DECODE_PATH\" TEXT ," + // 2: decodePath
                "\"DECODE_TEXT\" TEXT ," + // 3: decodeText
                "\"PASSWORD\" TEXT ," + // 4: password
                "\"IS_LOCK\" TEXT);"); // 5: isLock
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ENCODE_FILE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EncodeFileInfo entity) {
        // A prepared statement can be reused across entities, so clearing first makes any field
        // skipped below for being null go in as NULL rather than keep the previous entity's value.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id is left unbound, so on insert the INTEGER PRIMARY KEY AUTOINCREMENT column
        // receives a fresh id from SQLite.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String encodePath = entity.getEncodePath();
        if (encodePath != null) {
            stmt.bindString(2, encodePath);
        }
 
        String decodePath = entity.getDecodePath();
        if (decodePath != null) {
            stmt.bindString(3, decodePath);
        }
 
        String decodeText = entity.getDecodeText();
        if (decodeText != null) {
            stmt.bindString(4, decodeText);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(5, password);
        }
 
        String isLock = entity.getIsLock();
        if (isLock != null) {
            stmt.bindString(6, isLock);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EncodeFileInfo entity) {
        // Same bindings as the DatabaseStatement overload but on Android's SQLiteStatement; the
        // two must stay identical, index for index.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String encodePath = entity.getEncodePath();
        if (encodePath != null) {
            stmt.bindString(2, encodePath);
        }
 
        String decodePath = entity.getDecodePath();
        if (decodePath != null) {
            stmt.bindString(3, decodePath);
        }
 
        String decodeText = entity.getDecodeText();
        if (decodeText != null) {
            stmt.bindString(4, decodeText);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(5, password);
        }
 
        String isLock = entity.getIsLock();
        if (isLock != null) {
            stmt.bindString(6, isLock);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns, found at offset; a NULL comes back as null
        // instead of the 0 that getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public EncodeFileInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which has to match the column order;
        // each isNull check turns SQL NULL into Java null.
        EncodeFileInfo entity = new EncodeFileInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // encodePath
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // decodePath
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // decodeText
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // password
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // isLock
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EncodeFileInfo entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEncodePath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDecodePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDecodeText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPassword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsLock(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(EncodeFileInfo entity, long rowId) {
        // rowId is the id SQLite gave the inserted row; for example, an entity inserted with a
        // null _id that lands in row 7 gets _id 7 here, and that value is also returned as the
        // key.
        entity.set_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EncodeFileInfo entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EncodeFileInfo entity) {
        // Unlike getKey, this calls entity.get_id() with no null check, so the entity passed in
        // must not be null.
        return entity.get_id() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Tells the base class that entities of this type may be changed in place, as
        // updateKeyAfterInsert and the three-argument readEntity do.
        return true;
    }
    
}
