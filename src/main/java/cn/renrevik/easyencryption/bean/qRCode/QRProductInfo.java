/*
 * Holds the full description of one product as text: names, specification, colour, packing
 * standard, times, picture paths and links, batch and user data, warehouse, counts and codes.
 * There is only the default constructor and no computed value, and every setter stores its
 * argument unchanged. Most fields start as "", but Warehouse, product_codeid and Packing_codeid
 * start null. Fields before NumberPieces are package-private, while those from NumberPieces on are
 * private, so only the former can be reached within the package without accessors.
 */
package cn.renrevik.easyencryption.bean.qRCode;

/*
* 产品二维码信息类
* */
public class QRProductInfo {

    String Id = "";
    String ProductName = "";
    String ProductSpecification = "";

    /**
     * 外观颜色
     */
    String AppearanceColor = "";

    /**
     * 包装规格 一箱多少袋 各个产品包装规格不一样 所以给与包装规格时 箱数 与 每箱袋数
     */
    String PackingStandard = "";
    /**
     * AddTime, ModificationTime and EncodingTime are plain strings. No format is enforced and none
     * is filled in automatically, so a fresh object has empty times.
     */
    String AddTime = "";
    String ModificationTime = "";
    String ProductPicturesPath = "";
    String BatchNumber = "";
    String UserId = "";
    String ProductCategory = "";
    String orgid = "";
    String EncodingTime = "";
    /*
     * 品牌
     * */
    String ProductModel = "";

    /*
    * 产品型号+包装规格+包装编号
    * */
    String productid = "";

    /*
    * 包装编号
    * example: ["180416-0001","180416-0002","180416-0003"]
    * */
    String PackingNumber = "";

    /**
     * 仓库名称
     */
    String Warehouse;

    /*
     * 每盒百克数
     * */
    String shuliang="";

    /**
     * 产品件数
     */
    private String NumberPieces="";

    /**
     * 产品箱数,包箱数
     */
    private String NumberCases="";

    /*
    * 扫码类型
    * */
    private String SweepCodeType = "";

    /*
    * 包装编码时间
    * */
    private String PackagingcodeTime = "";

    /**
     * 产品图片链接
     */
    private String ProductImageLink = "";

    /**
     * 产品30码
     */
    private String product_codeid;

    /**
     * 包装码
     */
    private String Packing_codeid;

    /**
     * product_codeid starts null, so callers that read it before setProduct_codeid must allow for
     * null.
     */
    public String getProduct_codeid() {
        return product_codeid;
    }

    public void setProduct_codeid(String product_codeid) {
        this.product_codeid = product_codeid;
    }

    /**
     * Packing_codeid also starts null. Its parameter differs from the field only in letter case,
     * so the unqualified assignment in the setter reaches the field.
     */
    public String getPacking_codeid() {
        return Packing_codeid;
    }

    public void setPacking_codeid(String packing_codeid) {
        Packing_codeid = packing_codeid;
    }

    /**
     * ProductImageLink is separate from ProductPicturesPath: each has its own setter and neither
     * is derived from the other.
     */
    public String getProductImageLink() {
        return ProductImageLink;
    }

    public void setProductImageLink(String productImageLink) {
        ProductImageLink = productImageLink;
    }

    public String getPackagingcodeTime() {
        return PackagingcodeTime;
    }

    public void setPackagingcodeTime(String packagingcodeTime) {
        PackagingcodeTime = packagingcodeTime;
    }

    /**
     * SweepCodeType is free text, and no set of allowed values is checked here.
     */
    public String getSweepCodeType() {
        return SweepCodeType;
    }

    public void setSweepCodeType(String sweepCodeType) {
        SweepCodeType = sweepCodeType;
    }

    /**
     * shuliang, NumberPieces and NumberCases are text and are never parsed here. Any arithmetic on
     * them, and the handling of empty or non-numeric input, happens outside this class.
     */
    public String getShuliang() {
        return shuliang;
    }

    public void setShuliang(String shuliang) {
        this.shuliang = shuliang;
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

    /**
     * Id is a String starting as "", unlike the Long _id of QROutStockRecordInfo, so moving an
     * identifier between the two classes needs a conversion.
     */
    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getProductModel() {
        return ProductModel;
    }

    public void setProductModel(String productModel) {
        ProductModel = productModel;
    }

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

    public String getPackingStandard() {
        return PackingStandard;
    }

    /**
     * Stores the packing standard exactly as given; nothing here splits it into a number of cases
     * and bags per case.
     */
    public void setPackingStandard(String packingStandard) {
        PackingStandard = packingStandard;
    }

    public String getAddTime() {
        return AddTime;
    }

    public void setAddTime(String addTime) {
        AddTime = addTime;
    }

    public String getModificationTime() {
        return ModificationTime;
    }

    public void setModificationTime(String modificationTime) {
        ModificationTime = modificationTime;
    }

    public String getProductPicturesPath() {
        return ProductPicturesPath;
    }

    public void setProductPicturesPath(String productPicturesPath) {
        ProductPicturesPath = productPicturesPath;
    }

    public String getBatchNumber() {
        return BatchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        BatchNumber = batchNumber;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getProductCategory() {
        return ProductCategory;
    }

    public void setProductCategory(String productCategory) {
        ProductCategory = productCategory;
    }

    public String getOrgid() {
        return orgid;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public String getEncodingTime() {
        return EncodingTime;
    }

    public void setEncodingTime(String encodingTime) {
        EncodingTime = encodingTime;
    }

    public String getProductid() {
        return productid;
    }

    /**
     * Stores the argument as is. The value is not assembled from ProductModel, PackingStandard and
     * PackingNumber, so callers that change one of those must update productid themselves.
     */
    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getPackingNumber() {
        return PackingNumber;
    }

    /**
     * The whole list of packing numbers is kept as one string; nothing here splits it into entries
     * or removes duplicates.
     */
    public void setPackingNumber(String packingNumber) {
        PackingNumber = packingNumber;
    }

    /**
     * Warehouse has no initializer, so this returns null until setWarehouse runs.
     */
    public String getWarehouse() {
        return Warehouse;
    }

    public void setWarehouse(String warehouse) {
        Warehouse = warehouse;
    }

    @Override
    public String toString() {
        // Lists all 25 fields in declaration order, each value in single quotes, so an unset
        // Warehouse, product_codeid or Packing_codeid prints as 'null'.
        return "QRProductInfo{" +
                "Id='" + Id + '\'' +
                ", ProductName='" + ProductName + '\'' +
                ", ProductSpecification='" + ProductSpecification + '\'' +
                ", AppearanceColor='" + AppearanceColor + '\'' +
                ", PackingStandard='" + PackingStandard + '\'' +
                ", AddTime='" + AddTime + '\'' +
                ", ModificationTime='" + ModificationTime + '\'' +
                ", ProductPicturesPath='" + ProductPicturesPath + '\'' +
                ", BatchNumber='" + BatchNumber + '\'' +
                ", UserId='" + UserId + '\'' +
                ", ProductCategory='" + ProductCategory + '\'' +
                ", orgid='" + orgid + '\'' +
                ", EncodingTime='" + EncodingTime + '\'' +
                ", ProductModel='" + ProductModel + '\'' +
                ", productid='" + productid + '\'' +
                ", PackingNumber='" + PackingNumber + '\'' +
                ", Warehouse='" + Warehouse + '\'' +
                ", shuliang='" + shuliang + '\'' +
                ", NumberPieces='" + NumberPieces + '\'' +
                ", NumberCases='" + NumberCases + '\'' +
                ", SweepCodeType='" + SweepCodeType + '\'' +
                ", PackagingcodeTime='" + PackagingcodeTime + '\'' +
                ", ProductImageLink='" + ProductImageLink + '\'' +
                ", product_codeid='" + product_codeid + '\'' +
                ", Packing_codeid='" + Packing_codeid + '\'' +
                '}';
    }
}
