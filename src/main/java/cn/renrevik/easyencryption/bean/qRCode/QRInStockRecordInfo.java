/*
 * Mutable record of one stock-in entry: product and packing identifiers, quantities, type, source,
 * people, location and a completion flag, plus a boxed _id. It can be built empty, where the
 * declared defaults apply, or in one call through a constructor that assigns every field from its
 * arguments. All counts are kept as text and are not parsed or checked here, and the completion
 * flag has two equivalent accessor pairs that share one field.
 */
package cn.renrevik.easyencryption.bean.qRCode;

public class QRInStockRecordInfo {
    /**
     * Boxed Long rather than long, so an unset id is null rather than 0.
     */
    Long _id;
    String StorageTime = "";//		入库时间
    String productid = "";//    产品编码
    String InventoryCoding = "";//		库存编码
    /**
     * Quantities here and in NumberPieces and NumberCases are strings, so "10" and "010" are
     * stored as different values and any arithmetic requires the caller to parse them.
     */
    String shuliang = "";//                      数量
    String PackingNumber = "";//  包装编码
    String ProductModel = "";//      产品型号
    /**
     * Starts false with the no-argument constructor and stays false until a setter or the full
     * constructor supplies true.
     */
    boolean isInStock;// 判断是否入库  true入库完成
    String StorageType = "";//                   入库类型
    String SourceProducts = "";//                    货物出处
    String DeliveryMan = "";//			送货人
    String orgid = "";//           组织ID
    String userid = "";//            经办人
    /**
     * Unlike the package-private fields above, these are private, so other classes in the package
     * must go through the accessors for them.
     */
    private String NumberPieces = "";//	件数
    private String NumberCases = "";//	箱数
    /**
     * These four fields have no initializer, so with the no-argument constructor they stay null
     * while the string fields above start as "".
     */
    private String InventoryType;//库存类型
    private String Warehouse;//仓库
    private String product_codeid;//	产品二维码编码
    private String Packing_codeid;//	包装二维码编码

    /**
     * Leaves every field at its declared default: "" for most strings, null for _id and the four
     * uninitialized strings, false for the flag.
     */
    public QRInStockRecordInfo() {
    }

    /**
     * Assigns all nineteen fields in declaration order, overwriting every "" default with the
     * argument, including null; as most parameters are Strings, two swapped arguments still
     * compile and land in the wrong field.
     */
    public QRInStockRecordInfo(Long _id, String storageTime, String productid, String inventoryCoding, String shuliang, String packingNumber, String productModel, boolean isInStock, String storageType, String sourceProducts, String deliveryMan, String orgid, String userid, String numberPieces, String numberCases, String inventoryType, String warehouse, String product_codeid, String packing_codeid) {
        this._id = _id;
        StorageTime = storageTime;
        this.productid = productid;
        InventoryCoding = inventoryCoding;
        this.shuliang = shuliang;
        PackingNumber = packingNumber;
        ProductModel = productModel;
        this.isInStock = isInStock;
        StorageType = storageType;
        SourceProducts = sourceProducts;
        DeliveryMan = deliveryMan;
        this.orgid = orgid;
        this.userid = userid;
        NumberPieces = numberPieces;
        NumberCases = numberCases;
        InventoryType = inventoryType;
        Warehouse = warehouse;
        this.product_codeid = product_codeid;
        Packing_codeid = packing_codeid;
    }

    public String getProduct_codeid() {
        return product_codeid;
    }

    public void setProduct_codeid(String product_codeid) {
        this.product_codeid = product_codeid;
    }

    public String getPacking_codeid() {
        return Packing_codeid;
    }

    public void setPacking_codeid(String packing_codeid) {
        Packing_codeid = packing_codeid;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getStorageTime() {
        return StorageTime;
    }

    public void setStorageTime(String storageTime) {
        StorageTime = storageTime;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getInventoryCoding() {
        return InventoryCoding;
    }

    public void setInventoryCoding(String inventoryCoding) {
        InventoryCoding = inventoryCoding;
    }

    public String getShuliang() {
        return shuliang;
    }

    public void setShuliang(String shuliang) {
        this.shuliang = shuliang;
    }

    public String getPackingNumber() {
        return PackingNumber;
    }

    public void setPackingNumber(String packingNumber) {
        PackingNumber = packingNumber;
    }

    public String getProductModel() {
        return ProductModel;
    }

    public void setProductModel(String productModel) {
        ProductModel = productModel;
    }

    /**
     * isInStock/setInStock and getIsInStock/setIsInStock all read or write the same isInStock
     * field, so either pair can be used and both always agree.
     */
    public boolean isInStock() {
        return isInStock;
    }

    public void setInStock(boolean inStock) {
        isInStock = inStock;
    }

    public String getStorageType() {
        return StorageType;
    }

    public void setStorageType(String storageType) {
        StorageType = storageType;
    }

    public String getSourceProducts() {
        return SourceProducts;
    }

    public void setSourceProducts(String sourceProducts) {
        SourceProducts = sourceProducts;
    }

    public String getDeliveryMan() {
        return DeliveryMan;
    }

    public void setDeliveryMan(String deliveryMan) {
        DeliveryMan = deliveryMan;
    }

    public String getOrgid() {
        return orgid;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNumberPieces() {
        return NumberPieces;
    }

    public void setNumberPieces(String numberPieces) {
        NumberPieces = numberPieces;
    }

    public String getNumberCases() {
        return NumberCases;
    }

    public void setNumberCases(String numberCases) {
        NumberCases = numberCases;
    }

    public String getInventoryType() {
        return InventoryType;
    }

    public void setInventoryType(String inventoryType) {
        InventoryType = inventoryType;
    }

    public String getWarehouse() {
        return Warehouse;
    }

    public void setWarehouse(String warehouse) {
        Warehouse = warehouse;
    }

    /**
     * Concatenates all nineteen fields; the boxed _id and the uninitialized strings show as null
     * when unset.
     */
    @Override
    public String toString() {
        return "QRInStockRecordInfo{" +
                "_id=" + _id +
                ", StorageTime='" + StorageTime + '\'' +
                ", productid='" + productid + '\'' +
                ", InventoryCoding='" + InventoryCoding + '\'' +
                ", shuliang='" + shuliang + '\'' +
                ", PackingNumber='" + PackingNumber + '\'' +
                ", ProductModel='" + ProductModel + '\'' +
                ", isInStock=" + isInStock +
                ", StorageType='" + StorageType + '\'' +
                ", SourceProducts='" + SourceProducts + '\'' +
                ", DeliveryMan='" + DeliveryMan + '\'' +
                ", orgid='" + orgid + '\'' +
                ", userid='" + userid + '\'' +
                ", NumberPieces='" + NumberPieces + '\'' +
                ", NumberCases='" + NumberCases + '\'' +
                ", InventoryType='" + InventoryType + '\'' +
                ", Warehouse='" + Warehouse + '\'' +
                ", product_codeid='" + product_codeid + '\'' +
                ", Packing_codeid='" + Packing_codeid + '\'' +
                '}';
    }

    public boolean getIsInStock() {
        return this.isInStock;
    }

    public void setIsInStock(boolean isInStock) {
        this.isInStock = isInStock;
    }
}
