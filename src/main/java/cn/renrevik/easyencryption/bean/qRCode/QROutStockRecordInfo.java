/*
 * Holds one outbound-stock record as plain mutable state: its _id, pickup and delivery details,
 * sales and product identifiers, counts kept as text, and an out-stock flag. Nothing is computed
 * or validated, and each setter stores its argument unchanged. The 22-argument constructor sets
 * every field in one call, replacing the declared defaults. Many fields are package-private, so
 * other classes in the same package can read or write them without the accessors.
 * QROutStockRecordInfos groups several of these records into one list.
 */
package cn.renrevik.easyencryption.bean.qRCode;

/*
* 出货库二维码信息类
* */
public class QROutStockRecordInfo {
    //主键
    Long _id;

    //提货单位
    String PickupParty ="";
    //提货人
    String DiHuoRen ="";
    //调货地点
    String DeliveryArea="";
    //中间商
    String Middlemen="";

    //销售单号
    String SalesOrder="";

    /*
*   产品ID
*   example 0C1811001
* */
    String productid="";

    /*
* 包装编号
* example: ["18041601,18041602,18041603"]
* */
    String PackingNumber="";

    //产品型号
    String ProductModel="";

    //VIP出货否false表示未出  true表示已出
    boolean isOutStock;

    /**
     * 入库类型
     */
    String StorageType="";

    /**
     * 进货商品来源
     */
    String SourceProducts="";

    //客户端应用ID
    String orgid="";
    //操作人ID 例如 1
    String userid="";

    /**
     * 产品件数
     */
    private String NumberPieces="";


    //产品箱数,包箱数
    private String NumberCases="";

    //调货时间
    String DeliverytTime="";

    //数量
    String shuliang="";

    //盘点类型
    String InventoryType="";

    //仓库名称
    private String Warehouse;

    //产品30码
    private String product_codeid;

    //包装码
    private String Packing_codeid;

    /**
     * product_codeid has no initializer, unlike most text fields in this class. An object made
     * with the no-argument constructor therefore returns null here until setProduct_codeid or the
     * full constructor assigns it.
     */
    public String getProduct_codeid() {
        return product_codeid;
    }

    public void setProduct_codeid(String product_codeid) {
        this.product_codeid = product_codeid;
    }

    public String getPacking_codeid() {
        return Packing_codeid;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the
     * unqualified name on the left still refers to the field.
     */
    public void setPacking_codeid(String packing_codeid) {
        Packing_codeid = packing_codeid;
    }

    /**
     * Keeps the declared defaults: empty strings for most text fields, null for _id, Warehouse,
     * product_codeid and Packing_codeid, and false for isOutStock.
     */
    public QROutStockRecordInfo() {
    }

    /**
     * Arguments are matched by position with no checks, so two swapped String arguments compile
     * and are stored without error. A null argument replaces a field's empty-string default with
     * null.
     */
    public QROutStockRecordInfo(Long _id, String pickupParty, String diHuoRen, String deliveryArea, String middlemen, String salesOrder, String productid, String packingNumber, String productModel, boolean isOutStock, String storageType, String sourceProducts, String orgid, String userid, String numberPieces, String numberCases, String deliverytTime, String shuliang, String inventoryType,String Warehouse,String product_codeid, String Packing_codeid) {
        // Some parameters have exactly the same name as their field: _id, productid, isOutStock,
        // orgid, userid, shuliang, Warehouse, product_codeid and Packing_codeid. These need the
        // this. prefix; without it the parameter would be assigned to itself and the field would
        // keep its default.
        this._id = _id;
        PickupParty = pickupParty;
        DiHuoRen = diHuoRen;
        DeliveryArea = deliveryArea;
        Middlemen = middlemen;
        SalesOrder = salesOrder;
        this.productid = productid;
        PackingNumber = packingNumber;
        ProductModel = productModel;
        this.isOutStock = isOutStock;
        StorageType = storageType;
        SourceProducts = sourceProducts;
        this.orgid = orgid;
        this.userid = userid;
        NumberPieces = numberPieces;
        NumberCases = numberCases;
        DeliverytTime = deliverytTime;
        this.shuliang = shuliang;
        InventoryType = inventoryType;
        this.Warehouse=Warehouse;
        this.product_codeid=product_codeid;
        this.Packing_codeid=Packing_codeid;
    }

    /**
     * _id is a boxed Long that starts null, so unboxing it into a long before set_id or the full
     * constructor runs throws NullPointerException.
     */
    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getPickupParty() {
        return PickupParty;
    }

    public void setPickupParty(String pickupParty) {
        PickupParty = pickupParty;
    }

    public String getDiHuoRen() {
        return DiHuoRen;
    }

    public void setDiHuoRen(String diHuoRen) {
        DiHuoRen = diHuoRen;
    }

    public String getDeliveryArea() {
        return DeliveryArea;
    }

    public void setDeliveryArea(String deliveryArea) {
        DeliveryArea = deliveryArea;
    }

    public String getMiddlemen() {
        return Middlemen;
    }

    public void setMiddlemen(String middlemen) {
        Middlemen = middlemen;
    }

    public String getSalesOrder() {
        return SalesOrder;
    }

    public void setSalesOrder(String salesOrder) {
        SalesOrder = salesOrder;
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

    public String getProductModel() {
        return ProductModel;
    }

    public void setProductModel(String productModel) {
        ProductModel = productModel;
    }

    /**
     * Reads the same field as getIsOutStock, and setOutStock and setIsOutStock both write that one
     * field. A value set through either setter therefore shows through both getters.
     */
    public boolean isOutStock() {
        return isOutStock;
    }

    public void setOutStock(boolean outStock) {
        isOutStock = outStock;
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

    /**
     * NumberPieces, NumberCases and shuliang are held as text and nothing here parses them, so
     * non-numeric input is stored as given and any arithmetic happens outside this class.
     */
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

    public String getDeliverytTime() {
        return DeliverytTime;
    }

    public void setDeliverytTime(String deliverytTime) {
        DeliverytTime = deliverytTime;
    }

    public String getShuliang() {
        return shuliang;
    }

    public void setShuliang(String shuliang) {
        this.shuliang = shuliang;
    }

    public String getInventoryType() {
        return InventoryType;
    }

    public void setInventoryType(String inventoryType) {
        InventoryType = inventoryType;
    }

    /**
     * Warehouse has no initializer, so it is null until set, unlike the empty-string default of
     * most text fields.
     */
    public String getWarehouse() {
        return Warehouse;
    }

    public void setWarehouse(String warehouse) {
        Warehouse = warehouse;
    }

    @Override
    public String toString() {
        // Lists all 22 fields in declaration order. Strings are wrapped in single quotes and a
        // null one prints as 'null', while _id and isOutStock appear without quotes.
        return "QROutStockRecordInfo{" +
                "_id=" + _id +
                ", PickupParty='" + PickupParty + '\'' +
                ", DiHuoRen='" + DiHuoRen + '\'' +
                ", DeliveryArea='" + DeliveryArea + '\'' +
                ", Middlemen='" + Middlemen + '\'' +
                ", SalesOrder='" + SalesOrder + '\'' +
                ", productid='" + productid + '\'' +
                ", PackingNumber='" + PackingNumber + '\'' +
                ", ProductModel='" + ProductModel + '\'' +
                ", isOutStock=" + isOutStock +
                ", StorageType='" + StorageType + '\'' +
                ", SourceProducts='" + SourceProducts + '\'' +
                ", orgid='" + orgid + '\'' +
                ", userid='" + userid + '\'' +
                ", NumberPieces='" + NumberPieces + '\'' +
                ", NumberCases='" + NumberCases + '\'' +
                ", DeliverytTime='" + DeliverytTime + '\'' +
                ", shuliang='" + shuliang + '\'' +
                ", InventoryType='" + InventoryType + '\'' +
                ", Warehouse='" + Warehouse + '\'' +
                ", product_codeid='" + product_codeid + '\'' +
                ", Packing_codeid='" + Packing_codeid + '\'' +
                '}';
    }

    /**
     * This is a second accessor pair over isOutStock; if that field is renamed or its meaning
     * changes, both pairs must change with it.
     */
    public boolean getIsOutStock() {
        return isOutStock;
    }

    public void setIsOutStock(boolean outStock) {
        isOutStock = outStock;
    }
}
