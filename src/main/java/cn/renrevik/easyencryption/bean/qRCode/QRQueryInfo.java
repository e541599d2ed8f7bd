/*
 * Holds what a QR-code lookup returns for one packed product: identifiers, product name, brand and
 * specification, storage and delivery times, and pickup, sales-order and middleman details. Every
 * field is package-private with no initializer, so all start null rather than "". Each setter
 * stores its argument unchanged. type and state carry codes as text that no method here
 * interprets, and toString prints the whole object.
 */
package cn.renrevik.easyencryption.bean.qRCode;

/*
* 二维码查询提货单信息类
* */
public class QRQueryInfo {
    String PackingNumber;

    String productid;

    //产品状态 type0表示出货库，type1表示进货库,PackagingState表示包装状态，PackingQuantity(shuliang)表示数量
    String type;


    //查询类型 state=0 表示非出货状态 state=1表示出货状态
    String state;

    //调货地址，根据编码扫码的地址获取状态，成功获取后显示，否则不显示
    String DeliveryArea;

    //产品名称
    String productname;

    //品牌  ProductModel (productBrand)
    String ProductModel;

    //规格  ProductSpecification-----等同于包装规格（packingstandart）一箱多少盒多少袋 字段解释 箱*盒*袋  字段解析 箱:盒:袋
    //例如 40*16*30 不需要字段解析
    String ProductSpecification;

    //外观颜色
    String AppearanceColor;

    //包装规定
    String PackingQuantity;

    //本月生产事业部
    String ProductionDepartment;

    //进货编码时间
    String EncodingTime;

    //入库时间
    String StorageTime;

    //仓库名称
    String warehouse;

    //调货时间
    String DeliveryTime;

    //提货单位
    String PickupParty;

    //提货人员
    String DiHuoRen;

    //销售订单号
    String SalesOrder;

    //中间商
    String Middlemen;

    //中间商入库时间
    String MiddlemenStorageTime;

    //中间商出库时间
    String MiddlemenDeliveryTime;

    public String getPackingNumber() {
        return PackingNumber;
    }

    public void setPackingNumber(String packingNumber) {
        PackingNumber = packingNumber;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    /**
     * type holds a code as text, and getType returns whatever was stored. Nothing here maps the
     * code to a meaning or rejects an unknown one, so comparisons should use equals on the string,
     * not ==.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * state is likewise text, so a code of 0 or 1 arrives as "0" or "1" and must be compared as a
     * string. An unset state is null.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * DeliveryArea has no empty-string default here, unlike in the other classes of this package.
     * Code that hides the address when it is missing has to treat null and "" alike.
     */
    public String getDeliveryArea() {
        return DeliveryArea;
    }

    public void setDeliveryArea(String deliveryArea) {
        DeliveryArea = deliveryArea;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getProductModel() {
        return ProductModel;
    }

    public void setProductModel(String productModel) {
        ProductModel = productModel;
    }

    /**
     * The specification, such as 40*16*30, is returned as one string; nothing here splits it at
     * the asterisks or multiplies the parts.
     */
    public String getProductSpecification() {
        return ProductSpecification;
    }

    public void setProductSpecification(String productSpecification) {
        ProductSpecification = productSpecification;
    }

    public String getAppearanceColor() {
        return AppearanceColor;
    }

    public void setAppearanceColor(String appearanceColor) {
        AppearanceColor = appearanceColor;
    }

    /**
     * PackingQuantity is text like every other field here; it is neither parsed nor checked
     * against ProductSpecification.
     */
    public String getPackingQuantity() {
        return PackingQuantity;
    }

    public void setPackingQuantity(String packingQuantity) {
        PackingQuantity = packingQuantity;
    }

    public String getProductionDepartment() {
        return ProductionDepartment;
    }

    public void setProductionDepartment(String productionDepartment) {
        ProductionDepartment = productionDepartment;
    }

    public String getEncodingTime() {
        return EncodingTime;
    }

    public void setEncodingTime(String encodingTime) {
        EncodingTime = encodingTime;
    }

    /**
     * StorageTime, DeliveryTime, EncodingTime and the middleman times are plain strings with no
     * enforced format, so ordering them as dates is left to callers.
     */
    public String getStorageTime() {
        return StorageTime;
    }

    public void setStorageTime(String storageTime) {
        StorageTime = storageTime;
    }

    /**
     * The field is spelled warehouse in lower case here, while QRProductInfo and
     * QROutStockRecordInfo use Warehouse. The accessor names are the same in all three classes.
     */
    public String getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    public String getDeliveryTime() {
        return DeliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        DeliveryTime = deliveryTime;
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

    public String getSalesOrder() {
        return SalesOrder;
    }

    public void setSalesOrder(String salesOrder) {
        SalesOrder = salesOrder;
    }

    public String getMiddlemen() {
        return Middlemen;
    }

    public void setMiddlemen(String middlemen) {
        Middlemen = middlemen;
    }

    /**
     * MiddlemenStorageTime and MiddlemenDeliveryTime are separate from StorageTime and
     * DeliveryTime, and setting one never fills the other.
     */
    public String getMiddlemenStorageTime() {
        return MiddlemenStorageTime;
    }

    public void setMiddlemenStorageTime(String middlemenStorageTime) {
        MiddlemenStorageTime = middlemenStorageTime;
    }

    public String getMiddlemenDeliveryTime() {
        return MiddlemenDeliveryTime;
    }

    public void setMiddlemenDeliveryTime(String middlemenDeliveryTime) {
        MiddlemenDeliveryTime = middlemenDeliveryTime;
    }

    @Override
    public String toString() {
        // Prints all 21 fields in declaration order, each in single quotes, so any field never set
        // prints as 'null'.
        return "QRQueryInfo{" +
                "PackingNumber='" + PackingNumber + '\'' +
                ", productid='" + productid + '\'' +
                ", type='" + type + '\'' +
                ", state='" + state + '\'' +
                ", DeliveryArea='" + DeliveryArea + '\'' +
                ", productname='" + productname + '\'' +
                ", ProductModel='" + ProductModel + '\'' +
                ", ProductSpecification='" + ProductSpecification + '\'' +
                ", AppearanceColor='" + AppearanceColor + '\'' +
                ", PackingQuantity='" + PackingQuantity + '\'' +
                ", ProductionDepartment='" + ProductionDepartment + '\'' +
                ", EncodingTime='" + EncodingTime + '\'' +
                ", StorageTime='" + StorageTime + '\'' +
                ", warehouse='" + warehouse + '\'' +
                ", DeliveryTime='" + DeliveryTime + '\'' +
                ", PickupParty='" + PickupParty + '\'' +
                ", DiHuoRen='" + DiHuoRen + '\'' +
                ", SalesOrder='" + SalesOrder + '\'' +
                ", Middlemen='" + Middlemen + '\'' +
                ", MiddlemenStorageTime='" + MiddlemenStorageTime + '\'' +
                ", MiddlemenDeliveryTime='" + MiddlemenDeliveryTime + '\'' +
                '}';
    }
}
