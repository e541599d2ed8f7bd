/*
 * Maps QROutStockRecordInfo entities to rows of one SQLite table for greenDAO, which drives
 * inserts, updates, loads and key handling through the overridden methods below. The column layout
 * is fixed in three places that must agree: the Properties ordinals, the column order in CREATE
 * TABLE, and the bind indices and cursor offsets. A property with ordinal n is bound at parameter
 * n+1 and read at cursor column offset+n. Writing goes through one of the two bindValues methods
 * and reading through readEntity or readKey; after an insert, updateKeyAfterInsert copies the new
 * row id back into the entity. Apart from the integer key and the boolean out-of-stock flag, every
 * column is nullable TEXT.
 */
package cn.renrevik.easyencryption.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.renrevik.easyencryption.bean.qRCode.QROutStockRecordInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "QROUT_STOCK_RECORD_INFO".
*/
public class QROutStockRecordInfoDao extends AbstractDao<QROutStockRecordInfo, Long> {

    /**
     * Table name for this DAO; createTable and dropTable spell it inline in their SQL, so renaming
     * the table means changing all three places.
     */
    public static final String TABLENAME = "QROUT_STOCK_RECORD_INFO";

    /**
     * Properties of entity QROutStockRecordInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, entity property name, primary-key flag and
         * column name. The ordinal is the column's position in the table and its cursor offset in
         * readEntity, so inserting a new property means renumbering all that follow it.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property PickupParty = new Property(1, String.class, "PickupParty", false, "PICKUP_PARTY");
        public final static Property DiHuoRen = new Property(2, String.class, "DiHuoRen", false, "DI_HUO_REN");
        public final static Property DeliveryArea = new Property(3, String.class, "DeliveryArea", false, "DELIVERY_AREA");
        public final static Property Middlemen = new Property(4, String.class, "Middlemen", false, "MIDDLEMEN");
        public final static Property SalesOrder = new Property(5, String.class, "SalesOrder", false, "SALES_ORDER");
        public final static Property Productid = new Property(6, String.class, "productid", false, "PRODUCTID");
        public final static Property PackingNumber = new Property(7, String.class, "PackingNumber", false, "PACKING_NUMBER");
        public final static Property ProductModel = new Property(8, String.class, "ProductModel", false, "PRODUCT_MODEL");
        /**
         * This is the only non-text, non-key property. It is stored as INTEGER NOT NULL holding 1
         * or 0, so it is always bound, and it is read without a null check.
         */
        public final static Property IsOutStock = new Property(9, boolean.class, "isOutStock", false, "IS_OUT_STOCK");
        public final static Property StorageType = new Property(10, String.class, "StorageType", false, "STORAGE_TYPE");
        public final static Property SourceProducts = new Property(11, String.class, "SourceProducts", false, "SOURCE_PRODUCTS");
        public final static Property Orgid = new Property(12, String.class, "orgid", false, "ORGID");
        public final static Property Userid = new Property(13, String.class, "userid", false, "USERID");
        public final static Property NumberPieces = new Property(14, String.class, "NumberPieces", false, "NUMBER_PIECES");
        public final static Property NumberCases = new Property(15, String.class, "NumberCases", false, "NUMBER_CASES");
        /**
         * Column names are the property names upper-cased, with underscores between words; for
         * example, DeliverytTime becomes DELIVERYT_TIME. SQL written by hand must use the column
         * name, not the property name.
         */
        public final static Property DeliverytTime = new Property(16, String.class, "DeliverytTime", false, "DELIVERYT_TIME");
        public final static Property Shuliang = new Property(17, String.class, "shuliang", false, "SHULIANG");
        public final static Property InventoryType = new Property(18, String.class, "InventoryType", false, "INVENTORY_TYPE");
        public final static Property Warehouse = new Property(19, String.class, "Warehouse", false, "WAREHOUSE");
        public final static Property Product_codeid = new Property(20, String.class, "product_codeid", false, "PRODUCT_CODEID");
        public final static Property Packing_codeid = new Property(21, String.class, "Packing_codeid", false, "PACKING_CODEID");
    }


    /**
     * Passes the configuration and session to AbstractDao, which runs the statements and calls the
     * overrides below.
     */
    public QROutStockRecordInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Property ordinals. Declaring _id as INTEGER PRIMARY KEY
        // AUTOINCREMENT lets SQLite assign the id when a row is inserted with a NULL key.
        db.execSQL("CREATE TABLE " + constraint + "\"QROUT_STOCK_RECORD_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"PICKUP_PARTY\" TEXT ," + // 1: PickupParty
                "\"DI_HUO_REN\" TEXT ," + // 2: DiHuoRen
                "\"DELIVERY_AREA\" TEXT ," + // 3: DeliveryArea
                "\"MIDDLEMEN\" TEXT ," + // 4: Middlemen
                "\"SALES_ORDER\" TEXT ," + // 5: SalesOrder
                "\"PRODUCTID\" TEXT ," + // 6: productid
                "\"PACKING_NUMBER\" TEXT ," + // 7: PackingNumber
                "\"PRODUCT_MODEL\" TEXT ," + // 8: ProductModel
                "\"IS_OUT_STOCK\" INTEGER NOT NULL ," + // 9: isOutStock
                "\"STORAGE_TYPE\" TEXT ," + // 10: StorageType
                "\"SOURCE_PRODUCTS\" TEXT ," + // 11: SourceProducts
                "\"ORGID\" TEXT ," + // 12: orgid
                "\"USERID\" TEXT ," + // 13: userid
                "\"NUMBER_PIECES\" TEXT ," + // 14: NumberPieces
                "\"NUMBER_CASES\" TEXT ," + // 15: NumberCases
                "\"DELIVERYT_TIME\" TEXT ," + // 16: DeliverytTime
                "\"SHULIANG\" TEXT ," + // 17: shuliang
                "\"INVENTORY_TYPE\" TEXT ," + // 18: InventoryType
                "\"WAREHOUSE\" TEXT ," + // 19: Warehouse
                "\"PRODUCT_CODEID\" TEXT ," + // 20: product_codeid
                "\"PACKING_CODEID\" TEXT);"); // 21: Packing_codeid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, IF EXISTS is added so that dropping a missing table is not an error;
        // with false, execSQL fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QROUT_STOCK_RECORD_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from the entity, binding each property at its ordinal
     * plus one because statement parameters are 1-based. This version serves greenDAO's Database
     * wrapper and the one below serves a platform SQLiteStatement, so both must change together
     * when a column is added.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, QROutStockRecordInfo entity) {
        // Clearing first resets every parameter to NULL. A field that is null in this entity, and
        // so skipped below, is then written as NULL instead of keeping a value from an earlier use
        // of the statement.
        stmt.clearBindings();
 
        // A null id is left unbound, so the key goes in as NULL and SQLite assigns a new one on
        // insert.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String PickupParty = entity.getPickupParty();
        if (PickupParty != null) {
            stmt.bindString(2, PickupParty);
        }
 
        String DiHuoRen = entity.getDiHuoRen();
        if (DiHuoRen != null) {
            stmt.bindString(3, DiHuoRen);
        }
 
        String DeliveryArea = entity.getDeliveryArea();
        if (DeliveryArea != null) {
            stmt.bindString(4, DeliveryArea);
        }
 
        String Middlemen = entity.getMiddlemen();
        if (Middlemen != null) {
            stmt.bindString(5, Middlemen);
        }
 
        // Worked example of the index rule: SalesOrder has ordinal 5, so it is bound at parameter
        // 6.
        String SalesOrder = entity.getSalesOrder();
        if (SalesOrder != null) {
            stmt.bindString(6, SalesOrder);
        }
 
        String productid = entity.getProductid();
        if (productid != null) {
            stmt.bindString(7, productid);
        }
 
        String PackingNumber = entity.getPackingNumber();
        if (PackingNumber != null) {
            stmt.bindString(8, PackingNumber);
        }
 
        String ProductModel = entity.getProductModel();
        if (ProductModel != null) {
            stmt.bindString(9, ProductModel);
        }
 
        // The flag is bound as 1 or 0 on every call, so the NOT NULL column always receives a
        // value.
        stmt.bindLong(10, entity.getIsOutStock() ? 1L: 0L);
 
        String StorageType = entity.getStorageType();
        if (StorageType != null) {
            stmt.bindString(11, StorageType);
        }
 
        String SourceProducts = entity.getSourceProducts();
        if (SourceProducts != null) {
            stmt.bindString(12, SourceProducts);
        }
 
        String orgid = entity.getOrgid();
        if (orgid != null) {
            stmt.bindString(13, orgid);
        }
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(14, userid);
        }
 
        String NumberPieces = entity.getNumberPieces();
        if (NumberPieces != null) {
            stmt.bindString(15, NumberPieces);
        }
 
        String NumberCases = entity.getNumberCases();
        if (NumberCases != null) {
            stmt.bindString(16, NumberCases);
        }
 
        String DeliverytTime = entity.getDeliverytTime();
        if (DeliverytTime != null) {
            stmt.bindString(17, DeliverytTime);
        }
 
        String shuliang = entity.getShuliang();
        if (shuliang != null) {
            stmt.bindString(18, shuliang);
        }
 
        String InventoryType = entity.getInventoryType();
        if (InventoryType != null) {
            stmt.bindString(19, InventoryType);
        }
 
        String Warehouse = entity.getWarehouse();
        if (Warehouse != null) {
            stmt.bindString(20, Warehouse);
        }
 
        String product_codeid = entity.getProduct_codeid();
        if (product_codeid != null) {
            stmt.bindString(21, product_codeid);
        }
 
        // This is the last parameter, 22, which matches the table's 22 columns with ordinals 0 to
        // 21.
        String Packing_codeid = entity.getPacking_codeid();
        if (Packing_codeid != null) {
            stmt.bindString(22, Packing_codeid);
        }
    }

    /**
     * Same binding for a platform SQLiteStatement; the indices and null handling must stay
     * identical to the method above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, QROutStockRecordInfo entity) {
        // As above, clearing first makes every skipped null field NULL.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String PickupParty = entity.getPickupParty();
        if (PickupParty != null) {
            stmt.bindString(2, PickupParty);
        }
 
        String DiHuoRen = entity.getDiHuoRen();
        if (DiHuoRen != null) {
            stmt.bindString(3, DiHuoRen);
        }
 
        String DeliveryArea = entity.getDeliveryArea();
        if (DeliveryArea != null) {
            stmt.bindString(4, DeliveryArea);
        }
 
        String Middlemen = entity.getMiddlemen();
        if (Middlemen != null) {
            stmt.bindString(5, Middlemen);
        }
 
        String SalesOrder = entity.getSalesOrder();
        if (SalesOrder != null) {
            stmt.bindString(6, SalesOrder);
        }
 
        String productid = entity.getProductid();
        if (productid != null) {
            stmt.bindString(7, productid);
        }
 
        String PackingNumber = entity.getPackingNumber();
        if (PackingNumber != null) {
            stmt.bindString(8, PackingNumber);
        }
 
        String ProductModel = entity.getProductModel();
        if (ProductModel != null) {
            stmt.bindString(9, ProductModel);
        }
 
        // Bound as 1L or 0L; the readers turn any nonzero value back into true.
        stmt.bindLong(10, entity.getIsOutStock() ? 1L: 0L);
 
        String StorageType = entity.getStorageType();
        if (StorageType != null) {
            stmt.bindString(11, StorageType);
        }
 
        String SourceProducts = entity.getSourceProducts();
        if (SourceProducts != null) {
            stmt.bindString(12, SourceProducts);
        }
 
        String orgid = entity.getOrgid();
        if (orgid != null) {
            stmt.bindString(13, orgid);
        }
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(14, userid);
        }
 
        String NumberPieces = entity.getNumberPieces();
        if (NumberPieces != null) {
            stmt.bindString(15, NumberPieces);
        }
 
        String NumberCases = entity.getNumberCases();
        if (NumberCases != null) {
            stmt.bindString(16, NumberCases);
        }
 
        String DeliverytTime = entity.getDeliverytTime();
        if (DeliverytTime != null) {
            stmt.bindString(17, DeliverytTime);
        }
 
        String shuliang = entity.getShuliang();
        if (shuliang != null) {
            stmt.bindString(18, shuliang);
        }
 
        String InventoryType = entity.getInventoryType();
        if (InventoryType != null) {
            stmt.bindString(19, InventoryType);
        }
 
        String Warehouse = entity.getWarehouse();
        if (Warehouse != null) {
            stmt.bindString(20, Warehouse);
        }
 
        String product_codeid = entity.getProduct_codeid();
        if (product_codeid != null) {
            stmt.bindString(21, product_codeid);
        }
 
        String Packing_codeid = entity.getPacking_codeid();
        if (Packing_codeid != null) {
            stmt.bindString(22, Packing_codeid);
        }
    }

    /**
     * Reads only the key column, where offset is the position of this table's first column in the
     * cursor row, and returns null when that column is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from a cursor row, reading the column for ordinal n at offset+n and
     * turning SQL NULL into Java null for the key and text fields. The values are passed by
     * position, so their order must match the entity constructor's parameter order. For example,
     * with offset 3, SalesOrder is read from cursor column 8. The flag is read with getShort and
     * is true for any nonzero value.
     */
    @Override
    public QROutStockRecordInfo readEntity(Cursor cursor, int offset) {
        QROutStockRecordInfo entity = new QROutStockRecordInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // PickupParty
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // DiHuoRen
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // DeliveryArea
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Middlemen
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // SalesOrder
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // productid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // PackingNumber
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // ProductModel
            cursor.getShort(offset + 9) != 0, // isOutStock
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // StorageType
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // SourceProducts
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // orgid
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // userid
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // NumberPieces
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // NumberCases
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // DeliverytTime
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // shuliang
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // InventoryType
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // Warehouse
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // product_codeid
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21) // Packing_codeid
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity instead of allocating a new one, using the same
     * offsets and NULL rules as the method above. Each property needs its own setter line here, so
     * a new column must be added in this method as well.
     */
    @Override
    public void readEntity(Cursor cursor, QROutStockRecordInfo entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPickupParty(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDiHuoRen(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeliveryArea(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMiddlemen(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSalesOrder(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProductid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPackingNumber(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setProductModel(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // No null check is needed because the column is NOT NULL; 0 reads as false and any other
        // value as true.
        entity.setIsOutStock(cursor.getShort(offset + 9) != 0);
        entity.setStorageType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSourceProducts(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setOrgid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUserid(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setNumberPieces(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setNumberCases(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDeliverytTime(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setShuliang(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setInventoryType(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setWarehouse(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setProduct_codeid(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPacking_codeid(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
     }
    
    /**
     * Called after an insert with the row id SQLite assigned. Storing it in the entity lets a
     * later update or delete find the row. For example, if 6 is the largest id ever used,
     * AUTOINCREMENT gives rowId 7 and the entity's _id becomes 7.
     */
    @Override
    protected final Long updateKeyAfterInsert(QROutStockRecordInfo entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }
    
    /**
     * Returns the entity's id, or null for a null entity or one that has no id yet.
     */
    @Override
    public Long getKey(QROutStockRecordInfo entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /**
     * True once the entity carries an id, whether it was set by hand or written back after an
     * insert.
     */
    @Override
    public boolean hasKey(QROutStockRecordInfo entity) {
        return entity.get_id() != null;
    }

    /**
     * Returning true lets greenDAO run update statements for this entity.
     */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
