/*
 * Flat record of one product's descriptive, packing and coding values, with each field also
 * reachable through a getter and setter that simply read or assign it. Most string fields start as
 * the empty string, so reads return "" rather than null until something is assigned; only the tag
 * list and product_codeid start null. Direct field access and the accessors are interchangeable
 * because the accessors add no checks, and unlike UserInfo this class does not implement
 * Serializable.
 */
package cn.renrevik.easyencryption.bean.qRCode;

import java.util.List;

public class QRCodingProductInfo {
    public String productname = "";//        产品名称
    public String userid = "";//            经办人
    public String orgid = "";//           组织ID
    public String ProductDescription = "";//  产品详情
    /**
     * Nested list with no initializer, so getTagArray returns null on a new object and callers
     * must check before iterating.
     */
    public List<List<Integer>> TagArray;//                  产品标签
    public String BatchNumber = "";//			生产批号
    /**
     * ProductPicture, LocalProductPicture, LabelImages and locaclLabelImages are four independent
     * strings; setting one of them never changes any other.
     */
    public String ProductPicture = "";
    public String LocalProductPicture = "";
    public String LabelImages = "";
    public String locaclLabelImages = "";
    public String ProductModel = "";//      产品型号
    public String ProductSpecification = "";//	产品规格
    public String AppearanceColor = "";//外观颜色
    public String productid = "";//    产品编码
    public String PackingNumber = "";//  包装编码
    public String EncodingTime = "";//		编码时间
    public String ProductionDepartment = "";//	生产部门
    /**
     * Unlike its neighbours it has no initializer, so it reads as null, not "", until
     * setProduct_codeid is called.
     */
    public String product_codeid ;//	产品二维码编码
    /**
     * No access modifier, so outside this package it can only be reached through
     * getPackingStandard and setPackingStandard, while the other fields are public.
     */
    String PackingStandard = "";//	产品包装标准

    public String getPackingStandard() {
        return PackingStandard;
    }

    /**
     * Setters accept null and overwrite the "" default, so a getter can later return null even
     * though the fields start non-null.
     */
    public void setPackingStandard(String packingStandard) {
        PackingStandard = packingStandard;
    }

    public String getProductionDepartment() {
        return ProductionDepartment;
    }

    public void setProductionDepartment(String productionDepartment) {
        ProductionDepartment = productionDepartment;
    }

    public String getPackingNumber() {
        return PackingNumber;
    }

    public void setPackingNumber(String packingNumber) {
        PackingNumber = packingNumber;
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

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getOrgid() {
        return orgid;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public String getProductDescription() {
        return ProductDescription;
    }

    public void setProductDescription(String productDescription) {
        ProductDescription = productDescription;
    }

    public List<List<Integer>> getTagArray() {
        return TagArray;
    }

    /**
     * Stores the caller's list reference as is, and the getter hands back that same reference, so
     * later changes made through either holder of the list are visible through this object.
     */
    public void setTagArray(List<List<Integer>> tagArray) {
        TagArray = tagArray;
    }

    public String getBatchNumber() {
        return BatchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        BatchNumber = batchNumber;
    }

    public String getProductPicture() {
        return ProductPicture;
    }

    public void setProductPicture(String productPicture) {
        ProductPicture = productPicture;
    }

    public String getLabelImages() {
        return LabelImages;
    }

    public void setLabelImages(String labelImages) {
        LabelImages = labelImages;
    }

    public String getLocalProductPicture() {
        return LocalProductPicture;
    }

    public void setLocalProductPicture(String localProductPicture) {
        LocalProductPicture = localProductPicture;
    }

    public String getLocaclLabelImages() {
        return locaclLabelImages;
    }

    public void setLocaclLabelImages(String locaclLabelImages) {
        this.locaclLabelImages = locaclLabelImages;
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

    public String getProduct_codeid() {
        return product_codeid;
    }

    public void setProduct_codeid(String product_codeid) {
        this.product_codeid = product_codeid;
    }

    /**
     * Concatenates all nineteen fields in declaration order; TagArray is rendered by the list's
     * own toString, so a value such as [[1, 2], [3]] prints as TagArray=[[1, 2], [3]], and null
     * fields print as null.
     */
    @Override
    public String toString() {
        return "QRCodingProductInfo{" +
                "productname='" + productname + '\'' +
                ", userid='" + userid + '\'' +
                ", orgid='" + orgid + '\'' +
                ", ProductDescription='" + ProductDescription + '\'' +
                ", TagArray=" + TagArray +
                ", BatchNumber='" + BatchNumber + '\'' +
                ", ProductPicture='" + ProductPicture + '\'' +
                ", LocalProductPicture='" + LocalProductPicture + '\'' +
                ", LabelImages='" + LabelImages + '\'' +
                ", locaclLabelImages='" + locaclLabelImages + '\'' +
                ", ProductModel='" + ProductModel + '\'' +
                ", ProductSpecification='" + ProductSpecification + '\'' +
                ", AppearanceColor='" + AppearanceColor + '\'' +
                ", productid='" + productid + '\'' +
                ", PackingNumber='" + PackingNumber + '\'' +
                ", EncodingTime='" + EncodingTime + '\'' +
                ", ProductionDepartment='" + ProductionDepartment + '\'' +
                ", product_codeid='" + product_codeid + '\'' +
                ", PackingStandard='" + PackingStandard + '\'' +
                '}';
    }
}
