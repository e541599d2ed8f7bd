/*
 * Maps InviteFriendInfo objects to and from rows of the INVITE_FRIEND_INFO SQLite table for the
 * greenDAO AbstractDao base class. The eight columns are an auto-increment _id key, six nullable
 * TEXT fields, and an int isReceived stored in an INTEGER NOT NULL column. The bindValues
 * overloads write them to statement indexes 1 to 8 in Properties order. readEntity reads them back
 * from cursor columns offset to offset + 7. isReceived is the one field always bound and read
 * without a null check, because its Java type is a primitive and its column forbids NULL.
 */
package cn.renrevik.easyencryption.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.renrevik.easyencryption.bean.InviteFriendInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "INVITE_FRIEND_INFO".
*/
public class InviteFriendInfoDao extends AbstractDao<InviteFriendInfo, Long> {

    /**
     * Must equal the quoted name in the CREATE and DROP statements.
     */
    public static final String TABLENAME = "INVITE_FRIEND_INFO";

    /**
     * Properties of entity InviteFriendInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's zero-based position; add one for the bind index, so message
         * at ordinal 6 binds at 7.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property Uuid = new Property(2, String.class, "uuid", false, "UUID");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property Phone = new Property(4, String.class, "phone", false, "PHONE");
        public final static Property Icon = new Property(5, String.class, "icon", false, "ICON");
        public final static Property Message = new Property(6, String.class, "message", false, "MESSAGE");
        /**
         * Typed int.class rather than a boxed type, so the field never holds null and is written
         * as its numeric value.
         */
        public final static Property IsReceived = new Property(7, int.class, "isReceived", false, "IS_RECEIVED");
    }


    public InviteFriendInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IS_RECEIVED is declared NOT NULL; an insert that left index 8 unbound would fail, which
        // is why bindValues always binds it.
        db.execSQL("CREATE TABLE " + constraint + "\"INVITE_FRIEND_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"ID\" TEXT ," + // 1: id
                "\"UUID\" TEXT ," + // 2: uuid
                "\"NICK_NAME\" TEXT ," + // 3: nickName
                "\"PHONE\" TEXT ," + // 4: phone
                "\"ICON\" TEXT ," + // 5: icon
                "\"MESSAGE\" TEXT ," + // 6: message
                "\"IS_RECEIVED\" INTEGER NOT NULL);"); // 7: isReceived
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INVITE_FRIEND_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InviteFriendInfo entity) {
        // Clearing first stops a reused statement from keeping a previous entity's values in
        // indexes skipped below for null fields.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(3, uuid);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(5, phone);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(6, icon);
        }
 
        // A null message is left unbound and so stored as NULL.
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(7, message);
        }
 
        // Bound unconditionally: the primitive int cannot be null, and the int widens to the long
        // that bindLong takes, e.g. 1 binds as 1L.
        stmt.bindLong(8, entity.getIsReceived());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InviteFriendInfo entity) {
        // Android SQLiteStatement version of the binding above; the eight indexes must match the
        // DatabaseStatement overload exactly.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(3, uuid);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(5, phone);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(6, icon);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(7, message);
        }
 
        // Same unconditional bind as in the other overload, keeping the NOT NULL column filled.
        stmt.bindLong(8, entity.getIsReceived());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key from the first of this entity's columns at offset; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public InviteFriendInfo readEntity(Cursor cursor, int offset) {
        // The seven nullable columns go through isNull checks, while isReceived is read with a
        // plain getInt, relying on its NOT NULL column to always hold a value.
        InviteFriendInfo entity = new InviteFriendInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uuid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // phone
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // icon
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // message
            cursor.getInt(offset + 7) // isReceived
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, InviteFriendInfo entity, int offset) {
        // Updates an existing object field by field from the same eight columns the constructor
        // form reads.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIcon(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMessage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // No null check is needed here either, since the column is NOT NULL and the setter takes a
        // primitive int.
        entity.setIsReceived(cursor.getInt(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(InviteFriendInfo entity, long rowId) {
        // Copies the row id SQLite assigned into _id and returns it as the new key.
        entity.set_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(InviteFriendInfo entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InviteFriendInfo entity) {
        // Needs a non-null entity; it reports whether _id has been set yet.
        return entity.get_id() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Tells the base class it may write into InviteFriendInfo objects in place, such as the id
        // after an insert.
        return true;
    }
    
}
