/*
 * Maps QRModelInfo objects to a two-column table: an autoincrement integer key and a text product
 * model. createTable and dropTable issue the table's SQL. bindValues writes entity fields into
 * reused statements. readKey and readEntity read columns back from a cursor row, and
 * updateKeyAfterInsert stores the generated row id in the entity. Column order 0 for _id and 1 for
 * PRODUCT_MODEL is shared by Properties, the SQL, the binding and the reading, so all of them must
 * change together.
 */
package cn.renrevik.easyencryption.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.renrevik.easyencryption.bean.qRCode.QRModelInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "QRMODEL_INFO".
*/
public class QRModelInfoDao extends AbstractDao<QRModelInfo, Long> {

    /**
     * Must match the quoted table name used in the SQL statements below.
     */
    public static final String TABLENAME = "QRMODEL_INFO";

    /**
     * Properties of entity QRModelInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position and the fourth marks the primary key; the last
         * argument is the real column name.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property ProductModel = new Property(1, String.class, "ProductModel", false, "PRODUCT_MODEL");
    }


    public QRModelInfoDao(DaoConfig config) {
        super(config);
    }
    
    public QRModelInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing; with false,
        // that statement fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"QRMODEL_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"PRODUCT_MODEL\" TEXT);"); // 1: ProductModel
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QRMODEL_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, QRModelInfo entity) {
        // The statement is reused, so clearing first makes a null field leave its parameter
        // unbound (SQL NULL) rather than keep the previous entity's value. Bind positions are
        // 1-based, one above the column positions, and a null _id lets SQLite assign the key.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String ProductModel = entity.getProductModel();
        if (ProductModel != null) {
            stmt.bindString(2, ProductModel);
        }
    }

    /**
     * Same binding for the platform statement type; keep both overloads identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, QRModelInfo entity) {
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String ProductModel = entity.getProductModel();
        if (ProductModel != null) {
            stmt.bindString(2, ProductModel);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the columns start anywhere in a wider row, e.g. offset 3 reads the key
        // from column 3 and the product model from column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public QRModelInfo readEntity(Cursor cursor, int offset) {
        QRModelInfo entity = new QRModelInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // ProductModel
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, QRModelInfo entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProductModel(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(QRModelInfo entity, long rowId) {
        // rowId is the id SQLite assigned on insert; writing it back makes hasKey true for this
        // object afterwards.
        entity.set_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(QRModelInfo entity) {
        // A null entity yields null here, whereas hasKey would throw on it.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(QRModelInfo entity) {
        return entity.get_id() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
