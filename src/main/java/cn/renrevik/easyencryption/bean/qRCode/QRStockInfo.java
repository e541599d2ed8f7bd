/*
 * Carries one stock record as twelve string fields behind plain getters and setters, with no
 * validation, parsing or cross-field rules, and toString lists every field for logging. Eleven
 * fields start as empty strings, so reading them before any setter gives "" rather than null;
 * StorageType alone starts as null.
 */
package cn.renrevik.easyencryption.bean.qRCode;

public class QRStockInfo {
    /**
     * These four fields and StorageType have no access modifier, so code in the same package can
     * read or write them without going through the setters.
     */
    String ProductName = "";
    String InventoryType = "";
    String productid = "";
    String PackingNumber = "";
    /**
     * Counts are kept as text; no method here parses them, so a non-numeric value is stored and
     * returned as given.
     */
    private String NumberPieces = "";
    private String NumberCases = "";
    private String ProductModel = "";
    private String orgid = "";
    private String userid = "";
    private String AppKey = "";
    private String UpdateTime = "";
    /**
     * Not initialized, unlike the others, so getStorageType returns null until setStorageType is
     * called.
     */
    String StorageType;

    public String getStorageType() {
        return StorageType;
    }

    /**
     * Like every setter here, stores the value as given; passing null replaces the field's
     * default.
     */
    public void setStorageType(String storageType) {
        StorageType = storageType;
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

    public String getProductModel() {
        return ProductModel;
    }

    public void setProductModel(String productModel) {
        ProductModel = productModel;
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

    public String getAppKey() {
        return AppKey;
    }

    public void setAppKey(String appKey) {
        AppKey = appKey;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getInventoryType() {
        return InventoryType;
    }

    public void setInventoryType(String inventoryType) {
        InventoryType = inventoryType;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getPackingNumber() {
        return PackingNumber;
    }

    public void setPackingNumber(String packingNumber) {
        PackingNumber = packingNumber;
    }

    @Override
    public String toString() {
        // Fields print in a different order from their declarations, with the private ones first;
        // an unset StorageType shows as 'null'.
        return "QRStockInfo{" +
                "NumberPieces='" + NumberPieces + '\'' +
                ", NumberCases='" + NumberCases + '\'' +
                ", ProductModel='" + ProductModel + '\'' +
                ", orgid='" + orgid + '\'' +
                ", userid='" + userid + '\'' +
                ", AppKey='" + AppKey + '\'' +
                ", UpdateTime='" + UpdateTime + '\'' +
                ", ProductName='" + ProductName + '\'' +
                ", InventoryType='" + InventoryType + '\'' +
                ", productid='" + productid + '\'' +
                ", PackingNumber='" + PackingNumber + '\'' +
                ", StorageType='" + StorageType + '\'' +
                '}';
    }
}
