/*
 * Maps QRInStockRecordInfo objects to and from rows of the QRIN_STOCK_RECORD_INFO SQLite table for
 * the greenDAO AbstractDao base class. The table has 19 columns: an auto-increment _id key, a
 * boolean isInStock stored as a NOT NULL INTEGER holding 1 or 0, and seventeen nullable TEXT
 * columns. The bindValues overloads write an entity to statement indexes 1 to 19. readEntity
 * rebuilds it from cursor columns offset to offset + 18. Both use the order set by the Properties
 * ordinals and createTable, so with this many columns every added or moved field must change all
 * of them in the same position.
 */
package cn.renrevik.easyencryption.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.renrevik.easyencryption.bean.qRCode.QRInStockRecordInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "QRIN_STOCK_RECORD_INFO".
*/
public class QRInStockRecordInfoDao extends AbstractDao<QRInStockRecordInfo, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "QRIN_STOCK_RECORD_INFO";

    /**
     * Properties of entity QRInStockRecordInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n here means column n in CREATE TABLE, bind index n + 1 and cursor column offset
         * + n; for example, Warehouse at ordinal 16 binds at 17 and reads from offset + 16.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * The property name keeps the field's capitalised spelling, while the column name is the
         * upper-case form; queries built from Properties use the column name.
         */
        public final static Property StorageTime = new Property(1, String.class, "StorageTime", false, "STORAGE_TIME");
        public final static Property Productid = new Property(2, String.class, "productid", false, "PRODUCTID");
        public final static Property InventoryCoding = new Property(3, String.class, "InventoryCoding", false, "INVENTORY_CODING");
        public final static Property Shuliang = new Property(4, String.class, "shuliang", false, "SHULIANG");
        public final static Property PackingNumber = new Property(5, String.class, "PackingNumber", false, "PACKING_NUMBER");
        public final static Property ProductModel = new Property(6, String.class, "ProductModel", false, "PRODUCT_MODEL");
        /**
         * Declared as primitive boolean, so it is never null and is stored as an integer, not
         * text.
         */
        public final static Property IsInStock = new Property(7, boolean.class, "isInStock", false, "IS_IN_STOCK");
        public final static Property StorageType = new Property(8, String.class, "StorageType", false, "STORAGE_TYPE");
        public final static Property SourceProducts = new Property(9, String.class, "SourceProducts", false, "SOURCE_PRODUCTS");
        public final static Property DeliveryMan = new Property(10, String.class, "DeliveryMan", false, "DELIVERY_MAN");
        public final static Property Orgid = new Property(11, String.class, "orgid", false, "ORGID");
        public final static Property Userid = new Property(12, String.class, "userid", false, "USERID");
        public final static Property NumberPieces = new Property(13, String.class, "NumberPieces", false, "NUMBER_PIECES");
        public final static Property NumberCases = new Property(14, String.class, "NumberCases", false, "NUMBER_CASES");
        public final static Property InventoryType = new Property(15, String.class, "InventoryType", false, "INVENTORY_TYPE");
        public final static Property Warehouse = new Property(16, String.class, "Warehouse", false, "WAREHOUSE");
        public final static Property Product_codeid = new Property(17, String.class, "product_codeid", false, "PRODUCT_CODEID");
        /**
         * Last column, ordinal 18, so bind index 19 and cursor column offset + 18; a new column
         * added after it would take ordinal 19.
         */
        public final static Property Packing_codeid = new Property(18, String.class, "Packing_codeid", false, "PACKING_CODEID");
    }


    /**
     * Passes config and session to AbstractDao, which runs the statements using the bind and read
     * methods below.
     */
    public QRInStockRecordInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except _id and IS_IN_STOCK is TEXT, so numbers held in them compare as
        // strings in SQL; for example, '10' sorts before '9'.
        db.execSQL("CREATE TABLE " + constraint + "\"QRIN_STOCK_RECORD_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"STORAGE_TIME\" TEXT ," + // 1: StorageTime
                "\"PRODUCTID\" TEXT ," + // 2: productid
                "\"INVENTORY_CODING\" TEXT ," + // 3: InventoryCoding
                "\"SHULIANG\" TEXT ," + // 4: shuliang
                "\"PACKING_NUMBER\" TEXT ," + // 5: PackingNumber
                "\"PRODUCT_MODEL\" TEXT ," + // 6: ProductModel
                "\"IS_IN_STOCK\" INTEGER NOT NULL ," + // 7: isInStock
                "\"STORAGE_TYPE\" TEXT ," + // 8: StorageType
                "\"SOURCE_PRODUCTS\" TEXT ," + // 9: SourceProducts
                "\"DELIVERY_MAN\" TEXT ," + // 10: DeliveryMan
                "\"ORGID\" TEXT ," + // 11: orgid
                "\"USERID\" TEXT ," + // 12: userid
                "\"NUMBER_PIECES\" TEXT ," + // 13: NumberPieces
                "\"NUMBER_CASES\" TEXT ," + // 14: NumberCases
                "\"INVENTORY_TYPE\" TEXT ," + // 15: InventoryType
                "\"WAREHOUSE\" TEXT ," + // 16: Warehouse
                "\"PRODUCT_CODEID\" TEXT ," + // 17: product_codeid
                "\"PACKING_CODEID\" TEXT);"); // 18: Packing_codeid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does nothing instead of raising
        // an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QRIN_STOCK_RECORD_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, QRInStockRecordInfo entity) {
        // A reused statement keeps its bindings, so this reset makes any of the seventeen nullable
        // fields skipped below go in as NULL rather than a previous entity's value.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        // Each nullable string follows this pattern: bind at ordinal + 1 when non-null, otherwise
        // leave it NULL.
        String StorageTime = entity.getStorageTime();
        if (StorageTime != null) {
            stmt.bindString(2, StorageTime);
        }
 
        String productid = entity.getProductid();
        if (productid != null) {
            stmt.bindString(3, productid);
        }
 
        String InventoryCoding = entity.getInventoryCoding();
        if (InventoryCoding != null) {
            stmt.bindString(4, InventoryCoding);
        }
 
        String shuliang = entity.getShuliang();
        if (shuliang != null) {
            stmt.bindString(5, shuliang);
        }
 
        String PackingNumber = entity.getPackingNumber();
        if (PackingNumber != null) {
            stmt.bindString(6, PackingNumber);
        }
 
        String ProductModel = entity.getProductModel();
        if (ProductModel != null) {
            stmt.bindString(7, ProductModel);
        }
 
        // The boolean becomes 1L for true and 0L for false and is always bound, filling the NOT
        // NULL IS_IN_STOCK column.
        stmt.bindLong(8, entity.getIsInStock() ? 1L: 0L);
 
        String StorageType = entity.getStorageType();
        if (StorageType != null) {
            stmt.bindString(9, StorageType);
        }
 
        String SourceProducts = entity.getSourceProducts();
        if (SourceProducts != null) {
            stmt.bindString(10, SourceProducts);
        }
 
        String DeliveryMan = entity.getDeliveryMan();
        if (DeliveryMan != null) {
            stmt.bindString(11, DeliveryMan);
        }
 
        String orgid = entity.getOrgid();
        if (orgid != null) {
            stmt.bindString(12, orgid);
        }
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(13, userid);
        }
 
        String NumberPieces = entity.getNumberPieces();
        if (NumberPieces != null) {
            stmt.bindString(14, NumberPieces);
        }
 
        String NumberCases = entity.getNumberCases();
        if (NumberCases != null) {
            stmt.bindString(15, NumberCases);
        }
 
        String InventoryType = entity.getInventoryType();
        if (InventoryType != null) {
            stmt.bindString(16, InventoryType);
        }
 
        String Warehouse = entity.getWarehouse();
        if (Warehouse != null) {
            stmt.bindString(17, Warehouse);
        }
 
        String product_codeid = entity.getProduct_codeid();
        if (product_codeid != null) {
            stmt.bindString(18, product_codeid);
        }
 
        // Packing_codeid is the highest index, 19, which has to equal the column count of the
        // table.
        String Packing_codeid = entity.getPacking_codeid();
        if (Packing_codeid != null) {
            stmt.bindString(19, Packing_codeid);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, QRInStockRecordInfo entity) {
        // Android SQLiteStatement copy of the binding above; all 19 indexes and the 1L/0L boolean
        // mapping must match the DatabaseStatement overload.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String StorageTime = entity.getStorageTime();
        if (StorageTime != null) {
            stmt.bindString(2, StorageTime);
        }
 
        String productid = entity.getProductid();
        if (productid != null) {
            stmt.bindString(3, productid);
        }
 
        String InventoryCoding = entity.getInventoryCoding();
        if (InventoryCoding != null) {
            stmt.bindString(4, InventoryCoding);
        }
 
        String shuliang = entity.getShuliang();
        if (shuliang != null) {
            stmt.bindString(5, shuliang);
        }
 
        String PackingNumber = entity.getPackingNumber();
        if (PackingNumber != null) {
            stmt.bindString(6, PackingNumber);
        }
 
        String ProductModel = entity.getProductModel();
        if (ProductModel != null) {
            stmt.bindString(7, ProductModel);
        }
 
        // Same true-to-1L, false-to-0L conversion as the other overload.
        stmt.bindLong(8, entity.getIsInStock() ? 1L: 0L);
 
        String StorageType = entity.getStorageType();
        if (StorageType != null) {
            stmt.bindString(9, StorageType);
        }
 
        String SourceProducts = entity.getSourceProducts();
        if (SourceProducts != null) {
            stmt.bindString(10, SourceProducts);
        }
 
        String DeliveryMan = entity.getDeliveryMan();
        if (DeliveryMan != null) {
            stmt.bindString(11, DeliveryMan);
        }
 
        String orgid = entity.getOrgid();
        if (orgid != null) {
            stmt.bindString(12, orgid);
        }
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(13, userid);
        }
 
        String NumberPieces = entity.getNumberPieces();
        if (NumberPieces != null) {
            stmt.bindString(14, NumberPieces);
        }
 
        String NumberCases = entity.getNumberCases();
        if (NumberCases != null) {
            stmt.bindString(15, NumberCases);
        }
 
        String InventoryType = entity.getInventoryType();
        if (InventoryType != null) {
            stmt.bindString(16, InventoryType);
        }
 
        String Warehouse = entity.getWarehouse();
        if (Warehouse != null) {
            stmt.bindString(17, Warehouse);
        }
 
        String product_codeid = entity.getProduct_codeid();
        if (product_codeid != null) {
            stmt.bindString(18, product_codeid);
        }
 
        // Final bind at index 19, in step with the DatabaseStatement overload.
        String Packing_codeid = entity.getPacking_codeid();
        if (Packing_codeid != null) {
            stmt.bindString(19, Packing_codeid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns at offset; NULL yields null
        // instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public QRInStockRecordInfo readEntity(Cursor cursor, int offset) {
        // Constructor arguments must follow the 19-column order exactly. isInStock is read with
        // getShort(...) != 0, so a stored 1 gives true and 0 gives false. Because that column is
        // NOT NULL it skips the isNull check the TEXT columns use.
        QRInStockRecordInfo entity = new QRInStockRecordInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // StorageTime
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // productid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // InventoryCoding
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // shuliang
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // PackingNumber
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ProductModel
            cursor.getShort(offset + 7) != 0, // isInStock
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // StorageType
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // SourceProducts
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // DeliveryMan
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // orgid
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // userid
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // NumberPieces
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // NumberCases
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // InventoryType
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // Warehouse
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // product_codeid
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18) // Packing_codeid
        );
        // Returns a new object that holds the row's values.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, QRInStockRecordInfo entity, int offset) {
        // Fills an existing object from the same 19 columns, overwriting every field including
        // _id.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStorageTime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProductid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setInventoryCoding(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setShuliang(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPackingNumber(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProductModel(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Any nonzero stored value reads as true, matching the 1/0 written by bindValues.
        entity.setIsInStock(cursor.getShort(offset + 7) != 0);
        entity.setStorageType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSourceProducts(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDeliveryMan(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setOrgid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUserid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setNumberPieces(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setNumberCases(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setInventoryType(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setWarehouse(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setProduct_codeid(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // Last column read, offset + 18, matching the constructor form's final argument.
        entity.setPacking_codeid(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(QRInStockRecordInfo entity, long rowId) {
        // Writes the id SQLite assigned on insert into _id and returns it as the key, so hasKey is
        // true afterwards.
        entity.set_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(QRInStockRecordInfo entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(QRInStockRecordInfo entity) {
        // Calls get_id() directly, so the entity must not be null.
        return entity.get_id() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Lets the base class modify QRInStockRecordInfo objects in place, for example to store
        // the id after an insert.
        return true;
    }
    
}
